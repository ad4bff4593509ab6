/*
 * Shows a paged, auto-loading list of coupons for the stored location and opens a coupon's detail
 * screen when a row is tapped. onCreate builds the views and requests page 1. After that, the list
 * view's load-more callback drives loadMoreData, which schedules a LoadCouponListTask for the next
 * page. Each finished task appends its coupons to couponList, which MyListAdapter renders, and
 * replaces total with the reply's totalPage. The page counters begin, total and totalLinShi are
 * shared by the scroll callback, the delayed runnable and the task result; all of these run on the
 * main thread, and only the network call runs in the background.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.CouponBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代金券列表
 */
public class CouponListActivity extends UIBaseActivity implements
		View.OnClickListener, android.widget.AdapterView.OnItemClickListener,
		CustomListView.OnLoadMoreListener {

	private Button btnmoreright;
	private TextView tvmoreleft;
	private LinearLayout llmoreback;
	private TextView tvNoDate;
	private CustomListView cmlvcouponList;
	private Context mContext;
	private MyListAdapter mylistAdapter;
	/**
	 * Grows by one page per successful reply and is never cleared, so rows accumulate in the order
	 * the replies arrive.
	 */
	private List<CouponBean> couponList = new ArrayList<CouponBean>();
	/**
	 * Last page number requested; it starts at 1 because the request in onCreate asks for page 1.
	 */
	private int begin = 1;
	/**
	 * Page count reported by the server, overwritten after every successful reply; until then it
	 * is 1, which keeps loadMoreData from paging.
	 */
	private int total = 1;
	/**
	 * Number of pages already requested; loadMoreData compares it with total to decide whether
	 * another page may be fetched.
	 */
	private int totalLinShi = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list_layout);
		initContext();
		findView();
		// findView must run first because the task's result fills the adapter and list view that
		// are created there.
		new LoadCouponListTask(begin).execute();
	}

	@Override
	public void initContext() {
		mContext = this;
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("代金券");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvNoDate = (TextView) findViewById(R.id.tvNoDate);
		cmlvcouponList = (CustomListView) findViewById(R.id.cmlvcouponList);
		cmlvcouponList.setAutoLoadMore(true);
		mylistAdapter = new MyListAdapter(this);
		cmlvcouponList.setAdapter(mylistAdapter);
		cmlvcouponList.setOnItemClickListener(this);
		cmlvcouponList.setOnLoadListener(this);
		// loadMoreData posts its delayed page request through mHandler, so the handler must exist
		// before the list can report scrolling.
		mHandler = new Handler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			CouponListActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent viewintent = new Intent(mContext, CouponDetailActivity.class);
		// The clicked position is shifted down by one before indexing couponList, so position 1
		// opens the first coupon.
		viewintent.putExtra("couponId", couponList.get(position - 1).getId());
		startActivity(viewintent);
	}

	/**
	 * 加载更多
	 */
	public void loadMoreData() {
		// Example: once page 1 reports totalPage 3, the first call sees 1 < 3 and schedules page
		// 2, and the second sees 2 < 3 and schedules page 3. The third sees 3 < 3 fail and tells
		// the list there is no more.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					begin++;
					new LoadCouponListTask(begin).execute();
					cmlvcouponList.onLoadMoreComplete();
				}
			}, 500);
			// totalLinShi is counted up at once, while begin is only raised when the runnable
			// fires 500 ms later.
			totalLinShi++;
		} else {
			cmlvcouponList.onNoLoadMore();
		}
	}

	public void NoloadMore() {
		cmlvcouponList.onNoLoadMore();
	}

	public void loadComplete() {
		cmlvcouponList.onLoadMoreComplete();
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	/**
	 * Stores the page number in its own begin field when it is built, so later changes to the
	 * activity's begin do not affect a task already created.
	 */
	class LoadCouponListTask extends AsyncTask<String, Void, JSONObject> {
		int begin;

		protected LoadCouponListTask(int begin) {
			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				// The page number is sent as a string, while query.enable is sent as a boolean.
				parameters.add(new PostParameter("query.begin", String.valueOf(begin)));
				parameters.add(new PostParameter("query.enable", true));
				parameters.add(new PostParameter("query.state", "1"));
				object = new BusinessHelper().call(
						"coupon/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// pd is the base activity's progress dialog; it is closed on every outcome before the
			// reply is examined.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// Only the SUCCESS and FAIL statuses change the screen; any other status
					// leaves the list and the no-data text as they were.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						couponList.addAll(CouponBean.constractList(result
								.getJSONArray("coupons")));
						mylistAdapter.notifyDataSetChanged();
						// totalPage is read after the coupons are appended, so a reply without it
						// still adds its rows before the JSONException toast appears.
						total = result.getInt("totalPage");
						progressbar.setVisibility(View.GONE);
						tvNoDate.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						tvNoDate.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CouponListActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CouponListActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(CouponListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 适配器
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		CouponBean couponBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the coupon; code that needs a coupon indexes
			// couponList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row reuses the ViewHolder stored in its tag, which skips the inflation
			// and the view lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.coupon_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.ivCouponImg = (ImageView) convertView
						.findViewById(R.id.ivCouponImg);
				viewHolder.tvCouponName = (TextView) convertView
						.findViewById(R.id.tvCouponName);
				viewHolder.tvCouponPrice = (TextView) convertView
						.findViewById(R.id.tvCouponPrice);
				viewHolder.tvCouponValue = (TextView) convertView
						.findViewById(R.id.tvCouponValue);
				viewHolder.tvSale = (TextView) convertView
						.findViewById(R.id.tvSale);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			couponBean = couponList.get(position);
			String imgUrl = null;
			// A coupon without its own image falls back to its shop's image. Either URL gets the
			// "!small.jpg" suffix before it is handed to the application's image loader.
			if (StringUtil.isBlank(couponBean.getImg())) {
				imgUrl = couponBean.getShop().getImg();
			} else {
				imgUrl = couponBean.getImg();
			}
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(imgUrl + "!small.jpg",
							viewHolder.ivCouponImg);
			// Example: a coupon named "A" at shop "B" shows as "[A]B".
			viewHolder.tvCouponName.setText("[" + couponBean.getName() + "]"
					+ couponBean.getShop().getName());
			viewHolder.tvCouponPrice.setText("￥" + couponBean.getPrice());
			viewHolder.tvCouponValue.setText("面值：￥"
					+ couponBean.getDenominations());
			// setFlags replaces the paint's whole flag set, so the current flags are kept and
			// strike-through is added to them.
			viewHolder.tvCouponValue.getPaint().setFlags(
					viewHolder.tvCouponValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tvSale.setText("已售：" + couponBean.getSales());
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so that getView looks them up only once per inflated row.
	 */
	static class ViewHolder {
		TextView tvCouponName;
		TextView tvCouponPrice;
		TextView tvCouponValue;
		TextView tvSale;
		ImageView ivCouponImg;
	}
}
