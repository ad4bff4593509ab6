/*
 * Shows a paged list of feedback posts fetched from the "feedback/search" endpoint, newest first,
 * with avatars, text, like and comment counts, and attached images. LoadFeedListTask fetches the
 * page numbered by begin and appends it to feedbackList, which MyListAdapter renders. Scrolling to
 * the end calls loadMoreData, which compares totalLinShi against the server's page count in total.
 * A row tap records myPosition and opens the detail screen. onMyResume then either reloads
 * everything or writes back an updated bean from the application cache at that position.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

public class CompanyFeedBackActivity extends UIBaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Backing list for MyListAdapter; pages are appended in load order and cleared only on a full
	 * refresh in onMyResume.
	 */
	private List<FeedbackBean> feedbackList = new ArrayList<FeedbackBean>();;
	private TextView tvNoData;
	private CustomListView cmlvFeedback;
	private MyListAdapter mylistAdapter;
	/**
	 * One-based page number sent as query.begin; loadMoreData advances it just before each
	 * follow-up request.
	 */
	private int begin = 1;
	/**
	 * Page count reported by the server as totalPage; it starts at 1, so no extra page is
	 * requested until the first response arrives.
	 */
	private int total = 1;
	/**
	 * Number of pages requested so far; loadMoreData stops paging once it reaches total.
	 */
	private int totalLinShi = 1;
	GridviewImageAdapter imageAdapter;
	Drawable drawable = null;
	Bitmap bm = null;
	private Handler mHandler;
	
	/**
	 * Index of the last tapped row, so onMyResume knows which entry to replace.
	 */
	private int myPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_feedback_layout);
		findView();
		// Decoded once and reused as the avatar of every anonymous post; the cast assumes the
		// resource is a bitmap.
		drawable = getResources().getDrawable(R.drawable.default_square);
		BitmapDrawable bd = (BitmapDrawable) drawable;
		bm = bd.getBitmap();
	}

	/**
	 * Reads two static flags on CompanyFeedBackAllActivity and clears each one it handles, so each
	 * signal acts once. A refresh resets all paging counters to 1 and empties the list before
	 * reloading page 1.
	 */
	public void onMyResume() {
		if (CompanyFeedBackAllActivity.publicfresh) {
			CompanyFeedBackAllActivity.publicfresh = false;
			begin = 1;
			total = 1;
			totalLinShi = 1;
			progressbar.setVisibility(View.VISIBLE);
			feedbackList.clear();
			mylistAdapter.notifyDataSetChanged();
			new LoadFeedListTask().execute();
		}
		/**
		 *从公共论坛返回，更新点赞 
		 */
		if (CompanyFeedBackAllActivity.isPublicHasReturn) {
			CompanyFeedBackAllActivity.isPublicHasReturn = false;
		
			FeedbackBean feedbackBn = new FeedbackBean();
			feedbackBn = (FeedbackBean) ((CommonApplication) getApplicationContext())
					.gethmCache("feedbackBean");
			// Guards against the list having shrunk since the row was tapped; out of range, only
			// the redraw happens.
			if (myPosition < feedbackList.size()) {
				feedbackList.set(
						myPosition, feedbackBn);
			}
			
			mylistAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void findView() {
		super.findView();
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		cmlvFeedback = (CustomListView) findViewById(R.id.cmlvFeedback);
		mylistAdapter = new MyListAdapter(this);
		cmlvFeedback.setAdapter(mylistAdapter);
		cmlvFeedback.setOnItemClickListener(this);
		cmlvFeedback.setAutoLoadMore(true);
		cmlvFeedback.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		mHandler = new Handler();
	}

	/**
	 * Example: after page 1 reports totalPage 3, the first call moves totalLinShi to 2 and begin
	 * to 2. The next call moves both to 3. The call after that finds 3 < 3 false and tells the
	 * list there is nothing more. totalLinShi rises at once, but begin rises only when the delayed
	 * runnable runs 500 ms later.
	 */
	protected void loadMoreData() {
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					new LoadFeedListTask().execute();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * 新建task 从服务器取数据
	 */
	class LoadFeedListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when BusinessHelper throws SystemException; onPostExecute then shows the
			// failure toast.
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// The location and token come from shared preferences. The search is sorted by
				// addTime descending and limited to open posts.
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil
								.getLocationId(CompanyFeedBackActivity.this)));
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyFeedBackActivity.this)));
				parameters.add(new PostParameter("query.begin", begin));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", true));
				parameters.add(new PostParameter("query.open", true));
				object = new BusinessHelper().call("feedback/search",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// Appends rather than replaces, so pages accumulate; a reload relies on
						// onMyResume having cleared the list first.
						feedbackList.addAll(FeedbackBean
								.constractList(result.getJSONArray("feedbacks")));
						mylistAdapter.notifyDataSetChanged();
						total = result.getInt("totalPage");
						// A single page means no load-more is ever needed, so the footer is
						// switched off right away.
						if (total == 1) {
							cmlvFeedback.onNoLoadMore();
						}
						cmlvFeedback.onLoadMoreComplete();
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
					Toast.makeText(CompanyFeedBackActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyFeedBackActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CompanyFeedBackActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 按图片张数动态计算GridView 高度的方法
	 * 
	 */
	public void setListViewHeight(GridView gridView, int size) {
		if (imageAdapter != null) {
			int totalHeight = 0;
			int rowCount;
			if (size == 3 || size == 6 || size == 9) {
				// The division is between ints, so the fraction is dropped before Math.ceil sees
				// it; the else branch adds the partial row itself.
				rowCount = (int) Math.ceil(size / 3);

			} else {
				rowCount = (int) Math.ceil(size / 3) + 1;
			}

			for (int i = 0; i < rowCount; i++) {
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

	/**
	 * 
	 * 反馈列表适配器
	 * 
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return feedbackList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the bean; callers read feedbackList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		FeedbackBean tradeBean;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_feedback_item, null);
			}
			CircularImage ivUserPhoto = ViewHolder.get(convertView,
					R.id.ivCompanyUserPhoto);
			TextView tvUserName = ViewHolder.get(convertView, R.id.tvUserName);
			TextView tvTime = ViewHolder.get(convertView, R.id.tvTime);
			TextView tvType = ViewHolder.get(convertView, R.id.tvType);
			TextView tvContent = ViewHolder.get(convertView,
					R.id.tvCompanyContent);
			GridView gvFeedBack = ViewHolder.get(convertView, R.id.gvFeedBack);
			ImageView ivfbOnleOne = ViewHolder.get(convertView,
					R.id.ivfbOnleOne);
			LinearLayout llItemClick = ViewHolder.get(convertView,
					R.id.llItemClick);
			LinearLayout llFavorate = ViewHolder.get(convertView,
					R.id.llFavorate);
			ImageView ivComment = ViewHolder
					.get(convertView, R.id.ivComment);
			ImageView ivRFavorite = ViewHolder.get(convertView,
					R.id.ivRFavorite);
			TextView tvFavoriteSize = ViewHolder.get(convertView,
					R.id.tvFavoriteSize);
			TextView tvCommentSize = ViewHolder.get(convertView,
					R.id.tvCommentSize);
			// Kept in an adapter field, so its value is the bean of the row most recently bound.
			tradeBean = feedbackList.get(position);
			// Anonymous posts show the bundled placeholder. Others load the user's photo URL with
			// the "!icon.jpg" suffix.
			if (feedbackList.get(position).getAnonymous()) {
				if (bm != null) {
					ivUserPhoto.setImageBitmap(bm);
				}
			} else {
				((CommonApplication) getApplicationContext()).getImgLoader()
						.DisplayImage(tradeBean.getUser().getPhoto() + "!icon.jpg",
								ivUserPhoto);
			}
			tvUserName.setText(tradeBean.getAnonymous() ? "匿名用户："
					: tradeBean.getLinkman() + ":");
			tvTime.setText(tradeBean.getAddTime());
			tvContent.setText(tradeBean.getContent());
			tvType.setText("#"+tradeBean.getType());
			tvFavoriteSize.setText(feedbackList.get(position).getFavoriteSize()+"");
			tvCommentSize.setText(feedbackList.get(position).getCommentSize()+"");
			ivRFavorite
					.setBackgroundResource(feedbackList.get(position).getIsFavorite()?R.drawable.icon_favorate:R.drawable.icon_unfavorate);
			ivComment.setBackgroundResource(feedbackList.get(position).getIsComment()?R.drawable.icon_comment:R.drawable.icon_uncomment);
			// The position rides in the tag, so the listener reads the index from the view it was
			// given.
			llFavorate.setTag(position);
			llFavorate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					if (feedbackList.get(index).getIsFavorite()){
						ToastUtil.showShort(mContext,"您已经赞过了");
					}else{
						// Updates the count and icon locally before the request is sent, and the
						// redraw shows the new state at once. A second tap on a liked post only
						// shows a toast.
						int favoriteSize = feedbackList.get(index).getFavoriteSize()+1;
						feedbackList.get(index).setIsFavorite(true);
						feedbackList.get(index).setFavoriteSize(favoriteSize);
						mylistAdapter.notifyDataSetChanged();
						new LoadFeedBackSupportTask(feedbackList.get(index).getId(),CompanyFeedBackActivity.this).execute();
						}
				}
			});
			List<String> topicImagelist = new ArrayList<String>();
			String[] imagelist = new String[0];
			// Images arrive as one comma-separated string; a blank value leaves both lists empty,
			// so the row shows no image.
			if (!StringUtil.isBlank(feedbackList.get(position).getImgs() + "")) {
				imagelist = feedbackList.get(position).getImgs().split(",");
				Collections.addAll(topicImagelist, imagelist);

			}
			// Exactly one image uses the single ImageView with the "!middle.jpg" suffix. Two or
			// more use the grid, and none hides both views.
			if (topicImagelist.size() == 1) {
				ivfbOnleOne.setVisibility(View.VISIBLE);
				gvFeedBack.setVisibility(View.GONE);
				((CommonApplication) getApplicationContext()).getImgLoader()
						.DisplayImage(imagelist[0]+"!middle.jpg", ivfbOnleOne);
			} else {
				if (imagelist.length > 1) {
					ivfbOnleOne.setVisibility(View.GONE);
					gvFeedBack.setVisibility(View.VISIBLE);
					imageAdapter = new GridviewImageAdapter(mContext,
							topicImagelist);
					// The height is set before the adapter is attached; setListViewHeight measures
					// with the imageAdapter assigned on the line above.
					setListViewHeight(gvFeedBack, topicImagelist.size());
					gvFeedBack.setAdapter(imageAdapter);
				} else {
					ivfbOnleOne.setVisibility(View.GONE);
					gvFeedBack.setVisibility(View.GONE);
				}
			}

			ivfbOnleOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> tempImgs = new ArrayList<String>();
					// Splits the image string again at click time and hands the list to the viewer
					// through the application cache under "neighbourImgList".
					String[] temourls = feedbackList.get(position).getImgs().split(",");
					Collections.addAll(tempImgs, temourls);
					((CommonApplication)(mContext.getApplicationContext())).sethmCache("neighbourImgList", tempImgs);
					Intent intent = new Intent(mContext,ViewPagerActivity.class);
					mContext.startActivity(intent);
				}
			});
			
			llItemClick.setTag(position);
			llItemClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					// Recorded so that, once the public forum reports a return, onMyResume can put
					// the cached "feedbackBean" back into this slot.
					myPosition = index; 
					((CommonApplication) getApplicationContext()).sethmCache(
							"feedbackInfo", feedbackList.get(position));
					Intent intent = new Intent(CompanyFeedBackActivity.this,
							CompanyFeedBackViewActivity.class);
					// Both extras are set to true for the detail screen; this list only loads
					// posts queried with query.open true.
					intent.putExtra("ispublic", true);
					intent.putExtra("common", true);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
