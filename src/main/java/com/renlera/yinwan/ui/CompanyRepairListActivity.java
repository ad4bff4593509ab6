/*
 * Shows the signed-in user's property payment records as a paged XListView. onResume resets the
 * paging state and starts LoadPaymentListTask for page 1. Each pull-up in onLoadMore posts a
 * delayed task for the next page. The task fetches the page with the saved token and appends it to
 * paymentList, which the adapter renders. The counter loadGen is raised on every resume and
 * destroy, so results from tasks created before that are dropped.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.PaymentBean;
import com.renlera.yinwan.helper.CompanyHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.view.XListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费记录
 * 
 */
public class CompanyRepairListActivity extends UIBaseActivity implements View.OnClickListener,XListView.IXListViewListener {

	private Button btnLeft, btnRight;
	private TextView tvTittle;
	private List<PaymentBean> paymentList = new ArrayList<PaymentBean>();
	private MyListAdapter mylistAdapter;
	private XListView xlvfeedList;
	private Handler mHandler;
	/**
	 * begin is the 1-based page to fetch, total is the server's page count, and totalLinShi counts
	 * pages already requested. Load-more continues only while totalLinShi < total.
	 */
	private int begin = 1, total = 1,totalLinShi=1;
	/**
	 * Each task copies this value when it is constructed. A task whose copy no longer matches when
	 * it finishes is ignored.
	 */
	private int loadGen;
	private TextView tvNoData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_pay_list_layout);
		findView();
	}

	protected void onResume() {
		super.onResume();
		/**
		 * 数据初始化
		 */
		mHandler.removeCallbacksAndMessages(null);
		// Raising the generation before clearing the list stops a task started earlier from
		// appending old rows to the new list.
		loadGen++;
		begin = 1;
		total = 1;
		totalLinShi = 1;
		// A previous pass may have turned pull-to-load off after its last page, so it is turned
		// back on for the fresh start.
		xlvfeedList.setPullLoadEnable(true);
		paymentList.clear();
		tvNoData.setVisibility(View.GONE);
		xlvfeedList.setVisibility(View.VISIBLE);
		if (NetUtil.checkNet(CompanyRepairListActivity.this)) {
			new LoadPaymentListTask().execute();
		} else {
			Toast.makeText(CompanyRepairListActivity.this,
					R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		loadGen++;
		super.onDestroy();
	}

	public void findView() {
		super.findView();
		btnLeft = (Button) findViewById(R.id.btnLeft2);
		btnLeft.setOnClickListener(this);

		btnRight = (Button) findViewById(R.id.btnRight2);
		// INVISIBLE hides the button but keeps its space in the title bar layout.
		btnRight.setVisibility(View.INVISIBLE);

		tvTittle = (TextView) findViewById(R.id.tvTittle2);
		tvTittle.setText("物业缴费记录");

		tvNoData = (TextView) findViewById(R.id.tvNoData);
		xlvfeedList = (XListView) findViewById(R.id.xlvfeedList);
		xlvfeedList.setPullLoadEnable(true);
		mylistAdapter = new MyListAdapter(CompanyRepairListActivity.this);
		xlvfeedList.setAdapter(mylistAdapter);
		xlvfeedList.setXListViewListener(this);
		mHandler = new Handler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft2:
			finish();
			break;
		}
	}
	
	/**
	 * 实现了刷新和加载更多的监听器方法
	 */
	@Override
	public void onRefresh() {
		// Pull-down refresh only stops its animation; it does not reload data.
		xlvfeedList.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// 首先在此判断是否还有更多数据
		if (totalLinShi < total) {
			Log.i("是否加载更多了", String.valueOf(total));
			// totalLinShi is raised at once, but begin is raised only when the runnable fires a
			// second later. onResume and onDestroy remove pending runnables, so a queued page is
			// never requested after a reset.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 当加载更多的时候就将页数递增
					begin++;
					new LoadPaymentListTask().execute();
				}
			}, 1000);
			totalLinShi++;
		} else {
			// 将XListView的pull到底部禁用
			xlvfeedList.setPullLoadEnable(false);
		}
	}

	/**
	 * Steps both page counters back after a failed later page, so the next pull retries that same
	 * page. Page 1 is never rolled back below 1.
	 */
	private void onLoadFailed() {
		if (begin > 1) {
			begin--;
			totalLinShi--;
		}
		onLoad();
		progressbar.setVisibility(View.GONE);
	}

	private void onLoad() {
		xlvfeedList.stopRefresh();// 停止下拉刷新的动画
		xlvfeedList.stopLoadMore(total); // 将所有页的总数传进去，用于判断需不需要为底部的加载栏设置信息
	}

	@SuppressWarnings("rawtypes")
	private class MyListAdapter extends BaseAdapter {

		private Context mContext = null;
		PaymentBean tradeBean;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		public int getCount() {
			return paymentList.size();
		}

		/**
		 * Returns the position, not the PaymentBean. getView reads rows from paymentList
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 重用已有的view对象，不必每次都去初始化界面，优化加载速度
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_repair_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				viewHolder.tvMoney = (TextView) convertView
						.findViewById(R.id.tvMoney);
				viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.tvNo = (TextView) convertView.findViewById(R.id.tvNo);
				
				// 通过setTag将ViewHolder与convertView绑定，为之后getTag做准备
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(); // 如果有就直接获取该view
			}
			// tradeBean is a shared adapter field, overwritten on every getView call. position is
			// below getCount, so the lookup stays in range.
			tradeBean = paymentList.get(position);
			viewHolder.tvName.setText(tradeBean.getType());
			// Concatenation shows the price as a debit, for example a price of 12.5 becomes
			// "-12.5元".
			viewHolder.tvMoney.setText("-"+tradeBean.getPrice()+"元");
			viewHolder.tvAddress.setText(tradeBean.getHouseNumber());
			viewHolder.tvContent.setText(tradeBean.getContent());
			viewHolder.tvTime.setText(tradeBean.getAddTime());
			viewHolder.tvNo.setText("单号："+tradeBean.getNo());
			return convertView;
		}
	}
	
	static class ViewHolder {
		/**
		 * 类型
		 */
		TextView tvName;
		/**
		 * 金额
		 */
		TextView tvMoney;
		/**
		 * 地址
		 */
		TextView tvAddress;
		/**
		 * 描述
		 */
		TextView tvContent;
		/**
		 * 执行时间
		 */
		TextView tvTime;
		/**
		 * 交易单号
		 */
		TextView tvNo;

	}	

	class LoadPaymentListTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Because the task is built inside the delayed runnable, it takes the generation current
		 * when the runnable runs, not when the pull happened.
		 */
		private final int gen = loadGen;

		protected void onPreExecute() { // 任务启动，可以在这里显示一个对话框，这里简单处理
		}

		@Override
		protected JSONObject doInBackground(String... params) { // 子线程中运行
			JSONObject jsonObject = null;
			try {
				// begin is read on the worker thread when the task runs. A SystemException is
				// logged, and null is returned, which onPostExecute treats as a failure.
				jsonObject = new CompanyHelper().paymentList(
						SharedPrefUtil.getToken(CompanyRepairListActivity.this), begin);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(JSONObject result) { // 该方法在主线程中运行
			super.onPostExecute(result);
			// A task started before the latest resume or destroy leaves the list and views
			// untouched.
			if (gen != loadGen) {
				return;
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						paymentList.addAll(PaymentBean.constractList(result
								.getJSONArray("payments")));
						mylistAdapter.notifyDataSetChanged();
						total = result.getInt("totalPage");// 获取所有页
						onLoad();
						// With a single page there is nothing more to load, so the footer pull is
						// disabled right away.
						if (total == 1) {
							xlvfeedList.setPullLoadEnable(false);
						}
						progressbar.setVisibility(View.GONE);
					}else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						// A FAIL status swaps the list for the no-data text.
						tvNoData.setVisibility(View.VISIBLE);
						xlvfeedList.setVisibility(View.GONE);
						System.out.println("周边店铺列表为空");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyRepairListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
					// Both exception paths show the same message and roll back the page through
					// onLoadFailed.
					onLoadFailed();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyRepairListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
					onLoadFailed();
				}
			} else {
				Toast.makeText(CompanyRepairListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
				onLoadFailed();
			}
		}
	}

}
