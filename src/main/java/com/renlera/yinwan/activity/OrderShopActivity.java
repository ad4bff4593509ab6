/*
 * Shows the user's takeaway orders in a paged list, with a title drop-down that filters them by
 * state, and wires each order's actions to server calls or other screens. Choosing a filter in the
 * popup sets states, and loadInfo clears orderList and starts LoadOrderListTask for page 1. Each
 * reply is appended to orderList, which OrderShopAdapter renders, and scrolling to the end makes
 * loadMoreData ask for the next page until totalPage is reached. loadGeneration tags every list
 * request so a reply for an older filter is dropped, and canonclickpopu keeps the popup shut until
 * the current filtered request answers. Row buttons depend on each order's state code and lead to
 * tracking, payment, review, dialing the seller, or the complete, cancel and refund tasks, which
 * share the inherited progress dialog pd.
 */
package com.renlera.yinwan.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GridViewAdapter;
import com.renlera.yinwan.bean.OrderBean;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchPayItem;
import com.renlera.yinwan.internet.SwitchPayItem.PayItem;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadRemindTask;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.CustomListView.OnLoadMoreListener;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖订单
 *         待配送0、已取消 -1、配送中2、待付款3、已完成1
 */
public class OrderShopActivity extends UIBaseActivity implements
		OnClickListener, OnItemClickListener, OnLoadMoreListener {
	/**
	 * Set to this activity in initContext; the adapter uses it to inflate rows and to build
	 * intents and dialogs.
	 */
	private Context myContext;
	private ImageView ivTitle;
	private RelativeLayout rlCommon;
	private LinearLayout llTitle;
	private TextView tvTittle;
	private LinearLayout llmoreback;
	/**
	 * Created anew on every title tap and null before the first one, which is why every dismiss
	 * call checks it first.
	 */
	private PopupWindow popupWindow;
	/**
	 * Inflated once in findView and given to each new PopupWindow, so the tick set by
	 * setCheckState stays put between openings.
	 */
	private View popupView;
	/**
	 * Tick images, one per popup item; setCheckState hides all of them, then shows at most one.
	 */
	private ImageView ivPop1;
	private ImageView ivPop2;
	private ImageView ivPop3;
	private ImageView ivPop4;
	private ImageView ivPop5;
	private ImageView ivPop6;
	private ImageView ivPop7;
	private ImageView ivPop8;
	private ImageView ivPop9;
	private ImageView ivShadow;
	/**
	 * Clickable popup rows; onClick maps each to a state code, a title and a tick.
	 */
	private LinearLayout llPop1;
	private LinearLayout llPop2;
	private LinearLayout llPop3;
	private LinearLayout llPop4;
	private LinearLayout llPop5;
	private LinearLayout llPop6;
	private LinearLayout llPop7;
	private LinearLayout llPop8;
	private LinearLayout llPop9;
	/**
	 * Made visible when a list request answers with status FAIL.
	 */
	private TextView tvNoData;
	private OrderShopAdapter orderShopAdapter;
	/**
	 * Page number sent as query.begin. It starts at 1, is reset to 1 whenever the list is rebuilt,
	 * and is raised by loadMoreData.
	 */
	private int begin = 1;
	/**
	 * totalPage from the last successful list reply; stays 1 until a reply arrives.
	 */
	private int total = 1;
	private Handler mHandler;
	/**
	 * Request code for the detail screen; onActivityResult switches on resultCode, not on this
	 * value.
	 */
	private final static int SHOW_DETAIL = 1201;
	/**
	 * Count of pages requested for the current filter, compared with total in loadMoreData to
	 * decide whether another page exists.
	 */
	private int totalLinShi = 1;
	/**
	 * Raised by loadInfo; each LoadOrderListTask copies it when built and ignores its own reply if
	 * it has changed since.
	 */
	private int loadGeneration = 0;
	/**
	 * Result code that, like 10, makes onActivityResult rebuild the list.
	 */
	private final static int PAY_BACK = 12342;
	private CustomListView cmlvOrderList;
	/**
	 * Backing data for the adapter. Each page is appended, a rebuild clears it, and adapter
	 * positions index straight into it.
	 */
	private List<OrderBean> orderList = new ArrayList<OrderBean>();
	/**
	 * Current filter sent as query.states: empty asks for every state, as the all-orders item
	 * does; otherwise it is one of the codes set in onClick.
	 */
	private String states = "";
	/**
	 * False from a filter tap until that list reply is handled; while false, title taps don't open
	 * the popup, and the list and cancel tasks show pd.
	 */
	private boolean canonclickpopu = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_show_layout);
		// Views and the adapter must exist before the first task, since its callbacks touch
		// orderShopAdapter, tvNoData and the list.
		findView();
		// Only loads when a connection is reported; otherwise a toast shows, and the list stays
		// empty until a filter is chosen.
		if (NetUtil.checkNet(this)) {
			// First page with the empty filter. canonclickpopu is still true, so this load shows
			// no loading dialog.
			new LoadOrderListTask(states, begin).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();
		}
		// Analytics page start, paired with the page end in onDestroy under the same page name.
		TCAgent.onPageStart(this, "订单列表页");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TCAgent.onPageEnd(this, "订单列表页");
	}

	@Override
	public void initContext() {
		super.initContext();
		myContext = this;
	}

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
		// Inflated with no parent, once per activity; initPopWindow reuses this view for every
		// popup it creates.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popupwindow, null);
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
		// With auto load on, reaching the end of the list calls onLoadMore, which feeds
		// loadMoreData.
		cmlvOrderList.setAutoLoadMore(true);
		orderShopAdapter = new OrderShopAdapter(this);
		cmlvOrderList.setAdapter(orderShopAdapter);
		cmlvOrderList.setOnItemClickListener(this);
		cmlvOrderList.setOnLoadListener(this);
		mHandler = new Handler();
		// states is empty at this point, so setCheckState(9) ticks the all-orders item.
		states = "";
		if (StringUtil.isBlank(states)) {
			setCheckState(9);
		} else {
			setStateTitle(states);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llTitle:
			// Ignored while a filtered load is pending, so a second filter can't be picked before
			// the first answers.
			if (canonclickpopu) {
				initPopWindow();
			}
			break;
		// The shaded area around the menu closes the popup without changing the filter.
		case R.id.ivShadow:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		// Each popup item does the same steps: lock the popup, move the tick, set the title, store
		// the state code, rebuild from page 1, close. Tick index and code differ: item 1 is 0, 2
		// is 3, 3 is 5, 4 is 2, 5 is 1, 6 is -1, 7 is 6, 8 is 7, 9 is empty.
		case R.id.llPop1:
			// Cleared before loadInfo so that the new task's onPreExecute sees false and shows the
			// loading dialog.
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
		}
	}

	/**
	 * The parameter shadows the field of the same name; callers pass the field, so the reload uses
	 * the current filter.
	 */
	void loadInfo(String states) {
		// Paging counters go back to one page, so loadMoreData starts counting again for the new
		// filter.
		begin = 1;
		total = 1;
		totalLinShi = 1;
		// Invalidates any list task still running, so a slow reply for the previous filter can't
		// append rows to the new list.
		loadGeneration++;
		// The list is emptied and redrawn before the request, so old rows vanish at once instead
		// of when the reply arrives.
		orderList.clear();
		orderShopAdapter.notifyDataSetChanged();
		new LoadOrderListTask(states, begin).execute();
	}

	private void initPopWindow() {
		// Full-width, full-height window anchored under rlCommon, reusing the one popupView.
		popupWindow = new PopupWindow(this);
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.FILL_PARENT);
		popupWindow.setContentView(popupView);
		// A background drawable is set so the focusable window can be closed with the back key or
		// a touch outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(rlCommon);
		// Any dismissal, whether by item, shade or back key, turns the title arrow back down; it
		// points up while the popup is open.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				ivTitle.setBackgroundResource(R.drawable.state_downward);
			}
		});
		ivTitle.setBackgroundResource(R.drawable.state_upward);
	}

	private void initCheckState() {
		// Hides every tick; setCheckState calls this before showing the chosen one.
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

	private void setCheckState(int state) {
		initCheckState();
		// Values outside 1 to 9 leave every tick hidden.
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
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code matters here, whatever screen was started, so both 10 and PAY_BACK
		// rebuild the list.
		switch (resultCode) {
		case 10:
			// Same reset as loadInfo, without raising loadGeneration, and it also shows the base
			// class progressbar.
			begin = 1;
			total = 1;
			totalLinShi = 1;
			orderList.clear();
			orderShopAdapter.notifyDataSetChanged();
			progressbar.setVisibility(View.VISIBLE);
			new LoadOrderListTask(states, begin).execute();
			break;
		case PAY_BACK:
			begin = 1;
			total = 1;
			totalLinShi = 1;
			orderList.clear();
			orderShopAdapter.notifyDataSetChanged();
			progressbar.setVisibility(View.VISIBLE);
			new LoadOrderListTask(states, begin).execute();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent itemIntent = new Intent(this, OrderListActivity.class);
		Bundle bundle = new Bundle();
		// The list's positions run one ahead of orderList, so position 1 opens orderList index 0.
		bundle.putSerializable("order", orderList.get(position - 1));
		itemIntent.putExtras(bundle);
		// Started for a result so that a return with code 10 or PAY_BACK reloads this list.
		startActivityForResult(itemIntent, SHOW_DETAIL);
	}

	private void setStateTitle(String state) {
		// Integer.parseInt throws NumberFormatException for a non-numeric string. Codes other than
		// 1, 2 and 3 leave the title and tick as they are. The tick argument is a popup item
		// index: for example, code 1 ticks item 5.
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
		}
	}

	public class OrderShopAdapter extends BaseAdapter {
		/**
		 * Shared across rows: getView overwrites orderBean and clears imgList for each row it
		 * binds.
		 */
		OrderBean orderBean;
		List<String> imgList = new ArrayList<String>();
		Activity mActivity;

		public OrderShopAdapter(Activity activity) {
			mActivity = activity;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the order; callers read orderList directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A view is inflated only when no recycled row is offered; a recycled row keeps its
			// old texts, tags and listeners until overwritten below.
			if (convertView == null) {
				convertView = LayoutInflater.from(myContext).inflate(
						R.layout.order_show_item, null);
			}
			TextView tvcount = ViewHolder.get(convertView, R.id.tvcount);
			TextView tvShopName = ViewHolder.get(convertView, R.id.tvShopName);
			TextView tvTime = ViewHolder.get(convertView, R.id.tvTime);
			TextView tvOrderShopNo = ViewHolder.get(convertView,
					R.id.tvOrderShopNo);
			TextView tvQuantity = ViewHolder.get(convertView, R.id.tvQuantity);
			TextView tvPrice = ViewHolder.get(convertView, R.id.tvPrice);
			TextView tvState = ViewHolder.get(convertView, R.id.tvState);
			final Button btnOrderLeft = ViewHolder.get(convertView,
					R.id.btnOrderLeft);
			final Button btnOrderMiddle = ViewHolder.get(convertView,
					R.id.btnOrderMiddle);
			final Button btnOrderRight = ViewHolder.get(convertView,
					R.id.btnOrderRight);
			GridView gridview = ViewHolder.get(convertView, R.id.gridview);
			orderBean = orderList.get(position);
			// 商品数（外卖订单）
			imgList.clear();
			// tvcount ends up with the content of the last product whose content is not blank,
			// or empty if there is none.
			tvcount.setText("");
			for (ProductBean productBean : orderBean.getProducts()) {
				// Each product's image is added; string concatenation turns a null image into the
				// text "null".
				imgList.add("" + productBean.getImg());
				if (!StringUtil.isBlank(productBean.getContent())) {
					tvcount.setText(productBean.getContent());
				}
			}

			// 商家
			if (!StringUtil.isBlank("" + orderBean.getShop())) {
				tvShopName.setText(orderBean.getShop().getName());
			} else if (!StringUtil.isBlank("" + orderBean.getCompany())) {
				tvShopName.setText(orderBean.getCompany().getName());
			} else {
				tvShopName.setText("暂无");
			}
			// 下单日期
			tvTime.setText(orderBean.getAddTime().split(" ")[0]);
			// 订单号
			tvOrderShopNo.setText(orderBean.getShopNo() + "号");
			// 总数量
			tvQuantity.setText("数量：x" + orderBean.getQuantity());
			// 总价格（外卖订单）
			tvPrice.setText("￥" + StringUtil.getDoubleTwo(orderBean.getPrice()));
			// 判断订单状态 - 待配送：0、待付款：3、配送中：2、已完成：1、已取消：-1；
			int state = orderList.get(position).getState();
			String statement = orderBean.getStatements();
			tvState.setText(statement);
			// All three buttons are made visible again because a recycled row may still carry
			// another order's hidden buttons; each case below hides what it doesn't need.
			btnOrderLeft.setVisibility(View.VISIBLE);
			btnOrderMiddle.setVisibility(View.VISIBLE);
			btnOrderRight.setVisibility(View.VISIBLE);
			switch (state) {
			case 1: // 已完成 有评价按钮
				btnOrderLeft.setVisibility(View.GONE);
				btnOrderMiddle.setText("订单追踪");
				btnOrderRight.setText("评价订单");
				// The row position is stored in the button's tag and read back in the listener, so
				// the index is the one from this binding.
				btnOrderMiddle.setTag(Integer.valueOf(position));
				btnOrderMiddle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Integer index = (Integer) arg0.getTag();
						onOrderTrackAction(index);
					}
				});
				btnOrderRight.setTag(Integer.valueOf(position));
				btnOrderRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int index = (Integer) arg0.getTag();
						onOrderReviewAction(index);
					}
				});
				break;
			// While delivering, cancelling goes through a phone call to the shop, and the right
			// button confirms receipt.
			case 2: // 配送中 无评价按钮
				btnOrderLeft.setText("取消订单");
				btnOrderMiddle.setText("订单追踪");
				btnOrderRight.setText("确认收货");
				btnOrderLeft.setTag(Integer.valueOf(position));
				btnOrderLeft.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Integer index = (Integer) arg0.getTag();
						// Reads the phone of the order's shop and hands it to the dialog that
						// offers to dial it.
						onCancelOrderAction(orderList.get(index).getShop()
								.getPhone());

					}
				});
				btnOrderMiddle.setTag(Integer.valueOf(position));
				btnOrderMiddle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Integer index = (Integer) arg0.getTag();
						onOrderTrackAction(index);
					}
				});
				btnOrderRight.setTag(Integer.valueOf(position));
				btnOrderRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int index = (Integer) arg0.getTag();
						onCompleteOrderAction(index);
					}
				});
				break;
			case 3: // 待付款
				btnOrderLeft.setText("取消订单");
				btnOrderMiddle.setText("订单追踪");
				btnOrderRight.setText("立即付款");
				btnOrderLeft.setTag(Integer.valueOf(position));
				btnOrderLeft.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// For an unpaid order, cancelling asks first. The confirm label "确定" sits
						// in the negative slot and "取消" in the positive slot, so the cancel task
						// runs from the negative button.
						AlertDialog.Builder buidl = new AlertDialog.Builder(myContext);
						buidl.setTitle("提示");
						buidl.setMessage("当前订单未付款，确定取消当前订单？");
						buidl.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Uses the position captured by this binding rather than
										// the tag; LoadCancleOrderTask later updates that index in
										// place.
										new LoadCancleOrderTask(orderList.get(
												position).getId(), position)
												.execute();
										dialog.dismiss();
									}
								});
						buidl.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
					}
				});
				btnOrderMiddle.setTag(Integer.valueOf(position));
				btnOrderMiddle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Integer index = (Integer) arg0.getTag();
						onOrderTrackAction(index);
					}
				});
				btnOrderRight.setTag(Integer.valueOf(position));
				btnOrderRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int index = (Integer) arg0.getTag();
						// Right button opens the payment page for this order.
						onRedayPayAction(index);
					}
				});
				break;
			// Paid orders get the same three buttons as state 0: call to cancel, tracking and a
			// shipping reminder.
			case 5: // 已付款
				btnOrderLeft.setText("取消订单");
				btnOrderMiddle.setText("订单追踪");
				btnOrderRight.setText("提醒发货");
				btnOrderLeft.setTag(Integer.valueOf(position));
				btnOrderLeft.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Integer index = (Integer) arg0.getTag();
						onCancelOrderAction(orderList.get(index).getShop()
								.getPhone());
					}
				});
				btnOrderMiddle.setTag(Integer.valueOf(position));
				btnOrderMiddle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Integer index = (Integer) arg0.getTag();
						onOrderTrackAction(index);
					}
				});
				btnOrderRight.setTag(Integer.valueOf(position));
				btnOrderRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int index = (Integer) arg0.getTag();
						onOrderRemindAction(index);
					}
				});
				break;
			case 0: // 待配送
				btnOrderLeft.setText("取消订单");
				btnOrderMiddle.setText("订单追踪");
				btnOrderRight.setText("提醒发货");
				btnOrderLeft.setTag(Integer.valueOf(position));
				btnOrderLeft.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Integer index = (Integer) arg0.getTag();
						onCancelOrderAction(orderList.get(index).getShop()
								.getPhone());
					}
				});
				btnOrderMiddle.setTag(Integer.valueOf(position));
				btnOrderMiddle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Integer index = (Integer) arg0.getTag();
						onOrderTrackAction(index);
					}
				});
				btnOrderRight.setTag(Integer.valueOf(position));
				btnOrderRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int index = (Integer) arg0.getTag();
						onOrderRemindAction(index);
					}
				});
				break;
			case -1: // 已取消
				// INVISIBLE keeps the left button's space in the layout, unlike GONE, so the other
				// two buttons don't shift.
				btnOrderLeft.setVisibility(View.INVISIBLE);
				btnOrderMiddle.setText("订单追踪");
				// The refund button appears only when the order says it can be refunded; otherwise
				// it is removed.
				if (orderList.get(position).getRefund()) { // 可退款
					btnOrderRight.setText("申请退款");
					btnOrderRight.setVisibility(View.VISIBLE);
					btnOrderRight.setTag(Integer.valueOf(position));
					btnOrderRight.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							int index = (Integer) arg0.getTag();
							onBackMoneyAction(index);
						}
					});
				} else { // 不可退款
					btnOrderRight.setVisibility(View.GONE);
				}
				btnOrderMiddle.setTag(Integer.valueOf(position));
				btnOrderMiddle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Integer index = (Integer) arg0.getTag();
						onOrderTrackAction(index);
					}
				});
				break;
			case 6: // 退款中
				// While a refund is pending, only tracking is offered, on the right button.
				btnOrderLeft.setVisibility(View.INVISIBLE);
				btnOrderMiddle.setVisibility(View.GONE);
				btnOrderRight.setText("订单追踪");
				btnOrderRight.setTag(Integer.valueOf(position));
				btnOrderRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int index = (Integer) arg0.getTag();
						onOrderTrackAction(index);
					}
				});
				break;
			case 7: // 已退款
				btnOrderLeft.setVisibility(View.GONE);
				// For refunded orders the middle button opens the order detail screen, and the
				// right one tracks the order.
				btnOrderMiddle.setTag(Integer.valueOf(position));
				btnOrderMiddle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int index = (Integer) arg0.getTag();
						onOrderDetailAction(index);
					}
				});
				btnOrderRight.setText("订单追踪");
				btnOrderRight.setTag(Integer.valueOf(position));
				btnOrderRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int index = (Integer) arg0.getTag();
						onOrderTrackAction(index);
					}
				});
				break;
			}
			// A new adapter over imgList is made for each row's horizontal strip of product
			// images.
			GridViewAdapter ga = new GridViewAdapter(myContext, imgList);
			int size = ga.getCount();
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			// Sizes are in dp converted to pixels. For example, with 3 images at density 2: 70 × 3
			// × 2 + 10 × 2 = 440 px wide, and each column is 140 px.
			int allWidth = (int) ((70 * size * density) + 10 * density); // 单位：像素
			int itemWidth = (int) (70 * density); // 单位 ： 像素
			LayoutParams params = new LayoutParams(allWidth,
					LayoutParams.FILL_PARENT);
			gridview.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
			gridview.setColumnWidth(itemWidth); // 设置列表项宽
			gridview.setStretchMode(GridView.NO_STRETCH);
			// The column count equals the image count, so every thumbnail sits in a single row.
			gridview.setNumColumns(size); // 设置列数量=列表集合数
			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridview.setAdapter(ga);
			return convertView;
		}

		protected void onOrderDetailAction(int index) {
			Intent itemIntent = new Intent(OrderShopActivity.this,
					OrderListActivity.class);
			Bundle bundle = new Bundle();
			// Same screen as onItemClick, but the index here is already an orderList index, so no
			// one is taken off.
			bundle.putSerializable("order", orderList.get(index));
			itemIntent.putExtras(bundle);
			startActivityForResult(itemIntent, SHOW_DETAIL);
		}

		protected void onBackMoneyAction(int index) {
			// The refund request sends the order's number from getNo, not its id, together with
			// the current token.
			new LoadBackMoneyTask(SharedPrefUtil.getToken(OrderShopActivity.this), orderList.get(index).getNo()).execute();
		}

		protected void onRedayPayAction(int index) {
			String orderId = orderList.get(index).getId();
			// SwitchPayItem builds the payment page address from the order id.
			String url = SwitchPayItem.getShopUrl(myContext, orderId);
			Intent payIntent = new Intent(myContext, PayWebViewActivity.class);
			payIntent.putExtra("url", url);
			payIntent.putExtra("title", "支付订单");
			payIntent.putExtra("payItem", PayItem.ShopOrder);
			// Started without a request code, so this screen gets no result from the payment page.
			startActivity(payIntent);
		}

		protected void onCompleteOrderAction(final int index) {
			// A confirmation dialog; as elsewhere, "确定" is in the negative slot and starts
			// LoadCompleteOrderTask with the order's id.
			CommonDialog.Builder builder2 = new CommonDialog.Builder(OrderShopActivity.this);
			builder2.setTitle("确认收货");
			builder2.setMessage("确定收货吗？");
			builder2.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder2.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new LoadCompleteOrderTask(SharedPrefUtil
									.getToken(OrderShopActivity.this), orderList
									.get(index).getId()).execute();
							dialog.dismiss();
						}
					});
			builder2.create().show();
		}

		protected void onOrderReviewAction(int index) {
			// Both branches open the review screen with the order id, whatever getComment returns.
			if (orderList.get(index).getComment()) {
				Intent btnreviewintent = new Intent(OrderShopActivity.this,
						ReviewResultActivity.class);
				btnreviewintent.putExtra("orderId", orderList.get(index).getId());
				startActivity(btnreviewintent);
			} else {
				Intent btnreviewintent = new Intent(OrderShopActivity.this,
						ReviewResultActivity.class);
				btnreviewintent.putExtra("orderId", orderList.get(index).getId());
				startActivity(btnreviewintent);
			}
		}

		protected void onOrderRemindAction(int index) {
			// Passes the shared pd so the reminder task can use the same loading dialog.
			new LoadRemindTask(myContext, orderList.get(index).getId(),pd).execute();
		}

		protected void onOrderTrackAction(Integer index) {
			// The tracking page address is built from the stored token and the order id, then
			// handed to WuliuActivity as "url".
			Intent btnSendDetailintent = new Intent(myContext,
					WuliuActivity.class);
			btnSendDetailintent.putExtra("url",
					"https://api.shop.example/shopOrder/step?accessToken="
					+ SharedPrefUtil.getToken(myContext)
					+ "&id="
					+ orderList.get(index).getId());
			startActivity(btnSendDetailintent);
		}
	}

	class LoadCompleteOrderTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String id;

		protected LoadCompleteOrderTask(String accessToken, String id) {
			this.accessToken = accessToken;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// pd is created lazily and shared by every task, so its text is whichever task created
			// it first.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						OrderShopActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(OrderShopActivity.this)));
				parameters.add(new PostParameter("id", id));
				BusinessHelper my_network = new BusinessHelper();
				// Any SystemException leaves object null, which onPostExecute reports as a load
				// failure.
				object = my_network.call("shop-order/complete", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result != null
							&& result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(OrderShopActivity.this, "确认收货成功",
								Toast.LENGTH_SHORT).show();
						// On success this screen returns RESULT_OK, opens the review screen for
						// the same order id, and closes itself.
						OrderShopActivity.this.setResult(RESULT_OK);
						Intent btnreviewintent = new Intent(
								OrderShopActivity.this,
								ReviewResultActivity.class);
						btnreviewintent.putExtra("orderId", id);
						startActivity(btnreviewintent);
						finish();
					} else if (result != null
							&& result.getInt("status") == Constants.FAIL) {
						Toast.makeText(OrderShopActivity.this, "确认收货失败",
								Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Intent intent = new Intent(OrderShopActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderShopActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(OrderShopActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class LoadOrderListTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * The field initializer runs when the task is built, so it records the generation of the
		 * filter the task was started for.
		 */
		private int generation = loadGeneration;
		private String states;
		private int begin;

		protected LoadOrderListTask(String states, int begin) {
			this.states = states;
			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {
			// Only filter-started loads show the dialog; the first load and paging run with
			// canonclickpopu true.
			if (!canonclickpopu) {
				if (pd == null) {
					pd = ProgressDialog.createLoadingDialog(
							OrderShopActivity.this, "请稍后...");
				}
				pd.show();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(OrderShopActivity.this)));
				// Orders are asked for by state code, sorted by addTime descending, one page at a
				// time starting at begin.
				parameters.add(new PostParameter("query.states", this.states));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				parameters.add(new PostParameter("query.begin", begin));
				BusinessHelper my_network = new BusinessHelper();
				object = my_network.call("shop-order/mine", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A stale reply returns before touching pd, the flag or the list; the task of the
			// current generation handles those.
			if (generation != loadGeneration) {
				return;
			}
			if (pd != null) {
				pd.dismiss();
			}
			// canonclickpopu goes back to true once the request ends. Until then,
			// tapping the title does not open the filter popup.
			canonclickpopu = true;
			if (result != null) {
				try {
					if (result != null
							&& result.getInt("status") == Constants.SUCCESS) {
						List<OrderBean> temp;
						// constractList can throw SystemException, which is caught below along
						// with JSON errors.
						temp = OrderBean.constractList(result
								.getJSONArray("shopOrders"));

						// Appended rather than replaced, so pages accumulate in orderList as the
						// user scrolls.
						orderList.addAll(temp);
						orderShopAdapter.notifyDataSetChanged();
						tvNoData.setVisibility(View.GONE);
						total = result.getInt("totalPage");
						// With a single page, load-more is shut off right away; for a larger
						// total, loadMoreData keeps fetching until its count reaches it.
						if (total == 1) {
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
					} else if (result != null
							&& result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Intent intent = new Intent(OrderShopActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderShopActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(OrderShopActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				// A null result, such as from a failed network call, hides the progressbar and
				// shows a toast.
				progressbar.setVisibility(View.GONE);
				Toast.makeText(OrderShopActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 申请退款
	class LoadBackMoneyTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String no;

		protected LoadBackMoneyTask(String accessToken, String no) {
			this.accessToken = accessToken;
			this.no = no;
		}

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				// This message is used only if this task is the one that creates pd.
				pd = ProgressDialog.createLoadingDialog(OrderShopActivity.this,
						"正在申请退款...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(OrderShopActivity.this)));
				parameters.add(new PostParameter("query.no", no));

				BusinessHelper my_network = new BusinessHelper();
				// The refund request goes to "order/refund" with the order number as query.no.
				object = my_network.call("order/refund", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result != null
							&& result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(OrderShopActivity.this, "申请退款成功", Toast.LENGTH_SHORT)
								.show();
						// On success the list is cleared and reloaded from page 1.
						loadInfo(states);
					} else if (result != null
							&& result.getInt("status") == Constants.FAIL) {
						Toast.makeText(OrderShopActivity.this, "申请退款失败", Toast.LENGTH_SHORT)
								.show();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Intent intent = new Intent(OrderShopActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderShopActivity.this, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(OrderShopActivity.this, "数据加载失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Tells the list there is nothing more to load, so it stops asking.
	 */
	public void NoloadMore() {
		cmlvOrderList.onNoLoadMore();
	}

	protected void loadMoreData() {
		// For example, with total 3: after page 1 the count is 1, so the next two scrolls fetch
		// pages 2 and 3, and the fourth reaches the else branch.
		if (totalLinShi < total) {
			// The request waits 500 ms. The count is raised at once, but begin only when the
			// runnable runs.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					new LoadOrderListTask(OrderShopActivity.this.states, begin).execute();
					// The list's load-more state ends as soon as the request starts, not when its
					// reply arrives.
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

	private void onCancelOrderAction(final String phone) { // 取消订单
        // Cancelling in these states is done by the seller, so the dialog only offers to phone
        // them.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("取消订单");
        dialog.setMessage("因订单实时性较高，请直接致电卖家，让卖家取消订单，感谢您对配合");
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still places
                // the call.
                Intent Callintent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phone)); 
                startActivity(Callintent);
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
	}

	class LoadCancleOrderTask extends AsyncTask<String, Void, JSONObject> {
		String orderId;
		int index;

		protected LoadCancleOrderTask(String Id, int position) {
			orderId = Id;
			// Row position from the binding that was tapped; used in onPostExecute to update that
			// row in place.
			index = position;
		}

		@Override
		protected void onPreExecute() {
			// The dialog only shows while canonclickpopu is false, that is while a filtered list
			// load is pending.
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
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(OrderShopActivity.this)));
				parameters.add(new PostParameter("id", orderId));
				// The cancel request always sends the same fixed reason text with the order id.
				parameters.add(new PostParameter("content", "买错了"));
				BusinessHelper my_network = new BusinessHelper();
				object = my_network.call("order/cancel", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				// Exceptions from dismissing the dialog are caught and ignored.
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
			}
			try {
				if (result != null) {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// On success the server's msg is shown, and the row is switched to
						// cancelled locally, with no reload.
						ToastUtil.showShort(OrderShopActivity.this,
								result.getString("msg"));
						// Setting state -1 makes the next getView draw the cancelled buttons; this
						// assumes orderList hasn't changed order since the tap.
						orderList.get(index).setState(-1);
						orderList.get(index).setStatements("已取消");
						orderShopAdapter.notifyDataSetChanged();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(OrderShopActivity.this,
								result.getString("msg"));
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Intent intent = new Intent(OrderShopActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(OrderShopActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
