/*
 * Shows the signed-in user's orders as a paged list that can be filtered by status and lets the
 * user act on each order from its row. A filter pick in the popup sets `states`, and `loadInfo`
 * resets paging and starts a `LoadOrderListTask`, whose result is appended to `orderList` and
 * drawn by `OrderShopAdapter`. Scrolling to the end calls `onLoadMore`, which requests the next
 * page until the server's page count is reached. The row buttons start the cancel, refund,
 * confirm-receipt, remind, pay and tracking flows. Most of these are tasks that share the progress
 * dialog `pd` and read `orderList` by row index. `loadGeneration` makes results of a list request
 * started before the latest filter change be ignored.
 */
package com.renlera.yinwan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GridViewAdapter;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.OrderBean;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.OrderHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadRemindTask;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.widget.CommonDialog;
import com.renlera.yinwan.widget.CustomListView;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//订单列表界面
public class OrderShopActivity extends UIBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,CustomListView.OnLoadMoreListener{
	/**
	 * `tvNoData` is shown only when the server answers with status 0 for the current filter.
	 */
	private TextView tvNoData,tvTittle;
	private CustomListView cmlvOrderList;
	private LinearLayout llmoreback,llTitle;
	/**
	 * One-based page number sent as `query.begin`; it is raised by one for each load-more request.
	 */
	private int begin = 1;
	/**
	 * Total page count reported by the server as `totalPage`; it starts at 1 so that no further
	 * page is requested before the first answer.
	 */
	private int total = 1;
	/**
	 * Count of pages already requested for the current filter; `loadMoreData` compares it with
	 * `total` to decide whether another page exists.
	 */
	private int totalLinShi = 1;
	/**
	 * Raised by `loadInfo` on each filter change; every `LoadOrderListTask` records the value at
	 * construction and drops its result if the value has moved on.
	 */
	private int loadGeneration = 0;
    private Handler mHandler;
    private Context myContext;
    /**
     * Status filter sent as `query.states`; empty means every order, otherwise one of the codes
     * assigned in `onClick`.
     */
    private String states="";
	/**
	 * Request code for the bank card payment page, and also compared with the result code in
	 * `onActivityResult` to trigger a reload.
	 */
	private static final int PAY_BACK = 12342;
	
	private LinearLayout llPop1,llPop2,llPop3,llPop4,llPop5,llPop6,llPop7,llPop8,llPop9;
	private ImageView ivPop1,ivPop2,ivPop3,ivPop4,ivPop5,ivPop6,ivPop7,ivPop8,ivPop9,ivTitle;
	private RelativeLayout rlCommon;
	private View popupView;  
	private PopupWindow popupWindow; 
	/**
	 * True while no filter-driven load is running; it is false from a popup pick until that list
	 * request finishes. It gates both opening the popup and showing the progress dialog.
	 */
	private boolean canonclickpopu = true;
	private ImageView ivShadow;
	
	private OrderShopAdapter orderShopAdapter;
	/**
	 * Backing list for the adapter; the list, refund and cancel tasks and the row buttons all
	 * index into it, so it is cleared only together with `notifyDataSetChanged`.
	 */
	private List<OrderBean> orderList = new ArrayList<OrderBean>();
	/**
	 * Request code used when the order detail screen is opened from a row or from the detail
	 * button.
	 */
	private static final int SHOW_DETAIL = 1201;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// `onCreate` calls `findView` after `setContentView`, so the views exist and `states` has
		// been read from the Intent before the first request is built from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_show_layout);
		findView();
		// Without a connection nothing is requested and the list stays empty.
		if(NetUtil.checkNet(this)){
			// The first page loads with `canonclickpopu` still true, so `onPreExecute` shows no
			// progress dialog for this request.
			new LoadOrderListTask(states,begin).execute();
		}else{
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}
	 
	@Override
	public void initContext() {
		super.initContext();
		myContext = this;
	}
	
