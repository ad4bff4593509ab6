/*
 * Shows the signed-in user's service orders as a paged list, newest first, and lets the user open,
 * track, complete or pay for each order. onCreate and getNewestInfo start LoadCompanyTask for page
 * 1. Its result is appended to companylist and redrawn through MyListAdapter. The list view's
 * load-more callback then asks for later pages until the counter of scheduled pages reaches the
 * server's totalPage. Row buttons open the detail, progress and payment screens, or run
 * LoadcompleteTask, which on success empties the list and reloads from page 1.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.CompanyOrderBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.CustomListView.OnLoadMoreListener;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyOrderActivity extends UIBaseActivity implements OnClickListener,OnItemClickListener,OnLoadMoreListener
{
	private TextView tvnocompanyorder,tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private CustomListView cmlvCompanylist;
	private MyListAdapter mylistAdapter;
	private List<CompanyOrderBean> companylist=new ArrayList<CompanyOrderBean>();
	private Handler mHandler;
	/**
	 * One-based page number of the latest page request, sent as query.begin; only the delayed
	 * runnable in loadMoreData and getNewestInfo change it.
	 */
	private int begin=1;
	/**
	 * Page count taken from totalPage in each successful response; it starts at 1 so that no
	 * further page is requested before the first response arrives.
	 */
	private int total=1;//总页数
	/**
	 * Counts pages already scheduled, page 1 included. loadMoreData raises it at once, while begin
	 * is raised only when the delayed runnable runs, so for up to 500 ms this count is one ahead
	 * of begin.
	 */
	private int totalLinShi=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuyeorder_list_layout);
		findView();
		// The list starts empty because each successful load appends to companylist instead of
		// replacing it.
		companylist.clear();
		new LoadCompanyTask(begin).execute();
	}
	public void findView()
	{
		super.findView();
		tvnocompanyorder = (TextView)findViewById(R.id.tvnocompanyorder);
		cmlvCompanylist = (CustomListView)findViewById(R.id.cmlvCompanylist);
		cmlvCompanylist.setAutoLoadMore(true);
		mylistAdapter = new MyListAdapter(this);
		cmlvCompanylist.setAdapter(mylistAdapter);
		cmlvCompanylist.setOnItemClickListener(this);
		cmlvCompanylist.setOnLoadListener(this);
		mHandler = new Handler();
		
		tvmoreleft = (TextView)findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("物业增值订单");
		btnmoreright = (Button)findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.llmoreback://返回
				finish();
				break;
			default:
				break;
		}
	}
	/**
	 * Puts paging back to its first-page state and empties the adapter before reloading, so a
	 * refresh never appends page 1 after old rows.
	 */
	public void getNewestInfo() 
	{
		begin=1;
		total=1;
		totalLinShi=1;
		companylist.clear();
		mylistAdapter.notifyDataSetChanged();
		new LoadCompanyTask(begin).execute();
	}
	public void NoloadMore() 
	{
		cmlvCompanylist.onNoLoadMore();
	}
	protected void loadMoreData() 
	{
		// With total 3: the first call sees 1 < 3, sets the count to 2 and loads page 2 after 500
		// ms; the next sees 2 < 3 and loads page 3; the third sees 3 < 3 and tells the list there
		// is nothing more.
		if (totalLinShi<total) 
		{
			mHandler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					begin++;
					new LoadCompanyTask(begin).execute();
					// The footer is marked complete as soon as the task starts, not when its data
					// arrives.
					cmlvCompanylist.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		}
		else
			cmlvCompanylist.onNoLoadMore();
	}
	@Override
	public void onLoadMore() 
	{
		loadMoreData();
	}
	public void loadComplete() 
	{
		cmlvCompanylist.onLoadMoreComplete();
	}
	/**
	 * listview的item的点击响应事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		Intent companydetail=new Intent(CompanyOrderActivity.this,CompanyOrderDetailActivity.class);
		// The row position is shifted down by one before indexing companylist, so position 1 opens
		// the first loaded order.
		companydetail.putExtra("itemId", companylist.get(position-1).getId());
		startActivity(companydetail);
	}
	/**
	 * 获取物业增值订单列表
	 */
	class LoadCompanyTask extends AsyncTask<String, Void, JSONObject>
	{
		/**
		 * Page fixed at construction, so later changes to the activity's begin do not change which
		 * page this task asks for.
		 */
		int begin;
		protected LoadCompanyTask(int begin)
		{
			this.begin=begin;
		}
		@Override
		protected void onPreExecute() 
		{
		}
		@Override
		protected JSONObject doInBackground(String... params) 
		{
			// This stays null when the call throws SystemException. onPostExecute then hides
			// the progress bar and shows a load failure message.
			JSONObject object = null;
			try 
			{
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",SharedPrefUtil.getToken(CompanyOrderActivity.this)));
				// The orders come sorted by add time, descending, one page per request.
				parameters.add(new PostParameter("query.order","addTime"));
				parameters.add(new PostParameter("query.desc","true"));
				parameters.add(new PostParameter("query.begin",begin));
				BusinessHelper helper=new BusinessHelper();
				object = helper.call("serve-order/mine", parameters);
			} 
			catch (SystemException e) 
			{
				e.printStackTrace();
			}
			return object;
		}
		@Override
		protected void onPostExecute(JSONObject result) 
		{
			super.onPostExecute(result);
			if (result!=null) 
			{
				try {
					// On success the rows are appended and total is refreshed, so loadMoreData
					// always compares against the latest page count.
					if (result != null && result.getInt("status") == Constants.SUCCESS)
					{
						companylist.addAll(CompanyOrderBean.constractList(result.getJSONArray("serveOrders")));
						mylistAdapter.notifyDataSetChanged();
						total=result.getInt("totalPage");
						// A single page means no more loads; for larger totals loadMoreData stops
						// the footer once the count reaches total.
						if (total==1) {
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
					}
					else if(result != null && result.getInt("status") == Constants.FAIL)
					{
						// A FAIL status shows the empty-list message; rows loaded earlier stay in
						// companylist.
						progressbar.setVisibility(View.GONE);
						tvnocompanyorder.setVisibility(View.VISIBLE);
					}
					else if(result.getInt("status") == Constants.RELOGIN)
					{
						// Only the login screen is started here: the progress bar keeps its state,
						// and a status that matches none of the three branches leaves the screen
						// unchanged.
						startActivity(new Intent(CompanyOrderActivity.this,LoginActivity.class));
					}
				} catch (JSONException e) {
					// In both catch blocks the user sees a toast while the progress bar keeps its
					// state.
					e.printStackTrace();
					Toast.makeText(CompanyOrderActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyOrderActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} 
			else
			{
				progressbar.setVisibility(View.GONE);
				Toast.makeText(CompanyOrderActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 完成物业订单
	 */
	class LoadcompleteTask extends AsyncTask<String, Void, JSONObject>
	{
		private String id;
		protected LoadcompleteTask(String id)
		{
			this.id=id;
		}
		@Override
		protected void onPreExecute() 
		{
		}
		@Override
		protected JSONObject doInBackground(String... params) 
		{
			JSONObject object = null;
			try 
			{
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",SharedPrefUtil.getToken(CompanyOrderActivity.this)));
				// Only the token and the order id are sent. The server's msg text is shown for
				// both SUCCESS and FAIL.
				parameters.add(new PostParameter("id",id));
				BusinessHelper helper=new BusinessHelper();
				object = helper.call("company-order/complete", parameters);
			} 
			catch (SystemException e) 
			{
				e.printStackTrace();
			}
			return object;
		}
		@Override
		protected void onPostExecute(JSONObject result) 
		{
			super.onPostExecute(result);
			try {
					if (result!=null) 
					{
						 if (result != null && result.getInt("status") == Constants.SUCCESS)
						 {
							Toast.makeText(CompanyOrderActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
							// The progress bar is shown again because getNewestInfo empties the
							// list, and the first-page response hides the bar once more.
							progressbar.setVisibility(View.VISIBLE);
							getNewestInfo();
						}
						else if(result != null && result.getInt("status") == Constants.FAIL)
						{
							Toast.makeText(CompanyOrderActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
						}
						else if(result.getInt("status") == Constants.RELOGIN)
						{
							startActivity(new Intent(CompanyOrderActivity.this,LoginActivity.class));
						}
					}
					else
					{
						Toast.makeText(CompanyOrderActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyOrderActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
		}
	}
	/**
	 * listview适配器
	 */
	private class MyListAdapter extends BaseAdapter
	{
		private Context mContext;
		public MyListAdapter(Context context) 
		{
			mContext=context;
		}
		@Override
		public int getCount() 
		{
			return companylist.size();
		}
		@Override
		public Object getItem(int position) 
		{
			// Returns the position, not the bean; code that needs an order reads companylist
			// directly.
			return position;
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		/**
		 * Holds the bean for the row being bound. Every getView call overwrites it, so the click
		 * listeners below read companylist by position at click time instead.
		 */
		CompanyOrderBean companyOrderBean;
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			if (convertView == null) 
			{
				// Rows are inflated only when there is no recycled view; the holder stored as the
				// tag saves repeated findViewById calls.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.companyorder_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivimage=(ImageView) convertView.findViewById(R.id.ivimage);
				viewHolder.tvordernum=(TextView) convertView.findViewById(R.id.tvordernum);
				viewHolder.tvstate=(TextView) convertView.findViewById(R.id.tvstate);
				viewHolder.tvTime=(TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.tvTimetwo=(TextView) convertView.findViewById(R.id.tvTimetwo);
				viewHolder.tvcompanyname=(TextView) convertView.findViewById(R.id.tvcompanyname);
				viewHolder.tvprice=(TextView) convertView.findViewById(R.id.tvprice);
				viewHolder.tvPayment=(TextView) convertView.findViewById(R.id.tvPayment);
				viewHolder.tvServiceType=(TextView) convertView.findViewById(R.id.tvServiceType);
				viewHolder.tvtype=(TextView) convertView.findViewById(R.id.tvtype);
				viewHolder.btnSubmit=(Button) convertView.findViewById(R.id.btnSubmit);
				viewHolder.btnApply=(Button) convertView.findViewById(R.id.btnApply);
				viewHolder.btnordersearch=(Button) convertView.findViewById(R.id.btnordersearch);
				viewHolder.llcompanyitem=(LinearLayout) convertView.findViewById(R.id.llcompanyitem);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			companyOrderBean=companylist.get(position);
			//初始化按钮显示
			viewHolder.btnSubmit.setVisibility(View.VISIBLE);
			viewHolder.btnApply.setVisibility(View.GONE);
			//订单编号
			viewHolder.tvordernum.setText(companyOrderBean.getNo());
			//订单状态
			int State=Integer.parseInt(companyOrderBean.getState());
			// States 2 and 5 keep the complete button; state 3 swaps it for the pay button; -1, 0,
			// 1, 6 and 7 hide both. An unlisted state such as 4 keeps the reset defaults and only
			// leaves the status text as the recycled row had it.
			switch (State) 
			{
			case -1:
				viewHolder.tvstate.setText("已取消");
				viewHolder.btnSubmit.setVisibility(View.GONE);
				break;
			case 0:
				viewHolder.tvstate.setText("待服务");
				viewHolder.btnSubmit.setVisibility(View.GONE);
				break;
			case 1:
				viewHolder.tvstate.setText("已完成");
				viewHolder.btnSubmit.setVisibility(View.GONE);
				break;
			case 2:
				viewHolder.tvstate.setText("服务中");
				break;
			case 3:
				viewHolder.tvstate.setText("待付款");
				viewHolder.btnSubmit.setVisibility(View.GONE);
				viewHolder.btnApply.setVisibility(View.VISIBLE);
				break;
			case 5:
				viewHolder.tvstate.setText("已付款");
				break;
			case 6:
				viewHolder.tvstate.setText("退款中");
				viewHolder.btnSubmit.setVisibility(View.GONE);
				break;
			case 7:
				viewHolder.tvstate.setText("已退款");
				viewHolder.btnSubmit.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			//订单种类
			viewHolder.tvtype.setText(companyOrderBean.getServe().getName());
			//下单时间
			viewHolder.tvTime.setText(companyOrderBean.getAddTime().substring(0, 10));
			viewHolder.tvTimetwo.setText(companyOrderBean.getAddTime().substring(11, 19));
			//商家名
			viewHolder.tvcompanyname.setText("服务商："+companyOrderBean.getCompany().getName());
			//价格
			viewHolder.tvprice.setText("￥"+companyOrderBean.getPrice());
			//图片
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(companyOrderBean.getServe().getImg(), viewHolder.ivimage);
			//支付种类
			if (companyOrderBean.getPayment().equals("0")) 
			{
				viewHolder.tvPayment.setText("上门收费");
			}
			else 
			{
				viewHolder.tvPayment.setText("在线支付");
			}
			//服务种类
			if (companyOrderBean.getDelivery().equals("0")) 
			{
				viewHolder.tvServiceType.setText("物业上门");
			}
			else
			{
				// The text is set to empty rather than left alone, so a recycled row does not show
				// the previous order's service type.
				viewHolder.tvServiceType.setText("");
			}
			//跳转该项进度
			viewHolder.btnordersearch.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					Intent step=new Intent(CompanyOrderActivity.this,CompanyOrderPursueActivity.class);
					step.putExtra("serviceid", companylist.get(position).getId());
					step.putExtra("companyname", companylist.get(position).getServe().getName());
					startActivity(step);
				}
			});
			//完成订单
			viewHolder.btnSubmit.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Completing an order runs LoadcompleteTask with the id of the row at this
					// position. On success the whole list is reloaded from page 1.
					new LoadcompleteTask(companylist.get(position).getId()).execute();
				}
			});
			//支付订单
			viewHolder.btnApply.setTag(position);
			viewHolder.btnApply.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					Integer index=(Integer) v.getTag();
					Intent btnSendDetailintent=new Intent(CompanyOrderActivity.this,ReadyPayActivity.class);
					btnSendDetailintent.putExtra("orderNo", companylist.get(index).getNo());
					btnSendDetailintent.putExtra("orderPrice", companylist.get(index).getPrice());
					startActivity(btnSendDetailintent);
				}
			});
			//点击该项跳转详情
			viewHolder.llcompanyitem.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					Intent companydetail=new Intent(CompanyOrderActivity.this,CompanyOrderDetailActivity.class);
					companydetail.putExtra("itemId", companylist.get(position).getId());
					startActivity(companydetail);
				}
			});
			return convertView;
		}
	}
	/**
	 * Holds one row's child views and is attached as the row's tag, so a recycled row can rebind
	 * without looking up its views again.
	 */
	static class ViewHolder
	{
		ImageView ivimage;
		TextView tvordernum,tvstate,tvTime,tvTimetwo,tvcompanyname,tvprice;
		TextView tvPayment,tvServiceType,tvtype;
		Button btnSubmit,btnApply,btnordersearch;
		LinearLayout llcompanyitem;
	}
}
