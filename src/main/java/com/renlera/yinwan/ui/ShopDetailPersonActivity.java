/*
 * Shows one shop's detail screen. onCreate reads shopId and shopName from the launching intent and
 * binds views in findView. If the network check passes, it starts three background loads: the shop
 * record, the shop's products ordered by monthSales descending, and its comments. The shop load
 * stores shopBean and calls fillData, and the product load refills productList and resizes
 * lvPerson. The overflow button opens a popup whose items open feedback or invite pages or add the
 * shop to collections. The address and call rows need shopBean loaded first, and a call count is
 * posted three seconds after returning from the dialer.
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
import android.view.ViewGroup;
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
import com.renlera.yinwan.adapter.ShopCommentAdapter;
import com.renlera.yinwan.adapter.ShopPersonAdapter;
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
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺详情
 *
 */
public class ShopDetailPersonActivity extends UIBaseActivity implements View.OnClickListener {

	/**
	 * Set to this in onCreate and used by the adapters, tasks and toasts.
	 */
	private Context mContext = null;

	private ImageView ivShopImg;
	private TextView tvShopName;// 店名
	private TextView tvShopCommentSize;// 评论条数
	private TextView tvCallSize;// 电话次数
	private TextView tvDescription;// 服务内容
	private TextView tvAddress;// 地址

	// 销量排行
	private TextView tvPersonMore;
	private ListView lvPerson;
	/**
	 * The same list object is handed to shopPersonAdapter in findView, so it is refilled in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<ProductBean> productList = new ArrayList<ProductBean>();
	private ShopPersonAdapter shopPersonAdapter = null;

	// 评论
	private TextView tvCommentMore;
	private ListView lvComment;
	/**
	 * Shared with shopCommentAdapter and handed to the comment task, so it must stay the same
	 * object.
	 */
	private List<ProductCommentsBean> commentList = new ArrayList<ProductCommentsBean>();
	private ShopCommentAdapter shopCommentAdapter = null;

	private LinearLayout llAddress;
	private LinearLayout llAllComment;
	private LinearLayout llCall;

	/**
	 * Null until LoadShopViewTask gets a SUCCESS status, and it stays null offline; the address
	 * and call clicks check for that case.
	 */
	private ShopBean shopBean;// 店铺