	//获取控件 
	@Override
	public void findView() {
		super.findView();
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		rlCommon = (RelativeLayout) findViewById(R.id.rlCommon);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llTitle = (LinearLayout) findViewById(R.id.llTitle);
		tvTittle = (TextView) findViewById(R.id.tvTitle);
		llmoreback.setOnClickListener(this);
		llTitle.setOnClickListener(this);

		// The popup content is inflated once here and handed to every new `PopupWindow` that
		// `initPopWindow` creates, so the check marks set on it persist between openings.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popupwindow, null);
		llPop1 = (LinearLayout) popupView.findViewById(R.id.llPop1);
		llPop2 = (LinearLayout) popupView.findViewById(R.id.llPop2);
		llPop3 = (LinearLayout) popupView.findViewById(R.id.llPop3);
		llPop4 = (LinearLayout) popupView.findViewById(R.id.llPop4);
		llPop5 = (LinearLayout) popupView.findViewById(R.id.llPop5);
		llPop6 = (LinearLayout) popupView.findViewById(R.id.llPop6);
		llPop7 = (LinearLayout) popupView.findViewById(R.id.llPop7);
		llPop8 = (LinearLayout) popupView.findViewById(R.id.llPop8);
		llPop9 = (LinearLayout) popupView.findViewById(R.id.llPop9);
		ivPop1 = (ImageView) popupView.findViewById(R.id.ivPop1);
		ivPop2 = (ImageView) popupView.findViewById(R.id.ivPop2);
		ivPop3 = (ImageView) popupView.findViewById(R.id.ivPop3);
		ivPop4 = (ImageView) popupView.findViewById(R.id.ivPop4);
		ivPop5 = (ImageView) popupView.findViewById(R.id.ivPop5);
		ivPop6 = (ImageView) popupView.findViewById(R.id.ivPop6);
		ivPop7 = (ImageView) popupView.findViewById(R.id.ivPop7);
		ivPop8 = (ImageView) popupView.findViewById(R.id.ivPop8);
		ivPop9 = (ImageView) popupView.findViewById(R.id.ivPop9);
		ivShadow = (ImageView) popupView.findViewById(R.id.ivShadow);
		
		llPop1.setOnClickListener(this);
		llPop2.setOnClickListener(this);
		llPop3.setOnClickListener(this);
		llPop4.setOnClickListener(this);
		llPop5.setOnClickListener(this);
		llPop6.setOnClickListener(this);
		llPop7.setOnClickListener(this);
		llPop8.setOnClickListener(this);
		llPop9.setOnClickListener(this);
		ivShadow.setOnClickListener(this);
		
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		cmlvOrderList = (CustomListView) findViewById(R.id.cmlvOrderList);
		// With auto load-more enabled, the list calls `onLoadMore` on this Activity when the end
		// is reached, and that call leads into `loadMoreData`.
		cmlvOrderList.setAutoLoadMore(true);
		orderShopAdapter = new OrderShopAdapter(this);
		
		cmlvOrderList.setAdapter(orderShopAdapter);
		cmlvOrderList.setOnItemClickListener(this);
		cmlvOrderList.setOnLoadListener(this);
		mHandler = new Handler();
		
		// The caller may preselect a filter with the `states` extra; a blank or missing value
		// means all orders, so the last popup item gets the check mark.
		states = getIntent().getStringExtra("states");
		if(StringUtil.isBlank(states)){
			setCheckState(9);
		}else{
		// Only the values 1, 2 and 3 change the title and check mark; any other value is still
		// sent as the filter, but the title and the popup marks stay as they are.
		setStateTitle(states);
		}
	}
	/*
	 * 数据填充
	 */
	@Override
	public void fillData()
	{
		super.fillData();
	}

