/*
 * Shows the user's charge records as a paged list grouped by month, one outer row per month bean
 * with a nested ListView holding that month's records. onCreate wires the views and, when the
 * network is up, starts LoadChargeRecordTask, which posts the token and page number begin to
 * "jiaofei/charge-record/mine" and appends the returned months to chargeRecordMonthList. Each
 * outer row binding hands its month's records to a fresh MyRecordAdapter through the shared
 * chargeRecordlist field, then sizes the nested list from its measured children. Later pages are
 * fetched by loadMoreData, which advances begin while totalLinShi is below the server's totalPage.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ChargeRecordBean;
import com.renlera.yinwan.bean.ChargeRecordMonthBean;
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

public class CompanyPayRecordActivity extends UIBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private TextView tvmoreleft,tvNoList;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	
	// 充值记录显示
	private CustomListView cmList;
	/**
	 * Month beans from every page loaded so far; pages are only appended and the list is never
	 * cleared.
	 */
	private List<ChargeRecordMonthBean> chargeRecordMonthList=new ArrayList<ChargeRecordMonthBean>();
	private MyListAdapter mylistAdapter;
	/**
	 * Replaced on each outer row binding and read by setListViewHeight, so it always refers to the
	 * row most recently bound.
	 */
	private MyRecordAdapter myRecordAdapter;
	// 充值信息
	private List<ChargeRecordBean> chargeRecordlist=new ArrayList<ChargeRecordBean>();
	
	List<String> monthList = new ArrayList<String>();
	/**
	 * One-based page number sent as query.begin; it is advanced inside the delayed runnable in
	 * loadMoreData and rolled back when there is no network.
	 */
	private int begin = 1;
	/**
	 * Taken from "totalPage" in each successful response; it starts at 1, so load-more stays off
	 * until the first page reports more.
	 */
	private int total = 1;
	
	/**
	 * Count of pages requested so far, raised as soon as a load is scheduled; compared with total
	 * to decide whether another page exists.
	 */
	private int totalLinShi = 1;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_pay_record_layout);
		findView();
		// Without a network nothing is fetched and the list stays empty, with the progress bar
		// left as the layout sets it.
		if(NetUtil.checkNet(this)){
			new LoadChargeRecordTask().execute();
			progressbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void findView() {
		super.findView();
		
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("账单");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.INVISIBLE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		cmList = (CustomListView) findViewById(R.id.cmListCompany);
		cmList.setAutoLoadMore(true);
		mylistAdapter = new MyListAdapter(this);
		cmList.setAdapter(mylistAdapter);
		
		cmList.setOnItemClickListener(this);
		cmList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		
		mHandler = new Handler();
		tvNoList = (TextView) findViewById(R.id.tvNoList);
	}
	
	
	/**
	 * Sums each record row's natural height plus one divider between neighbours. For example, 3
	 * rows of 60 px with a 1 px divider give 180 + 2 = 182 px, so the nested list shows every row
	 * without scrolling.
	 */
	private void setListViewHeight(ListView lvCostItem) {
		if (myRecordAdapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = myRecordAdapter.getCount(); i < len; i++) { // myRecordAdapter.getCount()返回数据项的数目
				// A null convertView makes the adapter inflate a fresh row, and measure(0, 0)
				// passes UNSPECIFIED specs, so the row reports its full wanted height.
				View listItem = myRecordAdapter.getView(i, null, lvCostItem);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = lvCostItem.getLayoutParams();
			params.height = totalHeight
					+ (lvCostItem.getDividerHeight() * (myRecordAdapter
							.getCount() - 1));
			// params.height最后得到整个ListView完整显示需要的高度
			ViewGroup.MarginLayoutParams mMarginLayoutParams = (ViewGroup.MarginLayoutParams) params; 
			mMarginLayoutParams.setMargins(0, 0, 0, 0);   //设置间隔

			lvCostItem.setLayoutParams(params);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.llmoreback:
				finish();
			break;
		}
	}
	
	public void NoloadMore() {
		cmList.onNoLoadMore();
	}

	class LoadChargeRecordTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyPayRecordActivity.this)));
				// begin is read when the task runs, so it carries the page already advanced by
				// loadMoreData.
				postParams.add(new PostParameter("query.begin", begin));
				jsonObject = new BusinessHelper().call(
						"jiaofei/charge-record/mine", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// On success the page's months are appended and total is refreshed. A
					// single-page result turns off further loading at once.
					if (result.getInt("status") == Constants.SUCCESS) {

							chargeRecordMonthList.addAll(ChargeRecordMonthBean.constractList(result.getJSONArray("months")));
							total = result.getInt("totalPage");
							if(total == 1){
								NoloadMore();
							}
							mylistAdapter.notifyDataSetChanged();
							progressbar.setVisibility(View.GONE);
						} else if (result.getInt("status") == Constants.FAIL) {
							progressbar.setVisibility(View.GONE);
							cmList.setVisibility(View.GONE);
							tvNoList.setVisibility(View.VISIBLE);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(CompanyPayRecordActivity.this, R.string.NoSignalException,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 月份列表显示
	 * */
	private class MyListAdapter extends BaseAdapter{

		// 充值记录月份
		private ChargeRecordMonthBean chargeRecordMonthBean;
		private Context mContext;
		public MyListAdapter (Context context){
			mContext = context;
		}
		
		@Override
		public int getCount() {
			// Counts months, not records; each month's records appear inside its row.
			return chargeRecordMonthList.size();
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
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.company_pay_record_item_layout, null);
				viewHolder =new ViewHolder();
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.lvCostItem = (ListView) convertView.findViewById(R.id.lvCostItem);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
		/**
		 * 只有当前的月份和前一个月份不同才显示月份
		 * */
			chargeRecordMonthBean = chargeRecordMonthList.get(position);
			// For a month string like "yyyy-MM", characters 5 and 6 are the month digits, so
			// "…-03" gives "03月". A string shorter than 7 characters throws
			// StringIndexOutOfBoundsException.
			String monthString =chargeRecordMonthBean.getMonth().substring(5,7)+"月";
			// The header shows on the first row and wherever the month digits differ from the
			// previous row. Only the two month digits are compared, not the year.
			if(position == 0){
				viewHolder.tvTime.setText(monthString);
				viewHolder.tvTime.setVisibility(View.VISIBLE);
			}else{
				// For any position from 1 to getCount() - 1 this test always holds.
				if((position - 1) >= 0 && (position -1)< chargeRecordMonthList.size()){
							  String tempMonth = chargeRecordMonthList.get(position - 1).getMonth().substring(5,7)+"月";
							  if (monthString.equals(tempMonth)) {
								  viewHolder.tvTime.setVisibility(View.GONE);
							  }else {
								  viewHolder.tvTime.setText(monthString);
								  viewHolder.tvTime.setVisibility(View.VISIBLE);
							  }
				}
			}

			// chargeRecordlist must be reassigned before the child adapter is built and measured,
			// because MyRecordAdapter keeps the list held by this shared field when it is built.
			chargeRecordlist = chargeRecordMonthBean.getChargeRecords();
			myRecordAdapter = new MyRecordAdapter(CompanyPayRecordActivity.this);
			/**
			 * 根据子项计算嵌套ListView的完整高度
			 * */
			setListViewHeight(viewHolder.lvCostItem); 
			viewHolder.lvCostItem.setAdapter(myRecordAdapter);
			
			return convertView;
		}
		
	}
	
	/**
	 * 不同种类账单的显示
	 * */
	private class MyRecordAdapter extends BaseAdapter{

		private Context mContext;
		public MyRecordAdapter (Context context){
			mContext = context;
		}
		
		/**
		 * The field initializer runs during construction, so records keeps the list that
		 * chargeRecordlist held at that moment; later reassignments of the field do not reach this
		 * adapter.
		 */
		private List<ChargeRecordBean> records = chargeRecordlist;
		ChargeRecordBean chargeRecordBean;
		@Override
		public int getCount() {
			return records.size();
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
			ViewHolderTwo viewHoldertwo;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.company_pay_record_item_list_layout, null);
				viewHoldertwo = new ViewHolderTwo();
				viewHoldertwo.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
				viewHoldertwo.tvProject = (TextView) convertView.findViewById(R.id.tvProject);
				viewHoldertwo.tvAddTime = (TextView) convertView.findViewById(R.id.tvAddTime);
				viewHoldertwo.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
				viewHoldertwo.tvState = (TextView) convertView.findViewById(R.id.tvStates);
				viewHoldertwo.llall =(LinearLayout) convertView.findViewById(R.id.llall);
				
				viewHoldertwo.llall.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						System.out.println("listitem");
					}
				});
				
				convertView.setTag(viewHoldertwo);
			}else{
				viewHoldertwo = (ViewHolderTwo) convertView.getTag();
			}
			
			chargeRecordBean = records.get(position);
			// "水费" (water) and "电费" (electricity) each get their own icon, and any other non-blank
			// project gets the gas icon. A blank project sets no icon, so a recycled row keeps its
			// earlier one.
			if(!StringUtil.isBlank(chargeRecordBean.getProject())){
				if(chargeRecordBean.getProject().equals("水费")){
					viewHoldertwo.ivImage.setBackgroundResource(R.drawable.btn_pay_water);
				}else if(chargeRecordBean.getProject().equals("电费")){
					viewHoldertwo.ivImage.setBackgroundResource(R.drawable.btn_pay_cable);
				}else{
					viewHoldertwo.ivImage.setBackgroundResource(R.drawable.btn_pay_gas);
				}
			}
			viewHoldertwo.tvProject.setText(chargeRecordBean.getProject()+"-"+"户号"+"-"+chargeRecordBean.getAccount());
			// Takes characters 5 to 9 of the add time, the "MM-dd" part of a "yyyy-MM-dd…" value.
			// It needs at least 10 characters.
			viewHoldertwo.tvAddTime.setText(chargeRecordBean.getAddTime().substring(5, 10));
			viewHoldertwo.tvAmount.setText("-"+chargeRecordBean.getAmount()+"元");
			if(!StringUtil.isBlank(chargeRecordBean.getState())){
				// State "0" shows "处理中" (processing), "1" shows "交易成功" (success) and "2" shows
				// "退款中" (refunding); any other non-blank value shows "退款成功" (refunded). A blank
				// state leaves the recycled text unchanged.
				if(chargeRecordBean.getState().equals("0")){
					viewHoldertwo.tvState.setText("处理中");
				}else if(chargeRecordBean.getState().equals("1")){
					viewHoldertwo.tvState.setText("交易成功");
				}else if(chargeRecordBean.getState().equals("2")){
					viewHoldertwo.tvState.setText("退款中");
				}else{
					viewHoldertwo.tvState.setText("退款成功");
				}
			}
			
			return convertView;
		}
		
	}

	/**
	 * 显示账单月份及当月账单列表的布局容器
	 * */
	static class ViewHolder {
		TextView tvTime;
		ListView lvCostItem;
    }
	
	/**
	 * 这个是显示对应每个月里面账单记录的布局容器
	 * */
	static class ViewHolderTwo {
		ImageView ivImage;
		TextView tvProject;
		TextView tvAddTime;
		TextView tvAmount;
		TextView tvState;
		LinearLayout llall;
    }
	
	
	/**
	 * 加载更多的数据
	 * */
	protected void loadMoreData() {
		// Worked case with total 3: the first call moves totalLinShi from 1 to 2 and the runnable
		// sets begin to 2; the second moves them to 3 and 3; the third finds 3 < 3 false and stops
		// loading. The counter rises at scheduling time, so a repeat call within the 500 ms delay
		// already sees the page as requested.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					begin = begin + 1;
					if(NetUtil.checkNet(CompanyPayRecordActivity.this)){
						new LoadChargeRecordTask().execute();
					}else{
						Toast.makeText(context, R.string.NoSignalException,
								Toast.LENGTH_SHORT).show();
						// Both counters are rolled back so the next load-more call asks for the
						// same page again.
						begin = begin - 1;
						--totalLinShi;
					}
					// Runs right after the task starts, not when its response arrives.
					cmList.onLoadMoreComplete();
				}
			}, 500); //延迟0.5秒
			++totalLinShi; 
		}else{		
			cmList.onNoLoadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
