/*
 * Shows one shop's detail screen. onCreate reads shopId and shopName from the intent and binds
 * views in findView. When the network is up, it then starts three background loads: shop info, the
 * price list (with "monthSales" and "true") and product comments. The shop-info task stores the
 * parsed ShopBean and calls fillData; until that succeeds shopBean stays null, so the address and
 * call clicks check it first. A title-bar button opens a full-screen popup with share, feedback
 * and favourite actions, and returning from the dialer schedules a delayed call report for the
 * shop.
 */
package com.renlera.yinwan.ui;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.LocationSourceActivity2;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.ShopDetailCommentAllActivity;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.adapter.ShopCommentAdapter;
import com.renlera.yinwan.adapter.ShopFarelistAdapter;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.ProductCommentsBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.helper.ShopHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadCallShopTask;
import com.renlera.yinwan.task.LoadProductCommentSearchTask;
import com.renlera.yinwan.task.LoadProductSearchTask;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every clickable view it binds, including the rows inside the
 * popup layout, and dispatches on view id in onClick.
 */
public class ShopDetailFarelistActivity extends UIBaseActivity implements
		View.OnClickListener {

	/**
	 * Holds this activity so inner tasks and toasts can use it as a Context; it is set in onCreate
	 * before findView builds the adapters with it.
	 */
	private Context mContext = null;
	/**
	 * Taken from the "shopId" intent extra; it is sent to all three loading tasks, the favourite
	 * task and the call report.
	 */
	private String shopId;
	/**
	 * Starts as the "shopName" extra for the title, then fillData replaces it with the name
	 * returned by the server.
	 */
	private String shopName;
	private View popupView;
	private LinearLayout llPopupAll;
	private LinearLayout llshare;

	private LinearLayout llfeedback;

	private LinearLayout llcollection;

	private TextView tvmorelew;

	private Button btnmoreright;

	private TextView tvmoreleft;

	private LinearLayout llmoreback;

	private LinearLayout llTopTitle;

	// 拨打电话的请求码
	private final static int CALLSHOP = 1230;

	/**
	 * Null until LoadShopViewTask succeeds, and it stays null if that load fails, so every use
	 * outside fillData must allow for null.
	 */
	private ShopBean shopBean;

	private LinearLayout llCall;

	private ImageView ivShopImg;

	private TextView tvShopName;

	private TextView tvShopCommentSize;

	private TextView tvCallSize;

	private TextView tvDescription;

	private TextView tvOpenTime;

	private TextView tvAddress;

	private LinearLayout llAddress;

	private LinearLayout llFareList;

	private ListView lvFareList;

	private LinearLayout llNewComment;

	private ListView lvCommentList;

	/**
	 * These two list instances are shared by reference with their adapters and handed to the
	 * loading tasks, so the lists must never be reassigned.
	 */
	private List<ProductBean> productList = new ArrayList<ProductBean>();
	private List<ProductCommentsBean> commentList = new ArrayList<ProductCommentsBean>();

	private ShopFarelistAdapter shopFarelistAdapter = null;// 价目表适配
	private ShopCommentAdapter shopCommentAdapter = null;// 商品评论适配

	private PopupWindow popupWindow;
	private LinearLayout llAllCom;

	/**
	 * This handler is handed to LoadProductCommentSearchTask. A message with what 1 shows the "all
	 * comments" block, what 2 hides it, and any other value is ignored.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				llAllCom.setVisibility(View.VISIBLE);
				break;
			case 2:
				llAllCom.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_fare_list_layout);
		mContext = this;
		shopId = getIntent().getStringExtra("shopId");
		shopName = getIntent().getStringExtra("shopName");
		// findView must run before the tasks start: it creates the adapters and list views that
		// the product and comment tasks receive, which are null before this call.
		findView();
		// With no connection nothing loads and only a toast appears, so shopBean stays null and
		// both lists stay empty.
		if (NetUtil.checkNet(this)) {
			new LoadShopViewTask().execute(shopId);
			new LoadProductSearchTask(mContext, productList, shopFarelistAdapter,
					lvFareList).execute(shopId, "monthSales", "true");
			new LoadProductCommentSearchTask(myHandler, mContext, commentList,
					shopCommentAdapter, lvCommentList).execute(shopId);
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void findView() {
		super.findView();
		llAllCom = (LinearLayout) findViewById(R.id.llAllCom);
		llTopTitle = (LinearLayout) findViewById(R.id.llTopTitle);
		// The popup layout is inflated once here and its rows get their listeners now;
		// initPopWindow reuses this same view each time the menu opens.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popup_more_layout, null);
		llshare = (LinearLayout) popupView.findViewById(R.id.llshare);
		llPopupAll = (LinearLayout) popupView.findViewById(R.id.llPopupAll);
		llshare.setOnClickListener(this);
		llPopupAll.setOnClickListener(this);
		llfeedback = (LinearLayout) popupView.findViewById(R.id.llfeedback);
		llfeedback.setOnClickListener(this);
		llcollection = (LinearLayout) popupView.findViewById(R.id.llcollection);
		llcollection.setOnClickListener(this);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText(shopName);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);

		btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
		btnmoreright.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvmorelew = (TextView) findViewById(R.id.tvmorelew);
		tvmorelew.setVisibility(View.VISIBLE);
		// The subtitle joins the saved location name and company name, for example "(A · B)".
		tvmorelew.setText("(" + SharedPrefUtil.getLocationName(this) + " · "
				+ SharedPrefUtil.getCompanyName(this) + ")");

		ivShopImg = (ImageView) findViewById(R.id.ivShopImg);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopCommentSize = (TextView) findViewById(R.id.tvShopCommentSize);
		tvCallSize = (TextView) findViewById(R.id.tvCallSize);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvOpenTime = (TextView) findViewById(R.id.tvOpenTime);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		llAddress = (LinearLayout) findViewById(R.id.llAddress);
		llAddress.setOnClickListener(this);
		llCall = (LinearLayout) findViewById(R.id.llCall);
		llCall.setOnClickListener(this);

		llFareList = (LinearLayout) findViewById(R.id.llFareList);
		llFareList.setOnClickListener(this);
		lvFareList = (ListView) findViewById(R.id.lvFareList);
		// Each adapter is built on the shared list, so filling the list and notifying the adapter
		// updates the ListView without creating a new adapter.
		shopFarelistAdapter = new ShopFarelistAdapter(mContext, productList);
		lvFareList.setAdapter(shopFarelistAdapter);

		llNewComment = (LinearLayout) findViewById(R.id.llNewComment);
		llNewComment.setOnClickListener(this);
		lvCommentList = (ListView) findViewById(R.id.lvCommentList);
		shopCommentAdapter = new ShopCommentAdapter(mContext, commentList);
		lvCommentList.setAdapter(shopCommentAdapter);

	}

	/**
	 * Called only from LoadShopViewTask after shopBean has been parsed; it dereferences shopBean
	 * without a null check and copies its fields into the header views.
	 */
	@Override
	public void fillData() {
		super.fillData();
		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(shopBean.getImg(), ivShopImg);
		shopName = shopBean.getName();
		tvShopName.setText(shopName);
		tvmoreleft.setText(shopName);
		if (!StringUtil.isBlank(shopBean.getDescription() + "")) {
			tvDescription.setText("提供：" + shopBean.getDescription());
		} else {
			tvDescription.setText("暂无");
		}
		tvAddress.setText(shopBean.getAddress());
		tvShopCommentSize.setText("评论 " + shopBean.getProductCommentSize());
		tvCallSize.setText("拨打 " + shopBean.getCallCount());
		// Opening hours are shown as start and end joined by "~", for example "9:00~21:00".
		tvOpenTime.setText(shopBean.getStartTime() + "~" + shopBean.getEndTime());
		tvAddress.setText(shopBean.getAddress());

	}

	public void fillProductData() {
		super.fillData();
	}

	/**
	 * 跳转登录页面
	 * 
	 * @param class1
	 */

	public void LoginAction(Class<?> class1) {
		// Sends the class to open after login as a Serializable extra, with HasNext set to true,
		// so the login screen can continue there.
		Intent intentlogin = new Intent(this, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", class1);
		startActivity(intentlogin);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			initPopWindow();
			break;
		case R.id.llAddress:
			// The shop-info load may still be running or may have failed, so the map screen is
			// opened only when shopBean exists.
			if (shopBean == null) {
				ToastUtil.showShort(mContext, "店铺信息错误");
				return;
			}
			Intent intentAddress = new Intent(this,
					LocationSourceActivity2.class);
			intentAddress.putExtra("shopadress", shopBean.getAddress());
			intentAddress.putExtra("shopname", shopBean.getName());
			intentAddress.putExtra("SHOP_LNG", shopBean.getLng());
			intentAddress.putExtra("SHOP_LAT", shopBean.getLat());
			startActivity(intentAddress);
			break;
		case R.id.llPopupAll:
			popupWindow.dismiss();
			break;
		case R.id.llfeedback:
			// A logged-in user's name is added to the feedback address as a username parameter;
			// otherwise the bare address is used.
			if (SharedPrefUtil.checkLogin(this)) {
				Intent feedbackintent = new Intent(this, UrlWebView.class);
				feedbackintent
						.putExtra(
								"url",
								"http://api.shopapp.example/feedback?username="
										+ SharedPrefUtil.getUserBean(this)
												.getUsername());
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			} else {
				Intent feedbackintent = new Intent(this, UrlWebView.class);
				feedbackintent.putExtra("url",
						"http://api.shopapp.example/feedback");
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);

			}
			popupWindow.dismiss();
			break;
		case R.id.llshare:
			Intent Uriintent = new Intent(this, UrlWebView.class);
			Uriintent.putExtra("url",
					"http://api191.shopapp.example/invite/");
			Uriintent.putExtra("title", "邀请邻居");
			startActivity(Uriintent);
			// popupWindow is set because this row lives in the popup; any exception from dismiss
			// is swallowed so that the web view still opens.
			try {
				popupWindow.dismiss();
			} catch (Exception e) {

			}

			break;

		case R.id.llcollection:
			// Favouriting needs a login token. Without one, the login screen opens and the popup
			// is dismissed either way.
			if (SharedPrefUtil.checkLogin(this)) {
				new LoadAddCollectTask(shopId).execute();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			popupWindow.dismiss();
			break;

		case R.id.llCall:
			// 拨打电话
			if (shopBean == null) {
				ToastUtil.showShort(mContext, "店铺信息错误");
				return;
			}
			Intent intentPhone = new Intent();
			// 设置intent的action为拨打电话
			intentPhone.setAction(Intent.ACTION_DIAL);
			// 设置intent的 data 为 tel: + 电话号码
			intentPhone.setData(Uri.parse("tel:" + shopBean.getPhone()));
			// 启动Activity
			startActivityForResult(intentPhone, CALLSHOP);
			break;

		case R.id.llFareList: {
			// The detail page shows only a few entries. With fewer than 3 items (for example 2), a
			// toast appears and the full list is not opened; with 3 or more, the full-list screen
			// gets shopBean.
			if (productList.size() < 3) {
				Toast.makeText(mContext, "没有比这更多的价目表了", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intentAll = new Intent(mContext,
					ShopDetailFarelistAllActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("shopBean", shopBean);
			intentAll.putExtras(bundle);
			startActivity(intentAll);

		}
			break;

		case R.id.llNewComment: {
			// The comments row applies the same rule: at least 3 loaded comments are needed before
			// the full comment screen opens.
			if (commentList.size() < 3) {
				Toast.makeText(mContext, "没有比这更多的评论了", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intentComment = new Intent(mContext,
					ShopDetailCommentAllActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("shopBean", shopBean);
			intentComment.putExtras(bundle2);
			startActivity(intentComment);

		}
			break;

		}
	}

	/**
	 * 拨打完返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any result code counts: 3 * 1000 = 3000 ms after the dialer returns, LoadCallShopTask
		// reports the call for shopId.
		case CALLSHOP: 
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new LoadCallShopTask(shopId).execute();
				}
			}, 3 * 1000);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void initPopWindow() {
		// A new PopupWindow is created on every tap, and each one shows the same popupView below
		// the title bar, filling the screen.
		popupWindow = new PopupWindow(this);
		popupWindow.setFocusable(true);// 返回键可用
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.FILL_PARENT);
		popupWindow.setContentView(popupView);
		// Being focusable lets the back key close the window; a non-null background drawable lets
		// touches outside and the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(llTopTitle);
	}

	/**
	 * Fetches "shop/view" for the id in params[0]. A SystemException is printed and turns into a
	 * null result, which onPostExecute reports with a toast.
	 */
	class LoadShopViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("id", params[0]));
				result = new BusinessHelper().call("shop/view", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// On success the "shop" object is parsed into ShopBean, the header is filled
					// and the progress bar is hidden. On FAIL the bar is hidden and the server's
					// msg is shown. Any other status leaves the bar visible and shows nothing.
					if (result.getInt("status") == Constants.SUCCESS) {
						shopBean = JSON.parseObject(result.getJSONObject(
								"shop").toString(), ShopBean.class);
						fillData();
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						ToastUtil.showShort(mContext, result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailFarelistActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ShopDetailFarelistActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * Adds the shop to the user's favourites. The id comes from the constructor, so execute() is
	 * called with no parameters.
	 */
	class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {

		private String id;

		protected LoadAddCollectTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// The inherited loading dialog is created on first use and reused on later runs;
			// onPostExecute dismisses it before it handles the result.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						ShopDetailFarelistActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				// Sends the stored login token, the shop id and the saved location id; a
				// SystemException leaves the result null, which shows the load-failed toast.
				jsonObject = new ShopHelper().addShop(
						SharedPrefUtil.getToken(ShopDetailFarelistActivity.this),
						id,
						SharedPrefUtil
								.getLocationId(ShopDetailFarelistActivity.this));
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
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(ShopDetailFarelistActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(ShopDetailFarelistActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailFarelistActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ShopDetailFarelistActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After normal teardown, the activity's moderate memory-trim handling is triggered
		// explicitly so that it also runs when the screen closes.
		onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
	}
}