	@Override
	public void onClick(View v) {
	// Each popup item clears `canonclickpopu`, moves the check mark, sets the title, stores its
	// status code in `states`, reloads and closes the popup. Items 1 to 9 send "0", "3", "5", "2",
	// "1", "-1", "6", "7" and "" (all orders).
	switch (v.getId()) {
	case R.id.llmoreback:
		finish();
		break;
	case R.id.llTitle:
		// While a filter load is still running, taps on the title are ignored, so the filter
		// cannot change again mid-request.
		if(canonclickpopu){
		initPopWindow();
		}
		break;
	// The shadow view fills the rest of the popup content, so a tap outside the item list closes
	// the popup.
	case R.id.ivShadow:
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		break;
	case R.id.llPop1:
		// Clearing the flag before `loadInfo` matters: `onPreExecute` of the new task reads it to
		// decide whether to show the progress dialog.
		canonclickpopu = false;
		setCheckState(1);
		tvTittle.setText("待配送");
		states = "0";
		loadInfo(states);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		break;
	case R.id.llPop2:
		canonclickpopu = false;
		setCheckState(2);
		tvTittle.setText("待付款");
		states = "3";
		loadInfo(states);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		break;
	case R.id.llPop3:
		canonclickpopu = false;
		setCheckState(3);
		tvTittle.setText("已付款");
		states = "5";
		loadInfo(states);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		break;
	case R.id.llPop4:
		canonclickpopu = false;
		setCheckState(4);
		tvTittle.setText("配送中");
		states = "2";
		loadInfo(states);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		break;
	case R.id.llPop5:
		canonclickpopu = false;
		setCheckState(5);
		tvTittle.setText("已完成");
		states = "1";
		loadInfo(states);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		break;
	case R.id.llPop6:
		canonclickpopu = false;
		setCheckState(6);
		tvTittle.setText("已取消");
		states = "-1";
		loadInfo(states);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		break;
	case R.id.llPop7:
		canonclickpopu = false;
		setCheckState(7);
		tvTittle.setText("退款中");
		states = "6";
		loadInfo(states);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		break;
	case R.id.llPop8:
		canonclickpopu = false;
		setCheckState(8);
		tvTittle.setText("已退款");
		states = "7";
		loadInfo(states);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		break;
	case R.id.llPop9:
		canonclickpopu = false;
		setCheckState(9);
		tvTittle.setText("全部订单");
		states = "";
		loadInfo(states);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}	
		break;
	default:
		break;
	}
}

	void loadInfo(String states){
		// Paging restarts at page 1 with one page counted as requested, so `loadMoreData` stays
		// idle until the new `totalPage` arrives.
		begin = 1;
		total = 1;
		totalLinShi = 1;
		// Incrementing before the new task is built means that task records the new value. Any
		// older list task still running then fails the generation check in `onPostExecute` and
		// leaves `orderList` untouched.
		loadGeneration++;
		// The adapter is notified right after the clear so that the list never shows rows for
		// indexes that no longer exist.
		orderList.clear();
		orderShopAdapter.notifyDataSetChanged();
		new LoadOrderListTask(states,begin).execute();
	}
	
	//初始化下拉PopWindow
	private void initPopWindow() {
		// A new window is built on every tap but reuses the same `popupView`. The `MATCH_PARENT`
		// size covers the screen under `rlCommon`, which lets the shadow view catch outside taps.
		popupWindow = new PopupWindow(this); 
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(popupView);  
		// A non-null background, together with focusability, allows the popup to be closed by the
		// back key and by touches outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(rlCommon);
		// The title arrow points up while the popup is open and returns to pointing down on any
		// dismissal, whether from an item, the shadow or the back key.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				ivTitle.setBackgroundResource(R.drawable.state_downward);
			}
		});
		ivTitle.setBackgroundResource(R.drawable.state_upward);
	}
	//隐藏全部选中标记
	private void initCheckState(){
		ivPop1.setVisibility(View.GONE);
		ivPop2.setVisibility(View.GONE);
		ivPop3.setVisibility(View.GONE);
		ivPop4.setVisibility(View.GONE);
		ivPop5.setVisibility(View.GONE);
		ivPop6.setVisibility(View.GONE);
		ivPop7.setVisibility(View.GONE);
		ivPop8.setVisibility(View.GONE);
		ivPop9.setVisibility(View.GONE);
	}
	//设置弹窗中当前选中项
	private void setCheckState(int state){
		// Exactly one check mark stays visible after this call for values 1 to 9; any other value
		// hides all of them.
		initCheckState();
		switch (state) {
		case 1:
			ivPop1.setVisibility(View.VISIBLE); 
			break;
		case 2:
			ivPop2.setVisibility(View.VISIBLE); 
			break;
		case 3:
			ivPop3.setVisibility(View.VISIBLE); 
			break;
		case 4:
			ivPop4.setVisibility(View.VISIBLE); 
			break;
		case 5:
			ivPop5.setVisibility(View.VISIBLE); 
			break;
		case 6:
			ivPop6.setVisibility(View.VISIBLE); 
			break;
		case 7:
			ivPop7.setVisibility(View.VISIBLE); 
			break;
		case 8:
			ivPop8.setVisibility(View.VISIBLE); 
			break;
		case 9:
			ivPop9.setVisibility(View.VISIBLE); 
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by the result code, not by the request code. A child screen that
		// finishes with code 10 or with `PAY_BACK` causes a full reload of the current filter from
		// page 1.
		switch (resultCode) {
			//返回结果后刷新界面
			case 10:
					begin = 1;
					total = 1;
					totalLinShi = 1;
					orderList.clear();
					orderShopAdapter.notifyDataSetChanged();
					// The base class's `progressbar` is shown here and hidden again by the list
					// task's result handling.
					progressbar.setVisibility(View.VISIBLE);
					// `loadGeneration` is not raised on this path, so a list task for the same
					// filter that is still running may also append its page.
					new LoadOrderListTask(states,begin).execute();
				break;
			case PAY_BACK: {
				begin = 1;
				total = 1;
				totalLinShi = 1;
				orderList.clear();
				orderShopAdapter.notifyDataSetChanged();
				progressbar.setVisibility(View.VISIBLE);
				new LoadOrderListTask(states, begin).execute();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent itemIntent=new Intent(this,OrderListActivity.class);
		// The list position is one higher than the index into `orderList`: tapping position 1
		// opens the order at index 0.
		itemIntent.putExtra("orderId", orderList.get(position-1).getId());
		itemIntent.putExtra("state", orderList.get(position-1).getState());
		startActivityForResult(itemIntent,SHOW_DETAIL);		
	}
	
	private void setStateTitle(String state){
		// Maps a server status code to a filter title and popup item, such as code 1 to item 5 or
		// code 3 to item 2. `Integer.parseInt` requires `state` to be numeric.
		switch (Integer.parseInt(state)) {
		case 1:
			tvTittle.setText("已完成");
			setCheckState(5);
			break;
		case 2:
			tvTittle.setText("配送中");
			setCheckState(4);
			break;
		case 3:
			tvTittle.setText("待付款");
			setCheckState(2);
			break;
		default:
			break;
		}
	}
	
		 public void NoloadMore() {
			cmlvOrderList.onNoLoadMore();
		}

		protected void loadMoreData() {
			// Example with `total` = 3: after the first page `totalLinShi` is 1. Two load-more
			// calls raise it to 2 and then 3 and request pages 2 and 3. A third call finds 3 < 3
			// false and tells the list that no more pages exist.
			if(totalLinShi<total){
			// The counter below is raised at once, while `begin` is raised only when the delayed
			// runnable runs 500 ms later, so fast repeated calls still request each page number
			// once.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin += 1;
					new LoadOrderListTask(states,begin).execute();
					// The list's loading footer is ended as soon as the request is started, not
					// when its answer arrives.
					cmlvOrderList.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		}else{
			cmlvOrderList.onNoLoadMore();
		}
		}
			@Override
			public void onLoadMore() {
				loadMoreData();
			}

		public void loadComplete() {
			cmlvOrderList.onLoadMoreComplete();
		}
		//取消订单
		private void onCancelOrderAction(final String phone){
			// The order cannot be cancelled from here for these states. The confirm button opens
			// the dialer with the shop's phone number, and the other button only closes the
			// dialog.
			AlertDialog.Builder d=new AlertDialog.Builder(this);
			d.setTitle("取消订单");
			d.setMessage("因订单实时性较高，请直接致电卖家，让卖家取消订单，感谢您对配合");
			d.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// `ACTION_DIAL` only fills in the number in the dialer, so the user still
					// places the call.
					Intent Callintent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + phone));
					startActivity(Callintent);
					dialog.dismiss();
				}
			});
			d.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			d.show();
		}
		
