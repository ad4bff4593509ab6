/*
 * Lists the current user's value-added service orders in a CustomListView, loading them page by
 * page. onCreate runs a first LoadOrderListTask that clears and fills dataList. Each later page is
 * requested through onLoadMore, which compares the number of pages already asked for with the
 * totalPage value from the last response. The shared dataList backs AddedValueOrderAdapter, and
 * the handler given to that adapter changes an item's state in place and refreshes the list.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.AddedValueOrderAdapter;
import com.renlera.yinwan.bean.ServeOrderBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServeOrderListActivity extends UIBaseActivity implements View.OnClickListener,CustomListView.OnLoadMoreListener{
	private Context context = this;
	private final String tag = "ServeOrderListActivity";
	private TextView tvTittle; 
	private Button btnmoreright; 
	private LinearLayout llmoreback;
	private Button btnRight;
	private TextView tvNoData;
	/**
	 * begin is the page number of the next request, total is the page count reported by the
	 * server, and totalLinShi counts the pages requested so far.
	 */
	private int begin = 1;
	private int total = 1;
	private int totalLinShi = 1;
	private List<ServeOrderBean> dataList = new ArrayList<ServeOrderBean>();
	private AddedValueOrderAdapter addedValueOrderAdapter;
	private CustomListView cmlvOrderList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serveorder_list);
		findView();
		new LoadOrderListTask(true).execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void findView() {
		super.findView();
		llmoreback=(LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		tvTittle=(TextView)findViewById(R.id.tvmoreleft);
		tvTittle.setText("物业增值服务订单");

		btnRight = (Button) this.findViewById(R.id.btnmoreright);
		btnRight.setVisibility(View.GONE);
		
		tvNoData = (TextView) this.findViewById(R.id.tvNoData);
		tvNoData.setVisibility(View.GONE);
		
		cmlvOrderList = (CustomListView) this.findViewById(R.id.cmlvOrderList);
		addedValueOrderAdapter = new AddedValueOrderAdapter(context, dataList,handler);
		cmlvOrderList.setAdapter(addedValueOrderAdapter);
		cmlvOrderList.setOnLoadListener(this);
		mHandler = new Handler();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId() ){
		case R.id.llmoreback:
			finish();
			break;
		}
	}
	/**
	 * Resets all paging counters and requests page 1 through the page constructor, which appends
	 * to dataList without clearing it.
	 */
	public void getNewestInfo() {
		begin = 1;
		total = 1;
		totalLinShi = 1;
		new LoadOrderListTask(begin).execute();
	}
	public void NoloadMore(){
		cmlvOrderList.onNoLoadMore();
	}
	/**
	 * msg.arg1 must be a valid index into dataList: what 1 sets that order's state to "1" and what
	 * 2 sets it to "-1", and the adapter is then redrawn.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dataList.get(msg.arg1).setState("1");
				addedValueOrderAdapter.notifyDataSetChanged();
				break;
			case 2:
				dataList.get(msg.arg1).setState("-1");
				addedValueOrderAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	class LoadOrderListTask extends AsyncTask<String, Void, JSONObject> {
		private int begin = -1;
		private boolean isClean = false;
		/**
		 * Page loads set isClean to false, so their results are appended to dataList.
		 */
		protected LoadOrderListTask(int begin){
			this.begin = begin;
			isClean = false;
		}
		/**
		 * Used for the first load: begin stays -1, so no query.begin is sent and onPostExecute
		 * skips loadComplete, while isClean makes the result replace dataList. The inherited
		 * progress bar is shown here, on the calling thread, because onPreExecute is empty.
		 */
		protected LoadOrderListTask(boolean isClean){
			if(progressbar != null){
				progressbar.setVisibility(View.VISIBLE);
			}
			this.isClean = isClean;
		}
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parm = new ArrayList<PostParameter>();
				parm.add(new PostParameter("accessToken", SharedPrefUtil.getToken(context)));
				parm.add(new PostParameter("query.order", "addTime"));
				parm.add(new PostParameter("query.desc", "true"));
				parm.add(new PostParameter("query.type", 1));
				if(begin != -1)
					parm.add(new PostParameter("query.begin", begin));
				// A SystemException leaves result null, and onPostExecute then shows the generic
				// failure toast.
				result = new BusinessHelper().call("serve-order/mine",parm);
			} catch (SystemException e1) {
				e1.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(progressbar != null){
				progressbar.setVisibility(View.GONE);
			}
			if(begin != -1)
				loadComplete();
			try {
				if(result != null && result.getInt("status") == Constants.SUCCESS) {
					total = result.getInt("totalPage");
					// A single-page result switches load-more off at once.
					if(total == 1){
						NoloadMore();
					}
					List<ServeOrderBean> serveOrderList = ServeOrderBean.constractList(result.getJSONArray("serveOrders"));
					if(isClean)
						dataList.clear();
					dataList.addAll(serveOrderList);
					addedValueOrderAdapter.notifyDataSetChanged();
				} else {
					if(result != null){
						ToastUtil.showShort(context, result.getString("msg"));
					}else{
						ToastUtil.showShort(context, "数据加载失败");
					}
				}
			} catch (JSONException e) {
				ToastUtil.showShort(context, "数据加载失败");
				e.printStackTrace();
			} catch (SystemException e) {
				ToastUtil.showShort(context, "数据加载失败");
				e.printStackTrace();
		    }
		}
	}
	
	protected void loadMoreData(){
		// With total 3, the first call schedules page 2 and raises totalLinShi to 2, and the
		// second schedules page 3 and raises it to 3. The third call finds 3 < 3 false and ends
		// paging. totalLinShi rises right away, but begin only rises when the 500 ms delayed task
		// runs.
		if(totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					begin++;
					new LoadOrderListTask(begin).execute();
				}
			}, 500);
			totalLinShi++;
		} else {
			cmlvOrderList.onNoLoadMore();
		}
	}
	@Override
	public void onLoadMore() {
		loadMoreData();
	}
	/**
	 * Clears the list footer's loading state after a page request returns, whether it succeeded or
	 * failed.
	 */
	public void loadComplete(){
		cmlvOrderList.onLoadMoreComplete();
	}
}
