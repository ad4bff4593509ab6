/*
 * Shows the signed-in user's utility payment orders as a paged list grouped by month. A background
 * task posts the stored access token and a page number to the server and appends the returned
 * months to a shared list. The outer adapter renders each month as an optional month header plus a
 * nested list, and the nested list's adapter renders the single orders. Scrolling to the end calls
 * loadMoreData, which advances the page number and reruns the task until the server's page count
 * is reached. Tapping an order opens a web page for that order.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ChargeRecordBean;
import com.renlera.yinwan.bean.ChargeRecordMonthBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.CustomListView.OnLoadMoreListener;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 水电煤记录列表  **/
public class CompanyPayRecordActivity extends UIBaseActivity implements OnClickListener,OnItemClickListener{

	private TextView tvmoreleft,tvNoList;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private CustomListView cmList;
	private MyListAdapter mylistAdapter;
	private MyRecordAdapter myRecordAdapter;
	/**
	 * Months accumulate across pages: each successful load appends to this list and nothing clears
	 * it.
	 */
	private List<ChargeRecordMonthBean> chargeRecordMonthList = new ArrayList<ChargeRecordMonthBean>();
	/**
	 * Reassigned by the outer adapter to the order list of whichever month row was bound last.
	 */
	private List<ChargeRecordBean> chargeRecordlist = new ArrayList<ChargeRecordBean>();
	private Handler mHandler;
	/**
	 * begin is the page number sent as query.begin. total is the server's page count. totalLinShi
	 * counts pages already requested, including the first, and loading stops once it reaches
	 * total.
	 */
	private int begin = 1, total = 1, totalLinShi = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_pay_record_layout);
		findView();
		// The first page is loaded only when a network is present; otherwise the list stays empty
		// and the progress bar stays hidden.
		if (NetUtil.checkNet(this)){
			new LoadChargeRecordTask().execute();
			progressbar.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void findView() {
		super.findView();
		tvmoreleft=(TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("水电煤订单");
		btnmoreright=(Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.INVISIBLE);
		llmoreback=(LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		cmList = (CustomListView) findViewById(R.id.cmListCompany);
		cmList.setAutoLoadMore(true);
		mylistAdapter = new MyListAdapter(this);
		cmList.setAdapter(mylistAdapter);
		cmList.setOnItemClickListener(this);
		cmList.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		mHandler = new Handler();
		tvNoList=(TextView) findViewById(R.id.tvNoList);
	}
	/**
	 * Sizes a nested ListView so that all its rows show inside the outer row without scrolling.
	 * Each row from the current myRecordAdapter is measured with unspecified constraints, the
	 * heights are summed, and the dividers between rows are added. For 3 rows of 60px with a 1px
	 * divider, the height is 180 + 1*2 = 182. It reads the adapter field, so that field must
	 * already hold the adapter meant for this list.
	 */
	private void setListViewHeight(ListView lvCostItem) {
		if(myRecordAdapter != null){
			int totalHeight = 0;  
	        for (int i = 0; i < myRecordAdapter.getCount(); i++) {
	            View listItem = myRecordAdapter.getView(i, null, lvCostItem);  
	            listItem.measure(0, 0);
	            totalHeight += listItem.getMeasuredHeight();  
	        }  
	        LayoutParams params = lvCostItem.getLayoutParams();  
	        params.height = totalHeight + (lvCostItem.getDividerHeight() * (myRecordAdapter.getCount() - 1));  
	        ((MarginLayoutParams) params).setMargins(0, 0, 0, 0);
	        lvCostItem.setLayoutParams(params);  
		}
    }  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			this.finish();
			break;
		}
	}

	/**
	 * Order rows handle taps through their own click listeners, so nothing is done here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	/**
	 * Tells the custom list that there are no more pages to fetch.
	 */
	public void NoloadMore() {
		cmList.onNoLoadMore();
	}

	protected void loadMoreData() {
		// With total = 3: the first call sees 1 < 3, sets totalLinShi to 2 and later requests page
		// 2. The second call sees 2 < 3 and requests page 3. The third call sees 3 < 3 fail and
		// turns load-more off.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetUtil.checkNet(CompanyPayRecordActivity.this)) {
						begin++;
						new LoadChargeRecordTask().execute();
					} else {
						// With no network, the count made below is undone so that a later scroll
						// can retry the same page; begin is not advanced.
						totalLinShi=totalLinShi-1;
						Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
					}
					// Ends the list's loading state in both branches.
					cmList.onLoadMoreComplete();
				}
			}, 500);
			// The page is counted as soon as it is scheduled, before the 500 ms delay runs, so a
			// second scroll event inside that delay already sees the new count.
			totalLinShi=totalLinShi+1;
 		} else {
			NoloadMore();
		}
	}
	/**
	 * Outer adapter: one row per month entry, each holding a month header and a nested order list.
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Holds the entry for the row being bound and is overwritten on each getView.
		 */
		private ChargeRecordMonthBean chargeRecordMonthBean;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_pay_record_item_layout, null);
				viewHolder =new ViewHolder();
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.lvCostItem =(ListView) convertView.findViewById(R.id.lvCostItem);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			chargeRecordMonthBean=chargeRecordMonthList.get(position);
			// The label is the characters at indices 5 and 6 of the month string followed by "月",
			// so the string must be at least 7 characters long.
			String monthString=chargeRecordMonthBean.getMonth().substring(5,7)+"月";
			// The header shows on the first row and on any row whose label differs from the
			// previous row's label; rows that continue the same month hide it.
			if(position==0){
				viewHolder.tvTime.setText(monthString);
				viewHolder.tvTime.setVisibility(View.VISIBLE);
			}else{
				if((position-1)>=0&&(position-1)<chargeRecordMonthList.size()){
					String tempMonth=chargeRecordMonthList.get(position-1).getMonth().substring(5,7)+"月";
					if(monthString.equals(tempMonth)){
						viewHolder.tvTime.setVisibility(View.GONE);
					}else{
						viewHolder.tvTime.setText(monthString);
						viewHolder.tvTime.setVisibility(View.VISIBLE);
					}
				}
			}
			chargeRecordlist = chargeRecordMonthList.get(position).getChargeOrders();
			if(chargeRecordlist!=null){
				// A new inner adapter is built on every bind. It is assigned before
				// setListViewHeight, which measures through this field.
				myRecordAdapter = new MyRecordAdapter(CompanyPayRecordActivity.this,chargeRecordlist);
				setListViewHeight(viewHolder.lvCostItem);
				viewHolder.lvCostItem.setAdapter(myRecordAdapter);
			}
			return convertView;
		}
	}
	static class ViewHolder {
		TextView tvTime;
		ListView lvCostItem;
	}
	/**
	 * Inner adapter: one row per order in a month, backed by the list passed in.
	 */
	private class MyRecordAdapter extends BaseAdapter{
		private Context mContext;
		List<ChargeRecordBean> chargelist;

		public MyRecordAdapter(Context context, List<ChargeRecordBean> list) {
			this.mContext = context;
			this.chargelist = list;
		}

		@Override
		public int getCount() {
			return chargelist.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderTwo viewHolderTwo;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_pay_record_item_list_layout, null);
				viewHolderTwo = new ViewHolderTwo();
				viewHolderTwo.ivImage = (ImageView) convertView
						.findViewById(R.id.ivImage);
				viewHolderTwo.tvProject = (TextView) convertView
						.findViewById(R.id.tvProject);
				viewHolderTwo.tvAddTime = (TextView) convertView
						.findViewById(R.id.tvAddTime);
				viewHolderTwo.tvAmount = (TextView) convertView
						.findViewById(R.id.tvAmount);
			    viewHolderTwo.tvState = (TextView) convertView
					  .findViewById(R.id.tvStates);
			    viewHolderTwo.llall =(LinearLayout) convertView.findViewById(R.id.llall);
				convertView.setTag(viewHolderTwo);
			} else {
				viewHolderTwo = (ViewHolderTwo) convertView.getTag();
			}
			// The listener is replaced on every bind, so a recycled row opens the order now at
			// this position. The page address carries the stored token and the order id, and the
			// project name becomes the page title.
			viewHolderTwo.llall.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intentOpen = new Intent(CompanyPayRecordActivity.this,WebViewActivity.class);
					intentOpen.putExtra("url", "https://api.example/chargeOrder/success?accessToken="+SharedPrefUtil.getToken(CompanyPayRecordActivity.this)+"&id="+chargelist.get(position).getId());
					intentOpen.putExtra("title", chargelist.get(position).getProject());
					startActivity(intentOpen);
				}	
			});
			// The icon is chosen by project name: 水费 uses the water drawable, 电费 the cable
			// drawable, and anything else the gas drawable. A blank project leaves whatever
			// background the recycled view already has.
			if (!StringUtil.isBlank(chargelist.get(position).getProject())){
				if(chargelist.get(position).getProject().equals("水费")){
					viewHolderTwo.ivImage.setBackgroundResource(R.drawable.btn_pay_water);
				}else if(chargelist.get(position).getProject().equals("电费")){
					viewHolderTwo.ivImage.setBackgroundResource(R.drawable.btn_pay_cable);
				}else{
					viewHolderTwo.ivImage.setBackgroundResource(R.drawable.btn_pay_gas);
				}
			}
			viewHolderTwo.tvProject.setText(chargelist.get(position).getProject()+"-户号-"+chargelist.get(position).getAccount());
			// Shows characters 5 through 9 of the add time, so the string must be at least 10
			// characters long.
			viewHolderTwo.tvAddTime.setText(chargelist.get(position).getAddTime().substring(5, 10));
			// The amount is shown with a leading minus and a "元" suffix.
			viewHolderTwo.tvAmount.setText("-"+chargelist.get(position).getAmount()+"元");
			if (!StringUtil.isBlank(chargelist.get(position).getState())){
				// Codes -1 to 4 map to closed, processing, succeeded, refunding, refunded and
				// awaiting payment. Any other number leaves the text from an earlier bind.
				switch (Integer.parseInt(chargelist.get(position).getState())) {
				case -1:
					viewHolderTwo.tvState.setText("交易关闭");
					break;
				case 0:
					viewHolderTwo.tvState.setText("处理中");
					break;
				case 1:
					viewHolderTwo.tvState.setText("交易成功");
					break;
				case 2:
					viewHolderTwo.tvState.setText("退款中");
					break;
				case 3:
					viewHolderTwo.tvState.setText("退款成功");
					break;
				case 4:
					viewHolderTwo.tvState.setText("待付款");
					break;
				}
			}
			return convertView;
		}
	}

	static class ViewHolderTwo {
		ImageView ivImage;
		TextView tvProject, tvAddTime,tvAmount,tvState;
		LinearLayout llall;
	}

	/**
	 * Fetches one page of months for the current value of begin.
	 */
	class LoadChargeRecordTask extends
			AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> postparam = new ArrayList<PostParameter>();
				postparam.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyPayRecordActivity.this)));
				// begin is read when the task runs, after loadMoreData has already advanced it.
				postparam.add(new PostParameter("query.begin", begin));
				object = new BusinessHelper().call(
						"jiaofei/charge-order/mine", postparam);
			} catch (SystemException e) {
				// A SystemException leaves the result null, so onPostExecute only dismisses the
				// dialog.
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(pd != null) pd.dismiss();
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// Appends this page's months. The parser may throw SystemException, which
						// is caught below.
						chargeRecordMonthList.addAll(ChargeRecordMonthBean.constractList(result.getJSONArray("months")));
						total = result.getInt("totalPage");
						// With a single page, load-more is turned off here. With more pages, the
						// comparison in loadMoreData stops it later.
						if(total == 1){
							NoloadMore();
			    	    }
						mylistAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
					} else if(result != null && result.getInt("status") == Constants.FAIL){
						progressbar.setVisibility(View.GONE);
						cmList.setVisibility(View.GONE);
						tvNoList.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SystemException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
