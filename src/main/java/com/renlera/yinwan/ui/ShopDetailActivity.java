/*
 * Shows one shop's detail page: the launching intent supplies shopId and shopName, and onCreate,
 * when a network is available, starts two background requests. One loads the shop record into
 * shopBean and fills the header views; the other loads products into a two-column grid whose
 * height is then set to show every item. Clicks on the header rows open a map, the dialer,
 * promotions or the full product list, and the overflow button shows a popup with feedback, invite
 * and favorite actions. shopBean stays null until the shop request succeeds, so the click handlers
 * that need it check for null first. productList is replaced when products load, and both the
 * adapter and the grid's item click read it.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.LocationSourceActivity2;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.ProductActivity;
import com.renlera.yinwan.activity.PromotionActivity;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.helper.ProductListHelper;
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

public class ShopDetailActivity extends UIBaseActivity implements
		View.OnClickListener {
	private ImageView ivShopImg;
	/**
	 * The field has the same name as its RatingBar type, so inside this class RatingBar.setRating
	 * refers to this field.
	 */
	private RatingBar RatingBar;
	private TextView tvShopName, tvPhone, tvAddress, tvCallCount,
			tvCommentCount;
	/**
	 * These four rows live in the inflated popup layout, not in the activity's content view.
	 */
	private LinearLayout llAddress, llPhone, llPopupAll, llfeedback,
			llcollection, llshare;

	private GridView gvCommonProductItem;
	private MyListAdapter mylistAdapter;
	/**
	 * Stays null until the overflow button is first pressed; the popup row handlers call dismiss
	 * on it, and those rows can only be clicked after initPopWindow has shown it.
	 */
	private PopupWindow popupWindow;
	private View popupView;
	private ImageView ivDeliver;
	private TextView tvmoreleft, tvmorelew;
	/** 回退button */
	private LinearLayout llmoreback, llTopTitle;
	/** 更多button */
	private Button btnmoreright;
	/** 商家ID */
	private String shopId, shopName;
	private ShopBean shopBean;

	private LinearLayout llCommonPromotion, llAllProduct;
	/**
	 * Starts empty so the adapter and setListViewHeight report zero items before the product
	 * request returns.
	 */
	private List<ProductBean> productList = new ArrayList<ProductBean>();
	/** 呼叫商家代码 */
	private static final int CALLSHOP = 1220;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_layout);
		// findView reads shopId from the intent, so it must run before the tasks below, which send
		// shopId to the server.
		findView();
		if (NetUtil.checkNet(ShopDetailActivity.this)) {
			new LoadShopViewTask().execute(shopId);
			// The two requests run independently, so either one may finish first; fillData and the
			// grid setup do not depend on each other.
			new LoadProductListTask().execute();
		} else {
			Toast.makeText(ShopDetailActivity.this, R.string.NoSignalException,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void findView() {
		super.findView();
		llTopTitle = (LinearLayout) findViewById(R.id.llTopTitle);
		// The popup content is inflated once here and reused by every PopupWindow that
		// initPopWindow creates.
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

		shopId = getIntent().getStringExtra("shopId");
		shopName = getIntent().getStringExtra("shopName");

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
		// The subtitle combines two stored names, for example "(LocationA · CompanyB)".
		tvmorelew.setText("(" + SharedPrefUtil.getLocationName(this) + " · "
				+ SharedPrefUtil.getCompanyName(this) + ")");

		ivShopImg = (ImageView) findViewById(R.id.ivShopImg);
		RatingBar = (RatingBar) findViewById(R.id.RatingBar);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		llCommonPromotion = (LinearLayout) findViewById(R.id.llCommonPromotion);
		llCommonPromotion.setOnClickListener(this);

		llAllProduct = (LinearLayout) findViewById(R.id.llAllProduct);
		llAllProduct.setOnClickListener(this);

		tvPhone = (TextView) findViewById(R.id.tvPhone);
		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		llPhone.setOnClickListener(this);

		tvAddress = (TextView) findViewById(R.id.tvAddress);
		llAddress = (LinearLayout) findViewById(R.id.llAddress);
		llAddress.setOnClickListener(this);

		gvCommonProductItem = (GridView) findViewById(R.id.gvCommonProductItem);
		mylistAdapter = new MyListAdapter(this);
		// Two columns here match the pairing that setListViewHeight assumes when it halves the
		// summed item heights.
		gvCommonProductItem.setNumColumns(2);

		tvCallCount = (TextView) findViewById(R.id.tvCallCount);
		tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);
		gvCommonProductItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long arg3) {
				Intent intent = new Intent(ShopDetailActivity.this,
						ProductActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 关键的一句，将新的activity置于栈顶
				// pos indexes productList directly, since the adapter maps each position to the
				// same index.
				intent.putExtra("productId", productList.get(pos).getId());
				startActivity(intent);
			}
		});

		ivDeliver = (ImageView) findViewById(R.id.ivDeliver);
	}

	@Override
	public void fillData() {
		super.fillData();
		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(shopBean.getImg(), ivShopImg);
		// The score string is parsed and then truncated toward zero, so "4.7" shows 4 stars and
		// "0.9" shows none.
		RatingBar.setRating((int) Float.parseFloat(shopBean.getScore()));
		// The server name replaces the intent's shopName, so later promotion and product-list
		// intents pass the loaded name.
		shopName = shopBean.getName();
		tvShopName.setText(shopName);
		tvmoreleft.setText(shopName);
		tvPhone.setText(shopBean.getPhone());
		tvAddress.setText(shopBean.getAddress());
		tvCallCount.setText("拨打 " + shopBean.getCallCount());
		tvCommentCount.setText("评论 " + shopBean.getProductCommentSize());
		// The promotion icon is only ever set, never cleared, because the view starts without it
		// and fillData runs once per load.
		if (shopBean.getPromotion())
			ivDeliver.setBackgroundResource(R.drawable.icon_promotion_shop);
	}

	/**
	 * Fetches the shop record through the "shop/view" call, using the id passed as the first
	 * execute argument.
	 */
	class LoadShopViewTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("id", params[0]));
				object = new BusinessHelper().call("shop/view", parameters);
			} catch (SystemException e) {
				// A SystemException leaves object null, which onPostExecute reports as a load
				// failure.
				e.printStackTrace();
			}

			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Only SUCCESS and FAIL hide the progress bar; any other status leaves it
					// showing and leaves shopBean null.
					if (result.getInt("status") == Constants.SUCCESS) {
						// fastjson maps the nested "shop" object onto ShopBean by property name.
						shopBean = JSON.parseObject(
								result.getJSONObject("shop").toString(),
								ShopBean.class);
						fillData();
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(ShopDetailActivity.this,
								result.getString("msg"));
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ShopDetailActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * Opens the login screen with extras that name the class to open next; Class is Serializable,
	 * so it travels as an intent extra.
	 */
	public void LoginAction(Class<?> class1) {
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
			// 弹出更多菜单
			initPopWindow();
			break;
		case R.id.llAddress:
			// The address and phone rows can be tapped before the shop request finishes, so
			// shopBean is checked before its fields are read.
			if (shopBean == null) {
				ToastUtil.showShort(ShopDetailActivity.this, "店铺信息错误");
				break;
			}
			Intent intentAddress = new Intent(ShopDetailActivity.this,
					LocationSourceActivity2.class);
			intentAddress.putExtra("shopadress", shopBean.getAddress());
			intentAddress.putExtra("shopname", shopBean.getName());
			intentAddress.putExtra("SHOP_LNG", shopBean.getLng());
			intentAddress.putExtra("SHOP_LAT", shopBean.getLat());
			startActivity(intentAddress);
			break;
		case R.id.llPhone:
			// 呼叫
			if (shopBean != null && !StringUtil.isBlank(shopBean.getPhone() + "")) {
				Intent intentPhone = new Intent();
				intentPhone.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL only fills in the dialer with the number; the user still has to
				// place the call.
				intentPhone.setData(Uri.parse("tel:" + shopBean.getPhone()));
				// Started for a result so that onActivityResult runs when the user comes back from
				// the dialer.
				startActivityForResult(intentPhone, CALLSHOP);
			}
			break;
		case R.id.llPopupAll:
			popupWindow.dismiss();
			break;
		case R.id.llfeedback:
			// A logged-in user gets their username added to the feedback URL as a query parameter;
			// otherwise the bare URL opens.
			if (SharedPrefUtil.checkLogin(this)) {
				Intent feedbackintent = new Intent(ShopDetailActivity.this,
						UrlWebView.class);
				feedbackintent
						.putExtra(
								"url",
								"http://api.shop.example/feedback?username="
										+ SharedPrefUtil.getUserBean(this)
												.getUsername());
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			} else {
				Intent feedbackintent = new Intent(ShopDetailActivity.this,
						UrlWebView.class);
				feedbackintent.putExtra("url", "http://api.shop.example/feedback");
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			}
			popupWindow.dismiss();
			break;
		case R.id.llshare:
			// 分享
			try {
				// Wrapped in try because the catch silently absorbs any exception from dismiss,
				// for example if popupWindow has not been created.
				popupWindow.dismiss();
			} catch (Exception e) {
			}
			Intent Uriintent = new Intent(ShopDetailActivity.this,
					UrlWebView.class);
			Uriintent.putExtra("url", "http://api191.shop.example/invite/");
			Uriintent.putExtra("title", "邀请邻居");
			startActivity(Uriintent);
			break;
		case R.id.llcollection:
			if (SharedPrefUtil.checkLogin(ShopDetailActivity.this)) {
				// Passes the id read from the intent, not one from shopBean, so favoriting works
				// even before the shop record has loaded.
				new LoadAddCollectTask(shopId).execute();
			} else {
				Intent intent = new Intent(ShopDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			popupWindow.dismiss();
			break;
		case R.id.llCommonPromotion:
			// The promotion page opens only once the shop has loaded and reports a promotion;
			// otherwise the tap does nothing.
			if (shopBean != null
					&& shopBean.getPromotion()) {
				Intent intentPromotion = new Intent(ShopDetailActivity.this,
						PromotionActivity.class);
				intentPromotion.putExtra("shopId", shopId);
				intentPromotion.putExtra("shopName", shopName);
				startActivity(intentPromotion);
			}
			break;
		case R.id.llAllProduct:// 全部商品
			Intent intentAll = new Intent(ShopDetailActivity.this,
					ShopDetailOneListActivity.class);
			intentAll.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentAll.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 关键的一句，将新的activity置于栈顶
			intentAll.putExtra("shopId", shopId);
			intentAll.putExtra("shopName", shopName);
			startActivity(intentAll);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CALLSHOP) {
			// Handler() binds to the looper of the current thread, here the main thread, so the
			// task is started from the UI thread after 3000 ms.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Fires for any result code, so it runs whether or not the user actually
					// placed a call.
					new LoadCallShopTask(shopId).execute();
				}
			}, 3000);
		}

	}

	/** 收藏店铺 */
	class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Shop id given at construction; execute() is called with no arguments, so doInBackground
		 * ignores params.
		 */
		private String id;

		protected LoadAddCollectTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// pd is created on first use and then reused, so repeated favorite taps share one
			// dialog.
			if (pd == null)
				pd = ProgressDialog.createLoadingDialog(ShopDetailActivity.this,
						"请稍后...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				// Sends the stored login token, the shop id and the stored location id in one
				// request.
				object = new ShopHelper().addShop(
						SharedPrefUtil.getToken(ShopDetailActivity.this), id,SharedPrefUtil.getLocationId(ShopDetailActivity.this));
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and failure.
			if (pd != null)
				pd.dismiss();
			if (result != null) {
				try {
					// The server's "msg" is shown whatever the status, so the text alone tells the
					// user whether favoriting worked.
					Toast.makeText(ShopDetailActivity.this,
							result.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ShopDetailActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class LoadProductListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				// Reads the shopId field, not params, since execute() is called without arguments.
				object = new ProductListHelper().shopHot(shopId, "monthSales",
						"true", 4);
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
						List<ProductBean> temp = ProductBean.constractList(result
								.getJSONArray("products"));
						// The adapter reads this field on every call, so reassigning it is enough
						// for the grid to see the new list.
						productList = temp;
						// The adapter is attached here, not in findView, and must be attached
						// before setListViewHeight because GridView.getCount reports zero without
						// an adapter.
						gvCommonProductItem.setAdapter(mylistAdapter);
						// The height is fixed from measured rows so the grid can show all items
						// inside its surrounding layout without scrolling on its own.
						setListViewHeight();
						mylistAdapter.notifyDataSetChanged();

					} else {
						result.getInt("status");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(ShopDetailActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/** 重新计算ListView的高度 */
	public void setListViewHeight() {
		// Each item view is freshly inflated and measured with unspecified size specs, so the
		// heights come from the item layout alone.
		if (mylistAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < gvCommonProductItem.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = mylistAdapter.getView(i, null,
						gvCommonProductItem);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				// With an odd count the last item fills its row alone, so it counts twice.
				if (i == gvCommonProductItem.getCount() - 1 && i % 2 == 0)
					totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = gvCommonProductItem.getLayoutParams();
			// For three items of 100 px, the last index 2 is even, so it counts twice: total 400,
			// height (2 + 400) / 2 = 201; four such items also give (3 + 400) / 2 = 201.
			params.height = ((mylistAdapter.getCount() - 1) + totalHeight) / 2;
			// params.height最后得到整个ListView完整显示需要的高度
			gvCommonProductItem.setLayoutParams(params);
		}
	}

	/**
	 * Fills the first score images with the filled star and the rest with the empty one; a score
	 * outside 0 to 5 leaves all five images unchanged.
	 */
	public void showScore(int score, ImageView iv1, ImageView iv2,
			ImageView iv3, ImageView iv4, ImageView iv5) {
		switch (score) {
		case 0:
			iv1.setBackgroundResource(R.drawable.common_bg_star2);
			iv2.setBackgroundResource(R.drawable.common_bg_star2);
			iv3.setBackgroundResource(R.drawable.common_bg_star2);
			iv4.setBackgroundResource(R.drawable.common_bg_star2);
			iv5.setBackgroundResource(R.drawable.common_bg_star2);
			break;
		case 1:
			iv1.setBackgroundResource(R.drawable.common_bg_star1);
			iv2.setBackgroundResource(R.drawable.common_bg_star2);
			iv3.setBackgroundResource(R.drawable.common_bg_star2);
			iv4.setBackgroundResource(R.drawable.common_bg_star2);
			iv5.setBackgroundResource(R.drawable.common_bg_star2);
			break;
		case 2:
			iv1.setBackgroundResource(R.drawable.common_bg_star1);
			iv2.setBackgroundResource(R.drawable.common_bg_star1);
			iv3.setBackgroundResource(R.drawable.common_bg_star2);
			iv4.setBackgroundResource(R.drawable.common_bg_star2);
			iv5.setBackgroundResource(R.drawable.common_bg_star2);
			break;
		case 3:
			iv1.setBackgroundResource(R.drawable.common_bg_star1);
			iv2.setBackgroundResource(R.drawable.common_bg_star1);
			iv3.setBackgroundResource(R.drawable.common_bg_star1);
			iv4.setBackgroundResource(R.drawable.common_bg_star2);
			iv5.setBackgroundResource(R.drawable.common_bg_star2);
			break;
		case 4:
			iv1.setBackgroundResource(R.drawable.common_bg_star1);
			iv2.setBackgroundResource(R.drawable.common_bg_star1);
			iv3.setBackgroundResource(R.drawable.common_bg_star1);
			iv4.setBackgroundResource(R.drawable.common_bg_star1);
			iv5.setBackgroundResource(R.drawable.common_bg_star2);
			break;
		case 5:
			iv1.setBackgroundResource(R.drawable.common_bg_star1);
			iv2.setBackgroundResource(R.drawable.common_bg_star1);
			iv3.setBackgroundResource(R.drawable.common_bg_star1);
			iv4.setBackgroundResource(R.drawable.common_bg_star1);
			iv5.setBackgroundResource(R.drawable.common_bg_star1);
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the outer productList on every call rather than holding a copy, so it always shows the
	 * list most recently loaded.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context con) {
			mContext = con;
		}

		public int getCount() {
			return productList.size();

		}

		public Object getItem(int arg0) {

			// Returns the position itself, not the product; callers look the product up in
			// productList by index.
			return arg0;
		}

		public long getItemId(int arg0) {

			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.product_common_item_layout, null);
				viewHolder = new ViewHolder();

				viewHolder.ivCommonProductImg = (ImageView) convertView
						.findViewById(R.id.ivCommonProductImg);
				viewHolder.tvCommonProductName = (TextView) convertView
						.findViewById(R.id.tvCommonProductName);
				viewHolder.tvCommonProductPrice = (TextView) convertView
						.findViewById(R.id.tvCommonProductPrice);
				viewHolder.tvCommonProductBadPrice = (TextView) convertView
						.findViewById(R.id.tvCommonProductBadPrice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvCommonProductName.setText(productList.get(position)
					.getName());
			// The VIP price is shown as the current price, and the regular price below it is
			// struck through.
			viewHolder.tvCommonProductPrice.setText("￥"
					+ productList.get(position).getVipPrice());

			viewHolder.tvCommonProductBadPrice.setText("￥"
					+ productList.get(position).getPrice());
			// The strike-through flag is OR-ed into the existing paint flags, so the text's other
			// paint settings are kept.
			viewHolder.tvCommonProductBadPrice.getPaint().setFlags(
					viewHolder.tvCommonProductBadPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(productList.get(position).getImg(),
							viewHolder.ivCommonProductImg);

			return convertView;
		}

	}

	static class ViewHolder {
		ImageView ivCommonProductImg;
		TextView tvCommonProductName;
		TextView tvCommonProductPrice, tvCommonProductBadPrice;
	}

	/**
	 * Each call builds a new PopupWindow around the same popupView and replaces the reference kept
	 * in popupWindow.
	 */
	private void initPopWindow() {// 初始化更多菜单

		popupWindow = new PopupWindow(ShopDetailActivity.this);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(popupView);
		// A non-null background lets a PopupWindow close on an outside touch or the back key on
		// older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Anchored below the title bar, so the full-size popup opens beneath the title.
		popupWindow.showAsDropDown(llTopTitle);
	}

	/**
	 * Sends plain text through the system chooser, titled with the same string used as the
	 * subject.
	 */
	public static void shareText(Context context, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, title));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The call to onTrimMemory is made only on JELLY_BEAN or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			onTrimMemory(TRIM_MEMORY_MODERATE);
		}
	}
}
