/*
 * Lists the signed-in user's coupons one page at a time. onCreate starts a LoadCouponMineTask for
 * page 1 when the network is up. The task posts the access token and page number to
 * "user-coupon/mine", and onPostExecute appends the returned coupons to couponList, which
 * MyListAdapter renders directly. When CustomListView calls onLoadMore, the next page is scheduled
 * through mHandler while fewer pages have been requested than the server's totalPage. Tapping a
 * row opens CouponDetailActivity with that coupon's id.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CouponBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券订单
 */
public class CouponOrderActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CustomListView.OnLoadMoreListener {
	private Context mContext;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvNoDate;
	private List<CouponBean> couponList = new ArrayList<CouponBean>();
	private MyListAdapter mylistAdapter;
	/**
	 * Page number sent as query.begin; starts at 1 and is raised by one just before each later
	 * page request.
	 */
	private int begin = 1;
	/**
	 * totalPage from the latest successful response; stays 1 until then.
	 */
	private int total = 1;
	/**
	 * Count of pages requested so far, compared with total to decide whether another page is
	 * fetched.
	 */
	private int totalLinShi = 1;
	private CustomListView cmlvcouponList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_order_layout);
		initContext();
		findView();
		if (NetUtil.checkNet(CouponOrderActivity.this)) {
			new LoadCouponMineTask(begin).execute();
		} else {
			Toast.makeText(CouponOrderActivity.this, R.string.NoSignalException,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void initContext() {
		mContext = CouponOrderActivity.this;
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("优惠券订单");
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
		// Created on the main thread here, so the delayed Runnables posted by loadMoreData run on
		// the UI thread.
		mHandler = new Handler();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent viewintent = new Intent(mContext, CouponDetailActivity.class);
		// The list's reported position runs one ahead of couponList's index, so one is subtracted;
		// the coupon id goes to the detail screen as the "couponId" extra.
		viewintent.putExtra("couponId", couponList.get(position - 1).getId());
		startActivity(viewintent);
	}

	class LoadCouponMineTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Page number captured at construction, so the request uses the page that was current when
		 * the task was created.
		 */
		int begin;

		protected LoadCouponMineTask(int begin) {
			this.begin = begin;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the call throws SystemException, which onPostExecute reports with a
			// long toast.
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("query.begin", begin));
				object = new BusinessHelper().call("user-coupon/mine",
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
					if (result.getInt("status") == Constants.SUCCESS) {
						List<CouponBean> temp = CouponBean
								.constractList(result.getJSONArray("coupons"));
						// Rows are appended, never replaced, so each page adds to those already
						// shown.
						couponList.addAll(temp);
						mylistAdapter.notifyDataSetChanged();
						// total is refreshed from each successful page, so loadMoreData compares
						// against the latest totalPage.
						total = result.getInt("totalPage");
						progressbar.setVisibility(View.GONE);
						tvNoDate.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						tvNoDate.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CouponOrderActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CouponOrderActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CouponOrderActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * 加载更多
	 */
	public void loadMoreData() {
		// More pages are scheduled only while totalLinShi is below total, the totalPage of the
		// latest response.
		if (totalLinShi < total) {
			// Example with totalPage 3: after page 1, totalLinShi is 1. The first load-more
			// schedules page 2 and sets it to 2, the second schedules page 3 and sets it to 3, and
			// the third finds 3 not below 3 and calls onNoLoadMore.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					begin++;
					new LoadCouponMineTask(begin).execute();
					// The list's loading state is ended as soon as the request starts, not when
					// its result arrives.
					cmlvcouponList.onLoadMoreComplete();
				}
			}, 500);
			// Counted right away rather than inside the Runnable, so another load-more arriving
			// within the 500 ms delay already sees the raised count.
			totalLinShi++;
		} else {
			cmlvcouponList.onNoLoadMore();
		}

	}

	/**
	 * 不加载更多
	 */
	public void NoloadMore() {
		cmlvcouponList.onNoLoadMore();
	}

	/**
	 * 加载完成
	 */
	public void loadComplete() {
		cmlvcouponList.onLoadMoreComplete();
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}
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
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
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
			String Url="";
			if (StringUtil.isBlank(couponBean.getImg())) {
				// A blank coupon image falls back to its shop's image; either URL gets the
				// "!small.jpg" suffix when loaded.
				Url=couponBean.getShop().getImg();
			}else {
			 Url=couponBean.getImg();
			}
			((CommonApplication) getApplicationContext()).getImgLoader()
			.DisplayImage(Url + "!small.jpg", viewHolder.ivCouponImg);
			// Shown as the coupon name in brackets followed by the shop name, e.g. name "A" and
			// shop "B" give "[A]B".
			viewHolder.tvCouponName.setText("["+couponBean.getName()+"]"+couponBean.getShop().getName());
			viewHolder.tvCouponPrice.setText("￥"+couponBean.getPrice());
			viewHolder.tvCouponValue.setText("面值：￥"+couponBean.getDenominations());
			// The strike-through bit is ORed into the paint's existing flags, so rebinding a
			// recycled row keeps it set without touching the other flags.
			viewHolder.tvCouponValue.getPaint().setFlags(
					viewHolder.tvCouponValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tvSale.setText("已售："+couponBean.getSales());
			
			return convertView;
		}
	}

	/**
	 * Row views are looked up once per inflated row and kept in its tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView ivCouponImg;
		TextView tvCouponName;
		TextView tvCouponPrice;
		TextView tvCouponValue;
		TextView tvSale;
	}
}
