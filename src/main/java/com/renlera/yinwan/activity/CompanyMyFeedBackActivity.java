/*
 * Shows the signed-in user's own feedback posts as a paged list that loads more rows
 * automatically, fetched from the "feedback/mine" endpoint with the stored location id and access
 * token. LoadFeedListTask requests one page at a time and appends the results to feedbackList, the
 * one list that the inner adapter renders and its click handlers change. Paging state lives in
 * begin (the page sent to the server), total (the page count the server reports) and totalLinShi
 * (pages already requested). Detail and image screens get their data from beans put in the
 * application's shared cache under string keys before startActivity. onMyResume reads shared flags
 * and a cached bean to reload or patch the list.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GridviewImageAdapter;
import com.renlera.yinwan.bean.FeedbackBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadFeedBackSupportTask;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CircularImage;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

public class CompanyMyFeedBackActivity extends UIBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private CustomListView cmlvFeedback;
	private MyListAdapter mylistAdapter;
	private TextView tvNoData;
	private List<FeedbackBean> feedbackList = new ArrayList<FeedbackBean>();
	/**
	 * Page number sent as query.begin; starts at 1 and is set back to 1 on refresh.
	 */
	private int begin = 1;
	/**
	 * Page count from the last response's totalPage, compared with totalLinShi to decide whether
	 * more pages exist.
	 */
	private int total = 1;
	/**
	 * Number of pages already requested; loadMoreData raises it at once, ahead of the delayed
	 * begin increment.
	 */
	private int totalLinShi = 1;
	private Handler mHandler;
	/**
	 * 加载很多图片用的
	 */
	GridviewImageAdapter imageAdapter;
	/**
	 * Index of the row last opened through its detail area, used by onMyResume to put an edited
	 * bean back in place.
	 */
	private int myPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_feedback_layout);
		findView();
	}

	/**
	 * 返回刷新数据
	 */
	public void onMyResume() {
		// When the shared refresh flag is set, clear the flag, reset paging to the first page and
		// empty the list before reloading, so old rows are not shown while the request runs.
		if (CompanyFeedBackAllActivity.Myfresh) {
			CompanyFeedBackAllActivity.Myfresh = false;
			begin = 1;
			total = 1;
			totalLinShi = 1;
			progressbar.setVisibility(View.VISIBLE);
			feedbackList.clear();
			mylistAdapter.notifyDataSetChanged();
			new LoadFeedListTask().execute();
		}
		// When coming back from a detail screen, take the updated bean from the shared cache,
		// remove it from the cache and write it over the row saved in myPosition; the size check
		// skips the write if the list has shrunk since.
		if (CompanyFeedBackAllActivity.isMyHasReturn) {
			CompanyFeedBackAllActivity.isMyHasReturn = false;
			FeedbackBean feedback = new FeedbackBean();
			feedback = (FeedbackBean) ((CommonApplication) this.getApplicationContext()).gethmCache("feedbackBean");
			((CommonApplication) this.getApplication()).deletehmCache("feedbackBean");
			if (myPosition < feedbackList.size()) {
				feedbackList.set(myPosition, feedback);
			}
			mylistAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void findView() {
		super.findView();
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		cmlvFeedback = (CustomListView) findViewById(R.id.cmlvFeedback);
		mylistAdapter = new MyListAdapter(CompanyMyFeedBackActivity.this);
		cmlvFeedback.setAdapter(mylistAdapter);
		cmlvFeedback.setOnItemClickListener(this);
		cmlvFeedback.setAutoLoadMore(true);//设置自动加载更多
		cmlvFeedback.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				loadMoreData();
			}
		});
		mHandler = new Handler();
	}

	protected void loadMoreData() {
		// Worked example with total 3: after the first page totalLinShi is 1; the next two calls
		// raise it to 2 and 3 and schedule pages 2 and 3, and a fourth call finds 3 < 3 false and
		// tells the list there is nothing more.
		if (totalLinShi < total) {
			// The page number is raised only inside this runnable, 500 ms later, just before the
			// task starts.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					begin++;
					new LoadFeedListTask().execute();
					cmlvFeedback.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		} else {
			cmlvFeedback.onNoLoadMore();
		}
	}

	public void loadComplete() {
		cmlvFeedback.onLoadMoreComplete();
	}

	/**
	 * The clicked position is reduced by one before indexing feedbackList, so row positions are
	 * taken as one ahead of list indexes; the bean reaches the detail screen through the
	 * feedbackInfo cache key.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		((CommonApplication) getApplicationContext()).sethmCache("feedbackInfo", feedbackList.get(arg2 - 1));
		startActivity(new Intent(this, CompanyFeedBackViewActivity.class));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	/**
	 * 异步加载列表
	 * 
	 */
	class LoadFeedListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Builds the query for one page, newest first by addTime, and returns null when the
			// call throws SystemException, which onPostExecute turns into a failure toast.
			JSONObject json = null;
			try {
				List<PostParameter> postParameters = new ArrayList<PostParameter>();
				postParameters.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(CompanyMyFeedBackActivity.this)));
				postParameters.add(new PostParameter("query.begin", begin));
				postParameters.add(new PostParameter("query.order", "addTime"));
				postParameters.add(new PostParameter("query.desc", true));
				postParameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CompanyMyFeedBackActivity.this)));
				BusinessHelper helper = new BusinessHelper();
				json = helper.call("feedback/mine", postParameters);
			} catch (final SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// On success the new page is appended to the earlier ones rather than
					// replacing them, and total is refreshed from totalPage; a one-page result
					// turns off further loading at once.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						feedbackList.addAll(FeedbackBean.constractList(result.getJSONArray("feedbacks")));
						mylistAdapter.notifyDataSetChanged();
						total = result.getInt("totalPage");
						if (total == 1) {
							cmlvFeedback.onNoLoadMore();
						}
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.GONE);
						cmlvFeedback.setVisibility(View.VISIBLE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
						cmlvFeedback.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyMyFeedBackActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyMyFeedBackActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CompanyMyFeedBackActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Renders feedbackList directly; getItem returns the position itself rather than a bean, so
	 * callers index feedbackList instead.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		FeedbackBean tradeBean = new FeedbackBean();

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return feedbackList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.company_feedback_item, null);
			}
			CircularImage ivUserPhoto = ViewHolder.get(convertView, R.id.ivCompanyUserPhoto);
			TextView tvUserName = ViewHolder.get(convertView, R.id.tvUserName);
			TextView tvTime = ViewHolder.get(convertView, R.id.tvTime);
			TextView tvType = ViewHolder.get(convertView, R.id.tvType);
			TextView tvContent = ViewHolder.get(convertView, R.id.tvCompanyContent);
			GridView gvFeedBack = ViewHolder.get(convertView, R.id.gvFeedBack);
			ImageView ivfbOnleOne = ViewHolder.get(convertView, R.id.ivfbOnleOne);
			LinearLayout llItemClick = ViewHolder.get(convertView, R.id.llItemClick);
			LinearLayout llFavorate = ViewHolder.get(convertView, R.id.llFavorate);
			ImageView ivComment = ViewHolder.get(convertView, R.id.ivComment);
			ImageView ivRFavorite = ViewHolder.get(convertView, R.id.ivRFavorite);
			TextView tvFavoriteSize = ViewHolder.get(convertView, R.id.tvFavoriteSize);
			TextView tvCommentSize = ViewHolder.get(convertView, R.id.tvCommentSize);

			// tradeBean is a shared field overwritten on every bind, which is why the click
			// listeners below read feedbackList through the captured position.
			tradeBean = feedbackList.get(position);
			// 头像
			((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(tradeBean.getUser().getPhoto() + "!icon.jpg", ivUserPhoto);
			// 联系人
			tvUserName.setText(tradeBean.getLinkman() + ":");
			// 时间
			tvTime.setText(tradeBean.getAddTime());
			//内容
			tvContent.setText(tradeBean.getContent());
			//#标签
			tvType.setText("#" + tradeBean.getType());
			// 设置点赞数量
			tvFavoriteSize.setText(tradeBean.getFavoriteSize() + "");
			// 设置评论数量
			tvCommentSize.setText(tradeBean.getCommentSize() + "");
			// 设置赞的状态
			ivRFavorite.setBackgroundResource(tradeBean.getIsFavorite() == true ? R.drawable.icon_favorate : R.drawable.icon_unfavorate);
			// 设置评论的状态
			ivComment.setBackgroundResource(tradeBean.getIsComment() == true ? R.drawable.icon_comment : R.drawable.icon_uncomment);
			//点赞
			llFavorate.setOnClickListener(new View.OnClickListener() {

				// A like is applied locally first: the flag is set, the count raised by one and
				// the list redrawn, then LoadFeedBackSupportTask sends the like for that bean's
				// id; tapping an already liked post only shows a toast.
				public void onClick(View v) {
					if (feedbackList.get(position).getIsFavorite()) {
						ToastUtil.showShort(mContext, "您已经赞过了");
					} else {
						int favoriteSize = feedbackList.get(position).getFavoriteSize();
						favoriteSize = favoriteSize + 1;
						feedbackList.get(position).setIsFavorite(true);
						feedbackList.get(position).setFavoriteSize(favoriteSize);
						mylistAdapter.notifyDataSetChanged();
						new LoadFeedBackSupportTask(feedbackList.get(position).getId(), CompanyMyFeedBackActivity.this).execute();
					}
				}
			});
			// 设置图片
			List<String> topicImagelist = new ArrayList<String>();
			String[] imagelist = {};
			// Imgs holds comma-separated image URLs; for example "a,b,c" splits into three entries
			// and takes the grid branch.
			if (!StringUtil.isBlank("" + feedbackList.get(position).getImgs())) {
				imagelist = feedbackList.get(position).getImgs().split(",");
				Collections.addAll(topicImagelist, imagelist);
			}
			// Exactly one URL goes to the single image view with the middle-size suffix, two or
			// more fill the grid, and none hides both views.
			if (topicImagelist.size() == 1) {
				ivfbOnleOne.setVisibility(View.VISIBLE);
				gvFeedBack.setVisibility(View.GONE);
				((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(imagelist[0] + "!middle.jpg", ivfbOnleOne);
			} else if (imagelist.length > 1) {
				ivfbOnleOne.setVisibility(View.GONE);
				gvFeedBack.setVisibility(View.VISIBLE);
				// imageAdapter must be assigned before setListViewHeight runs, because that method
				// measures rows through this field and does nothing while it is null.
				imageAdapter = new GridviewImageAdapter(mContext, topicImagelist);
				setListViewHeight(gvFeedBack, topicImagelist.size());
				gvFeedBack.setAdapter(imageAdapter);
			} else {
				ivfbOnleOne.setVisibility(View.GONE);
				gvFeedBack.setVisibility(View.GONE);
			}
			//点击图片，展开
			ivfbOnleOne.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					List<String> tempImgs = new ArrayList<String>();
					// The URL list is rebuilt from the bean on each click and handed to the pager
					// screen through the neighbourImgList cache key.
					String[] temourls = feedbackList.get(position).getImgs().split(",");
					Collections.addAll(tempImgs, temourls);
					((CommonApplication) getApplicationContext()).sethmCache("neighbourImgList", tempImgs);
					Intent intent = new Intent(CompanyMyFeedBackActivity.this, ViewPagerActivity.class);
					startActivity(intent);
				}
			});
			//列表详细
			llItemClick.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Saving the position lets onMyResume write the edited bean back to this row;
					// the extras tell the detail screen it was opened from this list.
					myPosition = position;
					((CommonApplication) getApplicationContext()).sethmCache("feedbackInfo", feedbackList.get(position));
					Intent intent = new Intent(CompanyMyFeedBackActivity.this, CompanyFeedBackViewActivity.class);
					intent.putExtra("common", true);
					intent.putExtra("ispublic", false);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Method For Setting the Height of the GridView dynamically. Hack to fix the
	 * multiple images to appear
	 */
	public void setListViewHeight(GridView gridView, int count) {
		if (imageAdapter != null) {
			int totalHeight = 0;
			int temp = 0;
			// Rows come from integer division, so Math.ceil has nothing left to round: 3, 6 or 9
			// images give 1, 2 or 3 rows, while 2 images give 0 + 1 = 1 row and 4 give 1 + 1 = 2.
			if (count == 3 || count == 6 || count == 9) {
				temp = (int) Math.ceil(count / 3);
			} else {
				temp = ((int) Math.ceil(count / 3)) + 1;
			}
			for (int i = 0; i < temp; i++) {
				// Each row's height is read from the adapter's view at index i, measured with no
				// size limit, and the sum becomes the grid's fixed height with its margins set to
				// zero.
				View listItem = imageAdapter.getView(i, null, gridView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			gridView.setLayoutParams(params);
		}
	}

}
