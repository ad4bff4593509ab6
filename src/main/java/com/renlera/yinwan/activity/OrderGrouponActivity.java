/*
 * Shows the signed-in user's group-buy orders in a paged list, filtered by an order-state code
 * chosen from a full-screen popup or passed in the launching intent as "states". Each page comes
 * from the "groupon-order/mine" call in LoadOrderListTask, whose result is appended to orderList
 * and drawn by MyListAdapter. The fields begin, total and totalLinShi track paging and are reset
 * together before any fresh load. Row buttons start the remind, cancel, confirm-receipt and refund
 * tasks, which post to their own endpoints and refresh, finish the screen or open login depending
 * on the returned status.
 */
package com.renlera.yinwan.activity;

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
import com.renlera.yinwan.bean.GrouponOrderBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.OrderCancelDialog;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购订单
 */

public class OrderGrouponActivity  extends UIBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {

	/**
	 * Made visible only when the list call returns the FAIL status; hidden again once a page
	 * loads.
	 */
	private TextView tvNoData;
	private RelativeLayout rlCommon;
	private LinearLayout llmoreback, llTitle;

	/**
	 * List with automatic load-more; its callbacks reach onLoadMore, and this class tells it when
	 * paging is done through onNoLoadMore and onLoadMoreComplete.
	 */
	private CustomListView cmlvOrderList;
	/**
	 * One-based page number sent as "query.begin"; loadMoreData raises it by one per extra page.
	 */
	private int begin = 1;
	/**
	 * total holds the server's "totalPage" from the latest page, while totalLinShi counts pages
	 * already asked for. loadMoreData compares them to decide whether another page exists.
	 */
	private int total = 1,totalLinShi = 1;
	/**
	 * Rows shown by MyListAdapter. Pages are appended with addAll, so any new filter or refresh
	 * must clear this first.
	 */
	private List<GrouponOrderBean> orderList = new ArrayList<GrouponOrderBean>();
	private MyListAdapter mylistAdapter;
	/**
	 * The state filter sent as "query.states". It stays null when the intent carries no extra, and
	 * in that case the parameter is left out of the request.
	 */
	private String states = "";// 状态（0：待配送，1：已完成，2：配送中，3：待付款，-1：已取消，4：退款中，5：已退款）
	/**
	 * Built anew each time the title is tapped, always around the same popupView.
	 */
	private PopupWindow popupWindow;
	/**
	 * Inflated once in findView and reused, so the check marks set on it stay in place between
	 * openings.
	 */
	private View popupView;
	/**
	 * False while a load started from the filter popup is running. It blocks reopening the popup
	 * and makes LoadOrderListTask show the progress dialog. The list task sets it back to true
	 * when it finishes.
	 */
	private boolean canonclickpopu = true;
	/**
	 * Eight filter rows in the popup. setCheckState numbers them 1 to 8 in this order, and 8 means
	 * all orders.
	 */
	private LinearLayout llPop1, llPop2, llPop3, llPop4, llPop5, llPop6,
			llPop7, llPop8;
	private ImageView ivPop1, ivPop2, ivPop3, ivPop4, ivPop5, ivPop6, ivPop7,
			ivPop8, ivShadow;

