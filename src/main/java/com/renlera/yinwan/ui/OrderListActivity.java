/*
 * Shows the details of one order loaded from the server and offers the actions that fit the
 * order's "state" extra. onCreate reads the state and, when the network is up, starts
 * LoadOrderViewTask. On success that task parses the "order" object into orderResponseBean and
 * calls fillData, which sets the three bottom buttons, fills the text views and sizes the item
 * list. For state 2 it also starts a countdown, using time() and a runnable reposted on handler.
 * The button actions read orderResponseBean, so they only work once that load has succeeded; the
 * cancel, complete and refund tasks share the inherited pd dialog.
 */
package com.renlera.yinwan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ItemsBean;
import com.renlera.yinwan.bean.OrderResponseBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.OrderHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadRemindTask;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.CommonDialog;
import com.renlera.yinwan.widget.MyDialog;
import com.renlera.yinwan.widget.OrderCancelDialog;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, phone and call-shop views that findView registers.
 * The bottom buttons get their own anonymous listeners in fillData instead.
 */
public class OrderListActivity extends UIBaseActivity implements View.OnClickListener {
	private LinearLayout llmoreback, llCallShop;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private ListView lvOrderList;
	private MyOrderListAdapter myorderlistAdapter;

	private TextView tvlocation, tvshopNo, tvproductSize, tvAllprice;

	private Button btnOrderLeft, btnOrderMiddle, btnOrderRight;

	private LinearLayout llTimeLeft;
	private TextView tvOrderState, tvTimeLeft;

	private TextView tvUserName, tvUserTel, tvShopName, tvShopTel,
			tvDeliveryTime, tvOrderNo, tvOrderData, tvSumMoney,tvRemark,tvPayment;

	private LinearLayout llPhone;
	/**
	 * Comes from the "state" intent extra and defaults to 0 when the extra is missing. fillData
	 * uses it to choose the bottom buttons, and only the value 2 starts the countdown.
	 */
	private Integer intState;

	/**
	 * Holds the seconds left in the countdown. time() sets it and the runnable decrements it once
	 * per tick.
	 */
	private long recLen = 0;

	/**
	 * Request code passed to startActivityForResult when the btnLoginReview click opens
	 * ReviewResultActivity.
	 */
	private static final int REVIEWOK = 223;// 订单评价后返回

	/**
	 * fillData replaces this list with the order's items. The adapter reads this field directly,
	 * so its count is 0 until then.
	 */
	private List<ItemsBean> itemsList = new ArrayList<ItemsBean>();

	/**
	 * Assigned after findView runs, so nothing called from findView may use it. The action methods
	 * use it as the Context for intents, dialogs and tasks.
	 */
	private Context mContext;

	/**
	 * Starts true and is cleared in fillData when the shop has no phone. The llPhone click checks
	 * it before dialing.
	 */
	private Boolean isPhone = true;

