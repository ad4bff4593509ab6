/*
 * Shows a paged list of coupons for the location stored in shared preferences. onCreate starts
 * LoadCouponListTask for page 1; each successful reply appends its "coupons" array to couponList,
 * refreshes MyListAdapter and stores "totalPage" in total. When the list asks for more,
 * loadMoreData compares the counter totalLinShi with total and, if pages remain, waits 500 ms,
 * increments begin and fetches that page; otherwise it tells the list nothing is left. Tapping a
 * row opens CouponDetailActivity with that coupon's id.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CouponBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponListActivity extends UIBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	
	private TextView tvNoDate;
	private CustomListView cmlvcouponList;
	private MyListAdapter mylistAdapter;
	private Context mContext;
	
	/**
	 * Backs the adapter; replies only append to it, so earlier pages stay on screen.
	 */
	private List<CouponBean>couponList = new ArrayList<CouponBean>();
	/**
	 * begin is the last page requested, total the page count from the latest reply, and
	 * totalLinShi the pages scheduled so far. With totalPage 3, the first load-more moves
	 * totalLinShi from 1 to 2 and fetches page 2, the second moves it to 3 and fetches page 3, and
	 * the third finds 3 < 3 false and calls onNoLoadMore.
	 */
	private int begin = 1;
    private int total = 1;
    private int totalLinShi = 1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list_layout);
		initContext();
		findView();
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
		// A Handler created here is bound to the main thread's looper, so the delayed runnable in
		// loadMoreData runs on the main thread.
		mHandler = new Handler();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llmoreback:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent viewintent = new Intent(mContext, CouponDetailActivity.class);
		// The list position is shifted down by one to index couponList, so position 1 opens the
		// first coupon.
		viewintent.putExtra("couponId", couponList.get(position - 1).getId());
		startActivity(viewintent);
		
	}
	
	/**
	 * 加载下一页
	 */
	public void loadMoreData () {
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					new LoadCouponListTask(begin).execute();
					// The list's loading state is cleared as soon as the task starts, not when its
					// reply arrives.
					cmlvcouponList.onLoadMoreComplete();
				}
			}, 500);
			// The counter rises at once rather than after the delay, so a second trigger within
			// those 500 ms already sees the new count.
			totalLinShi++;
		} else {
			cmlvcouponList.onNoLoadMore();
		}
	}
	
	
	/**
	 * 没有下一页时触发
	 */
	public void NoloadMore () {
		cmlvcouponList.onNoLoadMore();
	}
		
	/**
	 * 请求数据完成后触发
	 */
	public void loadComplete () {
		cmlvcouponList.onLoadMoreComplete();
	}
		
	
	@Override
	public void onLoadMore() {
		loadMoreData();
	}
	
	
	/**
	 *  加载代金券列表
	 */
	class LoadCouponListTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Captures the page number at construction, so the outer begin can change while this task
		 * runs without altering its request.
		 */
		int begin;
		protected LoadCouponListTask(int begin) {
    		this.begin = begin;
		}
		
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			List<PostParameter> paras = new ArrayList<PostParameter>();
			// Filters by the stored location id, the page number, enable true and state "1".
			paras.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(mContext)));
			paras.add(new PostParameter("query.begin", String.valueOf(begin)));
			paras.add(new PostParameter("query.enable", true));
			paras.add(new PostParameter("query.state", "1"));
			BusinessHelper helper = new BusinessHelper();
			JSONObject jsonObject = null;
			try {
				jsonObject = helper.call("coupon/search", paras);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// pd is dismissed only when present, since this list loads without opening it here.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// constractList can throw SystemException, which is why the second catch
						// below exists.
						couponList.addAll(CouponBean.constractList(result.getJSONArray("coupons")));
						mylistAdapter.notifyDataSetChanged();
						// total is refreshed on every successful page, so loadMoreData always
						// compares against the latest page count.
						total = result.getInt("totalPage");
						progressbar.setVisibility(View.GONE);
						tvNoDate.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						tvNoDate.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CouponListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CouponListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "SystemException");
				}

			} else {
				Toast.makeText(CouponListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	/**
	 * Reads couponList directly; getItem and getItemId both return the position rather than a
	 * coupon.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		CouponBean couponBean;
		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,	ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and looks up child views only for a new row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.coupon_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.ivCouponImg = (ImageView) convertView.findViewById(R.id.ivCouponImg);
				viewHolder.tvCouponName = (TextView) convertView.findViewById(R.id.tvCouponName);
				viewHolder.tvCouponPrice = (TextView) convertView.findViewById(R.id.tvCouponPrice);
				viewHolder.tvCouponValue = (TextView) convertView.findViewById(R.id.tvCouponValue);
				viewHolder.tvSale = (TextView) convertView.findViewById(R.id.tvSale);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			couponBean = couponList.get(position);
			String tempImg = "";
			// Same image fallback as the detail screen: a blank coupon image falls back to the
			// shop's image, with "!small.jpg" appended.
			if (StringUtil.isBlank(couponBean.getImg())) {
				tempImg = couponBean.getShop().getImg();
			} else {
				tempImg = couponBean.getImg();
			}
			((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(tempImg + "!small.jpg", viewHolder.ivCouponImg);
			viewHolder.tvCouponName.setText("[" + couponBean.getName() + "]" + couponBean.getShop().getName());
			viewHolder.tvCouponPrice.setText("￥" + couponBean.getPrice());
			viewHolder.tvCouponValue.setText("面值：￥" + couponBean.getDenominations());
			// OR-ing the flag is harmless on recycled rows that already have strike-through set.
			viewHolder.tvCouponValue.getPaint().setFlags(viewHolder.tvCouponValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tvSale.setText("已售：" + couponBean.getSales());
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		ImageView ivCouponImg;
		TextView tvCouponName;
		TextView tvCouponPrice;
		TextView tvCouponValue;
		TextView tvSale;
	}
	
}
