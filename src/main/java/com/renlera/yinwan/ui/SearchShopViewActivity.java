/*
 * Runs a shop search for a fixed search term and shows the results as a paged list that loads more
 * rows as the user scrolls. fillData starts over at page 1, and onLoadMore asks for the following
 * pages. Both go through LoadShopSearchTask, which posts the query together with the stored
 * location and coordinates. On the UI thread the task appends the shops to shopList, records the
 * server's page count in total, and reports the hit count to the ProductShopSearchActivity
 * instance. MyListAdapter draws each row from shopList, and the page counters decide when the list
 * stops asking for more.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopCatgoryUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.CustomListView;
import com.renlera.yinwan.widget.SizeCallback;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopViewActivity extends UIBaseActivity implements
		AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {

	private Context mContext;
	private CustomListView cmlvShopList;
	private MyListAdapter mylistAdapter;
	/**
	 * Page number sent with the next request; it starts at 1 and goes up by one for each load-more
	 * request.
	 */
	private int begin = 1;
	/**
	 * Number of pages the server reported in its last successful reply ("totalPage"); loadMoreData
	 * compares against it.
	 */
	private int total = 1;
	/**
	 * Count of pages already requested; it is checked against total to decide whether another page
	 * exists.
	 */
	private int totalLinShi = 1;
	private List<ShopBean> shopList = new ArrayList<ShopBean>();
	private Handler mHandler;
	private LinearLayout llNoData;
	private TextView tvnodata;
	/**
	 * Static pointer to the live instance, so other screens can reach it while it exists.
	 */
	public static SearchShopViewActivity searchshop = null;
	String sendMoney = "0";
	String sendSpeet = "尽快";

	public SizeCallback mySizeCallback;

	public SizeCallback getMySizeCallback() {
		return mySizeCallback;
	}

	public void setMySizeCallback(SizeCallback mySizeCallback) {
		this.mySizeCallback = mySizeCallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_two_layout);
		searchshop = this;
		this.mContext = this;
		findView();
	}

	@Override
	protected void onDestroy() {
		// Clears the pointer only if it still refers to this instance, so a newer instance that
		// has already replaced it is not wiped.
		if (searchshop == this) {
			searchshop = null;
		}
		super.onDestroy();
	}

	@Override
	public void findView() {
		super.findView();
		cmlvShopList = (CustomListView) findViewById(R.id.cmlvShopList);
		mylistAdapter = new MyListAdapter(mContext);
		cmlvShopList.setAdapter(mylistAdapter);
		cmlvShopList.setAutoLoadMore(true);
		cmlvShopList.setOnItemClickListener(this);
		cmlvShopList.setOnLoadListener(this);

		mHandler = new Handler();

		llNoData = (LinearLayout) findViewById(R.id.llNoData);
		tvnodata = (TextView) findViewById(R.id.tvnodata);

	}

	@Override
	public void fillData() {
		super.fillData();
		if (NetUtil.checkNet(this)) {
			progressbar.setVisibility(View.VISIBLE);
			// The list is emptied and the request starts again from page 1.
			if (!shopList.isEmpty()) {
				shopList.clear();
				mylistAdapter.notifyDataSetChanged();
			}
			// Resets both counters together so paging restarts cleanly: page 1 is requested now
			// and counted as one requested page.
			begin = 1;
			totalLinShi = 1;
			new LoadShopSearchTask(Constants.SEARCHNAME, begin).execute();
		} else {
			Toast.makeText(mContext, R.string.NoSignalException,
					Toast.LENGTH_LONG).show();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The clicked position is reduced by one before indexing shopList, so list position 1
		// opens the first shop; the helper fills the intent for that shop before it is started.
		startActivity(ShopCatgoryUtil.checkShopBean(mContext, intent,
				shopList.get(position - 1)));
	}

	public void loadMoreData() {
		// Pages still remain while requested pages are fewer than the total; with total 3, calls
		// go to pages 2 and 3, and the third call sees 3 < 3 false and stops loading more.
		if (totalLinShi < total) {

			// The request is delayed by 500 ms, but totalLinShi is raised at once, so repeated
			// scroll triggers during the delay cannot request past the last page.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin = begin + 1;
					new LoadShopSearchTask(Constants.SEARCHNAME, begin)
							.execute();
				}
			}, 500);
			totalLinShi++;
		} else {
			cmlvShopList.onNoLoadMore();
		}
	}

	public void NoloadMore() {
		cmlvShopList.onNoLoadMore();
	}

	public void loadComplete() {
		cmlvShopList.onLoadMoreComplete();
	}

	@Override
	public void onLoadMore() {
		this.loadMoreData();
	}

	/**
	 * Loads one page of search results off the UI thread and merges them into the list on the UI
	 * thread.
	 */
	class LoadShopSearchTask extends AsyncTask<String, Void, JSONObject> {

		private String name;
		private int begin;

		public LoadShopSearchTask(String name, int begin) {
			super();
			this.name = name;
			this.begin = begin;
		}

		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.name", name));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				parameters.add(new PostParameter("query.lat", SharedPrefUtil
						.getLat(mContext)));
				parameters.add(new PostParameter("query.lng", SharedPrefUtil
						.getLng(mContext)));
				// The page index comes from the task's own field, captured at construction, not
				// from the activity's counter.
				parameters.add(new PostParameter("query.begin", begin));
				// On SystemException the task returns null, and onPostExecute reports no signal.
				jsonObj = new BusinessHelper().call("shop/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Ends the list's loading state before the result is checked, so a failed or empty
			// reply still clears the footer.
			loadComplete();
			if (null != result) {
				try {
					if (Constants.SUCCESS == result.getInt("status")) {
						// Pushes the server's hit count to the parent search screen through its
						// static instance.
						ProductShopSearchActivity.productshopsearch.updatePSNo("Shop",
								result.getString("total"));
						List<ShopBean> temp = ShopBean.constractList(result
								.getJSONArray("shops"));
						// Rows are appended, not replaced, so each page adds to the rows from
						// earlier pages until fillData clears the list.
						shopList.addAll(temp);
						mylistAdapter.notifyDataSetChanged();
						total = result.getInt("totalPage");
						// A single-page result disables load-more right away, because loadMoreData
						// would otherwise be asked on scroll.
						if (total == 1) {
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
						llNoData.setVisibility(View.GONE);

					} else if (Constants.FAIL == result.getInt("status")) {

						// 刷新界面显示数量
						ProductShopSearchActivity.productshopsearch.updatePSNo("Shop", "0");
						progressbar.setVisibility(View.GONE);
						llNoData.setVisibility(View.VISIBLE);
						tvnodata.setText("暂无店铺");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(mContext, R.string.NoSignalException,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Adapter that reads shopList directly, so notifyDataSetChanged must follow every change to
	 * that list.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		ShopBean shopBean;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return shopList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are inflated once and reused; the ViewHolder tag avoids repeated
			// findViewById lookups on recycled rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.start_recommend_shop_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivShopImg = (ImageView) convertView
						.findViewById(R.id.ivShopImg);
				viewHolder.tvShopName = (TextView) convertView
						.findViewById(R.id.tvShopName);
				viewHolder.tvStartTime = (TextView) convertView
						.findViewById(R.id.tvStartTime);
				viewHolder.tvEndTime = (TextView) convertView
						.findViewById(R.id.tvEndTime);
				viewHolder.tvSendPrice = (TextView) convertView
						.findViewById(R.id.tvSendPrice);
				viewHolder.RatingBar = (RatingBar) convertView
						.findViewById(R.id.RatingBar);
				viewHolder.ivISVip = (ImageView) convertView
						.findViewById(R.id.ivISVip);
				viewHolder.ivISPromotion = (ImageView) convertView
						.findViewById(R.id.ivISPromotion);
				viewHolder.ivISGroupon = (ImageView) convertView
						.findViewById(R.id.ivISGroupon);
				viewHolder.ivIsSend = (ImageView) convertView
						.findViewById(R.id.ivIsSend);
				viewHolder.tvDistance = (TextView) convertView
						.findViewById(R.id.tvDistance);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			shopBean = shopList.get(position);
			viewHolder.tvShopName.setText(shopBean.getName());
			viewHolder.tvStartTime.setText(shopBean.getStartTime());
			viewHolder.tvEndTime.setText(shopBean.getEndTime());
			// Defaults for the delivery line when the shop leaves price or time blank: price "0"
			// and the as-soon-as-possible text.
			String sendMoney = "0";
			String sendSpeet = "尽快";
			if (!StringUtil.isBlank(shopBean.getSendPrice())) {
				sendMoney = shopBean.getSendPrice();
			}
			if (!StringUtil.isBlank(shopBean.getSpeedTime())) {
				sendSpeet = shopBean.getSpeedTime();
			}
			// Distance is shown only when a latitude is stored; otherwise a no-information text
			// replaces it.
			if (StringUtil.isBlank(SharedPrefUtil.getLat(mContext))) {
				viewHolder.tvDistance.setText("暂无信息");
			} else {
				viewHolder.tvDistance.setText(shopBean.getDistance() + "km");
			}
			if (shopBean.getVip()) {
				viewHolder.ivISVip.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISVip.setVisibility(View.GONE);
			}
			if (shopBean.getPromotion()) {
				viewHolder.ivISPromotion.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISPromotion.setVisibility(View.GONE);
			}
			if (shopBean.getGroupon()) {
				viewHolder.ivISGroupon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISGroupon.setVisibility(View.GONE);
			}
			// Delivery is a string flag compared with "true"; for price "15" and time "30" the
			// line reads "15元起送/30分钟".
			if (shopBean.getDeliver().equals("true")) {
				viewHolder.ivIsSend.setVisibility(View.VISIBLE);
				viewHolder.tvSendPrice.setVisibility(View.VISIBLE);
				viewHolder.tvSendPrice.setText(sendMoney + "元起送/" + sendSpeet
						+ "分钟");
			} else {
				viewHolder.ivIsSend.setVisibility(View.GONE);
				viewHolder.tvSendPrice.setVisibility(View.GONE);
			}
			// The score string is parsed as a float and cut to a whole number, so "4.7" shows four
			// stars.
			viewHolder.RatingBar.setRating((int) Float.parseFloat(shopBean
					.getScore()));
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage((shopBean.getImg() + "!small.jpg"),
							viewHolder.ivShopImg);

			return convertView;
		}
	}

	/**
	 * Holds the view references of one row so recycled rows can be refilled without new lookups.
	 */
	static class ViewHolder {
		ImageView ivShopImg;
		TextView tvShopName;
		TextView tvStartTime;
		TextView tvEndTime;
		TextView tvSendPrice;
		RatingBar RatingBar;
		ImageView ivISVip;
		ImageView ivISPromotion;
		ImageView ivISGroupon;
		ImageView ivIsSend;
		TextView tvDistance;

	}
}
