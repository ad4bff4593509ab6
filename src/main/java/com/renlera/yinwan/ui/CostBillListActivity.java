/*
 * Shows the signed-in user's card summary and a paged, month-grouped list of property statements.
 * onCreate starts two independent background requests. LoadCareMineTask fetches the card and, on
 * success, fillData fills the header. LoadStatementMinwTask fetches one page of months and appends
 * it to monthlist for MyListAdapter. Each month row nests a ListView whose MystatemetnAdapter
 * reads statementlist, a field that MyListAdapter.getView reassigns per row, so that field,
 * myStatementAdapter and monthBean are scratch state for the row being bound. Reaching the list's
 * end calls loadMoreData, which advances begin and repeats the statement request until the
 * server's page count is reached.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.MonthBean;
import com.renlera.yinwan.bean.StatementBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CostBillListActivity extends UIBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private MyListAdapter myListAdapter;//账单
	private MystatemetnAdapter myStatementAdapter;//账单种类

	private CustomListView cmlvShopList;
	private TextView tvNoCostOrder;
	private TextView tvUserName;
	private ImageView ivUserHead;
	private TextView tvUserLevel;
	private TextView tvPoint;
	private TextView tvMoney;
	
	private TextView tvmoreleft;
	private LinearLayout llmoreback;
	private Button btnmoreright;
	
	/**
	 * Page number sent as query.begin; it starts at the first page and only loadMoreData's delayed
	 * runnable raises it.
	 */
	private int begin = 1;
	/**
	 * Page count from the latest statement response's totalPage; loadMoreData stops once
	 * totalLinShi reaches it.
	 */
	private int total = 1;
	
	/**
	 * Count of pages already requested or scheduled, compared against total so paging stops at the
	 * last page.
	 */
	private int totalLinShi = 1;
	/**
	 * Months from every loaded page; each response appends rather than replaces, so rows
	 * accumulate in request order.
	 */
	private List<MonthBean> monthlist=new ArrayList<MonthBean>();
	/**
	 * Items of whichever month was bound most recently; MyListAdapter.getView overwrites it for
	 * each row.
	 */
	private List<StatementBean> statementlist=new ArrayList<StatementBean>();

	private Double strtotal=0d;
	/**
	 * Null until LoadCareMineTask succeeds; fillData reads it without a check, so fillData must
	 * only run after that assignment.
	 */
	private CardBean cardBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost_order_list_layout);
		findView();
		// The two requests run independently, so the header and the list can fill in either order.
		new LoadCareMineTask().execute();
		new LoadStatementMinwTask().execute();
	}
	@Override
	public void findView() {
		super.findView();
		tvNoCostOrder=(TextView)findViewById(R.id.tvNoCostOrder);
		tvUserName=(TextView)findViewById(R.id.tvUserName);
		ivUserHead=(ImageView)findViewById(R.id.ivUserHead);
		tvUserLevel=(TextView)findViewById(R.id.tvUserLevel);
		tvPoint=(TextView)findViewById(R.id.tvPoint);
		tvMoney=(TextView)findViewById(R.id.tvMoney);
		
		tvmoreleft=(TextView)findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("物业对账单");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		btnmoreright=(Button)findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		
		myListAdapter = new MyListAdapter(this);
		cmlvShopList = (CustomListView) findViewById(R.id.cmlvShopList);
		cmlvShopList.setOnItemClickListener(this);
		cmlvShopList.setAutoLoadMore(true);
		cmlvShopList.setAdapter(myListAdapter);
		// Created on the main thread, so the runnables loadMoreData posts run there and may touch
		// views.
		mHandler = new Handler();
		// With auto load-more on, reaching the end of the list triggers loadMoreData.
		cmlvShopList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
	}
	@Override
	public void fillData() {
		super.fillData();
			// The stored photo URL gets the "!small.jpg" suffix before display; with no stored
			// photo the head image is left as laid out.
			if(!StringUtil.isBlank(SharedPrefUtil.getPhoto(this))){
				((CommonApplication)getApplicationContext()).getImgLoader().DisplayImage(SharedPrefUtil.getPhoto(this)+"!small.jpg", ivUserHead);
			}
			tvUserName.setText(cardBean.getName());
			if(cardBean.getPoint()!=null)
				tvPoint.setText("拥有白银："+cardBean.getPoint().toString()+"两");
			tvMoney.setText("卡内余额："+cardBean.getMoney()+"元");
			// A null point leaves the balance line set but skips both the points text and the
			// level label.
			if(cardBean.getPoint()==null)
				return;
			// Bands are inclusive ranges tested in ascending order; e.g. 250 points fails 0–99 and
			// matches 100–299, giving 银卡业主. Anything from 5000 up, or a negative value, falls to
			// the final else.
			if (cardBean.getPoint().intValue()>=0&&cardBean.getPoint().intValue()<=99) {
				tvUserLevel.setText("新新业主");
			}else if (cardBean.getPoint().intValue()>=100&&cardBean.getPoint().intValue()<=299) {
				tvUserLevel.setText("银卡业主");
			}else if (cardBean.getPoint().intValue()>=300&&cardBean.getPoint().intValue()<=499) {
				tvUserLevel.setText("金卡业主");
			}else if (cardBean.getPoint().intValue()>=500&&cardBean.getPoint().intValue()<=999) {
				tvUserLevel.setText("白金卡业主");
			}else if (cardBean.getPoint().intValue()>=1000&&cardBean.getPoint().intValue()<=1999) {
				tvUserLevel.setText("白钻卡业主");
			}else if (cardBean.getPoint().intValue()>=2000&&cardBean.getPoint().intValue()<=2999) {
				tvUserLevel.setText("黄金卡业主");
			}else if (cardBean.getPoint().intValue()>=3000&&cardBean.getPoint().intValue()<=4999) {
				tvUserLevel.setText("土豪业主");
			}else{
				tvUserLevel.setText("超级土豪业主");
			}
	}
	@Override
	public void onClick(View v) {
	       // Only the back area is handled; it closes this screen.
	       switch (v.getId()) {
			case R.id.llmoreback:
				this.finish();
				break;
			default:
				break;
	       }
	}
	
	/**
	 * One row per entry in monthlist; position serves as both item and id.
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context mContext;
		public MyListAdapter(Context cx) {
			mContext = cx;
		}
		@Override
		public int getCount() {
			return monthlist.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.cost_bill_item_layout, null);
				vh = new ViewHolder();
				vh.tvTime=(TextView)view.findViewById(R.id.tvTime);
				vh.tvTotalMoney=(TextView)view.findViewById(R.id.tvTotalMoney);
				vh.lvCostItem=(ListView)view.findViewById(R.id.lvCostItem);
				view.setTag(vh);
			} else {
				vh = (ViewHolder)view.getTag();
			}
			// This must happen before the item adapter is built: MystatemetnAdapter takes the
			// outer statementlist field when it is created, so it keeps this month's items.
			monthBean=monthlist.get(position);
			statementlist=monthBean.getStatements();
			// Keeps the first seven characters of the month string, so that string needs at least
			// seven or substring throws.
			vh.tvTime.setText(monthBean.getMonth().substring(0, 7));
			myStatementAdapter=new MystatemetnAdapter(CostBillListActivity.this);
			// Runs after myStatementAdapter is replaced above, so it measures this month's items;
			// the fixed height lets the nested list show every item inside its row.
			setListViewHeight(vh.lvCostItem);
			vh.lvCostItem.setAdapter(myStatementAdapter); 
			// 每个月的总金额单独计算
			strtotal=0d;
			// Example: items priced 120.5 and 30 sum to 150.5, which "#.00" renders as 150.50元.
			for (int i = 0; i < statementlist.size(); i++) {
				strtotal=strtotal+statementlist.get(i).getPrice();
			}
			DecimalFormat df=new DecimalFormat("#.00");  
			vh.tvTotalMoney.setText(df.format(strtotal)+"元");
			return view;
		}
	}
	static class ViewHolder{
		TextView tvTime;			//年月日
		TextView tvTotalMoney;   //月账单总金额
		TextView tvParkingMoney;   	//停车明细
		TextView tvCompanyMoney;	//物业明细
		ListView lvCostItem; //物业明细
	}
	MonthBean monthBean;
	/**
	 * Sums the measured height of each item view from myStatementAdapter plus one divider per gap;
	 * e.g. three 40 px items with a 1 px divider give 3*40 + 1*2 = 122 px. Does nothing while
	 * myStatementAdapter is null.
	 */
	private void setListViewHeight(ListView lvCostItem) {
        // 获取ListView对应的Adapter
		if (myStatementAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < myStatementAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = myStatementAdapter.getView(i, null, lvCostItem);  
				                //计算子项View 的宽高
				listItem.measure(0, 0); 
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
	        ViewGroup.LayoutParams params = lvCostItem.getLayoutParams();
	        params.height = totalHeight + (lvCostItem.getDividerHeight() * (myStatementAdapter.getCount() - 1));
	        // listView.getDividerHeight()获取子项间分隔符占用的高度
	        // params.height最后得到整个ListView完整显示需要的高度
	        ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
	        lvCostItem.setLayoutParams(params);
		}
	}
	/**
	 * Holder for one statement line; llll is the row's clickable area.
	 */
	static class ViewHolderTwo{
		TextView tvBillType;		//账单类型
		TextView tvBillMath;	//计算公式
		TextView tvBillMoney;	//账单金额
		LinearLayout llll;
	}
	/**
	 * Item rows for the month held in statementlist when the adapter is created; each adapter
	 * instance keeps that list as its own.
	 */
	private class MystatemetnAdapter extends BaseAdapter {

		private Context mContext;
		private List<StatementBean> statementlist = CostBillListActivity.this.statementlist;
		public MystatemetnAdapter(Context cx) {
			mContext = cx;
		}
		@Override
		public int getCount() {
			return statementlist.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolderTwo vh;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.cost_bill_listitem_layout, null);
				vh = new ViewHolderTwo();
				vh.tvBillType=(TextView)view.findViewById(R.id.tvBillType);
				vh.tvBillMath=(TextView)view.findViewById(R.id.tvBillMath);
				vh.tvBillMoney=(TextView)view.findViewById(R.id.tvBillMoney);
				vh.llll=(LinearLayout)view.findViewById(R.id.llll);
				// The listener only prints to standard output and is attached once per inflated
				// view.
				vh.llll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("listitem");
					}
				});
				view.setTag(vh);
			} else {
				vh = (ViewHolderTwo)view.getTag();
			}
			statementBean=statementlist.get(position);
			vh.tvBillType.setText(statementBean.getTitle());
			DecimalFormat df=new DecimalFormat("#.00");  
			// The price is shown as a charge, with a leading minus sign.
			vh.tvBillMoney.setText("-"+df.format(statementBean.getPrice())+"元");
			// The formula is filled only for a nonzero discount; it back-computes the pre-discount
			// amount as price / discount * 10, e.g. price 80 at discount 8 gives 100.00X8折.
			if(statementBean.getDiscount()!=null&&statementBean.getDiscount()!=0){
				vh.tvBillMath.setText(df.format(statementBean.getPrice()/statementBean.getDiscount()*10)+"X"+statementBean.getDiscount()+"折");
			}
			return view;
		}
	}
	StatementBean statementBean;
	/**
	 * Puts the list straight into its no-more-data state.
	 */
	public void NoloadMore() {
		cmlvShopList.onNoLoadMore();
	}

	/**
	 * Example with total 3: the first call sees 1 < 3, schedules page 2 and sets totalLinShi to 2.
	 * The next schedules page 3 and sets it to 3. A third call finds 3 < 3 false and marks the
	 * list as having no more data.
	 */
	protected void loadMoreData() {
		// totalLinShi is advanced at once, while begin is advanced, the next page asked for and the
		// loading state cleared 500 ms later on mHandler.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					begin++;
					new LoadStatementMinwTask().execute();
					// CmListView控件，设置数据加载完成
					cmlvShopList.onLoadMoreComplete();
				}
			}, 500);
					// Counted now rather than in the runnable, so triggers inside the 500 ms
					// window see pages already scheduled and stop at total.
					totalLinShi++;
		} else {
			// CmListView控件，设置没有更多数据状态
			cmlvShopList.onNoLoadMore();
		}
	}

	/**
	 * CmListView控件，设置数据加载完成
	 */
	public void loadComplete() {
		cmlvShopList.onLoadMoreComplete();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	/**
	 * Fetches the user's card from "card/mine" with the stored access token; a SystemException
	 * becomes a null result, which onPostExecute reports with a toast.
	 */
	class LoadCareMineTask extends AsyncTask<String, Void, JSONObject>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject data = null;
			try {
				List<PostParameter> params = new ArrayList<PostParameter>();
				params.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(CostBillListActivity.this)));
				BusinessHelper bHelper = new BusinessHelper();
				data = bHelper.call("card/mine", params);
			} catch (SystemException e) {
				e.printStackTrace();
				data = null;
			}
			return data;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// On success the "card" object is mapped onto CardBean with fastjson and the
					// header is filled; a FAIL status changes nothing on screen.
					if (result.getInt("status") == Constants.SUCCESS) {
								cardBean=JSON.parseObject(result.getJSONObject("card").toString(), CardBean.class);
								fillData();
					} else {
						if (result.getInt("status") == Constants.FAIL) {
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CostBillListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(CostBillListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Requests one page of statements from "statement/mine", newest first by addTime, 100 per
	 * page. begin is read when the background work runs, so a task started after begin++ asks for
	 * the next page.
	 */
	class LoadStatementMinwTask extends AsyncTask<String, Void, JSONObject>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject data = null;
			try {
				List<PostParameter> params = new ArrayList<PostParameter>();
				params.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(CostBillListActivity.this)));
				params.add(new PostParameter("query.order", "addTime"));
				params.add(new PostParameter("query.desc", true));
				params.add(new PostParameter("query.pagesize",100));			
				params.add(new PostParameter("query.begin", begin));
				BusinessHelper bHelper = new BusinessHelper();
				data = bHelper.call("statement/mine", params);
			} catch (SystemException e) {
				e.printStackTrace();
				data = null;
			}
			return data;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// Pages are appended, so an earlier page's months stay above later ones.
						List<MonthBean> arrayList=MonthBean.constractList(result.getJSONArray("months"));
						monthlist.addAll(arrayList);
						myListAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
						// total is refreshed from every response; a totalPage of "1" also puts the
						// list into its no-more-data state at once, without waiting for
						// loadMoreData.
						total = result.getInt("totalPage");
						if (result.getString("totalPage").equals("1")) {
							cmlvShopList.onNoLoadMore();
						}
					} else {
						// A FAIL status swaps the list for the empty-state label.
						if (result.getInt("status") == Constants.FAIL) {
							cmlvShopList.setVisibility(View.GONE);
							tvNoCostOrder.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CostBillListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(CostBillListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