	/**
	 * When true, the btnSendDetail click opens ReadyPayActivity and finishes this screen instead
	 * of opening WuliuActivity.
	 */
	private Boolean isPay=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_layout);
		findView();
		this.mContext = this;
		// A missing "state" extra gives 0, which selects the cancel / track / remind button set.
		intState = getIntent().getIntExtra("state", 0);

		// Without a network only a toast appears, no task runs, and the screen keeps its unfilled
		// layout.
		if (NetUtil.checkNet(this)) {
			new LoadOrderViewTask(SharedPrefUtil.getToken(this), getIntent()
					.getStringExtra("orderId")).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void initContext() {
		super.initContext();
		// Stores this activity in the inherited context field.
		context = this;
	}

	@Override
	public void findView() {
		super.findView();
		tvTimeLeft = (TextView) findViewById(R.id.tvTimeLeft);
		llTimeLeft = (LinearLayout) findViewById(R.id.llTimeLeft);
		tvmoreleft = ((TextView) this.findViewById(R.id.tvmoreleft));
		tvmoreleft.setText("订单详情");
		btnmoreright = ((Button) findViewById(R.id.btnmoreright));
		btnmoreright.setVisibility(View.GONE);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		llPhone.setOnClickListener(this);

		tvlocation = (TextView) findViewById(R.id.tvlocation);
		tvshopNo = (TextView) findViewById(R.id.tvshopNo);
		tvproductSize = (TextView) findViewById(R.id.tvproductSize);

		tvAllprice = (TextView) findViewById(R.id.tvAllprice);

		btnOrderLeft = (Button) findViewById(R.id.btnOrderLeft);
		btnOrderMiddle = (Button) findViewById(R.id.btnOrderMiddle);
		btnOrderRight = (Button) findViewById(R.id.btnOrderRight);
		tvOrderState = (TextView) findViewById(R.id.tvOrderState);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvUserTel = (TextView) findViewById(R.id.tvUserTel);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopTel = (TextView) findViewById(R.id.tvShopTel);
		tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
		tvOrderData = (TextView) findViewById(R.id.tvOrderData);
		tvDeliveryTime = (TextView) findViewById(R.id.tvDeliveryTime);
		tvSumMoney = (TextView) findViewById(R.id.tvSumMoney);

		llCallShop = (LinearLayout) findViewById(R.id.llCallShop);
		llCallShop.setOnClickListener(this);

		tvRemark = (TextView) findViewById(R.id.tvRemark);

		tvPayment=(TextView) findViewById(R.id.tvPayment);

	}

	/**
	 * Stays null until LoadOrderViewTask parses a successful response. fillData and every action
	 * method dereference it.
	 */
	OrderResponseBean orderResponseBean;

	@Override
	public void fillData() {
		super.fillData();
		// Every button is made visible first because each case below hides only the ones it does
		// not use. A state missing from the switch, such as 4, keeps all three buttons with their
		// layout text and gets no listeners from this method.
		btnOrderLeft.setVisibility(View.VISIBLE);
		btnOrderMiddle.setVisibility(View.VISIBLE);
		btnOrderRight.setVisibility(View.VISIBLE);

		// intState is an Integer, so it is unboxed here. The cases only choose labels and
		// handlers; cases 0 and 5 set the same cancel / track / remind set.
		switch (intState) {
		case 0:
			btnOrderLeft.setText("取消订单");
			btnOrderMiddle.setText("订单追踪");
			btnOrderRight.setText("提醒发货");

			btnOrderLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onCancelOrderAction();
				}
			});

			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOrderTrackAction();
				}
			});

			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOrderRemindAction();
				}
			});
			break;
		case 1:
			btnOrderLeft.setVisibility(View.GONE);
			btnOrderMiddle.setText("订单追踪");
			btnOrderRight.setText("评价订单");

			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOrderTrackAction();
				}
			});

			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOrderReviewAction();
				}
			});
			break;
		case 2:
			btnOrderLeft.setText("取消订单");
			btnOrderMiddle.setText("订单追踪");
			btnOrderRight.setText("确认收货");

			btnOrderLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onCancelOrderAction();
				}
			});

			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOrderTrackAction();
				}
			});

			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onCompleteOrderAction();
				}
			});
			break;
		case 3:
			btnOrderLeft.setText("取消订单");
			btnOrderMiddle.setText("订单追踪");
			btnOrderRight.setText("立即付款");

			btnOrderLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onCancelOrderAction();
				}
			});

			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOrderTrackAction();
				}
			});

			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onRedayPayAction();
				}
			});
			break;
		case 5:
			btnOrderLeft.setText("取消订单");
			btnOrderMiddle.setText("订单追踪");
			btnOrderRight.setText("提醒发货");

			btnOrderLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onCancelOrderAction();
				}
			});

			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOrderTrackAction();
				}
			});

			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOrderRemindAction();
				}
			});
			break;
		case 6:
			btnOrderLeft.setVisibility(View.GONE);
			btnOrderMiddle.setVisibility(View.GONE);
			btnOrderRight.setText("订单追踪");

			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOrderTrackAction();
				}
			});
			break;
		case 7:
			// The middle button keeps its layout text and opens another detail screen through
			// onOrderDetailAction.
			btnOrderLeft.setVisibility(View.GONE);
			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOrderDetailAction();
				}
			});

			btnOrderRight.setText("订单追踪");

			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOrderTrackAction();
				}
			});
			break;
		case -1:
			btnOrderLeft.setVisibility(View.GONE);
			btnOrderMiddle.setText("订单追踪");
			// The right button shows "apply for refund" only when getRefund is true. Otherwise it
			// is hidden, and its listener below is still attached but a gone view gets no clicks.
			if (orderResponseBean.getRefund()) {//true 可退款
				btnOrderRight.setText("申请退款");
			}else {
				btnOrderRight.setVisibility(View.GONE);
			}
			

			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOrderTrackAction();
				}
			});

			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackMoneyAction();
				}
			});
			break;
		}

		// The payment code is a String parsed to an int; for example "3" shows the Alipay label. A
		// code outside 1 to 6 leaves tvPayment as it was. A non-numeric code throws
		// NumberFormatException, which the caller's JSONException catch does not handle.
		switch (Integer.parseInt(orderResponseBean.getPayment())) {
		case 1:
			tvPayment.setText("现金付款");
			break;
		case 2:
			tvPayment.setText("会员卡");
			break;
		case 3:
			tvPayment.setText("支付宝付款");
			break;
		case 4:
			tvPayment.setText("POS机刷卡");
			break;
		case 5:
			tvPayment.setText("银行卡付款");
			break;
		case 6:
			tvPayment.setText("微信支付");
			break;
		}
		
		
		// Appending "" turns a null name or mobile into the text "null" rather than throwing.
		tvUserName.setText(orderResponseBean.getAddress().getName() + "");
		tvUserTel.setText(orderResponseBean.getAddress().getMobile() + "");
		tvOrderState.setText(orderResponseBean.getStatements());
		// Builds the location name, a space, the street address, then the company name on a second
		// line.
		tvlocation.setText(orderResponseBean.getLocation().getName() + " "
				+ orderResponseBean.getAddress().getAddr() + "\n"
				+ orderResponseBean.getCompany().getName());// 往来地址

		if (!StringUtil.isBlank(orderResponseBean.getShopNo())) {
			tvshopNo.setText(orderResponseBean.getShopNo() + "号");
		}

		// The product count is prefixed with "X", for example "X3".
		tvproductSize.setText("X" + StringUtil.null2( orderResponseBean.getProductSize()));// 商品个数
		tvAllprice
				.setText("￥" + StringUtil.getDoubleTwo(orderResponseBean.getPrice()));// 总价

		// Concatenating a null shop with "" yields "null", so this comparison is true only when
		// getShop() returns null. In that case the property-service label is shown instead of a
		// shop name.
		if (("" + orderResponseBean.getShop()).equals("null")) {
			tvShopName.setText("物业服务");
		} else {
			tvShopName.setText(orderResponseBean.getShop().getName() + "");
		}

		if (StringUtil.isBlank("" + orderResponseBean.getShop())) {
			isPhone = false;
			tvShopTel.setText("暂无");
		} else {
			// A shop with a blank phone shows "none" and clears isPhone, so the llPhone click
			// toasts instead of dialing.
			if (StringUtil.isBlank(orderResponseBean.getShop().getPhone())) {
				tvShopTel.setText("暂无");
				isPhone = false;
			} else {
				tvShopTel.setText(orderResponseBean.getShop().getPhone() + "");
			}

		}

		tvOrderData.setText(orderResponseBean.getAddTime() + "");
		// A blank delivery time displays "as soon as possible".
		if (StringUtil.isBlank(orderResponseBean.getDeliveryTime() + "")) {
			tvDeliveryTime.setText("尽快");
		} else {
			tvDeliveryTime.setText(orderResponseBean.getDeliveryTime());
		}

		if (!StringUtil.isBlank(orderResponseBean.getRemark() + "")) {
			tvRemark.setText(orderResponseBean.getRemark() + "");
		} else {
			tvRemark.setText("暂无");
		}

		tvOrderNo.setText(orderResponseBean.getNo() + "");
		// The same price, formatted to two decimals, appears both here and in tvAllprice.
		tvSumMoney.setText("￥"
				+ StringUtil.getDoubleTwo(orderResponseBean.getPrice()) + "");

		// The list has to be assigned before setListViewHeight, because the adapter counts and
		// inflates rows from itemsList.
		itemsList = orderResponseBean.getItems();
		lvOrderList = (ListView) findViewById(R.id.lvOrderList);
		myorderlistAdapter = new MyOrderListAdapter(this);

		// The height is computed from myorderlistAdapter directly, before the ListView receives
		// it, so the list can be laid out at full height without scrolling inside the page.
		setListViewHeight();
		lvOrderList.setAdapter(myorderlistAdapter);
	}

	/**
	 * Builds a CommonDialog that asks the user to phone the seller. "Cancel" only dismisses it,
	 * while "Call seller" opens the dialer with the given number. ACTION_DIAL fills in the number
	 * but leaves placing the call to the user.
	 */
	public void showAlertDialog(String phone) {
		final String strphone = phone;
		final CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("退单提示");
		builder.setMessage("因订单实时性较高，请直接致电卖家，让卖家取消订单，感谢您的配合。");
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("致电卖家",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent Callintent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + strphone));
						OrderListActivity.this.startActivity(Callintent);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llPhone:
			// The null check makes a click before the order has loaded show the "no phone" toast
			// instead of dialing.
			if (isPhone && orderResponseBean != null) {
				String TelNo = orderResponseBean.getShop().getPhone()
						.toString();
				Intent Callintent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + TelNo));
				// NEW_TASK starts the dialer in its own task.
				Callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Callintent);

			} else {
				Toast.makeText(this, "暂无电话", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnSendDetail:
			if (isPay) {
				Intent btnSendDetailintent = new Intent(this,
						ReadyPayActivity.class);
				btnSendDetailintent.putExtra("orderNo", orderResponseBean.getNo());
				btnSendDetailintent.putExtra("orderPrice", orderResponseBean.getPrice());
				// finish comes before startActivity, so this screen leaves the back stack and
				// going back from the payment screen does not return here.
				finish();
				startActivity(btnSendDetailintent);
				
				break;
			}
			Intent btnSendDetailintent = new Intent(this, WuliuActivity.class);
			btnSendDetailintent.putExtra("orderId", orderResponseBean.getId());
			// Passes the state this screen was opened with, whereas onOrderTrackAction passes the
			// order's own state from the server.
			btnSendDetailintent.putExtra("state", intState);
			startActivity(btnSendDetailintent);
			break;
		case R.id.btnLoginReview:
			// 提交评论
			Intent btnreviewintent = new Intent(this, ReviewResultActivity.class);
			btnreviewintent.putExtra("orderId", orderResponseBean.getId());
			startActivityForResult(btnreviewintent, REVIEWOK);
			break;

		case R.id.btnCancelOrder:
			OrderCancelDialog.Builder builder = new OrderCancelDialog.Builder(this);
			builder.setTitle("取消理由");
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							System.out.println("删除之前");
							// 取消订单理由
							new LoadCancelOrderTask(SharedPrefUtil
									.getToken(OrderListActivity.this),
									getIntent().getStringExtra("orderId"),
									Constants.cancelContent).execute();
						}
					});
			builder.create().show();
			break;

		case R.id.btnCompleteOrder:
			MyDialog.Builder builder2 = new MyDialog.Builder(this);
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
							// Completion is sent with the order id from the loaded order.
							new LoadCompleteOrderTask(SharedPrefUtil
									.getToken(OrderListActivity.this),
									orderResponseBean.getId()).execute();
							dialog.dismiss();
						}
					});
			builder2.create().show();
			break;

		case R.id.btnTellOrder:// 提醒发货
			Toast.makeText(this, "提醒发货成功", Toast.LENGTH_SHORT).show();
			break;

		case R.id.btnRefundOrder:// 申请退款
			// The refund request identifies the order by its number, not its id.
			new LoadBackMoneyTask(SharedPrefUtil.getToken(this), orderResponseBean.getNo()).execute();
			break;

		case R.id.llCallShop:
			// A null phone becomes the text "null" here before the blank check.
			if (!StringUtil.isBlank(orderResponseBean.getShop().getPhone() + "")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"
						+ orderResponseBean.getShop().getPhone()));
				startActivity(intent);
			} else {
				ToastUtil.showShort(mContext, "暂无店铺电话");
			}
			break;

		}
	}

	/**
	 * Measures each row with (0, 0), which is the UNSPECIFIED measure spec, adds the row heights,
	 * then adds one divider between each pair of rows. For example, three 80 px rows with a 2 px
	 * divider give 240 + 2 * 2 = 244 px.
	 */
	public void setListViewHeight() { // 计算listview高度
		if (myorderlistAdapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = myorderlistAdapter.getCount(); i < len; i++) {
				View listItem = myorderlistAdapter.getView(i, null, lvOrderList);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = lvOrderList.getLayoutParams();
			params.height = totalHeight
					+ (lvOrderList.getDividerHeight() * (myorderlistAdapter
							.getCount() - 1));
			// The cast requires the ListView's layout params to be margin params. The margins of
			// 20, 10, 20 and 10 are in pixels.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
			mlp.setMargins(20, 10, 20, 10);
			lvOrderList.setLayoutParams(params);
		}
	}

	/**
	 * Takes the order time from tvOrderData's text, which fillData set from getAddTime, so this
	 * must run after fillData. The time left before automatic receipt is two days (172800 s) minus
	 * the seconds elapsed. For example, 36 h elapsed gives 172800 - 129600 = 43200 s, which is 12
	 * h. If parsing fails, startDate stays at the epoch, so the remainder is negative and is
	 * clamped to 0.
	 */
	public void time() {
		// 计算出现在时间和订单下单时间的差
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		String strt = tvOrderData.getText().toString();
		Date startDate = new Date(0);
		try {
			startDate = df.parse(strt);// 订单下单时间
		} catch (ParseException e1) {
			System.out.println("not time");
			e1.printStackTrace();
		}

		System.out.println("订单时间:" + startDate);
		long second = (curDate.getTime() - startDate.getTime()) / 1000;// 已过去的秒数

		long left = (60 * 60 * 24 * 2) - second;
		if (left <= 0)
			left = 0;
		recLen = left;

	}

	/**
	 * Created with the activity on the main thread, so the posted runnable runs on the UI thread
	 * and may update views.
	 */
	Handler handler = new Handler();
	/**
	 * Splits recLen into days, hours, minutes and seconds, zero-padding minutes and seconds below
	 * 10. Leading units are dropped only while they are zero from the top. For example, 90061 s
	 * gives 1 day, 1 h, 1 min, 1 s, shown as "1天1小时01分01秒", while 5 s shows only "05秒".
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// handler自带方法实现定时器
			if (recLen <= 0) {

				// This branch does not repost, so the tick loop ends here.
				tvTimeLeft.setText("已自动确认收货");
			} else {
				long day = recLen / (60 * 60 * 24);
				long hour = (recLen - day * 60 * 60 * 24) / (60 * 60);
				long min = (recLen - day * 60 * 60 * 24 - hour * 60 * 60) / 60;
				long second = (recLen - day * 60 * 60 * 24 - hour * 60 * 60 - min * 60);

				String strday, strhour, strmin, strsecond;
				strday = day + "天";
				strhour = hour + "小时";
				strmin = min + "分";
				if (min < 10)
					strmin = "0" + strmin;
				strsecond = second + "秒";
				if (second < 10)
					strsecond = "0" + strsecond;

				if (day == 0) {
					strday = "";
					if (hour == 0) {
						strhour = "";
						if (min == 0) {
							strmin = "";
						}
					}
				}

				String time = strday + strhour + strmin + strsecond;
				// Decrements only after formatting, then reposts every 1000 ms. The loop stops
				// when recLen reaches 0 or the activity is destroyed, and the last text set stays on screen.
				recLen--;
				tvTimeLeft.setText(time + "后自动确认收货");
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes any pending tick so the runnable does not touch views after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Fetches the order through BusinessHelper.call on "order/view" with the token and order id. A
	 * SystemException is printed and turns into a null result, which the UI thread reports with
	 * the "data load failed" toast.
	 */
	class LoadOrderViewTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String id;

		protected LoadOrderViewTask(String accessToken, String id) {
			this.accessToken = accessToken;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", accessToken));
				parameters.add(new PostParameter("id", id));
				object = new BusinessHelper().call("order/view", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// On SUCCESS, the "order" object is converted back to a string and parsed by
					// fastjson into OrderResponseBean before the screen is filled.
					if (result.getInt("status") == Constants.SUCCESS) {
						orderResponseBean = JSON.parseObject(
								result.getJSONObject("order").toString(),
								OrderResponseBean.class);

						fillData();// 数据填充

						// Only state 2 shows the countdown row. time() runs after fillData because
						// it reads the order date text that fillData set.
						if (intState == 2) {
							llTimeLeft.setVisibility(View.VISIBLE);
							time();// 计算订单时间
							handler.post(runnable);// handler自带方法实现定时器
						}
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(OrderListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * Shows the rows of the outer itemsList. getItem returns the position rather than the bean.
	 */
	private class MyOrderListAdapter extends BaseAdapter {
		ItemsBean tradeBean;
		private Context mContext;

		public MyOrderListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return itemsList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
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
						R.layout.order_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				viewHolder.tvNum = (TextView) convertView
						.findViewById(R.id.tvNum);
				viewHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.tvPrice);
				viewHolder.ivImg = (ImageView) convertView
						.findViewById(R.id.ivImg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			tradeBean = itemsList.get(position);

			viewHolder.tvName.setText(tradeBean.getProduct().getName());
			// Quantity is a String and is passed to setText as text.
			viewHolder.tvNum.setText(tradeBean.getQuantity());
			// The row price is unit price times quantity, both parsed as doubles. For example,
			// "2.5" and "3" give 7.5, formatted by getDoubleTwo. A non-numeric value throws
			// NumberFormatException.
			viewHolder.tvPrice.setText("￥"
					+ StringUtil.getDoubleTwo(String.valueOf(Double
							.parseDouble(tradeBean.getPrice())
							* Double.parseDouble(tradeBean.getQuantity()))));

			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(
							tradeBean.getProduct().getImg() + "!icon.jpg",
							viewHolder.ivImg);
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tvName, tvNum, tvPrice;
		ImageView ivImg;
	}

	/**
	 * Sends the cancel request through OrderHelper.OrderCancel. On SUCCESS it shows the server's
	 * msg, sets result 10 and finishes. On FAIL it only toasts the msg. On RELOGIN it opens
	 * LoginActivity and keeps this screen.
	 */
	class LoadCancelOrderTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String id;
		private String content;

		protected LoadCancelOrderTask(String accessToken, String id,
				String content) {
			this.accessToken = accessToken;
			this.id = id;
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is created only once and kept in the inherited pd field, so all
			// tasks in this activity reuse the same dialog and its first message.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(OrderListActivity.this,
						"请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				object = new OrderHelper()
						.OrderCancel(accessToken, id, content);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on every outcome,
			// including a null result.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						String msg = result.getString("msg");
						Toast.makeText(OrderListActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						setResult(10);
						finish();
					} else if (result.getInt("status") == Constants.FAIL) {
						String msg = result.getString("msg");
						Toast.makeText(OrderListActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.RELOGIN) {

						startActivity(new Intent(OrderListActivity.this,
								LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderListActivity.this, "数据加载失败.",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(OrderListActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * 完成订单
	 */
	class LoadCompleteOrderTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String id;

		protected LoadCompleteOrderTask(String accessToken, String id) {
			this.accessToken = accessToken;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(OrderListActivity.this,
						"请稍后...");
			}

			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				object = new OrderHelper().OrderComplete(accessToken, id);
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
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(OrderListActivity.this, "确认收货成功",
								Toast.LENGTH_SHORT).show();
						setResult(10);
						finish();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(OrderListActivity.this, "确认收货失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(OrderListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * 退款
	 */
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
				pd = ProgressDialog.createLoadingDialog(OrderListActivity.this,
						"正在申请退款...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				object = new OrderHelper().backMoney(accessToken, no);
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
					if (result.getInt("status") == Constants.SUCCESS) {

						Toast.makeText(OrderListActivity.this, "申请退款成功",
								Toast.LENGTH_SHORT).show();
						finish();

					} else if (result.getInt("status") == Constants.FAIL) {

						Toast.makeText(OrderListActivity.this, "申请退款失败",
								Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {

				Toast.makeText(OrderListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();

			}
		}
	}

	protected void onOrderRemindAction() {

		// Hands the order id and the shared pd dialog to LoadRemindTask, which handles the rest of
		// the request.
		new LoadRemindTask(mContext, orderResponseBean.getId(),pd).execute();
	}
	
	/**
	 * 订单跟踪
	 */
	protected void onOrderTrackAction() {
		// Opens the logistics screen with the order id and the state reported by the server.
		Intent btnSendDetailintent = new Intent(mContext, WuliuActivity.class);
		btnSendDetailintent.putExtra("orderId", orderResponseBean.getId());
		btnSendDetailintent.putExtra("state", orderResponseBean.getState());
		startActivity(btnSendDetailintent);

	}

	/**
	 * 取消订单
	 */
	private void onCancelOrderAction() {
		// No cancel request is sent from here. The dialog's "OK" opens the dialer with the shop
		// phone read now, when the dialog is built.
		final String strphone = orderResponseBean.getShop().getPhone();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("取消订单");
		dialog.setMessage("因订单实时性较高，请直接致电卖家，让卖家取消订单，感谢您对配合");

		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent Callintent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + strphone));
				startActivity(Callintent);
				dialog.dismiss();
			}
		});

		dialog.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 评价订单
	 */
	protected void onOrderReviewAction() {
		// Whether getComment is true or false, ReviewResultActivity is opened with the order id
		// using startActivity, so no result returns to this screen.
		if (orderResponseBean.getComment()) {// 已经评价
			Intent btnreviewintent = new Intent(mContext, ReviewResultActivity.class);
			btnreviewintent.putExtra("orderId", orderResponseBean.getId());
			startActivity(btnreviewintent);
		} else {
			// 提交评论
			Intent btnreviewintent = new Intent(mContext, ReviewResultActivity.class);
			btnreviewintent.putExtra("orderId", orderResponseBean.getId());
			startActivity(btnreviewintent);
		}

	}

	/**
	 * "确认收货" 确认收货
	 */
	protected void onCompleteOrderAction() {
		// Asks for confirmation in a CommonDialog. "OK" runs LoadCompleteOrderTask, which finishes
		// this screen with result 10 on success.
		CommonDialog.Builder builder2 = new CommonDialog.Builder(mContext);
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
								.getToken(mContext), orderResponseBean.getId())
								.execute();
						dialog.dismiss();
					}
				});
		builder2.create().show();

	}

	/**
	 * 立即付款
	 */
	protected void onRedayPayAction() {
		//跳转到收银台，准备支付
		Intent btnSendDetailintent = new Intent(mContext, ReadyPayActivity.class);
		btnSendDetailintent.putExtra("orderNo", orderResponseBean.getNo());
		btnSendDetailintent.putExtra("orderPrice", orderResponseBean.getPrice());
		startActivity(btnSendDetailintent);
	}

	/**
	 * 申请退款
	 */
	protected void onBackMoneyAction() {
		// Starts the refund request right away without a confirmation dialog.
		new LoadBackMoneyTask(SharedPrefUtil.getToken(mContext), orderResponseBean.getNo()).execute();
	}

	/**
	 * 订单详情
	 */
	protected void onOrderDetailAction() {
		// Opens another instance of this activity for the same order, with the order's server
		// state as its "state" extra, and requests a result with code 1211.
		Intent itemintent = new Intent(mContext, OrderListActivity.class);
		itemintent.putExtra("orderId", orderResponseBean.getId());
		itemintent.putExtra("state", orderResponseBean.getState());
		startActivityForResult(itemintent, 1211);
	}

}