	private ImageView ivTitle;
	private TextView tvTittle;
	/**
	 * Runs the load-more step after a 500 ms delay on the UI thread.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_groupon_layout);
		findView();
		// Without a network only a toast is shown and the list stays empty until a filter or
		// result triggers a new load.
		if (NetUtil.checkNet(this)) {
			orderList.clear();
			// 读取数据
			new LoadOrderListTask(states, begin).execute();

		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void initContext() {
		super.initContext();
		this.context = this;
	}

	/**
	 * Wires the title bar, popup and list, then reads the initial filter. This has to run before
	 * onCreate starts the first load, because the load uses the states value read here.
	 */
	public void findView() {
		super.findView();
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		rlCommon = (RelativeLayout) findViewById(R.id.rlCommon);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llTitle = (LinearLayout) findViewById(R.id.llTitle);
		tvTittle = (TextView) findViewById(R.id.tvTitle);
		llmoreback.setOnClickListener(this);
		llTitle.setOnClickListener(this);

		// Inflated with the application context rather than the activity, and kept for every popup
		// shown later.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popupwindow_groupon, null);
		llPop1 = (LinearLayout) popupView.findViewById(R.id.llPop1);
		llPop2 = (LinearLayout) popupView.findViewById(R.id.llPop2);
		llPop3 = (LinearLayout) popupView.findViewById(R.id.llPop3);
		llPop4 = (LinearLayout) popupView.findViewById(R.id.llPop4);
		llPop5 = (LinearLayout) popupView.findViewById(R.id.llPop5);
		llPop6 = (LinearLayout) popupView.findViewById(R.id.llPop6);
		llPop7 = (LinearLayout) popupView.findViewById(R.id.llPop7);
		llPop8 = (LinearLayout) popupView.findViewById(R.id.llPop8);

		ivPop1 = (ImageView) popupView.findViewById(R.id.ivPop1);
		ivPop2 = (ImageView) popupView.findViewById(R.id.ivPop2);
		ivPop3 = (ImageView) popupView.findViewById(R.id.ivPop3);
		ivPop4 = (ImageView) popupView.findViewById(R.id.ivPop4);
		ivPop5 = (ImageView) popupView.findViewById(R.id.ivPop5);
		ivPop6 = (ImageView) popupView.findViewById(R.id.ivPop6);
		ivPop7 = (ImageView) popupView.findViewById(R.id.ivPop7);
		ivPop8 = (ImageView) popupView.findViewById(R.id.ivPop8);

		ivShadow = (ImageView) popupView.findViewById(R.id.ivShadow);
		llPop1.setOnClickListener(this);
		llPop2.setOnClickListener(this);
		llPop3.setOnClickListener(this);
		llPop4.setOnClickListener(this);
		llPop5.setOnClickListener(this);
		llPop6.setOnClickListener(this);
		llPop7.setOnClickListener(this);
		llPop8.setOnClickListener(this);
		ivShadow.setOnClickListener(this);

		tvNoData = (TextView) findViewById(R.id.tvNoData);
		cmlvOrderList = (CustomListView) findViewById(R.id.cmlvOrderList);
		// Load-more fires on its own as the list is scrolled, so onLoadMore may be called many
		// times; loadMoreData guards against running past the last page.
		cmlvOrderList.setAutoLoadMore(true);
		mylistAdapter = new MyListAdapter(this);
		cmlvOrderList.setAdapter(mylistAdapter);
		cmlvOrderList.setOnItemClickListener(this);
		cmlvOrderList.setOnLoadListener(this);

		mHandler = new Handler();

		// A null or blank value selects the "all orders" mark. Any other value goes to
		// setStateTitle, which parses it as an integer and throws NumberFormatException if it is
		// not numeric.
		states = getIntent().getStringExtra("states");
		// 初始化
		if (StringUtil.isBlank(states)) {
			setCheckState(8);
		} else {
			setStateTitle(states);
		}

	}

	public void fillData() {
		super.fillData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llTitle:
			// Blocked while a popup-started load is in progress, so the filter cannot be changed
			// again until the list task finishes.
			if (canonclickpopu == true)
				initPopWindow();
			break;
		case R.id.ivShadow:
			if (popupWindow != null)
				popupWindow.dismiss();
			break;
		// Each popup row follows the same steps: lock the popup, move the check mark, set the
		// title, store the server state code and reload from page one. Row numbers and state codes
		// differ, for example row 2 sends "3" and row 4 sends "1".
		case R.id.llPop1:
			canonclickpopu = false;
			setCheckState(1);
			tvTittle.setText("待发货");
			states = "0";
			loadInfo(states);
			if (popupWindow != null)
				popupWindow.dismiss();
			break;
		case R.id.llPop2:
			canonclickpopu = false;
			setCheckState(2);
			tvTittle.setText("待付款");
			states = "3";
			loadInfo(states);
			if (popupWindow != null)
				popupWindow.dismiss();
			break;
		case R.id.llPop3:
			canonclickpopu = false;
			setCheckState(3);
			tvTittle.setText("待收货");
			states = "2";
			loadInfo(states);
			if (popupWindow != null)
				popupWindow.dismiss();
			break;
		case R.id.llPop4:
			canonclickpopu = false;
			setCheckState(4);
			tvTittle.setText("已完成");
			states = "1";
			loadInfo(states);
			if (popupWindow != null)
				popupWindow.dismiss();
			break;
		case R.id.llPop5:
			canonclickpopu = false;
			setCheckState(5);
			tvTittle.setText("已取消");
			states = "-1";
			loadInfo(states);
			if (popupWindow != null)
				popupWindow.dismiss();
			break;
		case R.id.llPop6:
			canonclickpopu = false;
			setCheckState(6);
			tvTittle.setText("退款中");
			states = "4";
			loadInfo(states);
			if (popupWindow != null)
				popupWindow.dismiss();
			break;
		case R.id.llPop7:
			canonclickpopu = false;
			setCheckState(7);
			tvTittle.setText("已退款");
			states = "5";
			loadInfo(states);
			if (popupWindow != null)
				popupWindow.dismiss();
			break;
		case R.id.llPop8:
			canonclickpopu = false;
			setCheckState(8);
			tvTittle.setText("全部订单");
			// The "all orders" row sends an empty string, not null, so "query.states" is still
			// included in the request.
			states = "";
			loadInfo(states);
			if (popupWindow != null)
				popupWindow.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Starts a fresh query. Page counters go back to 1 and the list is emptied and redrawn before
	 * the request, so rows from the old filter disappear at once. The parameter hides the field of
	 * the same name, so callers must pass the filter they want.
	 */
	void loadInfo(String states) {
		begin = 1;
		total = 1;
		totalLinShi = 1;
		orderList.clear();
		mylistAdapter.notifyDataSetChanged();
		new LoadOrderListTask(states, begin).execute();
	}

	/**
	 * A new window is created on every call. The arrow icon points up while it is open, and the
	 * dismiss listener turns it back down however the window closes.
	 */
	private void initPopWindow() {
		popupWindow = new PopupWindow(this);
		popupWindow.setWidth(android.view.WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(android.view.WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(popupView);
		// A non-null background together with focus lets the popup close on an outside touch or
		// the back key, as well as through ivShadow.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		// Anchored below rlCommon, so the title bar stays visible above the filter list.
		popupWindow.showAsDropDown(rlCommon);
		popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						ivTitle.setBackgroundResource(R.drawable.state_downward);
					}
				});
		ivTitle.setBackgroundResource(R.drawable.state_upward);
	}