//请求网络数据	
			//订单
	class LoadOrderListTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Captures the generation when the task object is created, which `onPostExecute` compares
		 * against the Activity's current value.
		 */
		private int generation = loadGeneration;
 		private String states;
 		private int begin;
		
 		protected LoadOrderListTask(String states,int begin){
 			this.states = states;
 			this.begin = begin;
 		}
 		
		@Override
		protected void onPreExecute() {
			// 加载进度条
			if (!canonclickpopu) {
			// `pd` belongs to the base class and is shared with the other tasks; it is created
			// once, so it keeps the message of whichever task created it first.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(OrderShopActivity.this,
						"请稍后...");
			}
			pd.show();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// The request asks for `order/mine` newest first, by `addTime` descending, for one
				// page of the given status filter, authenticated with the stored access token.
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				//访问令牌
				String accessToken = SharedPrefUtil.getToken(OrderShopActivity.this);
				parameters.add(new PostParameter("accessToken", accessToken));
				//状态
				parameters.add(new PostParameter("query.states", states));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				//第几页
				parameters.add(new PostParameter("query.begin", begin));
				// Any `SystemException` leaves `result` null, and `onPostExecute` turns that into
				// the load-failure toast.
				result = new BusinessHelper().call("order/mine", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A stale task returns before it dismisses the dialog or resets `canonclickpopu`,
			// leaving both to the newest task.
			if (generation != loadGeneration) {
				return;
			}
			if(pd != null)
			pd.dismiss();
			// canonclickpopu goes back to true once the request ends. Until then, taps on the
			// title do not open the filter popup.
			canonclickpopu = true;
			if (result != null) {
				try {
					// 处理结果
					switch (result.getInt("status")) {
					case 1:
						// Orders are appended rather than replaced, so pages accumulate in request
						// order for the current filter.
						List<OrderBean> temp = OrderBean.constractList(result.getJSONArray("orders"));
						orderList.addAll(temp);
						orderShopAdapter.notifyDataSetChanged();
						tvNoData.setVisibility(View.GONE);
						total = result.getInt("totalPage");
						// With a single page the list is told at once that nothing more can load,
						// so its load-more footer does not appear.
						if(total == 1){
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
						break;
					case 0:
						progressbar.setVisibility(View.GONE);
						// Status 0 shows the empty text without clearing `orderList`, so rows from
						// earlier pages of the same filter stay in place.
						tvNoData.setVisibility(View.VISIBLE);
						break;
					case -9:
						// 跳转至登陆
						startActivity(new Intent(OrderShopActivity.this,LoginActivity.class));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderShopActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(OrderShopActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				// A null result means the network call failed in `doInBackground`.
				progressbar.setVisibility(View.GONE);
				Toast.makeText(OrderShopActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//点击申请退款后判断数据
	class LoadBackMoneyTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken,no;
		protected LoadBackMoneyTask(String accessToken,String no){
			this.accessToken = accessToken;
			this.no=no;
		}
		@Override
		protected void onPreExecute() {
			// 加载进度条
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(OrderShopActivity.this,
						"正在申请退款...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// `no` is the order number from `getNo`, not the id that the other order requests
				// send.
				result = new OrderHelper().backMoney(accessToken,no);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(pd != null)
			pd.dismiss();
			if (result != null) {
				try {
					// 处理结果
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(OrderShopActivity.this, "申请退款成功", Toast.LENGTH_SHORT).show();
						// After a successful refund request the whole list reloads from page 1 so
						// the row shows its new status; `loadInfo` also raises the generation.
						loadInfo(states);
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(OrderShopActivity.this, "申请退款失败", Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						// 跳转至登陆
						startActivity(new Intent(OrderShopActivity.this,LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderShopActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OrderShopActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	//点击取消订单后判断数据
	class LoadCancleOrderTask extends AsyncTask<String, Void, JSONObject> {
		String orderId;
		int index;

		/**
		 * `position` is the row index in `orderList` whose state is changed locally when the
		 * cancel succeeds.
		 */
		protected LoadCancleOrderTask(String Id, int position) {
			this.orderId = Id;
			index = position;
		}

		@Override
		protected void onPreExecute() {
			// 加载进度条
			if (!canonclickpopu) {
				if (pd == null) {
					pd = ProgressDialog.createLoadingDialog(
							OrderShopActivity.this, "正在取消...");
				}
				pd.show();
			}
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// 访问令牌
				String accessToken = SharedPrefUtil
						.getToken(OrderShopActivity.this);
				parameters.add(new PostParameter("accessToken", accessToken));
				parameters.add(new PostParameter("id", orderId));
				parameters.add(new PostParameter("content", "买错了"));
				result = new BusinessHelper().call("order/cancel", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Errors while dismissing the dialog are swallowed so that the result is still
			// handled.
			if (pd != null) {
				try {
					pd.dismiss();
				} catch (Exception e2) {
				}
			}
			if (result != null) {
				try {
					// 处理结果
					if (result.getInt("status") == Constants.SUCCESS) {
						// 直接改变当前position的状态并刷新列表
						ToastUtil.showShort(OrderShopActivity.this,
								result.getString("msg"));
						// The row is changed in place to the cancelled state, -1, with its status
						// text set to "已取消" (cancelled), instead of reloading the list. The
						// adapter then shows the buttons for state -1.
						orderList.get(index).setState(-1);
						orderList.get(index).setStatements("已取消");
						orderShopAdapter.notifyDataSetChanged();
					} else if (result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(OrderShopActivity.this,
								result.getString("msg"));
					} else if (result.getInt("status") == Constants.RELOGIN) {
						// 跳转至登陆
						startActivity(new Intent(OrderShopActivity.this,
								LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderShopActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	//确认收货
	class LoadCompleteOrderTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken,id;
		protected LoadCompleteOrderTask(String accessToken,String id){
			this.accessToken = accessToken;
			this.id=id;
		}
		@Override
		protected void onPreExecute() {
			// 加载进度条
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(OrderShopActivity.this,
						"请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = new OrderHelper().OrderComplete(accessToken,id);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(pd != null)
			pd.dismiss();
			if (result != null) {
				try {
					// 处理结果
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(OrderShopActivity.this, "确认收货成功", Toast.LENGTH_SHORT).show();
						//刷新主界面
						OrderShopActivity.this.setResult(RESULT_OK);
						Intent btnreviewintent = new Intent(OrderShopActivity.this,ReviewResultActivity.class);
						btnreviewintent.putExtra("orderId", id);
						startActivity(btnreviewintent);
						OrderShopActivity.this.finish();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(OrderShopActivity.this, "确认收货失败", Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						// 跳转至登陆
						startActivity(new Intent(OrderShopActivity.this,LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderShopActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OrderShopActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
//适配器
	
	
	
public class OrderShopAdapter extends BaseAdapter {
	/**
	 * A single list reused by every row: each `getView` clears it and refills it with that order's
	 * product images before handing it to a new `GridViewAdapter`.
	 */
	List<String> imgList = new ArrayList<String>();
	Activity mActivity;
	public OrderShopAdapter(Activity activity)
	{
		mActivity = activity;
	}
	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		// Both `getItem` and `getItemId` return the position itself; callers read order data from
		// `orderList` directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	OrderBean orderBean;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取视图控件
		if (convertView == null) {
			// Recycled row views are reused, so every text, visibility and click listener below
			// must be set again on each call.
			convertView =LayoutInflater.from(myContext).inflate(
					R.layout.order_show_item, null);
		}
			TextView tvcount=ViewHolder.get(convertView, R.id.tvcount);
			TextView tvShopName=ViewHolder.get(convertView, R.id.tvShopName);
			TextView tvTime=ViewHolder.get(convertView, R.id.tvTime);
			TextView tvOrderShopNo = ViewHolder.get(convertView, R.id.tvOrderShopNo);
			TextView tvQuantity = ViewHolder.get(convertView, R.id.tvQuantity);
			TextView tvPrice = ViewHolder.get(convertView, R.id.tvPrice);
			TextView tvState = ViewHolder.get(convertView, R.id.tvState);
			Button btnOrderLeft = ViewHolder.get(convertView, R.id.btnOrderLeft);
			Button btnOrderMiddle = ViewHolder.get(convertView, R.id.btnOrderMiddle);
			Button btnOrderRight = ViewHolder.get(convertView, R.id.btnOrderRight);
			GridView gridview = ViewHolder.get(convertView, R.id.gridview);
			 orderBean = orderList.get(position);
		        imgList.clear();
		        // Collects one image entry per product. `tvcount` ends up showing the content of
		        // the last product whose content is not blank, or keeps an older text if none has
		        // any.
		        for(ProductBean productBean :orderBean.getProducts())
		        {
		        	imgList.add(productBean.getImg()+"");
						if(!StringUtil.isBlank(productBean.getContent()))
						tvcount.setText(productBean.getContent());
		        }
			// Picks the shop's name, then the company's name, and otherwise the placeholder "暂无"
			// (none), choosing by whether the string form of each object is blank.
			if(!StringUtil.isBlank(orderBean.getShop()+""))
			tvShopName.setText(orderBean.getShop().getName());
			else if(!StringUtil.isBlank(orderBean.getCompany()+""))
				tvShopName.setText(orderBean.getCompany().getName());
			else 
			tvShopName.setText("暂无");
			// Keeps only the text before the first space of `addTime`, which is the date part of a
			// "date time" value.
			tvTime.setText(orderBean.getAddTime().split(" ")[0]);
			tvOrderShopNo.setText(orderBean.getShopNo()+"号");
			tvQuantity.setText("数量：x"+orderBean.getQuantity());
			tvPrice.setText("￥"+((StringUtil.getDoubleTwo(orderBean.getPrice()))));
			int state = orderList.get(position).getState();
			String statement = orderBean.getStatements();
			tvState.setText(statement);
			//先显示全部按钮，再按订单状态调整
			btnOrderLeft.setVisibility(View.VISIBLE);
			btnOrderMiddle.setVisibility(View.VISIBLE);
			btnOrderRight.setVisibility(View.VISIBLE);
			// The row's state code selects the buttons. Each button stores the row index in its
			// tag, and its listener reads the tag back, so a click acts on the order bound when
			// the row was last drawn.
			switch (state) {
			// State -1 (cancelled): the left slot stays empty but keeps its space, the middle
			// button tracks the order, and the right button requests a refund only when
			// `getRefund` is true; otherwise it is removed.
			case -1:
				btnOrderLeft.setVisibility(View.INVISIBLE);
				btnOrderMiddle.setText("订单追踪");
				if(orderList.get(position).getRefund() == true){
					btnOrderRight.setText("申请退款");
					btnOrderRight.setVisibility(View.VISIBLE);
					btnOrderRight.setTag(position);
					btnOrderRight.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int tag = (Integer) v.getTag();
							onBackMoneyAction(tag);
						}
					});
				}else{
					btnOrderRight.setVisibility(View.GONE);
				}
				btnOrderMiddle.setTag(position);
				btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer tag = (Integer) v.getTag();
						onOrderTrackAction(tag);
					}
				});
				break;
			// State 0: the buttons are cancel (a dialog offering to call the shop), track, and
			// remind the shop to ship.
			case 0:
				btnOrderLeft.setText("取消订单");
				btnOrderMiddle.setText("订单追踪");
				btnOrderRight.setText("提醒发货");
				btnOrderLeft.setTag(position);
				btnOrderLeft.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer tag = (Integer) v.getTag();
						onCancelOrderAction(orderList.get(tag).getShop().getPhone());
					}
				});
				btnOrderMiddle.setTag(position);
				btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer tag = (Integer) v.getTag();
						onOrderTrackAction(tag);
					}
				});
				btnOrderRight.setTag(position);
				btnOrderRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						onOrderRemindAction(tag);
					}
				});
				break;
			// State 1: the left button is removed, and the others track the order and open its
			// review.
			case 1:
				btnOrderLeft.setVisibility(View.GONE);
				btnOrderMiddle.setText("订单追踪");
				btnOrderRight.setText("评价订单");
				btnOrderMiddle.setTag(position);
				btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer tag = (Integer) v.getTag();
						onOrderTrackAction(tag);
					}
				});
				btnOrderRight.setTag(position);
				btnOrderRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						onOrderReviewAction(tag);
					}
				});
				break;
			// State 2: the buttons are cancel (a dialog offering to call the shop), track, and
			// confirm receipt.
			case 2:
				btnOrderLeft.setText("取消订单");
				btnOrderMiddle.setText("订单追踪");
				btnOrderRight.setText("确认收货");
				btnOrderLeft.setTag(position);
				btnOrderLeft.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer tag = (Integer) v.getTag();
						onCancelOrderAction(orderList.get(tag).getShop().getPhone());
					}
				});
				btnOrderMiddle.setTag(position);
				btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer tag = (Integer) v.getTag();
						onOrderTrackAction(tag);
					}
				});
				btnOrderRight.setTag(position);
				btnOrderRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						onCompleteOrderAction(tag);
					}
				});
				break;
			// State 3 is the only state whose cancel sends a real cancel request, after a yes/no
			// dialog; the right button starts payment.
			case 3:
				btnOrderLeft.setText("取消订单");
				btnOrderMiddle.setText("订单追踪");
				btnOrderRight.setText("立即付款");
				btnOrderLeft.setTag(position);
				btnOrderLeft.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder buidl = new AlertDialog.Builder(myContext);
						buidl.setTitle("提示");
						buidl.setMessage("当前订单未付款，确定取消当前订单？");
						buidl.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This uses the `position` captured when the row was drawn rather
								// than the button tag; the task's success path then updates that
								// same index.
								new LoadCancleOrderTask(orderList.get(position).getId(),position)
								.execute();
								dialog.dismiss();
							}
						});
						AlertDialog dialog = buidl.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
						dialog.show();
					}
				});
				btnOrderMiddle.setTag(position);
				btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer tag = (Integer) v.getTag();
						onOrderTrackAction(tag);
					}
				});
				btnOrderRight.setTag(position);
				btnOrderRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						onRedayPayAction(tag);
					}
				});
				break;
			// State 5 offers the same three actions as state 0: cancel through a phone call, track
			// and remind.
			case 5:
				btnOrderLeft.setText("取消订单");
				btnOrderMiddle.setText("订单追踪");
				btnOrderRight.setText("提醒发货");
				btnOrderLeft.setTag(position);
				btnOrderLeft.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer tag = (Integer) v.getTag();
						onCancelOrderAction(orderList.get(tag).getShop().getPhone());
					}
				});
				btnOrderMiddle.setTag(position);
				btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer tag = (Integer) v.getTag();
						onOrderTrackAction(tag);
					}
				});
				btnOrderRight.setTag(position);
				btnOrderRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						onOrderRemindAction(tag);
					}
				});
				break;
			// State 6: only the right button remains active, and it tracks the order; the left
			// slot keeps its space and the middle one is removed.
			case 6:
				btnOrderLeft.setVisibility(View.INVISIBLE);
				btnOrderMiddle.setVisibility(View.GONE);
				btnOrderRight.setText("订单追踪");
				btnOrderRight.setTag(position);
				btnOrderRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						onOrderTrackAction(tag);
					}
				});
				break;
			// State 7: the middle button opens the order detail screen and keeps whatever label
			// the recycled view had. The right button tracks the order.
			case 7:
				btnOrderLeft.setVisibility(View.GONE);
				btnOrderMiddle.setTag(position);
				btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						onOrderDetailAction(tag);
					}
				});
				btnOrderRight.setText("订单追踪");
				btnOrderRight.setTag(position);
				btnOrderRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						onOrderTrackAction(tag);
					}
				});
				break;
			default:
				break;
			}
		GridViewAdapter ga=new GridViewAdapter(myContext,imgList);
		int size = ga.getCount();
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// The grid is made wide enough for one 70 dp column per image plus 10 dp. With 3 images at
		// density 2.0 that is 3*70*2 + 10*2 = 440 px wide, with 140 px columns.
		int allWidth = (int)(size * 70 * density + 10 * density);
		int itemWidth = (int)(70 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,LinearLayout.LayoutParams.MATCH_PARENT);
		gridview.setLayoutParams(params); // 设置GridView布局参数,横向布局的关键
		gridview.setColumnWidth(itemWidth); // 设置列表项宽
		gridview.setStretchMode(GridView.NO_STRETCH);
		// Using one column per image keeps every image in a single horizontal row instead of
		// wrapping.
		gridview.setNumColumns(size); // 设置列数量=列表集合数
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setAdapter(ga);
		return convertView;
	}
	// 查看订单详情
	protected void onOrderDetailAction(int index) {
		// Opens the same detail screen as a row tap, with the same extras and request code.
		Intent itemintent = new Intent(OrderShopActivity.this,OrderListActivity.class);
		itemintent.putExtra("orderId",orderList.get(index).getId() );
		itemintent.putExtra("state",orderList.get(index).getState() );
		startActivityForResult(itemintent, SHOW_DETAIL);
	}
	   // 申请退款点击事件
		protected void onBackMoneyAction(int index) {
			// Sends the stored access token and the order number; the task reloads the list if the
			// server reports success.
			new LoadBackMoneyTask(SharedPrefUtil.getToken(OrderShopActivity.this),orderList.get(index).getNo())
			.execute();
		}
		// 点击立即付款点击事件
				protected void onRedayPayAction(final int index) {
		// The first option starts the in-app payment screen with the order number and price. The
		// second opens a bank card payment web page for the order id, for the result `PAY_BACK`.
		final String[] paymentList = new String[] {"支付宝支付","银行卡支付"};
		final AlertDialog.Builder builder = new AlertDialog.Builder(OrderShopActivity.this);
		builder.setTitle("请选择支付方式");
		// Index 0 is preselected, but the dialog acts only when the user taps an option; each tap
		// starts the matching flow and closes the dialog.
		builder.setSingleChoiceItems(paymentList, 0,
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					 Intent btnSendDetailintent = new Intent(myContext,
								ReadyPayActivity.class);
						btnSendDetailintent.putExtra("orderNo", orderList.get(index).getNo());
						btnSendDetailintent.putExtra("orderPrice", orderList.get(index).getPrice());
						startActivity(btnSendDetailintent);
					break;
				case 1:
					Intent WebIntent = new Intent(myContext, UrlWebView.class);
					WebIntent.putExtra("url", "https://api.shop.example/order/wangyin?orderId="+orderList.get(index).getId());
					WebIntent.putExtra("title","银行卡支付");
					// A result code equal to `PAY_BACK` from this page makes `onActivityResult`
					// reload the list.
					startActivityForResult(WebIntent,PAY_BACK);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
		}
	
		// 订单完成事件
		protected void onCompleteOrderAction(int index) {
			// `positionGlobal` is a final copy of the index so the inner listener can read it.
			final int positionGlobal = index;
			CommonDialog.Builder builder2 = new CommonDialog.Builder(OrderShopActivity.this);  
			builder2.setTitle("确认收货");
			builder2.setMessage("确定收货吗？");
			builder2.setPositiveButton("取消", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		          }
		        });
			// The button labelled "确定" (confirm) sends the confirm-receipt request for this order.
			// On success that task leaves this screen.
			builder2.setNegativeButton("确定", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		        	  new LoadCompleteOrderTask(SharedPrefUtil.getToken(OrderShopActivity.this)
		        			  , orderList.get(positionGlobal).getId())
		        	  .execute();
		            dialog.dismiss();
		          }
		        });
		      builder2.create().show();
		}
		// 订单评论事件
		protected void onOrderReviewAction(int index) {
			// Both outcomes of the comment flag open `ReviewResultActivity` with the order id.
			if(orderList.get(index).getComment()){
				Intent btnreviewintent = new Intent(OrderShopActivity.this,ReviewResultActivity.class);
				btnreviewintent.putExtra("orderId", orderList.get(index).getId());
				startActivity(btnreviewintent);
			}else{
				Intent btnreviewintent = new Intent(OrderShopActivity.this,ReviewResultActivity.class);
				btnreviewintent.putExtra("orderId", orderList.get(index).getId());
				startActivity(btnreviewintent);
			}
		}
		// 订单提醒事件
		protected void onOrderRemindAction(int index) {
			// The shared progress dialog `pd` is passed to `LoadRemindTask`, which receives the
			// order id and context as well.
			new LoadRemindTask(myContext,orderList.get(index).getId(),pd).execute();
		}
		// 订单追踪事件
		protected void onOrderTrackAction(Integer index) {
			Intent btnSendDetailintent = new Intent(myContext,
					WuliuActivity.class);
			// Opens the tracking screen with the order's id and state, read at the index stored in
			// the button tag.
			btnSendDetailintent.putExtra("orderId", orderList.get(index.intValue()).getId());
			btnSendDetailintent.putExtra("state", orderList.get(index.intValue()).getState());
			startActivity(btnSendDetailintent);
		}

}

}
