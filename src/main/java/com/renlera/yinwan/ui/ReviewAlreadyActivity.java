/*
 * Shows the signed-in user's own product comments in a paged list, fetched newest first from
 * "product-comment/mine". onMyResume resets the paging state and the list, then runs
 * LoadCommentListTask for the first page. Scrolling to the end calls onLoadMore, which, after a
 * 500 ms delay, advances begin and runs another task whose rows are appended. Each response sets
 * total, and total decides whether more pages are offered. Tapping a row opens
 * ReviewUpdateActivity with that comment, and MyListAdapter binds rows straight from commentList.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ProductCommentsBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.widget.CircularImage;
import com.renlera.yinwan.widget.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 已发表评论
 *
 */
public class ReviewAlreadyActivity extends UIBaseActivity implements
		View.OnClickListener ,AdapterView.OnItemClickListener,CustomListView.OnLoadMoreListener{
    public static final int HOME_MINE_LOGIN=1;
	/**
	 * Page number sent as query.begin; starts at 1 and is incremented inside the delayed load-more
	 * runnable before each further request.
	 */
	private int begin = 1;
	/**
	 * Page count taken from the latest response's totalPage; loadMoreData compares totalLinShi
	 * against it.
	 */
	private int total = 1;
	/**
	 * Count of pages requested so far, counting the first page as 1.
	 */
	private int totalLinShi=1;
	private MyListAdapter mylistAdapter;
	private TextView tvNoAddress;
	private CustomListView lvLocationList;//发表评论列表
	private List<ProductCommentsBean> commentList=new ArrayList<ProductCommentsBean>();
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_already_layout);
		findView();
	}

	/**
	 * All three counters go back to 1 and the list is cleared before the first page is requested,
	 * so the new results are not appended to old rows. Without a network connection only a toast
	 * is shown, and the current list stays as it is.
	 */
	public void onMyResume() {
		if (NetUtil.checkNet(this)) {
			begin=1;
			total=1;
			totalLinShi=1;
			commentList.clear();
			mylistAdapter.notifyDataSetChanged();
			progressbar.setVisibility(View.VISIBLE);
			new LoadCommentListTask().execute();
		} else {
			Toast.makeText(ReviewAlreadyActivity.this, R.string.NoSignalException,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void findView() {
		super.findView();
		tvNoAddress = (TextView) findViewById(R.id.tvNoAddress);
		lvLocationList = (CustomListView) findViewById(R.id.lvLocationList);
		mylistAdapter = new MyListAdapter(this);
		lvLocationList.setAdapter(mylistAdapter);
		lvLocationList.setOnItemClickListener(this);
		lvLocationList.setOnLoadListener(this);
		// Created on the UI thread, so the runnable posted in loadMoreData runs on the UI thread
		// as well.
		mHandler=new Handler();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLeft2:
			finish();
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(this,ReviewUpdateActivity.class);
		Bundle bundle=new Bundle();
		// The tapped position is one higher than its index in commentList, so position 1 selects
		// the first comment.
		bundle.putSerializable("CommentBean",commentList.get(position-1));
		intent.putExtras(bundle);
		// The comment goes to ReviewUpdateActivity under the key "CommentBean" with request code
		// 1201.
		startActivityForResult(intent, 1201);
	}

    //加载完毕  不显示加载（空的）
    public void NoloadMore() {
		lvLocationList.onNoLoadMore();
    }

    protected void loadMoreData(){
        // Example: the first response gives total 3. The first load-more raises totalLinShi to 2
        // and begin to 2, and the second raises them to 3. On the third, 3 < 3 fails, so the
        // footer is switched off.
        if(totalLinShi < total) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
					begin++;
                    new LoadCommentListTask().execute();
                    // Marks the footer complete as soon as the task starts, without waiting for
                    // its response.
                    lvLocationList.onLoadMoreComplete();
                }
            }, 500);
            // Incremented at once rather than inside the runnable, so a second trigger within the
            // 500 ms delay already counts against total.
            totalLinShi++;
        }else{
            lvLocationList.onNoLoadMore();
        }
    }


    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    //加载完毕  显示加载（空的）
    public void loadComplete(){
        lvLocationList.onLoadMoreComplete();
    }

	class LoadCommentListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Sorting by addTime with desc "true" returns the newest comments first.
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(ReviewAlreadyActivity.this)));
				parameters.add(new PostParameter("query.begin"
						, begin));
				parameters.add(new PostParameter("query.order"
						, "addTime"));
				parameters.add(new PostParameter("query.desc"
						, "true"));
				json = new BusinessHelper().call("product-comment/mine", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			// Stays null when the call throws SystemException, and onPostExecute then hides the
			// progress bar and says the load failed.
			return json;
		}


		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			if (json != null) {
				try {
					// A status other than SUCCESS or FAIL changes no views.
					if (json.getInt("status") == Constants.SUCCESS) {
						List<ProductCommentsBean> commentListLinShi = ProductCommentsBean
								.constractList(json.getJSONArray("productComments"));
						// New rows are appended to the existing ones, so pages accumulate until
						// onMyResume clears the list.
						commentList.addAll(commentListLinShi);
						mylistAdapter.notifyDataSetChanged();
						// Overwritten on every page. When the server reports a single page, the
						// load-more footer is turned off straight away.
						total = json.getInt("totalPage");
						if (total == 1) {
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
						tvNoAddress.setVisibility(View.GONE);
						lvLocationList.setVisibility(View.VISIBLE);
					} else if (json.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						tvNoAddress.setVisibility(View.VISIBLE);
						lvLocationList.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ReviewAlreadyActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}catch (SystemException e) {
                    e.printStackTrace();
                    Toast.makeText(ReviewAlreadyActivity.this, "数据加载失败",
                            Toast.LENGTH_LONG).show();
                }
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(ReviewAlreadyActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}


	/** 已发表评论列表adapter */
	private class MyListAdapter extends BaseAdapter {
		/**
		 * Shared by all getView calls and holds the comment of the row bound most recently.
		 */
		ProductCommentsBean commentBean;
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the comment bean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row is inflated only when no recycled view is passed in. Otherwise the
				// recycled view is rebound below.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.review_already_item2, null);
			}
			ImageView ivProductImg=(ImageView)ViewHolder.get(convertView, R.id.ivProductImg);
			TextView tvProductName=(TextView)ViewHolder.get(convertView, R.id.tvProductName);
			TextView tvProductTime=(TextView)ViewHolder.get(convertView, R.id.tvProductTime);
			RatingBar ratingBar=(RatingBar)ViewHolder.get(convertView, R.id.RatingBar);
			TextView tvProductContent=(TextView)ViewHolder.get(convertView, R.id.tvProductContent);
			TextView tvCategory=(TextView)ViewHolder.get(convertView, R.id.tvCategory);//类别
			TextView tvPrice=(TextView)ViewHolder.get(convertView, R.id.tvPrice);//价格
			TextView tvStar=(TextView)ViewHolder.get(convertView, R.id.tvStar);//差评、好评、中评
			TextView tvUserName=(TextView)ViewHolder.get(convertView, R.id.tvUserName);//用户昵称


			CircularImage ivUser=(CircularImage)ViewHolder.get(convertView, R.id.ivUser);
			commentBean=commentList.get(position);


			tvUserName.setText(commentBean.getUser().getNickname());
			if(commentBean.getProduct().getProductCategory()!=null){
				tvCategory.setText("类别："+commentBean.getProduct().getProductCategory().getName());
			}else{
				tvCategory.setText("类别：");
			}
			tvProductName.setText(commentBean.getProduct().getName());
			// Drops the last three characters of addTime, so a 19-character timestamp is shown as
			// its first 16.
			tvProductTime.setText(commentBean.getAddTime()
					.substring(0, commentBean.getAddTime().length() - 3));
			// The score string is parsed as a float and then truncated, so "4.5" gives 4 stars and
			// the "好评" label.
			ratingBar.setRating((int) Float.parseFloat(commentBean.getScore()));

			// Truncated scores 0–2, 3 and 4–5 map to three labels. Any other value matches no
			// case, so the label keeps whatever text the recycled view already had.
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

			tvPrice.setText("¥"+commentBean.getProduct().getPrice());
			// An empty comment body is shown as the "暂无评论" placeholder.
			if(commentBean.getContent().isEmpty()){
				tvProductContent.setText("暂无评论");
			}else{
				tvProductContent.setText(commentBean.getContent()+"");
			}


			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(commentBean.getProduct().getImg()+"!small.jpg", ivProductImg);

			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(commentBean.getUser().getPhoto()+"!small.jpg", ivUser);


			return convertView;
		}
	}

}
