/*
 * Shows one product's detail page and lets the user favorite it, add it to or remove it from the
 * cart, and open related screens. onCreate reads the product id and starts the image-list request
 * once, while onResume fetches the product itself on every resume. The two requests can finish in
 * either order, so the fallback gallery is coordinated through the noImg flag and a guard on
 * productBean. fillData picks the effective price and its label and stores them in fields. The
 * add-cart task and the grade screen later read those fields. Favorite and cart changes run as
 * separate background tasks that share the base class's progress dialog.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadDeleteFavoriteProduct;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopCatgoryUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * A single onClick handles views from the main layout and from the inflated popup menu, switching
 * on view id; onItemClick is implemented with an empty body.
 */
public class ProductActivity extends UIBaseActivity implements
		OnClickListener,OnItemClickListener {
	private ImageView ivShopImg;
	private LinearLayout llToptitle;
	private TextView tvShopName,tvProductNumber,tvPromotionState;
	private TextView tvShopPrice;
	private TextView tvUnit;
	private TextView tvShopLocation;
	private TextView tvProductName;
	private ViewPager vpProductImg;
	private TextView tvProductImgPage,tvProductContent;
	/**
	 * Pages of the image pager. Both adapters read this list live, so getCount follows its current
	 * size. fillDataImg clears and refills it, while fillDataNoImg only fills it when it is empty.
	 */
	final ArrayList<View> views = new ArrayList<View>();
	private LinearLayout llProductGrade,llsearch,llhome, llmoreback,llDetailCuxiao;
	private PopupWindow popupWindow;
	private LinearLayout llShopDetail,llProductpopu;
	private View popupView;
	private Button btnAddCart, btnGoCart,btnmoreright;
	private TextView tvmoreleft;
	/**
	 * Image URLs from product-img/search in server order. The same list is handed to the
	 * full-screen viewers through the application cache and sizes the page label.
	 */
	private List<String> productImgList = new ArrayList<String>();
	/**
	 * productId comes from the intent extra "productId" and is sent to both load requests; price
	 * stays null until fillData has run once.
	 */
	private String productId = "",price;
	private ImageView ivshoucang, ivIsPromotion;
	/**
	 * Favorite state, taken from the server's isFavorite on each product load and flipped locally
	 * on add or remove; it decides whether tapping the star asks to remove or sends an add.
	 */
	private boolean isshoucang = false;
	/**
	 * Set only inside fillData's promotion branch: true once the promotion's start time has been
	 * reached.
	 */
	private boolean isPromoting=false;
	/**
	 * Set only when the image search answers with FAIL, so a product load that finishes later
	 * knows to build the fallback pager itself.
	 */
	private boolean noImg = false;// 无图片时用主图
	private TextView tvPromotionPrice;
	private String strPromotion="";
	private int limitNumber = 0;// 限购条数
	/**
	 * Null until the first successful product load; click handlers that need it check for null
	 * first.
	 */
	ProductBean productBean;
	/**
	 * Label that travels with price to the cart request and the grade screen.
	 */
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.product_layout);
		productId = this.getIntent().getStringExtra("productId");
		// Views must be bound before either task starts, because both onPostExecute callbacks
		// write into them.
		findView();
		// The image list is requested only here, so it loads once per activity instance, unlike
		// the product data.
		new LoadProductImgListTask().execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, so the product is
		// fetched again and fillData is rerun whenever the page comes back to the foreground.
		new LoadProductViewTask().execute();
		
	}
	@Override
	public void findView() {
		super.findView();
		tvUnit = (TextView) findViewById(R.id.tvUnit);
		llToptitle = (LinearLayout)findViewById(R.id.llToptitle);
		// Inflated once with no parent and reused as the content of every PopupWindow that
		// initPopWindow creates.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popup_productmore_layout, null);
		llProductpopu = (LinearLayout) popupView.findViewById(R.id.llProductpopu);
		
		llsearch = (LinearLayout)popupView.findViewById(R.id.llsearch);
		llsearch.setOnClickListener(this);
		
		llhome = (LinearLayout)popupView.findViewById(R.id.llhome);
		llhome.setOnClickListener(this);
		// The popup's root view is clickable, so a tap on its empty area closes the menu.
		llProductpopu.setOnClickListener(this);
		ivshoucang = (ImageView) findViewById(R.id.ivshoucang);
		ivshoucang.setOnClickListener(this);
		tvmoreleft = (TextView)findViewById(R.id.tvmoreleft);
		// Placeholder title until fillData replaces it with the product name.
		tvmoreleft.setText("商品详情");
		btnmoreright = (Button)findViewById(R.id.btnmoreright);
		btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
		btnmoreright.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so disabling must come after it; the menu
		// button stays inert until a product load succeeds.
		btnmoreright.setClickable(false);
		llmoreback = (LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		ivIsPromotion = (ImageView) findViewById(R.id.ivIsPromotion);
		llDetailCuxiao = (LinearLayout) findViewById(R.id.llDetailCuxiao);
		tvShopPrice = (TextView) findViewById(R.id.tvShopPrice);
		tvPromotionPrice = (TextView) findViewById(R.id.tvPromotionPrice);
		tvProductNumber = (TextView)findViewById(R.id.tvProductNumber);
		tvPromotionState = (TextView)findViewById(R.id.tvPromotionState);
		ivShopImg = (ImageView) findViewById(R.id.ivShopImg);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopLocation = (TextView) findViewById(R.id.tvShopLocation);
		llShopDetail = (LinearLayout) findViewById(R.id.llShopDetail);
		llShopDetail.setOnClickListener(this);
		tvProductContent = (TextView) findViewById(R.id.tvProductContent);
		llProductGrade = (LinearLayout) findViewById(R.id.llProductGrade);
		llProductGrade.setOnClickListener(this);
		btnAddCart = (Button) findViewById(R.id.btnAddCart);
		btnGoCart = (Button) findViewById(R.id.btnGoCart);
		btnAddCart.setOnClickListener(this);
		btnGoCart.setOnClickListener(this);
		vpProductImg = (ViewPager) findViewById(R.id.vpProductImg);
		tvProductImgPage = (TextView) findViewById(R.id.tvProductImgPage);
		vpProductImg.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	@Override
	@SuppressLint("ResourceAsColor")
	public void fillData() {
		super.fillData();
		//判断是否有现在时间是否在促销时间之前
		if(productBean.getIsPromotion()){
			String startTime = productBean.getPromotion().getStartTime();
			// A result of zero or less means the start time has been reached, so the promotion
			// counts as running. A start time still ahead gives a positive result, so isPromoting
			// stays false and the not-started notice is shown.
			int checkTime=DateUtil.TimeCompareNow(startTime);
			if(checkTime<=0){
				isPromoting = true;
				strPromotion="";
			}else{//在指定日期之前
				isPromoting = false;
				strPromotion="促销暂未开始";
			}
		}
		tvPromotionState.setText(strPromotion);
		tvmoreleft.setText(""+productBean.getName());
		tvProductName.setText(""+productBean.getName());
		// The promotion row and badge appear for any promotion, even one not yet started. In that
		// case its price keeps the default text style, because the red, size-28 styling is applied
		// only in the running branch below.
		if (productBean.getIsPromotion()) {
			tvPromotionPrice.setText("￥"
					+ StringUtil.getDoubleTwo(productBean.getPromotion()
							.getPrice()));
			llDetailCuxiao.setVisibility(View.VISIBLE);
			ivIsPromotion.setVisibility(View.VISIBLE);
		} else {
			llDetailCuxiao.setVisibility(View.GONE);
			ivIsPromotion.setVisibility(View.GONE);
		}
		// Only syncs the star image to isshoucang; the assignments leave the value as it was.
		if (isshoucang) {
			isshoucang = true;
			ivshoucang.setBackgroundResource(R.drawable.productdetail_collected);
		} else {
			isshoucang = false;
			ivshoucang.setBackgroundResource(R.drawable.productdetail_collect);
		}
		if (StringUtil.isBlank("" + productBean.getUnit())) {
			tvUnit.setText("");
		} else {
			// The unit follows the price label as "/unit", for example "/kg" for a unit of "kg".
			tvUnit.setText("/" + productBean.getUnit());
		}
		((CommonApplication) this.getApplicationContext()).getImgLoader()
				.DisplayImage(productBean.getShop().getImg() + "!small.jpg",
						ivShopImg);
		tvShopName.setText(productBean.getShop().getName());
		// Built from saved preferences rather than the product, as "location(company)".
		tvShopLocation.setText(SharedPrefUtil.getLocationName(this)+"("+SharedPrefUtil.getCompanyName(this)+")");
		tvProductNumber.setText("月成交  "+productBean.getMonthSales()+" 笔");
		if(!StringUtil.isBlank(productBean.getContent())){
			tvProductContent.setText(productBean.getContent());
		}else{
			tvProductContent.setText("暂无描述");
		}
		// Defaults, replaced by the branch below; the chosen pair is read later by the cart and
		// grade actions.
		price = productBean.getPrice();
		type = "店铺价";
		// Price priority: a running promotion's price wins over a VIP shop's member price, which
		// wins over the plain shop price. The chosen price and its type label go to LoadAddCartTask
		// and ProductGradeTabActivity.
		if (productBean.getIsPromotion() && isPromoting) {
			tvPromotionPrice.setTextSize(28);
			tvPromotionPrice.setTextColor(Color.RED);
			// ORs in the strike-through flag so the paint's other flags are kept; the shop price
			// is crossed out while the promotion price is highlighted.
			tvShopPrice.getPaint().setFlags(tvShopPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tvShopPrice
					.setText("￥ "
							+ StringUtil
									.getDoubleTwo(productBean.getPrice()));
			// limitNumber is assigned only here, so without a running promotion it keeps its
			// previous value, which starts at 0.
			limitNumber = productBean.getPromotion().getLimitNumber();
			price = productBean.getPromotion().getPrice();
			type = "促销价";
		} else {
			// Member pricing for a VIP shop: the member price goes into the promotion price view
			// and the shop price is struck through. Unlike the promotion branch, the shop price is
			// shown without the currency prefix.
			if(productBean.getShop().getVip()){
				tvPromotionPrice.setTextSize(28);
				tvPromotionPrice.setTextColor(Color.RED);
				tvShopPrice.getPaint().setFlags(tvShopPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tvPromotionPrice
						.setText("￥ "
								+ StringUtil
										.getDoubleTwo(productBean.getVipPrice()));
				price = productBean.getVipPrice()+"";
				type = "会员价";
				tvShopPrice.setText(StringUtil.getDoubleTwo(productBean.getPrice()+""));
			}else{
				price = productBean.getPrice()+"";
				type = "店铺价";
				tvShopPrice.setText(StringUtil
						.getDoubleTwo(productBean.getPrice()+""));
				
				// No running promotion and no member price, so the promotion price row is hidden
				// unless it tells of a promotion that has not started yet.
				if (!productBean.getIsPromotion()) {
					llDetailCuxiao.setVisibility(View.GONE);
				}
			}
			
		}
		
		
		
	}

	/**
	 * Fallback pager: every page shows the product's main image, and the label is fixed at "1/1".
	 * It waits until productBean is loaded, and builds the page once.
	 */
	private void fillDataNoImg() {
		if (productBean == null || !views.isEmpty()) {
			return;
		}
		tvProductImgPage.setText("1/1");
		LayoutInflater mLi = LayoutInflater.from(this);
		// Builds at least one page: with an empty list Math.max gives 1, so the main image still
		// shows.
		for (int i = 0; i < Math.max(1, productImgList.size()); i++) {
			View view = mLi.inflate(R.layout.product_img_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivProductImg);
			((CommonApplication) this.getApplicationContext()).getImgLoader()
					.DisplayImage(productBean.getImg(), img);
			// Tapping caches the image list under "productImgList" and opens ProductImgActivity,
			// passing only the product name in the intent.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((CommonApplication) ProductActivity.this
							.getApplicationContext()).sethmCache(
							"productImgList", productImgList);
					Intent intent = new Intent(ProductActivity.this,
							ProductImgActivity.class);
					intent.putExtra("productName", productBean.getName());
					startActivity(intent);
				}
			});
			views.add(view);
		}
		// Each page object is the view itself, so isViewFromObject is an identity check and add or
		// remove works by position in views.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		vpProductImg.setAdapter(mPagerAdapter);
	}

	/**
	 * Called when the image search succeeds and rebuilds the pager from productImgList; the label
	 * starts at "1/total", matching the adapter's reset to the first page.
	 */
	private void fillDataImg() {
		tvProductImgPage.setText("1/" + productImgList.size());
		LayoutInflater mLi = LayoutInflater.from(this);
		// Clearing first keeps a rebuild from doubling the pages. A non-empty views list also
		// makes fillDataNoImg return early.
		views.clear();
		for (int i = 0; i < productImgList.size(); i++) {
			View view = mLi.inflate(R.layout.product_img_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivProductImg);
			((CommonApplication) this.getApplicationContext()).getImgLoader()
					.DisplayImage(productImgList.get(i)+"!small.jpg", img);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((CommonApplication) ProductActivity.this
							.getApplicationContext()).sethmCache(
							"neighbourImgList", productImgList);
					Intent intent = new Intent(ProductActivity.this,
							ViewPagerActivity.class);
					startActivity(intent);
				}
			});
			views.add(view);
		}
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		vpProductImg.setAdapter(mPagerAdapter);

	}

	@Override
	public void onClick(View v) {
		// Ids from the page layout and from popupView all arrive here.
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			initPopWindow();
			break;
			case R.id.llProductpopu:
				// llProductpopu exists only inside the popup, so popupWindow has already been
				// created by initPopWindow when this runs.
				popupWindow.dismiss();
				break;
			case R.id.llhome:
				//跳到首页
				Intent intenthome = new Intent();
				intenthome.setClass(ProductActivity.this, MainActivity.class); 
				// SINGLE_TOP together with CLEAR_TOP brings an existing MainActivity forward and
				// finishes the activities stacked above it instead of creating a new instance.
				intenthome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
				 intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				ProductActivity.this.startActivity(intenthome);
				break;
			case R.id.llsearch:
				//搜索
				Intent intentSearch = new Intent(ProductActivity.this,ProductShopSearchActivity.class);
				startActivity(intentSearch);
				break;
		case R.id.ivshoucang:
			// Logged-out users go to login. A favorited product asks for confirmation before
			// removal, and an unfavorited one sends an add once the product has loaded.
			if (SharedPrefUtil.checkLogin(this)) {
				if (isshoucang) {
					showDialog();
				} else if (productBean != null) {
					new LoadAddCollectTask(SharedPrefUtil.getToken(this),
							productBean.getId()).execute();
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.llShopDetail:
			if (productBean == null) {
				break;
			}
			Intent intentF = new Intent();
			// ShopCatgoryUtil.checkShopBean fills in the intent's target and extras from the
			// product's shop.
			this.startActivity(ShopCatgoryUtil.checkShopBean(this, intentF, productBean.getShop()));
			break;
		case R.id.llProductGrade:
			if (productBean == null) {
				break;
			}
			Intent intent = new Intent(this,ProductGradeTabActivity.class);
			intent.putExtra("productId", productBean.getId());
			intent.putExtra("productImg", productBean.getImg());
			// Passes the price and label chosen by fillData; with three cases, a running promotion
			// gives the promotion price, a VIP shop the member price, and otherwise the shop
			// price.
			intent.putExtra("productPrice", price);
			intent.putExtra("producttype", type);
			intent.putExtra("ShopId",productBean.getShop().getId()+"");
			this.startActivity(intent);
			break;
		case R.id.btnGoCart:
			if (SharedPrefUtil.checkLogin(this)) {
				if (productBean == null) {
					break;
				}
				// Clears the global flag Constants.isProductToCart before opening the cart screen
				// with this product's shop as "shopBean".
				Constants.isProductToCart = false;
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopBean", productBean.getShop());
				Intent gocart = new Intent(this, HomeGouWuCheActivity.class).putExtras(bundle);
				this.startActivity(gocart);
			} else {
				Intent intent1 = new Intent(this, LoginActivity.class);
				this.startActivity(intent1);
			}
			break;
		case R.id.btnAddCart:
			if (SharedPrefUtil.checkLogin(this)) {
				// While the global isCartProduct flag is set, this button removes the cart entry
				// whose id arrived as the "cartId" extra instead of adding the product.
				if(Constants.isCartProduct){
					new LoadDeleteCartProductTask(SharedPrefUtil.getToken(this), this.getIntent().getStringExtra("cartId")).execute();
				}else if (productBean != null) {
					// Sends the price, label and limit as they stand at click time; a later reload
					// does not change a request already made.
					new LoadAddCartTask(productBean.getId(), price, type).execute();
				} 
			} else {
				Intent intent1 = new Intent(this, LoginActivity.class);
				this.startActivity(intent1);
			}
			break;
		default:
			break;
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset so that cart-removal mode applies only to this activity instance.
		Constants.isCartProduct = false;
		this.onTrimMemory(TRIM_MEMORY_MODERATE); 
		// Only a request; the VM is free to ignore it.
		System.gc();
	}
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int postion) {
			// Converts the zero-based position for display: page index 2 of 5 images shows "3/5".
			tvProductImgPage.setText((postion + 1) + "/"
					+ productImgList.size());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Fetches the product by id, adding the access token only when logged in; a SystemException
	 * becomes a null result, which onPostExecute reports as a load failure.
	 */
	class LoadProductViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("id", productId));
				if (SharedPrefUtil.checkLogin(ProductActivity.this)) {
					parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(ProductActivity.this)));
				}
				JSONObject json = new BusinessHelper().call("product/view",
						parameters);
				return json;
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result != null
							&& result.getInt("status") == Constants.SUCCESS) {

						// fastjson maps the "product" object onto ProductBean; a missing key
						// throws JSONException, caught below.
						productBean = JSON.parseObject(
								result.getJSONObject("product").toString(),
								ProductBean.class);
						btnmoreright.setClickable(true);
						isshoucang = productBean.getIsFavorite();
						fillData();
						// Handles the order where the image search failed first: fillDataNoImg
						// returned early then because productBean was null, so it runs now. In the
						// other order, the image task builds it itself. A later resume reaches
						// here again but returns at the non-empty views guard.
						if (noImg) {
							fillDataNoImg();
						}
						// The base class's progress bar is hidden only on success; any status
						// other than SUCCESS or FAIL changes nothing on screen.
						progressbar.setVisibility(View.GONE);
					} else if (result != null
							&& result.getInt("status") == Constants.FAIL) {
						Toast.makeText(ProductActivity.this,
								result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ProductActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ProductActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}

	}

	/**
	 * Searches product images by query.productId. Unlike the product load, a null result ends
	 * silently without a toast.
	 */
	class LoadProductImgListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters
						.add(new PostParameter("query.productId", productId));
				return new BusinessHelper().call(
						"product-img/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result != null
							&& result.getInt("status") == Constants.SUCCESS) {
						// Each parsed item contributes only its img field, in array order.
						List<ProductBean> temp = ProductBean
								.constractList(result
										.getJSONArray("productImgs"));
						// Cleared before refilling so a repeat response does not append
						// duplicates.
						productImgList.clear();
						for (int i = 0; i < temp.size(); i++) {
							productImgList.add(temp.get(i).getImg());
						}
						fillDataImg();
					} else if (result != null
							&& result.getInt("status") == Constants.FAIL) {
						noImg = true;
						fillDataNoImg();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ProductActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(ProductActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	// 添加购物车的异步请求
		class LoadAddCartTask extends AsyncTask<String, Void, JSONObject> {
			private String productId;
			private String price;
			private String type;

			protected LoadAddCartTask(String productId, String price,
					String type) {
				this.productId = productId;
				this.price = price;
				this.type = type;
			}

			@Override
			protected void onPreExecute() {
				// pd belongs to the base class; it is created on first use and then reused by all
				// three dialog-showing tasks in this activity.
				if (pd == null) {
					pd = ProgressDialog.createLoadingDialog(ProductActivity.this,
					"请稍后...");
				}
				pd.show();
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				try {
					List<PostParameter> parameters = new ArrayList<PostParameter>();
					parameters.add(new PostParameter("accessToken",SharedPrefUtil.getToken(ProductActivity.this)));
					parameters.add(new PostParameter("productId",productId));
					parameters.add(new PostParameter("cart.price", price));
					parameters.add(new PostParameter("cart.type", type));
					// limitNumber is sent with the cart entry as cart.limitNumber: the running
					// promotion's limit, else 0.
					parameters.add(new PostParameter("cart.limitNumber",limitNumber));
					return new BusinessHelper().call("cart/save",parameters);
				} catch (SystemException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// Dismissed before the result is inspected, so the dialog closes on every outcome,
				// including a null result.
				if(pd != null){
					pd.dismiss();
				}
				if (result != null) {
					try {
						if (result != null
								&& result.getInt("status") == Constants.SUCCESS) {
							Toast.makeText(ProductActivity.this, "添加成功",
									Toast.LENGTH_SHORT).show();
						} else if (result != null
								&& result.getInt("status") == Constants.FAIL) {
							Toast.makeText(ProductActivity.this,
									result.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ProductActivity.this,
								"数据加载失败", Toast.LENGTH_SHORT).show();
						Log.i("ProductListActivity", "JSONException");
					}
				} else {
					Toast.makeText(ProductActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
	
		}
	//取消购物车商品
		class LoadDeleteCartProductTask extends AsyncTask<String, Void, JSONObject> {
			private String accessToken;
			private String id;
	
			protected LoadDeleteCartProductTask(String accessToken,String id) {
				this.accessToken = accessToken;
				this.id = id;
			}
	
			@Override
			protected void onPreExecute() {
				if (pd == null) {
					pd = ProgressDialog.createLoadingDialog(ProductActivity.this,
					"请稍后...");
				}
				pd.show();
			}
	
			@Override
			protected JSONObject doInBackground(String... params) {
				try {
					List<PostParameter> parmaters = new ArrayList<PostParameter>();
					parmaters.add(new PostParameter("accessToken", accessToken));
					parmaters.add(new PostParameter("id", id));
					return new BusinessHelper().call("cart/delete", parmaters);
				} catch (SystemException e) {
					e.printStackTrace();
				}
				return null;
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
							Toast.makeText(ProductActivity.this, "取消成功",
									Toast.LENGTH_SHORT).show();
							ProductActivity.this.finish();
						} else if (result != null
								&& result.getInt("status") == Constants.FAIL) {
							// On FAIL a fixed message is shown rather than the server's msg field.
							Toast.makeText(ProductActivity.this, "取消失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ProductActivity.this, "数据加载失败",
								Toast.LENGTH_SHORT).show();
						Log.i("ProductListActivity", "JSONException");
					}
				} else {
					Toast.makeText(ProductActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "result==null");
				}
			}
	
		}
	/**
	 * Adds a favorite through favorite/product, sending the saved location id as
	 * favorite.location.id.
	 */
	class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String id;

		protected LoadAddCollectTask(String accessToken,String id) {
			this.accessToken = accessToken;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(ProductActivity.this,
				"请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", accessToken));
				parameters.add(new PostParameter("id", id));
				parameters.add(new PostParameter("favorite.location.id", SharedPrefUtil.getLocationId(ProductActivity.this)));
				return new BusinessHelper().call("favorite/product",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(pd!=null){
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(ProductActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
						// The star updates at once, and the product reload that follows refreshes
						// the bean; its fillData sets the star again from the server's isFavorite.
						ivshoucang.setBackgroundResource(R.drawable.productdetail_collected);
						isshoucang = true;
						new LoadProductViewTask().execute();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(ProductActivity.this,
								result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ProductActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ProductActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * isshoucang becomes true only after a product load or a successful add, so productBean is set
	 * whenever this dialog can open.
	 */
	public void showDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("删除");
		builder.setMessage("确定取消收藏吗?");
		// The button wired to setPositiveButton only closes the dialog; the removal runs from the
		// one wired to setNegativeButton.
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (NetUtil.checkNet(ProductActivity.this)) {
							// The star is cleared before LoadDeleteFavoriteProduct reports back;
							// that task handles the result itself.
							isshoucang = false;
							ivshoucang
									.setBackgroundResource(R.drawable.productdetail_collect);
							new LoadDeleteFavoriteProduct(
									productBean.getId(), ProductActivity.this)
									.execute();
						} else {
							Toast.makeText(ProductActivity.this,
									R.string.NoSignalException,
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Each tap builds a new full-screen PopupWindow around the shared popupView and anchors it
	 * below the title bar.
	 */
	private void initPopWindow() {
		popupWindow = new PopupWindow(this);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(popupView);
		// Combined with setFocusable, a background drawable lets the window close on an outside
		// touch or the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(llToptitle);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
