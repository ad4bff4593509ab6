/*
 * Shows one shop order's detail page: the order passed in the launch intent supplies an id that,
 * with the stored access token, builds the URL shown in an embedded WebView, while a bottom bar of
 * three buttons is relabelled and wired according to the order's numeric state. Each wired button
 * calls an action method that opens another screen (tracking, review, payment, dialer) or runs one
 * of the inner AsyncTasks. Those tasks post to the server through BusinessHelper off the main
 * thread, then report the returned JSON status as a toast. They share the inherited loading dialog
 * pd, and a successful cancel or receipt confirmation sets result code 10 and finishes the
 * activity. A WebViewClient and a WebChromeClient drive the progress bar while the page loads.
 */
package com.renlera.yinwan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.OrderBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchPayItem;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadRemindTask;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.MyDialog;
import com.renlera.yinwan.view.OrderCancelDialog;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends UIBaseActivity implements
		View.OnClickListener {
	/**
	 * Assigned only at the end of onCreate, so findView, init and fillData must not read it; the
	 * click handlers and tasks that use it run later, once it is set.
	 */
	private Context mContext;
	private Button btnmoreright,btnOrderLeft, btnOrderMiddle, btnOrderRight;
	private LinearLayout llmoreback;
	private TextView tvmoreleft, tvSumMoney;
	/**
	 * Request code passed to startActivityForResult when the review screen is opened from onClick.
	 */
	private static final int REVIEWOK = 223;
	/**
	 * Chooses, in the btnSendDetail branch of onClick, between the payment screen (true) and the
	 * logistics tracking screen (false).
	 */
	private Boolean isPay = false;
	private WebView webView;
	ProgressBar pbCash;
	/**
	 * Order view page URL, built in onCreate before init loads it into the WebView.
	 */
	private String weburl = "";
	/**
	 * Order handed over by the caller; every action below reads its id, number, price, state or
	 * shop from here.
	 */
	OrderBean orderResponseBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_layout);
		// The launching intent must carry a Serializable OrderBean under "order"; with no extras
		// or no such key, the getId call on the next statement throws.
		orderResponseBean = (OrderBean) getIntent()
				.getExtras().getSerializable("order");
		// The token and id are joined into the query as they are, for example token abc and id 42
		// give .../shopOrder/view?accessToken=abc&id=42.
		weburl = "http://api.shop.example/shopOrder/view?accessToken="
				+ SharedPrefUtil.getToken(this) + "&id="+ orderResponseBean.getId();

		// Order matters: findView binds the widgets that init and fillData use, and init reads
		// weburl, which is set just above.
		findView();
		init();
		fillData();
		mContext = this;
	}

	/**
	 * Binds the title bar and the order widgets; only the back area is given this activity as its
	 * click listener, and the right-hand title button is hidden.
	 */
	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("订单详情");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		btnOrderLeft = (Button) findViewById(R.id.btnOrderLeft);
		btnOrderMiddle = (Button) findViewById(R.id.btnOrderMiddle);
		btnOrderRight = (Button) findViewById(R.id.btnOrderRight);
		tvSumMoney = (TextView) findViewById(R.id.tvSumMoney);
		webView = (WebView) findViewById(R.id.wvOrder);
		pbCash = (ProgressBar) findViewById(R.id.pbOrder);

	}

	/**
	 * Sets up the WebView with JavaScript, zoom controls and the FAR default zoom, starts loading
	 * the order page, then attaches the inner clients that keep navigation in this view and drive
	 * pbCash.
	 */
	private void init() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.requestFocusFromTouch();
		webView.getSettings().setBuiltInZoomControls(true);
		WebSettings.ZoomDensity far = WebSettings.ZoomDensity.FAR;
		webView.getSettings().setDefaultZoom(far);
		webView.loadUrl(weburl);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * All three buttons are made visible first, so each state case only hides or relabels what it
	 * needs to. A state with no case (for example 4) keeps the three buttons with their layout
	 * text and no listeners set here.
	 */
	@Override
	public void fillData() {
		super.fillData();
		btnOrderLeft.setVisibility(View.VISIBLE);
		btnOrderMiddle.setVisibility(View.VISIBLE);
		btnOrderRight.setVisibility(View.VISIBLE);
		switch (orderResponseBean.getState()) {
		// State -1: the left button is hidden and the middle one tracks the order. The refund
		// button is shown only when getRefund is true.
		case -1:
			btnOrderLeft.setVisibility(View.GONE);
			btnOrderMiddle.setText("订单追踪");
			if(orderResponseBean.getRefund()==false){
				btnOrderRight.setVisibility(View.GONE);
			}else{
				btnOrderRight.setText("申请退款");
			}
			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onOrderTrackAction();
				}
			});
			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onBackMoneyAction();
				}
			});
			break;
		// States 0 and 5 get the same bar: cancel, track and remind-to-ship.
		case 0:
			btnOrderLeft.setText("取消订单");
			btnOrderMiddle.setText("订单追踪");
			btnOrderRight.setText("提醒发货");
			btnOrderLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onCancelOrderAction();
				}
			});
			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onOrderTrackAction();
				}
			});
			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onOrderRemindAction();
				}
			});
			break;
		case 1:
			btnOrderLeft.setVisibility(View.GONE);
			btnOrderMiddle.setText("订单追踪");
			btnOrderRight.setText("评价订单");
			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onOrderTrackAction();
				}
			});
			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onOrderReviewAction();
				}
			});
			break;
		// State 2 swaps the right button to confirm receipt, which asks before posting
		// shop-order/complete.
		case 2:
			btnOrderLeft.setText("取消订单");
			btnOrderMiddle.setText("订单追踪");
			btnOrderRight.setText("确认收货");
			btnOrderLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onCancelOrderAction();
				}
			});
			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onOrderTrackAction();
				}
			});
			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onCompleteOrderAction();
				}
			});
			break;
		// State 3 makes the right button open the payment page.
		case 3:
			btnOrderLeft.setText("取消订单");
			btnOrderMiddle.setText("订单追踪");
			btnOrderRight.setText("立即付款");
			btnOrderLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onCancelOrderAction();
				}
			});
			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onOrderTrackAction();
				}
			});
			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onRedayPayAction();
				}
			});
			break;
		case 5:
			btnOrderLeft.setText("取消订单");
			btnOrderMiddle.setText("订单追踪");
			btnOrderRight.setText("提醒发货");
			btnOrderLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onCancelOrderAction();
				}
			});
			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onOrderTrackAction();
				}
			});
			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onOrderRemindAction();
				}
			});
			break;
		// State 6 leaves a single tracking button on the right.
		case 6:
			btnOrderLeft.setVisibility(View.GONE);
			btnOrderMiddle.setVisibility(View.GONE);
			btnOrderRight.setText("订单追踪");
			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onOrderTrackAction();
				}
			});
			break;
		// State 7 keeps the middle button's layout text and opens this same detail screen again
		// for the order.
		case 7:
			btnOrderLeft.setVisibility(View.GONE);
			btnOrderMiddle.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					onOrderDetailAction();
				}
			});
			btnOrderRight.setText("订单追踪");
			btnOrderRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onOrderTrackAction();
				}
			});
			break;
		}
		// The price is run through StringUtil.getDoubleTwo and prefixed with the yuan sign.
		tvSumMoney.setText("￥" + StringUtil.getDoubleTwo(orderResponseBean.getPrice()));
	}

	/**
	 * Builds a dialog that asks the user to phone the seller to cancel. The positive slot only
	 * dismisses, while the negative slot opens the dialer prefilled with the given number.
	 */
	public void showAlertDialog(final String phone) {
		final String strphone = phone;
		final CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("退单提示");
		builder.setMessage("因订单实时性较高，请直接致电卖家，让卖家取消订单，感谢您的配合。");
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("致电卖家",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent Callintent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + strphone));
						// 打开系统拨号界面
						startActivity(Callintent);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Handles the ids set up for this listener; in the shown code only llmoreback is registered
	 * here, and the state buttons use the anonymous listeners from fillData.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			OrderListActivity.this.finish();
			break;
		// With isPay true, the pay screen gets the order number and price. finish() does not stop
		// this method, so startActivity still runs after it.
		case R.id.btnSendDetail:
			if (isPay) {
				Intent btnSendDetailintent = new Intent(this,
						ReadyPayActivity.class);
				btnSendDetailintent.putExtra("orderNo",orderResponseBean.getNo());
				btnSendDetailintent.putExtra("orderPrice", orderResponseBean.getPrice());
				OrderListActivity.this.finish();
				startActivity(btnSendDetailintent);
			} else {
				Intent btnSendDetailintent = new Intent(this,
						WuliuActivity.class);
				btnSendDetailintent.putExtra(
						"url",
						"http://api.shop.example/"
								+ "shopOrder/step?accessToken="
								+ SharedPrefUtil.getToken(mContext) + "&id="
								+ orderResponseBean.getId());
				startActivity(btnSendDetailintent);
			}
			break;
		case R.id.btnLoginReview:
			Intent btnreviewintent = new Intent(this,
					ReviewResultActivity.class);
			btnreviewintent.putExtra("orderId",orderResponseBean.getId());
			startActivityForResult(btnreviewintent, REVIEWOK);
			break;
		// The reason sent is always Constants.cancelContent. The order id comes from the launch
		// intent's "orderId" string extra, not from orderResponseBean.
		case R.id.btnCancelOrder: // 取消
			OrderCancelDialog.Builder CancelOrderbuilder = new OrderCancelDialog.Builder(
					this);
			CancelOrderbuilder.setTitle("取消理由");
			CancelOrderbuilder.setPositiveButton("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			CancelOrderbuilder.setNegativeButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.out.println("删除之前");
							new LoadCancelOrderTask(SharedPrefUtil
									.getToken(OrderListActivity.this),
									OrderListActivity.this.getIntent()
											.getStringExtra("orderId"),
									Constants.cancelContent).execute();
						}
					});
			CancelOrderbuilder.create().show();
			break;
		case R.id.btnCompleteOrder: // 订单完成
			MyDialog.Builder builder2 = new MyDialog.Builder(this);
			builder2.setTitle("确认收货");
			builder2.setMessage("确定收货吗？");
			builder2.setPositiveButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

			// 确定按钮
			builder2.setNegativeButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new LoadCompleteOrderTask(SharedPrefUtil
									.getToken(OrderListActivity.this),
									orderResponseBean.getId())
									.execute();
							dialog.dismiss();
						}
					});
			builder2.create().show();
			break;
		case R.id.btnTellOrder: // 提醒发货
			// Shows the success toast locally without making any server call.
			Toast.makeText(OrderListActivity.this, "提醒发货成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btnRefundOrder: // 申请退款
			new LoadBackMoneyTask(SharedPrefUtil.getToken(OrderListActivity.this),
					orderResponseBean.getNo()).execute();
			break;
		default:
			break;
		}
	}

	
	// 查看详情
	protected void onOrderDetailAction() {
		// Reopens this activity for the same order, passing the extras that onCreate reads plus
		// the id and state, under request code 1211.
		Intent itemintent = new Intent(mContext,
				OrderListActivity.class);
		itemintent.putExtra("order", orderResponseBean);
		itemintent.putExtra("orderId", orderResponseBean.getId());
		itemintent.putExtra("state", orderResponseBean.getState());
		startActivityForResult(itemintent, 1211);
	}
	// 申请退款
	protected void onBackMoneyAction() {
		// Refunds are keyed by order number (getNo), not by id; the server reply is handled in
		// LoadBackMoneyTask.
		new LoadBackMoneyTask(SharedPrefUtil.getToken(mContext),
				orderResponseBean.getNo()).execute();
	}
	// 立即付款
	protected void onRedayPayAction() {
		String orderId = orderResponseBean.getId();
		// The payment URL comes from SwitchPayItem for this order id. The pay item type tells
		// PayWebViewActivity which kind of order is being paid.
		String url = SwitchPayItem.getShopUrl(mContext, orderId);			
		Intent payIntent = new Intent(mContext,PayWebViewActivity.class);
		payIntent.putExtra("url", url);
		payIntent.putExtra("title", "支付订单");
		payIntent.putExtra("payItem", SwitchPayItem.PayItem.ShopOrder);
		startActivity(payIntent);

}
	// 确认收货
	protected void onCompleteOrderAction() {
		// Asks for confirmation first; only the negative-slot button starts LoadCompleteOrderTask
		// and then dismisses the dialog.
		CommonDialog.Builder builder2 = new CommonDialog.Builder(
				mContext);
		builder2.setTitle("确认收货");
		builder2.setMessage("确定收货吗？");
		builder2.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		// 确定按钮
		builder2.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new LoadCompleteOrderTask(SharedPrefUtil
								.getToken(mContext),
								orderResponseBean.getId())
								.execute();
						dialog.dismiss();
					}
				});
		builder2.create().show();

	}

	// 评价订单
	protected void onOrderReviewAction() {
		// Either value of getComment opens the review screen with the order id.
		if(orderResponseBean.getComment()){
			Intent btnreviewintent = new Intent(mContext,
					ReviewResultActivity.class);
			btnreviewintent.putExtra("orderId", orderResponseBean.getId());
			startActivity(btnreviewintent);
		}else{
			Intent btnreviewintent = new Intent(mContext,
					ReviewResultActivity.class);
			btnreviewintent.putExtra("orderId", orderResponseBean.getId());
			startActivity(btnreviewintent);
		}
	}

	// 提醒发货
	protected void onOrderRemindAction() {
		// The shared loading dialog pd is handed to the task as it currently stands, and may still
		// be null if no task has created it yet.
		new LoadRemindTask(mContext,orderResponseBean.getId(),pd).execute();

	}

	// 订单追踪
	protected void onOrderTrackAction() {
		// Builds the step-tracking URL the same way as the order page (token and id appended) and
		// hands it to WuliuActivity to display.
		Intent btnSendDetailintent = new Intent(this,
				WuliuActivity.class);
		btnSendDetailintent.putExtra(
				"url",
				"http://api.shop.example/"
						+ "shopOrder/step?accessToken="
						+ SharedPrefUtil.getToken(mContext) + "&id="
						+ orderResponseBean.getId());
		startActivity(btnSendDetailintent);

	}

	// 取消订单
	private void onCancelOrderAction() {
		// Cancelling here does not contact the server: the dialog's confirm button opens the
		// system dialer prefilled with the shop's phone. ACTION_DIAL only shows the number, so no
		// call is placed without the user.
		final String strphone = orderResponseBean.getShop().getPhone();
		AlertDialog.Builder dialog = new AlertDialog.Builder(OrderListActivity.this);
		dialog.setTitle("取消订单");
		dialog.setMessage("因订单实时性较高，请直接致电卖家，让卖家取消订单，感谢您对配合");
		dialog.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent Callintent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + strphone));
						// 打开系统拨号界面
						startActivity(Callintent);
						dialog.dismiss();
					}
				});

		dialog.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Confirms receipt of the order via shop-order/complete. On SUCCESS it finishes with result
	 * 10, on FAIL it shows a toast, and any other status gives no feedback.
	 */
	class LoadCompleteOrderTask extends AsyncTask<String, Void, JSONObject> {

		private String accessToken, id;

		protected LoadCompleteOrderTask(String accessToken, String id) {
			this.accessToken = accessToken;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// pd is created only by whichever task runs first; later tasks reuse it, so its
			// message text is the one given at that first creation.
			if (pd == null) {
				pd = ProgressDialog
						.createLoadingDialog(OrderListActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// A SystemException is caught and leaves the result null, which onPostExecute reports
			// as a load failure.
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("id", id));
				BusinessHelper bizHelper = new BusinessHelper();
				object = bizHelper.call("shop-order/complete", parameters);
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

			// Three outcomes are told apart: a null result, a reply without an integer "status"
			// (JSONException), and a readable status compared with Constants.SUCCESS and FAIL.
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(OrderListActivity.this, "确认收货成功", Toast.LENGTH_SHORT)
								.show();
						// Result code 10 is what a screen that opened this one for a result
						// receives after a confirmed receipt.
						OrderListActivity.this.setResult(10);
						OrderListActivity.this.finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(OrderListActivity.this, "确认收货失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(OrderListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");

			}
		}
	}

	/**
	 * Requests a refund via order/refund and shows the server's "msg" text for both SUCCESS and
	 * FAIL. Only SUCCESS finishes the activity, and it sets no result code.
	 */
	class LoadBackMoneyTask extends AsyncTask<String, Void, JSONObject> {

		private String accessToken, no;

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
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(OrderListActivity.this.mContext)));
				// The server expects the order number under the key "query.no".
				parameters.add(new PostParameter("query.no", no));
				BusinessHelper bizHelper = new BusinessHelper();
				object = bizHelper.call("order/refund", parameters);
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
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						ToastUtil.showShort(mContext, result.getString("msg"));
						OrderListActivity.this.finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(mContext, result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(OrderListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Posts the order id and reason text to order/cancel. SUCCESS sets result 10 and finishes,
	 * FAIL shows the server message, and RELOGIN opens the login screen.
	 */
	class LoadCancelOrderTask extends AsyncTask<String, Void, JSONObject> {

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
				pd = ProgressDialog
						.createLoadingDialog(OrderListActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("id", id));
				parameters.add(new PostParameter("content", content));
				BusinessHelper bizHelper = new BusinessHelper();
				object = bizHelper.call("order/cancel", parameters);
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
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(OrderListActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
						OrderListActivity.this.setResult(10);
						OrderListActivity.this.finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(OrderListActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
					}else if(result.getInt("status") == Constants.RELOGIN){
						OrderListActivity.this.startActivity(new Intent(OrderListActivity.this, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderListActivity.this, "数据加载失败.", Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(OrderListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");

			}
		}
	}

	/**
	 * Keeps link navigation inside this WebView instead of handing it to another app.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A non-blank URL is loaded here and true is returned, telling WebView the load was
			// already handled.
			if (!StringUtil.isBlank(url)) {
				if (url.startsWith("mod:serveOrder")) {
				} else {
					view.loadUrl(url);
				}
				return true;
			} else {
				view.loadUrl(url);
				return false;
			}

		}

		/**
		 * pbCash is shown when each page starts and hidden again on finish or on an error, so a
		 * failed load does not leave it on screen.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pbCash.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pbCash.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			pbCash.setVisibility(View.GONE);
		}

	}

	/**
	 * Forwards load progress (0 to 100) to pbCash before the default handling runs.
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pbCash.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

	}
}
