/*
 * Shows a shop's products grouped by category, lets the user pick quantities and SKU options, and
 * hands the selection to an order screen. Startup runs as a fixed chain. The shop comes from the
 * intent or from LoadShopDetailTask (handler message 1). fillData then requests the categories
 * (message 4659), and that handler builds one empty product list per category and fetches the
 * first page of category 0 (message 290, or 276/277). Products are cached per category index in
 * productMap, and each category's paging counters are swapped in on every category click. Local
 * broadcasts change counts and prices in productMap, after which the receiver recomputes the
 * running total, the category badges and hasSelectionProduct, which putData turns into the order
 * list on Buy.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.FaseMoveingCategoryAdapter;
import com.renlera.yinwan.adapter.FasterMovingProductAdapter;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.ProductCategorieBean;
import com.renlera.yinwan.bean.ProductFastBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.bean.SkuItemBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadFaseProductSearchTask;
import com.renlera.yinwan.task.LoadShopCategoryTask;
import com.renlera.yinwan.task.LoadShopDetailTask;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because MyHandler is a non-static inner Handler, which lint would
 * otherwise flag.
 */
@SuppressLint("HandlerLeak")
public class FaseMovingActivity extends UIBaseActivity implements
View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Static, so the adapter outlives this activity instance; findView replaces it on each
	 * creation, and updateSelection must only run after that assignment.
	 */
	private static FaseMoveingCategoryAdapter prductCategoryAdapter;

	// 左侧类别ListView
	private ListView lvFasterProductCategory;
	/**
	 * Static and shared with the category adapter; the handler refills this same list object on
	 * message 4659 and onDestroy empties it.
	 */
	private static List<ProductCategorieBean> categorieList = new ArrayList<ProductCategorieBean>();

	// 快速浏览显示的产品
	private CustomListView cvFasterProduct;
	private FasterMovingProductAdapter productAdapter;
	/**
	 * Products of the selected category as shown on the right; always rebuilt from productMap at
	 * myPosition rather than edited directly.
	 */
	static List<ProductBean> productList = new ArrayList<ProductBean>();

	// popupwindow
	private LinearLayout llshare;
	private LinearLayout llfeedback;
	private LinearLayout llcollection;
	private LinearLayout llPopupAll;
	private LinearLayout llTopTitle;
	// 当时选择第几类,判断不能让它为负值
	public static int myPosition;
	/**
	 * Next page number per category, aligned with categorieList; loadMoreData writes the advanced
	 * page here and a category click reads it back into begin.
	 */
	private List<Integer> beginList = new ArrayList<Integer>();
	// 第一次刷新数据
	private int begin = 1;
	/**
	 * Page bound for the current category, taken from the 'total' value of message 290;
	 * loadMoreData stops once totalLinShi reaches it, so a value of 1 ends paging at once.
	 */
	private int total = 1;
	// 临时判断totalLinShi做运算,total判断是否继续刷新数据
	private int totalLinShi = 1;
	// 各类别的total和totalLinShi
	private List<Integer> totalList = new ArrayList<Integer>();
	/**
	 * With totalList, holds each category's total and totalLinShi while another category is shown;
	 * a category click saves the old pair and restores the new one.
	 */
	private List<Integer> totalLinShiList = new ArrayList<Integer>();

	// 购买下单
	private Button btnBuy;
	/**
	 * Static reference to the live activity, set in onCreate.
	 */
	public static FaseMovingActivity intence = null;
	private PopupWindow popupWindow;
	private Context mContext;
	// 顶部标题textview
	private TextView tvmoreleft;
	// 顶部返回的LinearLayout
	private LinearLayout llmoreback;
	// 顶部右侧按钮
	private Button btnmoreright;
	private Button btnRightMenu;
	private Button btnCart;
	// 各类别已选择的数量
	private List<Integer> categoryShowNum = new ArrayList<Integer>();
	// 已选择的产品
	private List<ProductBean> hasSelectionProduct = new ArrayList<ProductBean>();
	// 向后传的对象
	private List<ProductFastBean> orderList = new ArrayList<ProductFastBean>();
	/**
	 * Product cache keyed by category index 0..n-1. Each key gets an empty list on message 4659,
	 * and pages are appended on message 290. The receiver edits the cached beans directly, so
	 * selection counts survive category switches.
	 */
	private HashMap<Integer, List<ProductBean>> productMap = new HashMap<Integer, List<ProductBean>>();
	private IntentFilter itf = new IntentFilter();
	private TextView tvTotalPrice;
	/**
	 * Running total of all selected units, re-rounded to two decimals after every change in the
	 * receiver.
	 */
	private double productAllPrice = 0.0;
	/**
	 * Used to round both incoming prices and intermediate totals; format followed by parseDouble
	 * drops sub-cent residue from repeated double additions.
	 */
	DecimalFormat df = new DecimalFormat("#0.00");
	/**
	 * Receives the load task results; it handles message codes 1, 276, 277, 290 and 4659.
	 */
	MyHandler handler = new MyHandler();
	private View popupView;
	// 无产品暂无信息
	private TextView tvNoProduct;

	/**
	 * Used for the category request and the favorite task; filled in onCreate from the intent
	 * extra or from shopBean.
	 */
	String shopId = "";
	// 实体传值
	private ShopBean shopBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_moving_layout);
		mContext = FaseMovingActivity.this;
		intence = FaseMovingActivity.this;
		// init must run before any task starts, since the handler messages use the views and
		// adapters created there.
		init();
		// 接受传递过来的实体类
		shopBean = (ShopBean) getIntent().getSerializableExtra("shopBean");
		// Without a shop object only the id arrives, so the shop is fetched first and fillData
		// runs later from handler message 1.
		if (shopBean == null) {
			shopId = getIntent().getStringExtra("shopId");
			LoadShopDetailTask loadShopDete = new LoadShopDetailTask(this,
					shopId, handler);
			loadShopDete.execute();
		} else {
			shopId = shopBean.getId().toString();
			fillData();
		}
	}

	private void init() {
		findView();
		// updateSelection needs prductCategoryAdapter, which findView has just assigned.
		updateSelection();
	}

	public void findView() {
		super.findView();
		// The popup layout is inflated once, and its items are looked up on popupView, not on the
		// activity layout.
		this.popupView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.popup_more_layout, null);
		llTopTitle = (LinearLayout) findViewById(R.id.llTopTitle);
		llshare = (LinearLayout) popupView.findViewById(R.id.llshare);
		llPopupAll = (LinearLayout) popupView.findViewById(R.id.llPopupAll);
		llshare.setOnClickListener(this);
		llPopupAll.setOnClickListener(this);
		llfeedback = (LinearLayout) popupView.findViewById(R.id.llfeedback);
		llfeedback.setOnClickListener(this);
		llcollection = (LinearLayout) popupView.findViewById(R.id.llcollection);
		llcollection.setOnClickListener(this);
		lvFasterProductCategory = (ListView) findViewById(R.id.lvFasterProductCategory);
		prductCategoryAdapter = new FaseMoveingCategoryAdapter(
				FaseMovingActivity.this, categorieList);
		lvFasterProductCategory.setAdapter(prductCategoryAdapter);
		// A new listener instance is attached here and again each time category clicks are
		// re-enabled after a load.
		lvFasterProductCategory.setOnItemClickListener(new itemClickListener());

		cvFasterProduct = (CustomListView) findViewById(R.id.cvFasterProduct);
		productAdapter = new FasterMovingProductAdapter(
				FaseMovingActivity.this, productList);
		cvFasterProduct.setAdapter(productAdapter);
		cvFasterProduct.setOnItemClickListener(FaseMovingActivity.this);
		cvFasterProduct.setAutoLoadMore(true);// 设置开启自动加载更多数据
		// Reaching the end of the list calls loadMoreData, which decides whether another page is
		// requested.
		cvFasterProduct
				.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						loadMoreData();
					}
				});
		// These action names must match the senders'; the receiver reads the extras myPosition,
		// productPrice, type, skuPosition and skuName.
		itf.addAction("productAdd");
		itf.addAction("productSubtract");
		itf.addAction("skuAdd");
		itf.addAction("skuReduce");
		// Matched by the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, itf);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		btnBuy = (Button) findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		btnRightMenu = (Button) findViewById(R.id.btnRightMenu);
		btnRightMenu.setVisibility(View.VISIBLE);
		btnRightMenu.setOnClickListener(this);
		btnCart = (Button) findViewById(R.id.btnCart);
		btnCart.setBackgroundResource(R.drawable.mine_shop_order);
		btnCart.setVisibility(View.VISIBLE);
		btnCart.setOnClickListener(this);
		tvNoProduct = (TextView) findViewById(R.id.tvNoProduct);
	}

	public void fillData() {
		super.fillData();
		// A closed shop gets a greyed, non-clickable Buy button; onClick also checks getOpen
		// before ordering.
		if (!shopBean.getOpen()) {
			btnBuy.setClickable(false);
			btnBuy.setBackgroundResource(R.color.color_grey3);
			btnBuy.setText("休息中");
		}
		tvmoreleft.setText(shopBean.getName());
		// 商店实体类中获取id,调用快速获取产品类别
		LoadShopCategoryTask loadShopCategory = new LoadShopCategoryTask(this,
				shopId, handler);
		// The result comes back as handler message 4659, with the category list in msg.obj.
		loadShopCategory.execute();
	}

	// 更新各类别已选择的产品数量显示
	private void updateSelection() {
		// Passes the per-category selected counts so each category row can show how many units
		// were picked there.
		prductCategoryAdapter.updataSelectionNum(categoryShowNum);
		prductCategoryAdapter.notifyDataSetChanged();

	}

	// 购买时向后传的值
	private void putData() {
		// Rebuilt from scratch on every Buy press, so it mirrors hasSelectionProduct at that
		// moment.
		orderList.clear();
		for (int i = 0; i < hasSelectionProduct.size(); i++) {
			ProductFastBean tempBean = new ProductFastBean();
			// The product id is a String parsed to int here; a non-numeric id throws
			// NumberFormatException.
			tempBean.setId(Integer.parseInt(hasSelectionProduct.get(i).getId()));
			tempBean.setType(hasSelectionProduct.get(i).getOrderPriceType());
			tempBean.setImg(hasSelectionProduct.get(i).getImg());
			tempBean.setName(hasSelectionProduct.get(i).getName());
			tempBean.setQuantity(hasSelectionProduct.get(i).getSelectionNum());
			tempBean.setPrice(hasSelectionProduct.get(i).getUnitPrice());
			tempBean.setTotalPrice(hasSelectionProduct.get(i)
					.getSelectionAllPrice());

			// Only SKUs flagged as selected are copied, each with its own quantity and the
			// product's price type.
			List<SkuItemBean> itemlist = new ArrayList<SkuItemBean>();
			if(hasSelectionProduct.get(i).getSkus()!=null){
				for (int j = 0; j < hasSelectionProduct.get(i).getSkus().size(); j++) {
					if (hasSelectionProduct.get(i).getSkus().get(j).isSelection()) {
						SkuItemBean itembean = new SkuItemBean();
						itembean.setPrice(hasSelectionProduct.get(i).getSkus().get(j)
								.getPrice());
						itembean.setSkuId(hasSelectionProduct.get(i).getSkus().get(j)
								.getId());
						itembean.setType(hasSelectionProduct.get(i).getOrderPriceType());
						itembean.setQuantity(hasSelectionProduct.get(i).getSkus()
								.get(j).getSelectionNum());
						itembean.setName(hasSelectionProduct.get(i).getSkus().get(j)
								.getSkuName());
						itemlist.add(itembean);
					}
				}
			}
			// Selected SKUs travel as a fastjson array string; a product with no selected SKU gets
			// an empty string rather than null.
			if (itemlist.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				jsonArray.addAll(itemlist);
				String s = jsonArray.toJSONString();
				tempBean.setSkuProperties(s);
			} else {
				tempBean.setSkuProperties("");
			}
			orderList.add(tempBean);
		}
	}

	/**
	 * Switches the right-hand list to another category while keeping each category's paging state
	 * separate.
	 */
	private class itemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Saves the paging state of the category being left, before myPosition moves.
			totalList.set(myPosition, total);
			totalLinShiList.set(myPosition, totalLinShi);
			myPosition = position;
			productList.clear();
			// Example: leaving category 0 with total 3 and totalLinShi 2 stores those values at
			// index 0, so returning later resumes paging from there.
			begin = beginList.get(position);
			total = totalList.get(position);
			totalLinShi = totalLinShiList.get(position);
			// After message 4659 every category index has a list, and an empty one means nothing
			// was loaded for it yet.
			if (productMap.get(position).size() > 0) {
				// 判断当前HashMap里是否有这个对象集合
				cvFasterProduct.setAutoLoadMore(true);
				productList.addAll(productMap.get(position));
				cvFasterProduct.setVisibility(View.VISIBLE);
				tvNoProduct.setVisibility(View.GONE);
			} else {
				// 如果没有就从网络获取该类别的产品
				lvFasterProductCategory.setOnItemClickListener(null);
				// A first load always starts at page 1, overriding the value restored from
				// beginList.
				begin = 1;
				total = 1;
				totalLinShi = 1;
				// The result is stored under myPosition, which already holds the new position when
				// message 290 arrives.
				new LoadFaseProductSearchTask(mContext, handler, shopBean
						.getId().toString(), categorieList.get(position)
						.getId(), begin).execute();
			}
			productAdapter.notifyDataSetChanged();
			prductCategoryAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are offset by one from productList, so row 1 maps to index 0; the index is kept so
		// the receiver can refresh the dialog with the same product.
		onitemPosition = position - 1;
		productdialog = new ProductImageDetailActivity(mContext,
				R.style.Dialog, productList.get(position - 1), position - 1);
		productdialog.show();
	}

	/**
	 * Last product dialog opened; the receiver updates it after SKU changes.
	 */
	ProductImageDetailActivity productdialog;
	int onitemPosition;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnBuy:
			// putData runs before the checks, so orderList reflects the current selection even
			// when the order screen is not opened.
			putData();
			if (!shopBean.getOpen()) {
				ToastUtil.showShort(mContext, "该店铺暂停营业");
			} else {
				if (orderList.size() == 0) {
					ToastUtil.showShort(mContext, "请选择商品");
				} else {
					Intent applyintent = new Intent();
					applyintent.setClass(FaseMovingActivity.this,
							FastOrderApplyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("productFastList",
							(Serializable) orderList);
					// The total is passed as the displayed text, meaning the last value the
					// receiver wrote, and is not recomputed from orderList.
					String allPrice = tvTotalPrice.getText().toString();
					bundle.putString("AllPrice", allPrice);
					bundle.putString("shopId", shopBean.getId().toString());
					applyintent.putExtras(bundle);
					startActivity(applyintent);
				}
			}
			break;
		case R.id.btnCart:
			Intent intent = new Intent(mContext,
					ShopDetailYellowActivity.class);
			intent.putExtra("shopId", shopBean.getId().toString());
			intent.putExtra("shopName", shopBean.getName());
			startActivity(intent);
			break;
		case R.id.btnRightMenu:
			initPopWindow();
			break;
		case R.id.llfeedback:
			// Logged-in users get their username appended as a URL-encoded query parameter.
			String urlString = "http://api.shop-service.example/feedback";
			if (SharedPrefUtil.checkLogin(mContext)) {
				urlString = urlString + "?username="
						+ Uri.encode(SharedPrefUtil.getUserBean(mContext).getUsername());
			}
			Intent feedbackintent = new Intent(mContext, UrlWebView.class);
			feedbackintent.putExtra("url", urlString);
			feedbackintent.putExtra("title", "意见反馈");
			startActivity(feedbackintent);
			try {
				popupWindow.dismiss();
			} catch (Exception e) {
			}
			break;
		case R.id.llshare:
			Intent Uriintent = new Intent(mContext, UrlWebView.class);
			Uriintent.putExtra("url", "http://api.shop-service.example/invite/");
			Uriintent.putExtra("title", "邀请邻居");
			startActivity(Uriintent);
			try {
				popupWindow.dismiss();
			} catch (Exception e) {
			}
			break;
		case R.id.llcollection:
			// Marks the shop as a favorite on a background thread and reports the outcome in a
			// toast.
			LoadAddCollectTask task = new LoadAddCollectTask(shopId);
			task.execute();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// These lists are static and outlive this instance; without clearing them, a later
		// instance would start with the old shop's products and categories.
		productList.clear();
		productMap.clear();
		categorieList.clear();
		super.onDestroy();
	}

	/**
	 * Applies one unit of change from a broadcast to one product of the current category, then
	 * recomputes the total, the badges and the selected set.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This extra is the product index inside the current category; the category itself
			// comes from the static myPosition field.
			int productPosition = intent.getIntExtra("myPosition", 0);
			int selecitionnum = 0;
			selecitionnum = productMap.get(myPosition).get(productPosition)
					.getSelectionNum();
			// The broadcast price is rounded before use. For example, "3.333" becomes 3.33, so a
			// total of 10.50 plus one unit gives 13.83.
			String p = df.format(Double.parseDouble(intent.getStringExtra(
					"productPrice")));
			double price = Double.parseDouble(p);
			double indexPrice = productMap.get(myPosition).get(productPosition)
					.getSelectionAllPrice();

			// Each action is tested on its own and only one matches a given intent; the shared
			// bookkeeping after the four branches runs for every action.
			if (intent.getAction().equals("productAdd")) {
				productMap.get(myPosition).get(productPosition)
						.setSelectionNum(selecitionnum + 1);
				// The category badge count moves by one with each unit added or removed.
				categoryShowNum.set(myPosition, categoryShowNum.get(myPosition)
						.intValue() + 1);
				String type = intent.getStringExtra("type");
				productMap.get(myPosition).get(productPosition)
						.setOrderPriceType(type);
				productMap.get(myPosition).get(productPosition)
						.setUnitPrice(price);
				// Both the product subtotal and the overall total are rounded through df after the
				// addition, so double rounding error does not build up across clicks.
				indexPrice = indexPrice + price;
				productAllPrice = productAllPrice + price;
				String tempPrice = df.format(indexPrice);
				String tempAllPrice = df.format(productAllPrice);
				productAllPrice = Double.parseDouble(tempAllPrice);
				indexPrice = Double.parseDouble(tempPrice);
				productMap.get(myPosition).get(productPosition)
						.setSelectionAllPrice(indexPrice);
			}
			// Mirror of productAdd: counts drop by one and both totals drop by one unit price,
			// with no lower bound applied here.
			if (intent.getAction().equals("productSubtract")) {

				productMap.get(myPosition).get(productPosition)
						.setSelectionNum(selecitionnum - 1);
				categoryShowNum.set(myPosition, categoryShowNum.get(myPosition)
						.intValue() - 1);
				productAllPrice = productAllPrice - price;
				indexPrice = indexPrice - price;
				String tempPrice = df.format(indexPrice);
				String tempAllPrice = df.format(productAllPrice);
				productAllPrice = Double.parseDouble(tempAllPrice);
				indexPrice = Double.parseDouble(tempPrice);
				productMap.get(myPosition).get(productPosition)
						.setSelectionAllPrice(indexPrice);
			}
			int skuPosition;
			// A SKU change also counts as one unit of the product itself, so the product count,
			// badge and totals move exactly as in productAdd.
			if (intent.getAction().equals("skuAdd")) {
				// 规格项选择根据skuPosition
				skuPosition = intent.getIntExtra("skuPosition", 0);
				String type = intent.getStringExtra("type");
				String skuName = intent.getStringExtra("skuName");
				// The SKU's count is read before the updates and written back as that value plus
				// one.
				int skuselection = productMap.get(myPosition)
						.get(productPosition).getSkus().get(skuPosition)
						.getSelectionNum();
				productMap.get(myPosition).get(productPosition)
						.setSelectionNum(selecitionnum + 1);
				categoryShowNum.set(myPosition, categoryShowNum.get(myPosition)
						.intValue() + 1);
				productAllPrice = productAllPrice + price;
				indexPrice = indexPrice + price;
				String tempPrice = df.format(indexPrice);
				String tempAllPrice = df.format(productAllPrice);
				productAllPrice = Double.parseDouble(tempAllPrice);
				indexPrice = Double.parseDouble(tempPrice);
				productMap.get(myPosition).get(productPosition)
						.setSelectionAllPrice(indexPrice);
				productMap.get(myPosition).get(productPosition).getSkus()
						.get(skuPosition).setSelectionNum(skuselection + 1);
				productMap.get(myPosition).get(productPosition).getSkus()
						.get(skuPosition).setType(type);
				productMap.get(myPosition).get(productPosition).getSkus()
						.get(skuPosition).setSkuName(skuName);
				productMap.get(myPosition).get(productPosition)
						.setOrderPriceType(type);
				// The SKU's selected flag follows its count, and putData uses this flag to pick
				// SKUs for the order.
				if (productMap.get(myPosition).get(productPosition).getSkus()
						.get(skuPosition).getSelectionNum() > 0) {
					productMap.get(myPosition).get(productPosition).getSkus()
							.get(skuPosition).setSelection(true);
				} else {
					productMap.get(myPosition).get(productPosition).getSkus()
							.get(skuPosition).setSelection(false);
				}
				// An open dialog is refreshed with the product at the index saved in onItemClick;
				// any exception is printed and ignored.
				if (productdialog != null) {
					try {
						productdialog.updateData(productList
								.get(onitemPosition));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Mirror of skuAdd for one unit less; the SKU's name and type are left unchanged.
			if (intent.getAction().equals("skuReduce")) {
				skuPosition = intent.getIntExtra("skuPosition", 0);
				int skuselection = productMap.get(myPosition)
						.get(productPosition).getSkus().get(skuPosition)
						.getSelectionNum();
				productMap.get(myPosition).get(productPosition)
						.setSelectionNum(selecitionnum - 1);
				categoryShowNum.set(myPosition, categoryShowNum.get(myPosition)
						.intValue() - 1);
				productAllPrice = productAllPrice - price;
				indexPrice = indexPrice - price;
				String tempPrice = df.format(indexPrice);
				String tempAllPrice = df.format(productAllPrice);
				productAllPrice = Double.parseDouble(tempAllPrice);
				indexPrice = Double.parseDouble(tempPrice);
				productMap.get(myPosition).get(productPosition)
						.setSelectionAllPrice(indexPrice);
				productMap.get(myPosition).get(productPosition).getSkus()
						.get(skuPosition).setSelectionNum(skuselection - 1);
				if (productMap.get(myPosition).get(productPosition).getSkus()
						.get(skuPosition).getSelectionNum() > 0) {
					productMap.get(myPosition).get(productPosition).getSkus()
							.get(skuPosition).setSelection(true);
				} else {
					productMap.get(myPosition).get(productPosition).getSkus()
							.get(skuPosition).setSelection(false);
				}
				if (productdialog != null) {
					try {
						productdialog.updateData(productList
								.get(onitemPosition));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// The product's isSelection flag follows its count. For example, 1 minus 1 gives 0,
			// which drops the product from the set rebuilt below.
			if (productMap.get(myPosition).get(productPosition)
					.getSelectionNum() > 0) {
				productMap.get(myPosition).get(productPosition)
						.setIsSelection(true);
			} else {
				productMap.get(myPosition).get(productPosition)
						.setIsSelection(false);
			}
			// Refilled from productMap so the adapter shows the updated beans.
			productList.clear();
			productList.addAll(productMap.get(myPosition));
			productAdapter.notifyDataSetChanged();
			// Written as a plain double string, so 14.0 shows as "14.0" and 13.8 as "13.8"; Buy
			// forwards this text as AllPrice.
			tvTotalPrice.setText(productAllPrice + "");
			updateSelection();
			// Rebuilt by scanning keys 0 to productMap.size()-1 across all categories, so items
			// chosen in other categories stay in the order.
			hasSelectionProduct.clear();
			for (int i = 0; i < productMap.size(); i++) {
				if (productMap.get(i) != null) {
					List<ProductBean> temp = productMap.get(i);
					for (int j = 0; j < temp.size(); j++) {
						if (temp.get(j).getIsSelection()) {
							hasSelectionProduct.add(temp.get(j));
						}
					}
				}
			}
		}
	};

	/**
	 * 初始化PopupWindow
	 */
	private void initPopWindow() {
		// A new PopupWindow is built on every menu press, reusing the same popupView.
		popupWindow = new PopupWindow(mContext);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(popupView);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Full-screen, anchored below the title bar.
		popupWindow.showAsDropDown(llTopTitle);
	}

	/**
	 * Requests the next page of the current category while the bound allows it. For example, with
	 * total 3 and totalLinShi 1, pages 2 and 3 are fetched, and the third call ends paging.
	 */
	protected void loadMoreData() {
		// 判断刷新大于总的数据量就不进行异步刷新
		if (totalLinShi < total) {
			// Category clicks are blocked until the handler or the no-network branch re-enables
			// them.
			lvFasterProductCategory.setOnItemClickListener(null);
			// The request starts 500 ms later on the handler's thread, and begin is only advanced
			// inside the runnable.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin = begin + 1;
					// The advanced page is stored per category, so switching away and back
					// continues from it.
					beginList.set(myPosition, begin);
					if (NetUtil.checkNet(mContext)) {
						new LoadFaseProductSearchTask(mContext, handler,
								shopBean.getId().toString(),
								categorieList.get(myPosition).getId(), begin)
								.execute();
					} else {
						lvFasterProductCategory
								.setOnItemClickListener(new itemClickListener());
						Toast.makeText(mContext, R.string.NoSignalException,
								Toast.LENGTH_SHORT).show();
					}
					// The list's loading state ends right after the request is started, not when
					// its result arrives.
					cvFasterProduct.onLoadMoreComplete();
				}
			}, 500);
			// Incremented at once, before the delayed runnable runs, so a second trigger within
			// the delay already sees the new count.
			totalLinShi++;
		} else {
			cvFasterProduct.onNoLoadMore();
		}
	}

	public void NoloadMore() {
		// Null-guarded in case the list view has not been set up.
		if (cvFasterProduct != null) {
			cvFasterProduct.onNoLoadMore();
		}
	}

	private class MyHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shop details arrived, so startup continues with fillData, which requests the
			// categories.
			case 1:
				Bundle bundle1 = msg.getData();
				shopBean = (ShopBean) bundle1.getSerializable("shopBean");
				fillData();
				break;
			// 276 hides the product list and shows the empty-state text; both 276 and 277 end a
			// load and re-enable category clicks.
			case 276:
				progressbar.setVisibility(View.GONE);
				lvFasterProductCategory
						.setOnItemClickListener(new itemClickListener());
				cvFasterProduct.setVisibility(View.GONE);
				tvNoProduct.setVisibility(View.VISIBLE);
				break;
			case 277:
				progressbar.setVisibility(View.GONE);
				lvFasterProductCategory
						.setOnItemClickListener(new itemClickListener());
				break;
			case 290:
				Bundle bundle = msg.getData();
				// Pages go into the category at myPosition; because category clicks are blocked
				// during loads, this is the category that made the request.
				List<ProductBean> temp = productMap.get(myPosition);
				// Nothing changes when either the payload or the cached list is missing.
				if (bundle.getSerializable("productdata") != null
						&& temp != null) {
					temp.addAll((List<ProductBean>) bundle
							.getSerializable("productdata"));
					productMap.put(myPosition, temp);
					productList.clear();
					productList.addAll(productMap
							.get(myPosition));
					productAdapter.notifyDataSetChanged();
					// This value bounds loadMoreData, and 1 stops further loading right away.
					total = bundle.getInt("total");
					if (total == 1) {
						NoloadMore();
					}
					progressbar.setVisibility(View.GONE);
					lvFasterProductCategory
							.setOnItemClickListener(new itemClickListener());
					cvFasterProduct.setVisibility(View.VISIBLE);
					tvNoProduct.setVisibility(View.GONE);
				}
				break;
			case 4659:
				// The list is replaced in place so the adapter, which holds this same list, sees
				// the new items.
				categorieList.clear();
				categorieList.addAll((List<ProductCategorieBean>) msg.obj);
				prductCategoryAdapter.notifyDataSetChanged();
				if (categorieList.size() > 0) {
					productMap.clear();
					// Each category index gets its own empty cache and a starting state of count
					// 0, page 1, total 1 and counter 1. add(0, …) prepends, which has no effect on
					// order because every inserted value is equal.
					for (int i = 0; i < categorieList.size(); i++) {
						List<ProductBean> templist = new ArrayList<ProductBean>();
						productMap.put(i, templist);
						categoryShowNum.add(0, 0);
						beginList.add(0, 1);
						totalList.add(0, 1);
						totalLinShiList.add(0, 1);
					}
					// Startup selects category 0 and loads its first page using the current begin.
					myPosition = 0;
					new LoadFaseProductSearchTask(mContext, handler,
							shopBean.getId().toString(), categorieList
									.get(0).getId(), begin).execute();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Adds the shop to the user's favorites through BusinessHelper, showing a loading dialog
	 * during the request.
	 */
	class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {
		private String id;

		protected LoadAddCollectTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is created once and reused across runs.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Sends the saved access token, the shop id and the saved location id to
				// "favorite/shop".
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("id", id));
				parameters.add(new PostParameter("favorite.location.id",
						SharedPrefUtil.getLocationId(mContext)));
				object = new BusinessHelper().call("favorite/shop", parameters);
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
					// Only SUCCESS and FAIL produce a message; any other status shows nothing.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT)
								.show();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}

	}

}