	private void initCheckState() {
		// Every mark is hidden before setCheckState shows one.
		ivPop1.setVisibility(View.GONE);
		ivPop2.setVisibility(View.GONE);
		ivPop3.setVisibility(View.GONE);
		ivPop4.setVisibility(View.GONE);
		ivPop5.setVisibility(View.GONE);
		ivPop6.setVisibility(View.GONE);
		ivPop7.setVisibility(View.GONE);
		ivPop8.setVisibility(View.GONE);
	}

	/**
	 * Shows exactly one check mark for 1 to 8. Any other value leaves all eight hidden, because
	 * initCheckState runs first.
	 */
	private void setCheckState(int state) {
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
		default:
			break;
		}
	}

	/**
	 * Looks at resultCode, not requestCode. Any screen started from here that returns result 10
	 * causes a full reload of page one with the current filter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 10:
			begin = 1;
			total = 1;
			totalLinShi = 1;
			orderList.clear();
			mylistAdapter.notifyDataSetChanged();
			// Unlike loadInfo, this path shows progressbar. canonclickpopu is still true here, so
			// LoadOrderListTask shows no dialog.
			progressbar.setVisibility(View.VISIBLE);
			// 读取数据
			new LoadOrderListTask(states, begin).execute();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The list position is reduced by one before orderList is indexed. The chosen bean goes to
		// the application cache under "orderGroupon" for the detail screen, because the intent
		// carries no order data.
		Intent itemIntent = new Intent(OrderGrouponActivity.this,
				OrderGrouponViewActivity.class);
		((CommonApplication) getApplicationContext()).sethmCache("orderGroupon", orderList
				.get(position-1));
		startActivityForResult(itemIntent, 1201);

	}

	/**
	 * Parses the state string as an integer and sets the matching label. A code with no case
	 * leaves the view's text as it was, and a non-numeric state throws NumberFormatException.
	 */
	private void setStateText(String state, TextView tv) {
		// 状态（0：待配送，1：已完成，2：配送中，3：待付款，-1：已取消，5：已付款，6：退款中，7：已退款）
		switch (Integer.parseInt(state)) {
		case 0:
			tv.setText("待配送");
			break;
		case 1:
			tv.setText("已完成");
			break;
		case 2:
			tv.setText("配送中");
			break;
		case 3:
			tv.setText("待付款");
			break;
		case 5:
			tv.setText("已付款");
			break;
		case -1:
			tv.setText("已取消");
			break;
		case 6:
			tv.setText("退款中");
			break;
		case 7:
			tv.setText("已退款");
			break;
		}
	}

	/**
	 * Handles only 1, 2 and 3 from the intent extra and moves the check mark to popup rows 4, 3
	 * and 2. Other codes leave the title and marks unchanged.
	 */
	private void setStateTitle(String state) {
		// 状态（1-已完成，2、配送中，3、待付款）
		switch (Integer.parseInt(state)) {
		case 1:
			tvTittle.setText("已完成");
			setCheckState(4);
			break;
		case 2:
			tvTittle.setText("配送中");
			setCheckState(3);
			break;
		case 3:
			tvTittle.setText("待付款");
			setCheckState(2);
			break;

		}
	}

	/**
	 * Maps payment codes 1 to 4 to labels. Other numbers leave the text unchanged, and a
	 * non-numeric value throws.
	 */
	private void setTypeText(String type, TextView tv) {
		// 付款类型（1、现金付款，2、会员卡余额，3、在线支付，4、POS机刷卡）
		switch (Integer.parseInt(type)) {
		case 1:
			tv.setText("现金付款");
			break;
		case 2:
			tv.setText("会员卡余额");
			break;
		case 3:
			tv.setText("在线支付");
			break;
		case 4:
			tv.setText("POS机刷卡");
			break;
		}
	}

	/**
	 * Tells the list that no further pages exist, so its load-more footer stops.
	 */
	public void NoloadMore() {
		cmlvOrderList.onNoLoadMore();
	}

	/**
	 * Example with total 3: the first load leaves totalLinShi at 1, so scrolling schedules page 2
	 * and totalLinShi becomes 2. Next it schedules page 3 and totalLinShi becomes 3. After that 3
	 * < 3 fails and onNoLoadMore is called.
	 */
	protected void loadMoreData() {
		if (totalLinShi < total) {
			// begin is only increased when the delayed runnable runs, but totalLinShi goes up
			// right away, so a second call within the 500 ms sees the new count.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					begin = begin + 1;
					new LoadOrderListTask(states, begin).execute();
					// Called as soon as the task is started, not when its result arrives. The
					// list's footer state therefore does not wait for the network.
					cmlvOrderList.onLoadMoreComplete();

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

	public void loadComplete() {
		cmlvOrderList.onLoadMoreComplete();
	}

	/**
	 * Draws one order per row from the outer orderList. Each button's action is set again on every
	 * bind, because rows are recycled across orders in different states.
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Shared by all getView calls and replaced on each bind. Click handlers look the order up
		 * again in orderList by the position stored in the button tag, not through this field.
		 */
		GrouponOrderBean orderBean;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		/**
		 * Returns the position itself rather than the bean, so callers must read orderList
		 * directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row's ViewHolder when convertView is recycled. Everything set here, including
		 * text, tags, visibility and listeners, must be set again for each state, because a
		 * recycled row keeps the last values written to it.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.order_groupon_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvNo = (TextView) convertView.findViewById(R.id.tvNo);
				viewHolder.tvQuantity = (TextView) convertView
						.findViewById(R.id.tvQuantity);
				viewHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.tvPrice);
				viewHolder.tvState = (TextView) convertView
						.findViewById(R.id.tvState);
				viewHolder.tvBuyType = (TextView) convertView
						.findViewById(R.id.tvBuyType);
				viewHolder.btnSendDetail = (Button) convertView
						.findViewById(R.id.btnSendDetail);
				viewHolder.btnStateDetail = (Button) convertView
						.findViewById(R.id.btnStateDetail);
				viewHolder.btnCancleOrder = (Button) convertView
						.findViewById(R.id.btnCancleOrder);
				viewHolder.gridview = (GridView) convertView
						.findViewById(R.id.gridview);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 对View的填充数据
			orderBean = orderList.get(position);
			// Price is shown through StringUtil.getDoubleTwo; tvState is set here and then set
			// again by the state switch below for most states.
			viewHolder.tvNo.setText("订单号：" + orderBean.getNo());
			viewHolder.tvQuantity.setText("数量：x" + orderBean.getQuantity());
			viewHolder.tvPrice.setText("¥"
					+ StringUtil.getDoubleTwo(orderBean.getPrice()));
			setStateText(orderBean.getState(), viewHolder.tvState);
			setTypeText(orderBean.getPayment(), viewHolder.tvBuyType);
			// 设置监听
			viewHolder.btnSendDetail.setTag(position);
			// Only an order in state "3" with payment "1" gets the pay-now label; every other
			// combination gets order tracking.
			if (orderBean.getState().equals("3")
					&& orderBean.getPayment().equals("1")) {
				viewHolder.btnSendDetail.setText("立刻付款");
				viewHolder.btnSendDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag holds the row position. This listener only opens
						// ReadyPayActivity with the order type extra, and the position is not
						// passed on.
						Integer position = (Integer) v.getTag();
						Intent btnSendDetailintent = new Intent(
								OrderGrouponActivity.this, ReadyPayActivity.class);
						btnSendDetailintent.putExtra("OrderType",
								"grouponOrder");
						startActivity(btnSendDetailintent);
					}
				});
			} else {
				viewHolder.btnSendDetail.setText("订单追踪");
				viewHolder.btnSendDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent itemIntent = new Intent(OrderGrouponActivity.this,
								WuliuGrouponActivity.class);
						((CommonApplication) getApplicationContext())
								.sethmCache("orderGroupon",
										orderList.get(position));
						startActivityForResult(itemIntent,
								1201);

					}
				});
			}

			// 填充图片
			String[] tempimage = orderBean.getGroupon().getImgs().split(",");
			// Images are split on commas, but only the first entry is kept, so the grid always
			// holds one image. If the string has no comma, the whole string is used.
			List<String> imgList = new ArrayList<String>();
			imgList.add(tempimage[0]);
			GridViewAdapter ga = new GridViewAdapter(mContext, imgList);

			int size = ga.getCount();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			// Width is 70 dp per image plus 10 dp, converted to pixels. With density 2.0 and one
			// image that gives 70 * 1 * 2 + 10 * 2 = 160 px for the grid and 140 px per column.
			int allWidth = (int) (70 * size * density + 10 * density);
			int itemWidth = (int) (70 * density);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			viewHolder.gridview.setLayoutParams(params);
			viewHolder.gridview.setColumnWidth(itemWidth);
			viewHolder.gridview.setStretchMode(GridView.NO_STRETCH);
			// One column per image with no stretching, so the grid keeps the exact width computed
			// above.
			viewHolder.gridview.setNumColumns(size);
			viewHolder.gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// 加载图片
			viewHolder.gridview.setAdapter(ga);
			// Made visible before the switch, because state 1 hides this button and a recycled row
			// would otherwise stay hidden.
			viewHolder.btnStateDetail.setVisibility(View.VISIBLE);
			switch (Integer.parseInt(orderBean.getState())) {
			// State 0: remind sends a real request with the order id, and the cancel button only
			// offers to phone the seller.
			case 0:
				viewHolder.btnStateDetail.setTag(position);
				viewHolder.btnStateDetail.setText("提醒发货");
				viewHolder.btnStateDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						new LoadRemindTask(
								orderList.get(position).getId())
								.execute();
					}
				});
				viewHolder.btnCancleOrder.setTag(position);
				viewHolder.btnCancleOrder.setVisibility(View.VISIBLE);
				viewHolder.btnCancleOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The number comes from SharedPrefUtil.getLocationPhone. No cancel request
						// is sent from this button.
						showAlertDialog(SharedPrefUtil.getLocationPhone(context));
					}
				});
				break;
			// State 3 (awaiting payment): the cancel button is hidden but still gets a listener,
			// and the second button opens the cancel-reason dialog.
			case 3:
				viewHolder.btnCancleOrder.setTag(position);
				viewHolder.btnCancleOrder.setVisibility(View.INVISIBLE);
				viewHolder.btnCancleOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showAlertDialog(SharedPrefUtil.getLocationPhone(context));
					}
				});
				viewHolder.tvState.setText("待付款");
				viewHolder.btnStateDetail.setTag(position);
				viewHolder.btnStateDetail.setText("取消订单");
				viewHolder.btnStateDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Integer index = (Integer) v.getTag();
						// The button labels are swapped relative to their roles: the positive "取消"
						// only dismisses, and the negative "确定" sends LoadCancelOrderTask with the
						// fixed text from Constants.cancelContent. That task finishes this screen
						// when it succeeds.
						OrderCancelDialog.Builder builder = new OrderCancelDialog.Builder(
								OrderGrouponActivity.this);
						builder.setTitle("取消理由");
						builder.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new LoadCancelOrderTask(
												SharedPrefUtil
														.getToken(OrderGrouponActivity.this),
												orderList.get(index).getId(),
												Constants.cancelContent)
												.execute();
									}
								});
						builder.create().show();
					}

				});

				break;
			// State 5: the remind button only shows a success toast and sends no request, unlike
			// state 0.
			case 5:
				viewHolder.btnCancleOrder.setTag(position);
				viewHolder.btnCancleOrder.setVisibility(View.VISIBLE);
				viewHolder.btnCancleOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showAlertDialog(SharedPrefUtil.getLocationPhone(context));
					}
				});
				viewHolder.tvState.setText("已付款");
				viewHolder.btnStateDetail.setTag(position);
				viewHolder.btnStateDetail.setText("提醒发货");
				viewHolder.btnStateDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(OrderGrouponActivity.this,
								"提醒发货成功", Toast.LENGTH_SHORT).show();
					}
				});
				break;
			// State 1 (completed): both action buttons are hidden and no listeners are replaced.
			case 1:
				viewHolder.btnCancleOrder.setVisibility(View.INVISIBLE);
				viewHolder.tvState.setText("已完成");
				viewHolder.btnStateDetail.setTag(position);
				viewHolder.btnStateDetail.setVisibility(View.GONE);
				break;
			// State 2: the second button confirms receipt through a dialog. On success
			// LoadCompleteOrderTask opens the review screen and closes this one.
			case 2:

				viewHolder.tvState.setText("配送中");
				viewHolder.btnStateDetail.setTag(position);
				viewHolder.btnStateDetail.setText("确认收货");
				viewHolder.btnStateDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Integer index = (Integer) v.getTag();
						CommonDialog.Builder builder = new CommonDialog.Builder(OrderGrouponActivity.this);
						builder.setTitle("确认收货");
						builder.setMessage("确定收货吗？");
						builder.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						// The negative "确定" button sends the completion request and dismisses the
						// dialog; the positive "取消" only dismisses.
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new LoadCompleteOrderTask(SharedPrefUtil
												.getToken(OrderGrouponActivity.this),
												orderList.get(index).getId())
												.execute();
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				});
				viewHolder.btnCancleOrder.setTag(position);
				viewHolder.btnCancleOrder.setVisibility(View.VISIBLE);
				viewHolder.btnCancleOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showAlertDialog(SharedPrefUtil.getLocationPhone(context));
					}
				});
				break;

			// Cancelled orders show an apply-refund button when getRefund() equals "true".
			// Otherwise the button opens the detail screen through the same cache key used in
			// onItemClick.
			case -1:
				viewHolder.btnCancleOrder.setVisibility(View.INVISIBLE);
				viewHolder.tvState.setText("已取消");
				if (!StringUtil.isBlank(orderBean.getRefund() + "")) {
					// 已取消并且退款
					if (orderBean.getRefund().equals("true")) {
						viewHolder.btnStateDetail.setTag(position);
						viewHolder.btnStateDetail.setText("申请退款");
						viewHolder.btnStateDetail
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The order id goes in through execute as params[0], and
										// the refund amount is the order's full price.
										Integer index = (Integer) v.getTag();
										new LoadBackMoneyTask(SharedPrefUtil
												.getToken(OrderGrouponActivity.this),
												orderList.get(index).getPrice())
												.execute(orderList.get(index).getId());
									}
								});
					} else {
						viewHolder.btnStateDetail.setTag(position);
						viewHolder.btnStateDetail.setText("订单详情");
						viewHolder.btnStateDetail
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent itemIntent = new Intent(
												OrderGrouponActivity.this,
												OrderGrouponViewActivity.class);
										((CommonApplication) getApplicationContext())
												.sethmCache("orderGroupon",
														orderList.get(position));
										startActivityForResult(itemIntent,
												1201);
									}
								});
					}
				}
				break;
			// State 6 shows only a detail button; the cancel button is hidden.
			case 6:
				viewHolder.btnCancleOrder.setVisibility(View.INVISIBLE);
				viewHolder.tvState.setText("退款中");
				viewHolder.btnStateDetail.setTag(position);
				viewHolder.btnStateDetail.setText("订单详情");
				viewHolder.btnStateDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent itemIntent = new Intent(OrderGrouponActivity.this,
								OrderGrouponViewActivity.class);
						((CommonApplication) getApplicationContext())
								.sethmCache("orderGroupon",
										orderList.get(position));
						startActivityForResult(itemIntent,
								1201);
					}
				});
				break;
			// State 7 sets the detail button but does not touch btnCancleOrder's visibility or
			// tvState, so those keep whatever the row held before.
			case 7:

				viewHolder.btnStateDetail.setTag(position);
				viewHolder.btnStateDetail.setText("订单详情");
				viewHolder.btnStateDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent itemintent = new Intent(OrderGrouponActivity.this,
								OrderGrouponViewActivity.class);
						((CommonApplication) getApplicationContext())
								.sethmCache("orderGroupon",
										orderList.get(position));
						startActivityForResult(itemintent,
								1201);
					}
				});
				break;
			default:
				break;
			}

			return convertView;
		}

	}

	/**
	 * Holds one row's views in the convertView tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tvNo;
		TextView tvQuantity;
		TextView tvPrice;
		TextView tvState;
		TextView tvBuyType;
		Button btnSendDetail;
		Button btnStateDetail;
		Button btnCancleOrder;
		GridView gridview;
	}

	
	
	/**
	 * Used by every cancel button except the one for awaiting-payment orders: no cancel request is
	 * sent. "致电卖家" opens the dialer with the number filled in through ACTION_DIAL, so the user
	 * still has to place the call.
	 */
	public void showAlertDialog(final String strphone) {

		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("退单提示");
		builder.setMessage("因订单实时性较高，请直接致电卖家，让卖家取消订单，感谢您的配合。");

		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("致电卖家",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent Callintent= new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + strphone));
						startActivity(Callintent);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 获取订单列表信息
	class LoadOrderListTask extends
			AsyncTask<String, Void, JSONObject> {
		/**
		 * Copies of the filter and page taken when the task is built, so later changes to the
		 * outer fields do not affect a request already in flight.
		 */
		private String states;
		private int begin;

		protected LoadOrderListTask(String states, int begin) {
			this.states = states;
			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {
			// The dialog appears only for popup-started loads. The first load and load-more pages
			// run without it. pd is shared with the other tasks and created only once, so its text
			// is whichever message the first creating task used.
			if (canonclickpopu == false) {
				if (pd == null) {
					pd = ProgressDialog.createLoadingDialog(
							OrderGrouponActivity.this, "请稍后...");
				}
				pd.show();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject payInfo = null;
			try {
				List<PostParameter> pairs = new ArrayList<PostParameter>();
				pairs.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(OrderGrouponActivity.this)));
				// Only null omits the filter; any string, including an empty one, is sent.
				if (states != null)
					pairs.add(new PostParameter("query.states", states));
				pairs.add(new PostParameter("query.order", "addTime"));
				pairs.add(new PostParameter("query.desc", "true"));
				// Sorted by addTime in descending order, so page 1 holds the newest orders.
				pairs.add(new PostParameter("query.begin", begin));

				payInfo = new BusinessHelper().call(
						"groupon-order/mine", pairs);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			// Null on SystemException. onPostExecute then dismisses the dialog and reports the failure.
			return payInfo;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			// canonclickpopu is set back to true on both branches, so the popup unlocks whether
			// the call succeeded or failed. A JSON error inside still leaves it unlocked, because
			// the flag is set before parsing.
			if (result != null) {
				canonclickpopu = true;
				try {
					if (result != null) {
						// GrouponOrderBean.constractList turns "groupOrders" into beans. It can
						// throw SystemException, which the catch below turns into a toast.
						if (result.getInt("status") == Constants.SUCCESS) {
							// 获取当前用户订单列表信息
							List<GrouponOrderBean> temp = GrouponOrderBean
									.constractList(result
											.getJSONArray("groupOrders"));
							// Appended rather than replaced; the callers that start from page one
							// clear orderList first.
							orderList.addAll(temp);
							mylistAdapter.notifyDataSetChanged();
							tvNoData.setVisibility(View.GONE);
							// Updated from every page, so loadMoreData always compares against the
							// latest page count. When it is 1, paging is ended at once.
							total = result.getInt("totalPage");
							if(total==1)NoloadMore();
							progressbar.setVisibility(View.GONE);
						} else if (result != null && result.getInt("status") == Constants.FAIL) {
							progressbar.setVisibility(View.GONE);
							tvNoData.setVisibility(View.VISIBLE);
						} else if (result.getInt("status") == Constants.RELOGIN) {
							// 用户已注销或Accesstoken已过期，需重新登录
							startActivity(new Intent(
									OrderGrouponActivity.this,
									LoginActivity.class));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderGrouponActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(OrderGrouponActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				// A null result means the call threw SystemException in doInBackground.
				canonclickpopu = true;
				progressbar.setVisibility(View.GONE);
				Toast.makeText(OrderGrouponActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	// 提醒发货
	class LoadRemindTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Order id sent to "groupon-order/remind" together with the stored access token.
		 */
		private String id;

		protected LoadRemindTask(String id) {
			this.id = id;

		}

		@Override
		protected void onPreExecute() {
			// A null result only dismisses the dialog: no toast is shown for a failed remind call.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						OrderGrouponActivity.this, "提醒发货...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject payInfo = null;
			try {
				List<PostParameter> pairs = new ArrayList<PostParameter>();
				pairs.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(OrderGrouponActivity.this)));
				pairs.add(new PostParameter("id", id));

				payInfo = new BusinessHelper().call(
						"groupon-order/remind", pairs);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return payInfo;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			try {
				// On FAIL the server's "msg" is shown; reading it throws JSONException if the key
				// is missing, which leads to the generic toast.
				if (result != null) {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(OrderGrouponActivity.this, "提醒成功",
								Toast.LENGTH_SHORT).show();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(OrderGrouponActivity.this, result.getString("msg"),
								Toast.LENGTH_SHORT).show();

					} else if (result.getInt("status") == Constants.RELOGIN) {
						// 用户已注销或Accesstoken已过期，需重新登录
						startActivity(new Intent(OrderGrouponActivity.this,
								LoginActivity.class));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(OrderGrouponActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	// 申请退款
	class LoadBackMoneyTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Token and price are fixed when the task is built; the order id arrives later through
		 * execute.
		 */
		private String accessToken, refundAmount;

		protected LoadBackMoneyTask(String accessToken, String refundAmount) {
			this.accessToken = accessToken;
			this.refundAmount = refundAmount;

		}

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						OrderGrouponActivity.this, "正在申请退款...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject payInfo = null;
			try {
				List<PostParameter> pairs = new ArrayList<PostParameter>();
				pairs.add(new PostParameter("accessToken", accessToken));
				// Requires the order id as the first execute argument; calling execute with no
				// arguments throws ArrayIndexOutOfBoundsException.
				pairs.add(new PostParameter("groupon.id", params[0]));
				// The refund reason on the next line is a fixed string and is not taken from the
				// user.
				pairs.add(new PostParameter("groupon.refundAmount", refundAmount));
				pairs.add(new PostParameter("groupon.refundReason", "东西不适合"));
				payInfo = new BusinessHelper().call(
						"groupon-order/refund", pairs);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return payInfo;
		}

		/**
		 * Success reloads page one with the current filter through loadInfo, so the order's new
		 * state shows without leaving the screen.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(OrderGrouponActivity.this, "申请退款成功",
								Toast.LENGTH_SHORT).show();
						// 刷新
						loadInfo(states);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(OrderGrouponActivity.this, "申请退款失败",
								Toast.LENGTH_SHORT).show();

					} else if (result.getInt("status") == Constants.RELOGIN) {
						// 用户已注销或Accesstoken已过期，需重新登录
						startActivity(new Intent(OrderGrouponActivity.this,
								LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderGrouponActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OrderGrouponActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 完成订单
	class LoadCompleteOrderTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Token and order id for "groupon-order/complete"; the id is also passed on to
		 * ReviewResultActivity.
		 */
		private String accessToken, id;

		protected LoadCompleteOrderTask(String accessToken, String id) {
			this.accessToken = accessToken;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						OrderGrouponActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject payInfo = null;
			try {
				List<PostParameter> pairs = new ArrayList<PostParameter>();
				pairs.add(new PostParameter("accessToken", accessToken));
				pairs.add(new PostParameter("id", id));
				payInfo = new BusinessHelper().call(
						"groupon-order/complete", pairs);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return payInfo;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(OrderGrouponActivity.this, "确认收货成功",
								Toast.LENGTH_SHORT).show();
						// RESULT_OK goes back to the caller before this screen finishes, and the
						// review screen is started on top with the order id.
						setResult(RESULT_OK);
						Intent btnreviewintent = new Intent(
								OrderGrouponActivity.this,
								ReviewResultActivity.class);
						btnreviewintent.putExtra("orderId", id);
						startActivity(btnreviewintent);
						finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(OrderGrouponActivity.this, "确认收货失败",
								Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						// 用户已注销或Accesstoken已过期，需重新登录
						startActivity(new Intent(OrderGrouponActivity.this,
								LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderGrouponActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OrderGrouponActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	// 取消订单
	class LoadCancelOrderTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * The content is the cancel reason sent to "groupon-order/cancel"; the dialog passes
		 * Constants.cancelContent.
		 */
		private String accessToken, id, content;

		protected LoadCancelOrderTask(String accessToken, String id,
				String content) {
			this.accessToken = accessToken;
			this.id = id;
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						OrderGrouponActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject payInfo = null;
			try {
				List<PostParameter> pairs = new ArrayList<PostParameter>();
				pairs.add(new PostParameter("accessToken", accessToken));
				pairs.add(new PostParameter("id", id));
				pairs.add(new PostParameter("content", content));

				payInfo = new BusinessHelper().call(
						"groupon-order/cancel", pairs);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return payInfo;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// Success shows the server's "msg" and closes this screen instead of reloading
					// the list.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(OrderGrouponActivity.this,
								result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(
								OrderGrouponActivity.this,
								 result.getString("msg"),
								Toast.LENGTH_SHORT).show();

					} else if (result.getInt("status") == Constants.RELOGIN) {
						// 用户已注销或Accesstoken已过期，需重新登录
						startActivity(new Intent(OrderGrouponActivity.this,
								LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderGrouponActivity.this, "数据加载失败.",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(OrderGrouponActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}

	}

}