	/**
	 * Taken from the intent extra and sent as the shop key to every request and to the call
	 * counter.
	 */
	private String shopId;
	private String shopName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_person_layout);
		mContext = this;
		shopId = getIntent().getStringExtra("shopId");
		shopName = getIntent().getStringExtra("shopName");
		// Must run before the tasks start, because lvComment and shopCommentAdapter are created in
		// findView and passed by value to the comment task; swapping the order would hand it
		// nulls.
		findView();
		// With no network only a toast is shown, so nothing is loaded and shopBean stays null.
		if (NetUtil.checkNet(this)) {
			new LoadShopViewTask().execute(shopId);
			// The arguments arrive in doInBackground as params[0..2]: shop id, sort field, and the
			// descending flag.
			new LoadProductSearchTask().execute(shopId, "monthSales", "true");
			new LoadProductCommentSearchTask(myHandler, mContext, commentList, shopCommentAdapter, lvComment)
					.execute(shopId);
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void findView() {
		super.findView();

		llAllComment = (LinearLayout) findViewById(R.id.llAllComment);

		llTopTitle = (LinearLayout) findViewById(R.id.llTopTitle);
		// Inflated once here; every PopupWindow built in initPopWindow reuses this view, so its
		// click listeners are bound only once.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_more_layout, null);
		llshare = (LinearLayout) popupView.findViewById(R.id.llshare);
		llPopupAll = (LinearLayout) popupView.findViewById(R.id.llPopupAll);
		llshare.setOnClickListener(this);
		llPopupAll.setOnClickListener(this);

		llfeedback = (LinearLayout) popupView.findViewById(R.id.llfeedback);
		llfeedback.setOnClickListener(this);
		llcollection = (LinearLayout) popupView.findViewById(R.id.llcollection);
		llcollection.setOnClickListener(this);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		// Shows the name passed in the intent until fillData replaces it with the server's name.
		tvmoreleft.setText(shopName);

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);

		btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
		btnmoreright.setOnClickListener(this);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvmorelew = (TextView) findViewById(R.id.tvmorelew);
		tvmorelew.setVisibility(View.VISIBLE);
		// Builds a subtitle such as "(location · company)" from the two values saved in shared
		// preferences.
		tvmorelew.setText("(" + SharedPrefUtil.getLocationName(this) + " · " + SharedPrefUtil.getCompanyName(this)
				+ ")");

		ivShopImg = (ImageView) findViewById(R.id.ivShopImg);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopCommentSize = (TextView) findViewById(R.id.tvShopCommentSize);
		tvCallSize = (TextView) findViewById(R.id.tvCallSize);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvAddress = (TextView) findViewById(R.id.tvAddress);

		tvPersonMore = (TextView) findViewById(R.id.tvPersonMore);
		tvPersonMore.setOnClickListener(this);
		lvPerson = (ListView) findViewById(R.id.lvPerson);
		shopPersonAdapter = new ShopPersonAdapter(mContext, productList);
		lvPerson.setAdapter(shopPersonAdapter);

		tvCommentMore = (TextView) findViewById(R.id.tvCommentMore);
		tvCommentMore.setOnClickListener(this);
		lvComment = (ListView) findViewById(R.id.lvComment);
		shopCommentAdapter = new ShopCommentAdapter(mContext, commentList);
		lvComment.setAdapter(shopCommentAdapter);

		llAddress = (LinearLayout) findViewById(R.id.llAddress);
		llAddress.setOnClickListener(this);

		llCall = (LinearLayout) findViewById(R.id.llCall);
		llCall.setOnClickListener(this);

	}

	@Override
	public void fillData() {
		super.fillData();

		((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(shopBean.getImg(), ivShopImg);
		shopName = shopBean.getName();
		tvShopName.setText(shopName);
		tvmoreleft.setText(shopName);
		// A non-blank description is shown after the "提供：" prefix; otherwise the "暂无" placeholder
		// is shown.
		if (!StringUtil.isBlank(shopBean.getDescription() + "")) {
			tvDescription.setText("提供：" + shopBean.getDescription());
		} else {
			tvDescription.setText("暂无");
		}

		tvAddress.setText(shopBean.getAddress());

		// A count of 12, for example, is shown as "评论 12".
		tvShopCommentSize.setText("评论 " + shopBean.getProductCommentSize());
		tvCallSize.setText("拨打 " + shopBean.getCallCount());
		tvAddress.setText(shopBean.getAddress());
	}

	/**
	 * Opens the login screen with HasNext set to true and the class to go to afterwards in
	 * NextClass.
	 */
	public void LoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(this, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
	}

	@Override
	public void onClick(View v) {
		// One listener serves both the activity layout and the popup layout, so the ids from both
		// are handled here.
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			initPopWindow();
			break;
		case R.id.llAddress:// 地址
			if (shopBean == null) {
				ToastUtil.showShort(mContext, "店铺信息错误");
			} else {
				Intent intentAddress = new Intent(this, LocationSourceActivity2.class);
				intentAddress.putExtra("shopadress", shopBean.getAddress());
				intentAddress.putExtra("shopname", shopBean.getName());
				intentAddress.putExtra("SHOP_LNG", shopBean.getLng());
				intentAddress.putExtra("SHOP_LAT", shopBean.getLat());
				startActivity(intentAddress);
			}
			break;
		case R.id.llPopupAll:
			popupWindow.dismiss();
			break;
		case R.id.llfeedback:
			// Logged-in users get their username added as a query parameter; others get the bare
			// feedback page.
			if (SharedPrefUtil.checkLogin(this)) {
				Intent feedbackintent = new Intent(this, UrlWebView.class);
				feedbackintent.putExtra("url", "http://api.app.example/feedback?username="
						+ SharedPrefUtil.getUserBean(this).getUsername());
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			} else {
				Intent feedbackintent = new Intent(this, UrlWebView.class);
				feedbackintent.putExtra("url", "http://api.app.example/feedback");
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			}
			popupWindow.dismiss();
			break;
		case R.id.llshare:
			// The popup items are only reachable through a shown popup, so the dismiss here closes
			// it before the invite page opens.
			try {
				popupWindow.dismiss();
			} catch (Exception e) {

			}
			Intent Uriintent = new Intent(this, UrlWebView.class);
			Uriintent.putExtra("url", "http://api191.app.example/invite/");
			Uriintent.putExtra("title", "邀请邻居");
			startActivity(Uriintent);
			break;
		case R.id.llcollection:
			// Adding to collections needs a login; otherwise LoginActivity opens without the
			// HasNext extras that LoginAction would add.
			if (SharedPrefUtil.checkLogin(this)) {
				new LoadAddCollectTask(shopId).execute();
			} else {
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
			}
			popupWindow.dismiss();
			break;
		case R.id.llCall:
			if (shopBean == null) {
				ToastUtil.showShort(mContext, "店铺信息错误");
				break;
			}
			// ACTION_DIAL only opens the dialer with the number filled in. Starting it for a
			// result with CALLSHOP lets onActivityResult react when the user comes back.
			Intent intentPhone = new Intent();
			intentPhone.setAction(Intent.ACTION_DIAL);
			intentPhone.setData(Uri.parse("tel:" + shopBean.getPhone()));
			startActivityForResult(intentPhone, CALLSHOP);
			break;
		default:
			break;
		}
	}

	/**
	 * Request code matched in onActivityResult; it only needs to be unique among this activity's
	 * requests.
	 */
	private static final int CALLSHOP = 1320;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode is checked, not resultCode, so the call count is posted whenever the
		// user returns from the dialer.
		if (requestCode == CALLSHOP) {
			// 延迟三秒后记录拨打次数
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new LoadCallShopTask(shopId).execute();
				}
			}, 3000);
		}
	}

	private LinearLayout llshare;
	private LinearLayout llfeedback;
	private LinearLayout llcollection;
	private LinearLayout llPopupAll;
	private LinearLayout llmoreback;
	private LinearLayout llTopTitle;
	private Button btnmoreright;
	private TextView tvmoreleft;
	private TextView tvmorelew;
	private View popupView;
	private PopupWindow popupWindow;

	/**
	 * Each tap builds a new PopupWindow around the shared popupView. MATCH_PARENT in both
	 * directions makes the popup cover the screen below the title bar, and a tap on llPopupAll
	 * closes it. Setting a background drawable together with focusable lets the back key dismiss
	 * the popup.
	 */
	private void initPopWindow() {
		popupWindow = new PopupWindow(this);
		popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 最大宽度
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 最大高度

		popupWindow.setContentView(popupView);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAsDropDown(llTopTitle);
	}

	/**
	 * 获取店铺
	 *
	 */
	class LoadShopViewTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Posts the id to "shop/view". A SystemException is only logged and null is returned, and
		 * onPostExecute then skips all handling.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("id", params[0]));

				object = new BusinessHelper().call("shop/view", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// On a null result no message appears and progressbar stays visible.
			if (result != null) {
				try {
					// A status that is neither SUCCESS nor FAIL leaves the screen unchanged.
					if (result.getInt("status") == Constants.SUCCESS) {
						// The nested "shop" object is turned back into text so fastjson can map it
						// onto ShopBean.
						shopBean = JSON.parseObject(result.getJSONObject("shop").toString(), ShopBean.class);
						fillData();
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(mContext, result.getString("msg"));
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailPersonActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 销量排行
	 *
	 */
	public class LoadProductSearchTask extends AsyncTask<String, Void, JSONObject> {

		protected LoadProductSearchTask() {
		}

		/**
		 * Sends query.shopId, query.order and query.desc to "product/search"; on SystemException
		 * the result is null and nothing is updated.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.shopId", params[0]));
				parameters.add(new PostParameter("query.order", params[1]));
				parameters.add(new PostParameter("query.desc", params[2]));
				object = new BusinessHelper().call("product/search", parameters);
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
					if (result.getInt("status") == Constants.SUCCESS) {
						// constractList may throw the SystemException caught below, and in that
						// case productList keeps its old rows.
						List<ProductBean> temp = ProductBean.constractList(result.getJSONArray("products"));
						// Clearing and refilling in place keeps the list object that
						// shopPersonAdapter holds.
						if (!productList.isEmpty()) {
							productList.clear();
						}
						productList.addAll(temp);
						// Runs after productList is refilled, so the layout params
						// Utils.getListViewHeight derives from the adapter and list reflect the
						// new rows.
						ViewGroup.LayoutParams params = Utils.getListViewHeight(shopPersonAdapter, lvPerson);
						System.out.println(lvPerson + "," + params);
						lvPerson.setLayoutParams(params);
						shopPersonAdapter.notifyDataSetChanged();

						// progressbar is shared with the shop load; whichever task succeeds first
						// hides it.
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(mContext, result.getString("msg"));
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs the activity's TRIM_MEMORY_MODERATE handling once the activity is destroyed.
		onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
	}

	/**
	 * Created on the main thread when the activity is constructed, so its messages run on the UI
	 * thread. Message 1 shows llAllComment, 2 hides it, and other codes are ignored.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				llAllComment.setVisibility(View.VISIBLE);
				break;
			case 2:
				llAllComment.setVisibility(View.GONE);
				break;
			}
		}

	};

	/**
	 * 添加收藏
	 *
	 */
	class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * The id is taken in the constructor because the task is started with execute() and no
		 * arguments, so params are not used.
		 */
		private String id;

		protected LoadAddCollectTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created on first use and reused on later taps.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(ShopDetailPersonActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				// Sends the saved token, this shop's id and the saved location id.
				object = new ShopHelper().addShop(SharedPrefUtil.getToken(ShopDetailPersonActivity.this), id,
						SharedPrefUtil.getLocationId(ShopDetailPersonActivity.this));
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// Dismissed before the result is checked, so the dialog closes whatever the outcome.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(ShopDetailPersonActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(ShopDetailPersonActivity.this, result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailPersonActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				// A null result means a SystemException was swallowed in doInBackground, so only
				// the generic failure toast appears.
				Toast.makeText(ShopDetailPersonActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

}
