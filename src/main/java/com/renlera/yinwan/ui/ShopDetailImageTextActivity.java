/*
 * Shows one shop's details and a list of its products, loaded from the server by the shop id
 * passed in the launching Intent. onCreate reads the "shopId" and "shopName" extras and wires the
 * views in findView. If the network check passes, it then runs LoadShopViewTask, whose successful
 * result is parsed into shopBean and rendered by fillData. shopBean stays null until that task
 * succeeds, so the address and call handlers check it first. An overflow popup offers share,
 * feedback and collect actions. Returning from the dialer schedules a call-report task three
 * seconds later.
 */
package com.renlera.yinwan.ui;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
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
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.adapter.ShopImageTextAdapter;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.helper.ShopHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadCallShopTask;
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
 * 店铺详情图文
 * 
 * */
public class ShopDetailImageTextActivity extends UIBaseActivity implements
		View.OnClickListener {
	/**
	 * Set in onCreate before findView runs, because the adapter built there takes this context.
	 */
	private Context mContext = null;
	private TextView tvShopName, tvShopCommentSize, tvCallSize, tvDescription,
			tvAddress, tvmoreleft, tvmorelew;
	private Button btnmoreright;
	private LinearLayout llcollection;// 收藏
	private LinearLayout llTopTitle;
	private LinearLayout llmoreback;// 返回view
	private LinearLayout llshare;
	private LinearLayout llPopupAll;
	private LinearLayout llfeedback;// 意见反馈
	/**
	 * Null until LoadShopViewTask gets a SUCCESS status, and stays null if that load fails or the
	 * device is offline.
	 */
	private ShopBean shopBean;
	/**
	 * Passed as the "id" parameter of the detail request and reused by the collect and call-report
	 * tasks.
	 */
	private String shopId;
	/**
	 * Starts as the Intent extra so the title can show before loading, then is replaced by the
	 * server's name in fillData.
	 */
	private String shopName;
	/**
	 * Inflated once in findView and reused as the content of every PopupWindow that initPopWindow
	 * creates.
	 */
	private View popupView;
	private ListView lvImageText;
	private LinearLayout llAddress, llCall;
	/**
	 * The adapter holds this same list, so the ListView shows whatever this list contains.
	 */
	private List<ProductBean> productList = new ArrayList<ProductBean>();
	private ShopImageTextAdapter shopImageTextAdapter = null;
	private ImageView ivShopImg;
	/**
	 * Replaced on each overflow tap; the popup item handlers dismiss whichever window was created
	 * last.
	 */
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_imagetext_layout);
		this.mContext = this;
		shopId = getIntent().getStringExtra("shopId");
		shopName = getIntent().getStringExtra("shopName");
		// Must run after shopName is read, because findView puts it in the title bar.
		findView();
		// When offline no request is made and only a toast is shown, so the detail views keep
		// their layout defaults.
		if (NetUtil.checkNet(ShopDetailImageTextActivity.this)) {
			new LoadShopViewTask().execute(shopId);
		} else {
			Toast.makeText(ShopDetailImageTextActivity.this,
					R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}

	public void findView() {
		super.findView();
		this.llTopTitle = (LinearLayout) findViewById(R.id.llTopTitle);
		popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popup_more_layout, null);
		// 分享
		this.llshare = (LinearLayout) popupView.findViewById(R.id.llshare);
		// The full-size background of the popup; tapping it dismisses the window.
		this.llPopupAll = (LinearLayout) popupView.findViewById(R.id.llPopupAll);
		llshare.setOnClickListener(this);
		llPopupAll.setOnClickListener(this);
		// 反馈
		this.llfeedback = (LinearLayout) popupView.findViewById(R.id.llfeedback);
		llfeedback.setOnClickListener(this);
		// 收藏
		this.llcollection = (LinearLayout) popupView
				.findViewById(R.id.llcollection);
		llcollection.setOnClickListener(this);
		// Top部分
		// 左边的标题
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		// At this point this is the Intent's name; fillData overwrites it with the loaded one.
		tvmoreleft.setText(shopName);
		// 右边的按钮
		this.btnmoreright = (Button) findViewById(R.id.btnmoreright);
		this.btnmoreright.setOnClickListener(this);
		this.btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
		this.btnmoreright.setOnClickListener(this);
		// 返回view
		this.llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		// 小区
		this.tvmorelew = (TextView) findViewById(R.id.tvmorelew);
		this.tvmorelew.setVisibility(View.VISIBLE);
		// Builds the subtitle from the stored location and company names, e.g. "(A · B)".
		this.tvmorelew.setText("(" + SharedPrefUtil.getLocationName(this)
				+ " · " + SharedPrefUtil.getCompanyName(this) + ")");

		this.ivShopImg = (ImageView) findViewById(R.id.ivShopImg);
		this.tvShopName = (TextView) findViewById(R.id.tvShopName);
		this.tvShopCommentSize = (TextView) findViewById(R.id.tvShopCommentSize);
		this.tvCallSize = (TextView) findViewById(R.id.tvCallSize);
		this.tvDescription = (TextView) findViewById(R.id.tvDescription);
		this.tvAddress = (TextView) findViewById(R.id.tvAddress);
		this.llAddress = (LinearLayout) findViewById(R.id.llAddress);
		this.llAddress.setOnClickListener(this);
		this.llCall = (LinearLayout) findViewById(R.id.llCall);
		this.llCall.setOnClickListener(this);

		this.lvImageText = (ListView) findViewById(R.id.lvImageText);
		// Built over productList, so later changes to that list reach this ListView through the
		// adapter.
		shopImageTextAdapter = new ShopImageTextAdapter(mContext, productList);
		lvImageText.setAdapter(shopImageTextAdapter);
		lvImageText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Item taps only write the list size to the log.
				Log.i("zcx", "0000=" + productList.size());
			}

		});
	}

	/**
	 * Only called from LoadShopViewTask's success path, so shopBean is non-null when this runs.
	 */
	public void fillData() {
		super.fillData();
		((CommonApplication) this.getApplicationContext()).getImgLoader()
				.DisplayImage(shopBean.getImg(), this.ivShopImg);
		shopName = shopBean.getName();
		tvShopName.setText(shopName);
		tvmoreleft.setText(shopName);
		// Prefixing with "" gives isBlank a String for any value; a blank description shows the
		// placeholder instead.
		if (!StringUtil.isBlank("" + shopBean.getDescription())) {
			tvDescription.setText("提供：" + shopBean.getDescription());
		} else {
			tvDescription.setText("暂无");
		}
		tvAddress.setText(shopBean.getAddress());
		// A comment count of 5 shows as "评论 5"; the call count below follows the same pattern.
		tvShopCommentSize.setText("评论 " + shopBean.getProductCommentSize());
		tvCallSize.setText("拨打 " + shopBean.getCallCount());
		tvAddress.setText(shopBean.getAddress());
	}

	public void fillProductData() {
		super.fillData();
	}

	/**
	 * Opens login with HasNext set and the target class as an extra; a Class can be put in an
	 * Intent because it is Serializable.
	 */
	public void LoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(ShopDetailImageTextActivity.this,
				LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
	}

	@Override
	public void onClick(View v) {
		// Every listener registered in findView routes here by view id.
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		// 下拉action
		case R.id.btnmoreright:
			// Each tap builds and shows a new popup window.
			initPopWindow();
			break;
		case R.id.llAddress:
			// Guards taps made before the detail load finished or after it failed.
			if (shopBean == null) {
				ToastUtil.showShort(mContext, "店铺信息错误");
				return;
			}
			Intent intentAddress = new Intent(ShopDetailImageTextActivity.this,
					LocationSourceActivity2.class);
			intentAddress.putExtra("shopadress", shopBean.getAddress());
			intentAddress.putExtra("shopname", shopBean.getName());
			// Coordinates and labels go to the map screen under the keys it reads.
			intentAddress.putExtra("SHOP_LNG", shopBean.getLng());
			intentAddress.putExtra("SHOP_LAT", shopBean.getLat());
			startActivity(intentAddress);
			break;
		case R.id.llPopupAll:
			popupWindow.dismiss();
			break;

		case R.id.llfeedback:
			// Logged-in users get their username appended as a query parameter; others open the
			// plain feedback page.
			if (SharedPrefUtil.checkLogin(this)) {
				Intent feedbackintent = new Intent(this, UrlWebView.class);
				feedbackintent.putExtra("url",
						"http://api.shop-app.example/feedback?username="
								+ SharedPrefUtil.getUserBean(this)
										.getUsername());
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			} else {
				Intent feedbackintent = new Intent(this, UrlWebView.class);
				feedbackintent.putExtra("url",
						"http://api.shop-app.example/feedback");
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			}
			// This item is only reachable from a shown popup, so popupWindow has been assigned by
			// now.
			popupWindow.dismiss();
			break;

		case R.id.llshare:
			// Dismissal is wrapped so that the share page still opens if dismiss throws.
			try {
				popupWindow.dismiss();
			} catch (Exception e) {
			}
			Intent Uriintent = new Intent(this, UrlWebView.class);
			Uriintent.putExtra("url", "http://api191.shop-app.example/invite/");
			Uriintent.putExtra("title", "邀请邻居");
			startActivity(Uriintent);
			break;
		case R.id.llcollection:
			// Without a login, the login screen opens without next-target extras, so the user must
			// tap collect again afterwards.
			if (SharedPrefUtil.checkLogin(this)) {
				new LoadAddCollectTask(shopId).execute();
			} else {
				Intent intent = new Intent(ShopDetailImageTextActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			popupWindow.dismiss();
			break;
		case R.id.llCall:
			if (shopBean == null) {
				ToastUtil.showShort(mContext, "店铺信息错误");
				return;
			}
			// ACTION_DIAL only pre-fills the dialer with the shop's number; the user places the
			// call.
			Intent intentPhone = new Intent();
            intentPhone.setAction(Intent.ACTION_DIAL);
            intentPhone.setData(Uri.parse("tel:"+shopBean.getPhone()));
			// Started for a result so that onActivityResult runs when the user comes back from the
			// dialer.
			startActivityForResult(intentPhone, CALLSHOP);
			break;
		default:
			break;
		}
	}

	/**
	 * Request code for the dialer launch, matched in onActivityResult.
	 */
	private static final int CALLSHOP = 1200;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any return from the dialer counts as a call.
		if (requestCode == CALLSHOP) {
			// After 3000 ms, LoadCallShopTask reports the call for shopId; the Handler posts to
			// the thread that created it.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					new LoadCallShopTask(shopId).execute();
				}
			}, 3000);
		}
	}

	/**
	 * 调用起PopWindow
	 */
	private void initPopWindow() {
		// Focusable so the window takes key events and touches; a background drawable lets outside
		// taps and back dismiss it.
		this.popupWindow = new PopupWindow(this);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		this.popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		this.popupWindow.setContentView(popupView);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Anchored below the title bar and sized to fill the rest of the screen.
		this.popupWindow.showAsDropDown(llTopTitle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls the activity's own trim-memory handling with the moderate level once the activity
		// is destroyed.
		onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
	}

	/**
	 * 收藏
	 * 
	 */
	class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * The shop id is captured when the task is built; execute() is called with no arguments.
		 */
		private String id;

		protected LoadAddCollectTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created lazily once and reused by later collect attempts.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						ShopDetailImageTextActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// Sends the stored token, the shop id and the stored location id.
				JSONObject result = new ShopHelper().addShop(
						SharedPrefUtil
								.getToken(ShopDetailImageTextActivity.this),
						id, SharedPrefUtil
								.getLocationId(ShopDetailImageTextActivity.this));
				return result;
			} catch (SystemException e) {
				e.printStackTrace();
				// A network failure becomes null, which onPostExecute reports as a load failure.
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// Only SUCCESS and FAIL statuses produce a message; any other status shows
					// nothing.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(ShopDetailImageTextActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.FAIL) {
						String msg = result.getString("msg");
						Toast.makeText(ShopDetailImageTextActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailImageTextActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ShopDetailImageTextActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * AsyncTask 店铺详情
	 */
	class LoadShopViewTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Nothing is prepared before the request.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// params[0] is the shopId that onCreate passed to execute.
				parameters.add(new PostParameter("id", params[0]));
				JSONObject result = new BusinessHelper().call("shop/view",
						parameters);
				return result;
			} catch (SystemException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// The "shop" object is turned back into text and bound to ShopBean by
						// fastjson.
						shopBean = JSON.parseObject(
								result.getJSONObject("shop").toString(),
								ShopBean.class);
						fillData();
						// The progress bar is hidden only on success; on failure it stays visible
						// beside the toast.
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						String msg = result.getString("msg");
						// FAIL responses show the server's own "msg" text.
						ToastUtil.showShort(mContext, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailImageTextActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ShopDetailImageTextActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}
}
