/*
 * Shows the signed-in user's own product comments as a paged list, fetched from
 * "product-comment/mine" in descending addTime order. onMyResume resets the paging fields, empties
 * commentList and starts LoadCommentListTask for page 1. Each load-more callback from the list
 * schedules the next page, and every successful response is appended to commentList, which
 * MyListAdapter reads directly. findView must run first, because onMyResume and the task both use
 * the adapter, list and handler it creates. Tapping a row opens ReviewUpdateActivity with that
 * comment bean.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ProductCommentsBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CircularImage;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewAlreadyActivity extends UIBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {
	public static final int HOME_MINE_LOGIN = 1; // 登录
	private CustomListView lvLocationList;
	/**
	 * One-based page number sent as query.begin. It is raised only inside the delayed runnable in
	 * loadMoreData.
	 */
	private int begin = 1;// 开始页数
	/**
	 * Page count from the server's totalPage, overwritten by every successful response.
	 */
	private int total = 1;// 总页数
	/**
	 * Counts pages already requested. For example, with total = 3 the first load leaves it at 1;
	 * two load-more calls raise it to 2 and then 3, and a third call finds 3 < 3 false and turns
	 * load-more off.
	 */
	private int totalLinShi = 1;// 临时总页数
	private List<ProductCommentsBean> commentList = new ArrayList<ProductCommentsBean>();
	private MyListAdapter mylistAdapter;
	private Handler mHandler;
	private TextView tvNoAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findView must follow setContentView, because it looks up views in this layout.
		setContentView(R.layout.review_already_layout);
		findView();
	}

	public void onMyResume() {
		if (NetUtil.checkNet(ReviewAlreadyActivity.this)) {
			// All three counters go back to 1 and the list is cleared before notifying the
			// adapter, so a reload always starts from page 1 with no stale rows. Without a
			// network, only a toast is shown and the current list stays.
			begin = 1;
			total = 1;
			totalLinShi = 1;
			commentList.clear();
			mylistAdapter.notifyDataSetChanged();// 更改适配器
			progressbar.setVisibility(View.VISIBLE);// 显示loading
			new LoadCommentListTask().execute();
		} else {
			Toast.makeText(ReviewAlreadyActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void findView() {
		super.findView();
		tvNoAddress = (TextView) findViewById(R.id.tvNoAddress);// 无评论
		lvLocationList = (CustomListView) findViewById(R.id.lvLocationList);// 评论列表
		mylistAdapter = new MyListAdapter(this);
		lvLocationList.setAdapter(mylistAdapter);
		lvLocationList.setOnItemClickListener(this);
		lvLocationList.setOnLoadListener(this);
		mHandler = new Handler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft2: // 返回键
			finish();
			break;
		}

	}

	/**
	 * 
	 * 列表监听事件
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it1 = new Intent(ReviewAlreadyActivity.this, ReviewUpdateActivity.class);
		Bundle bundle = new Bundle();
		// Subtracts one, so list position 1 maps to commentList index 0.
		bundle.putSerializable("CommentBean", commentList.get(position - 1));
		it1.putExtras(bundle);
		startActivityForResult(it1, 1201);
	}

	/** 关闭加载更多 */
	public void NoloadMore() {
		lvLocationList.onNoLoadMore();
	}

	protected void loadMoreData() {// 加载更多

		// totalLinShi is raised right away, while begin waits 500 ms. A second onLoadMore inside
		// that delay therefore already sees the new count and cannot schedule the same page twice.
		if (totalLinShi < total) {

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// begin is read by doInBackground, so it must be raised before execute starts
					// the request.
					begin++;
					new LoadCommentListTask().execute();
					lvLocationList.onLoadMoreComplete();// 更改加载更多的文字

				}
			}, 500);
			totalLinShi++;
		} else {
			lvLocationList.onNoLoadMore();
		}
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	/**
	 * 加载完成
	 * 
	 * */
	public void loadComplete() {
		lvLocationList.onLoadMoreComplete();
	}

	class LoadCommentListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// The stored access token identifies the user. Sorting by addTime with desc "true"
				// puts the newest comments first.
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(ReviewAlreadyActivity.this)));
				parameters.add(new PostParameter("query.begin", begin));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				BusinessHelper bh = new BusinessHelper();
				// A SystemException leaves result null, and onPostExecute then shows the failure
				// toast.
				result = bh.call("product-comment/mine", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Status 1 appends a page, and status 0 shows the empty view and hides the
					// list. Any other status leaves the screen and progress bar unchanged.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						commentList.addAll(ProductCommentsBean.constractList(result.getJSONArray("productComments")));

						mylistAdapter.notifyDataSetChanged();
						// If totalPage is 1, load-more is switched off at once. For larger values,
						// loadMoreData's comparison decides when to stop.
						total = result.getInt("totalPage");
						if (total == 1) {
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
						tvNoAddress.setVisibility(View.GONE);
						lvLocationList.setVisibility(View.VISIBLE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						tvNoAddress.setVisibility(View.VISIBLE);
						lvLocationList.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A missing or badly typed key ends up here. A toast is shown and the progress
					// bar keeps its current visibility.
					e.printStackTrace();
					Toast.makeText(ReviewAlreadyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(ReviewAlreadyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				// Reached when the request threw or returned nothing. Only the spinner is hidden,
				// and the list keeps its current contents.
				progressbar.setVisibility(View.GONE);
				Toast.makeText(ReviewAlreadyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Reads the outer commentList instead of holding its own copy, so changes appear after
	 * notifyDataSetChanged.
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context mContext;
		ProductCommentsBean commentBean;

		public MyListAdapter(Context ctx) {
			mContext = ctx;
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position boxed as an Integer, not the ProductCommentsBean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// A row is inflated only when no recycled view is passed in. Every field is then
				// reset below, so recycled rows do not show old data.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.review_already_item2, null);
			}

			ImageView ivProductImg = ViewHolder.get(convertView, R.id.ivProductImg);
			TextView tvProductName = ViewHolder.get(convertView, R.id.tvProductName);
			TextView tvProductTime = ViewHolder.get(convertView, R.id.tvProductTime);
			RatingBar ratingBar = ViewHolder.get(convertView, R.id.RatingBar);
			TextView tvProductContent = ViewHolder.get(convertView, R.id.tvProductContent);
			TextView tvCategory = ViewHolder.get(convertView, R.id.tvCategory);
			TextView tvPrice = ViewHolder.get(convertView, R.id.tvPrice);
			TextView tvStar = ViewHolder.get(convertView, R.id.tvStar);
			TextView tvUserName = ViewHolder.get(convertView, R.id.tvUserName);
			CircularImage ivUser = ViewHolder.get(convertView, R.id.ivUser);
			commentBean = commentList.get(position);
			tvUserName.setText(commentBean.getUser().getNickname());
			if (commentBean.getProduct().getProductCategory() != null) {
				// A comment whose product has no category shows the label with nothing after it.
				tvCategory.setText("类别：" + commentBean.getProduct().getProductCategory().getName());
			} else {
				tvCategory.setText("类别：");
			}
			tvProductName.setText(commentBean.getProduct().getName());
			// Drops the last three characters of addTime; a 19-character string shows its first
			// 16. A string shorter than 3 characters makes substring throw.
			tvProductTime.setText(commentBean.getAddTime().substring(0, commentBean.getAddTime().length() - 3));
			ratingBar.setRating((int) Float.parseFloat(commentBean.getScore()));
			// The score is parsed as a float and truncated. For example, "3.7" gives a rating of 3
			// and the 中评 label. A value outside 0 to 5 matches no case, so tvStar keeps its
			// previous text.
			switch ((int) Float.parseFloat(commentBean.getScore())) {
			case 0:
			case 1:
			case 2:
				tvStar.setText("差评");
				break;
			case 3:
				tvStar.setText("中评");
				break;
			case 4:
			case 5:
				tvStar.setText("好评");
				break;
			}
			tvPrice.setText("¥" + commentBean.getProduct().getPrice());
			// An empty content string shows the 暂无评论 placeholder instead of a blank line.
			if (commentBean.getContent().isEmpty()) {
				tvProductContent.setText("暂无评论");
			} else {
				tvProductContent.setText("" + commentBean.getContent());
			}

			((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(commentBean.getProduct().getImg() + "!small.jpg", ivProductImg);
			((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(commentBean.getUser().getPhoto() + "!small.jpg", ivUser);

			return convertView;
		}
	}

}
