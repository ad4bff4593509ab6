/*
 * Shows one product's detail screen and lets the user add it to the cart or favorites. Each
 * onResume runs LoadProductViewTask, which posts the product id (plus the access token when logged
 * in) to "product/view" and parses the "product" object into productBean. fillData then draws the
 * fields, picks the applicable price into price/type/limitNumber, and starts
 * LoadProductImgListTask, which builds the image pager through fillDataImg or fillDataNoImg.
 * onClick sends taps to navigation, favorite add or remove, cart add or remove, and the overflow
 * popup. The cart, favorite and grade actions read productBean, price and type, so they only have
 * data after a product view load succeeds.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.ProductListHelper;
import com.renlera.yinwan.helper.ShopHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadDeleteFavoriteProduct;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopProductCatgoryUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.CommonDialog;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

public class ProductActivity extends UIBaseActivity implements
		OnClickListener, OnItemClickListener {
	/**
	 * Pages of the image pager; fillDataImg and fillDataNoImg clear and refill it, and their
	 * adapters index into it directly, so it must not change while an adapter is attached.
	 */
	final ArrayList<View> views = new ArrayList<View>();
	private ViewPager vpProductImg; // 商品详情图片滑动
	/**
	 * Image URLs behind the pager; the page listener divides by its size, and the list is handed
	 * to the full-screen viewers through the application cache.
	 */
	private List<String> productImgList = new ArrayList<String>(); // 滑动图片集合
	private View view;
	/**
	 * Product id taken from the launching intent and posted as "id" to "product/view".
	 */
	private String productId = "";
	private TextView tvProductContent; // 商品详情描述
	private TextView tvProductImgPage; // 商品详情图片滑动页数
	private Button btnAddCart; // 加入购物车
	private Button btnGoCart; // 去购物车
	private LinearLayout llProductGrade; // 查看评论
	private LinearLayout llShopDetail; // 商铺详情
	private ImageView ivshoucang;
	/**
	 * Favorite state; overwritten from productBean.getIsFavorite() after every successful product
	 * load, and flipped locally as soon as an add succeeds or a removal is confirmed.
	 */
	private boolean isshoucang = false;// 是否是收藏的

	// 店铺信息
	private ImageView ivShopImg;
	private ImageView isVipShop;
	private TextView tvShopName;
	private TextView tvShopLocation;
	private TextView tvPromotionState;

	// 促销
	private ImageView ivIsPromotion; // 促销按钮
	private LinearLayout llDetailCuxiao; // 促销显示
	private TextView tvPromotionPrice; // 促销价格

	// 团购
	private ImageView ivIsGroup; // 团购按钮
	private LinearLayout llProductTuan; // 团购显示
	private Button btnJoinGroup; // 参与团购

	// 会员
	private LinearLayout llDetailHuiYuan; // 会员显示
	private TextView tvVipPrice;

	private TextView tvProductName; // 商品名称
	private TextView tvShopPrice;
	private TextView tvProductNumber; // 月成交量
	private TextView tvUnit; // 单位

	private LinearLayout llhome;

	// 顶部商品更多操作(PopUpWindow)
	private LinearLayout llsearch, llProductpopu, llToptitle;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private View popupView;
	/**
	 * Built anew by initPopWindow on each overflow tap; null until the first tap.
	 */
	private PopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_layout);
		// getStringExtra returns null when the extra is absent, and that value would then be
		// posted as the product id.
		productId = getIntent().getStringExtra("productId");
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so coming back from login or the cart reloads
		// the favorite flag and the price the user is entitled to.
		new LoadProductViewTask().execute();
	}

	@Override
	public void findView() {
		super.findView();
		tvUnit = (TextView) findViewById(R.id.tvUnit);
		llToptitle = (LinearLayout) findViewById(R.id.llToptitle);
		// The popup content is inflated once here and reused by every PopupWindow that
		// initPopWindow creates; its search, home and background taps all go to this activity's
		// onClick.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popup_productmore_layout, null);
		llProductpopu = (LinearLayout) popupView
				.findViewById(R.id.llProductpopu);
		llsearch = (LinearLayout) popupView.findViewById(R.id.llsearch);
		llsearch.setOnClickListener(this);
		llhome = (LinearLayout) popupView.findViewById(R.id.llhome);
		llhome.setOnClickListener(this);
		llProductpopu.setOnClickListener(this);
		ivshoucang = (ImageView) findViewById(R.id.ivshoucang);
		ivshoucang.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("商品详情");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
		btnmoreright.setOnClickListener(this);
		// The overflow button stays inert until LoadProductViewTask succeeds and re-enables it, so
		// the menu cannot open before a product is loaded.
		btnmoreright.setClickable(false);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		ivIsPromotion = (ImageView) findViewById(R.id.ivIsPromotion);
		ivIsGroup = (ImageView) findViewById(R.id.ivIsGroup);
		llDetailHuiYuan = (LinearLayout) findViewById(R.id.llDetailHuiYuan);
		llDetailCuxiao = (LinearLayout) findViewById(R.id.llDetailCuxiao);
		tvShopPrice = (TextView) findViewById(R.id.tvShopPrice);
		tvVipPrice = (TextView) findViewById(R.id.tvVipPrice);
		tvPromotionPrice = (TextView) findViewById(R.id.tvPromotionPrice);
		tvProductNumber = (TextView) findViewById(R.id.tvProductNumber);
		tvPromotionState = (TextView) findViewById(R.id.tvPromotionState);
		llProductTuan = (LinearLayout) findViewById(R.id.llProductTuan);
		btnJoinGroup = (Button) findViewById(R.id.btnJoinGroup);
		btnJoinGroup.setOnClickListener(this);
		ivShopImg = (ImageView) findViewById(R.id.ivShopImg);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		isVipShop = (ImageView) findViewById(R.id.isVipShop);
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
		// 图片滑动页面
		vpProductImg = (ViewPager) findViewById(R.id.vpProductImg);
		tvProductImgPage = (TextView) findViewById(R.id.tvProductImgPage);
		// Keeps the "n/total" counter in step with swipes.
		vpProductImg.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * These persist across fillData calls and are only rewritten when the product has a promotion,
	 * so a product without one keeps whatever the previous load left (false and "" initially).
	 */
	private boolean isPromoting = false;
	private String strPromotion = "";

	@SuppressLint("ResourceAsColor")
	@Override
	public void fillData() {
		super.fillData();
		// Decides whether a promotion has started: a TimeCompareNow result of zero or less counts
		// as started, and anything greater shows the not-started notice and leaves the promotion
		// price out of the price choice below.
		if (productBean.getIsPromotion()) {
			String startTime = productBean.getPromotion().getStartTime();
			if (DateUtil.TimeCompareNow(startTime) <= 0) {
				isPromoting = true;
				strPromotion = "";
			} else {
				isPromoting = false;
				strPromotion = "促销暂未开始";
			}
		}
		tvPromotionState.setText(strPromotion);

		// The member badge follows the shop's flag, not the user's.
		if (productBean.getShop().getVip()) {
			isVipShop.setVisibility(View.VISIBLE);
		} else {
			isVipShop.setVisibility(View.GONE);
		}
		// The product name doubles as the title bar text, replacing the placeholder set in
		// findView.
		tvmoreleft.setText(productBean.getName() + "");
		tvProductName.setText(productBean.getName() + "");
		if (productBean.getIsGroupon()) {
			ivIsGroup.setVisibility(View.VISIBLE);
			llProductTuan.setVisibility(View.VISIBLE);
		} else {
			ivIsGroup.setVisibility(View.GONE);
			llProductTuan.setVisibility(View.GONE);
		}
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
		// Both branches only sync the collect icon with isshoucang, which the load task has just
		// set.
		if (isshoucang == true) {
			isshoucang = true;
			ivshoucang.setBackgroundResource(R.drawable.productdetail_collected);
		} else {
			isshoucang = false;
			ivshoucang.setBackgroundResource(R.drawable.productdetail_collect);
		}
		tvShopPrice.setText("￥ " + StringUtil.getDoubleTwo(productBean.getPrice()));
		// A non-blank unit is shown after a slash, e.g. unit "kg" gives "/kg" next to the price.
		if (StringUtil
				.isBlank(String.valueOf(productBean.getUnit()))) {
			tvUnit.setText("");
		} else {
			tvUnit.setText("/" + productBean.getUnit());
		}
		((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
				productBean.getShop().getImg() + "!small.jpg", ivShopImg);
		tvShopName.setText(productBean.getShop().getName());
		// The location line comes from the saved preferences, not from the product.
		tvShopLocation.setText(SharedPrefUtil.getLocationName(this) + "("
				+ SharedPrefUtil.getCompanyName(this) + ")");
		tvProductNumber.setText("月成交  " + productBean.getMonthSales() + " 笔");
		if (!StringUtil.isBlank(productBean.getContent())) {
			tvProductContent.setText(productBean.getContent());
		} else {
			tvProductContent.setText("暂无描述");
		}
		// Defaults to the shop price, upgraded to the member price when both shop and user are
		// members; the branches below may overwrite these, and when none of them matches these
		// values stand.
		price = productBean.getPrice();
		type = "店铺价";
		if (productBean.getShop().getVip()) {
			tvVipPrice.setText(StringUtil.getDoubleTwo(productBean.getVipPrice()
					+ ""));
			// The user flag is compared as text, so a stored Boolean true and the string "true"
			// both count as member.
			if ((SharedPrefUtil.getUserVip(this) + "").equals("true")) {
				price = productBean.getVipPrice();
				type = "会员价";
			}
		} else {
			llDetailHuiYuan.setVisibility(View.GONE);
		}
		// A member shop's member price goes only to a member; anyone else gets the promotion or
		// shop price below.
		if ((productBean.getShop().getVip().equals(true)
				|| productBean.getShop().getVip().equals("true"))
				&& (SharedPrefUtil.getUserVip(this) + "").equals("true")) {
			// Member user in a member shop: if a started promotion exists and a member price is
			// set, the cheaper of the two wins, with ties going to the promotion. E.g. promotion
			// 8.00 and member 9.50 gives promotion price 8.00; promotion 10.00 and member 9.50
			// gives member price 9.50.
			if (productBean.getIsPromotion().equals(true) && isPromoting
					&& !StringUtil.isBlank(productBean.getVipPrice())) {
				// Both prices are parsed as doubles here; a non-numeric string would throw
				// NumberFormatException, which nothing in fillData catches.
				Double douProPrice = Double.parseDouble(productBean
						.getPromotion().getPrice());
				Double douVipPrice = Double.parseDouble(productBean
						.getVipPrice());
				// Whichever price wins is enlarged and drawn red, and the competing prices get a
				// strike-through by OR-ing the flag into the existing paint flags.
				if (douProPrice <= douVipPrice) {
					// 促销价不高于会员价，显示促销价
					tvPromotionPrice.setTextSize(28);
					tvPromotionPrice.setTextColor(Color.RED);
					tvShopPrice.setVisibility(View.VISIBLE);
					tvShopPrice.getPaint().setFlags(
							tvShopPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 显示删除线
					tvVipPrice.getPaint().setFlags(tvVipPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 显示删除线

					// limitNumber is only copied when the promotion price is chosen; otherwise it
					// keeps its previous value (0 at start) and is still sent with the cart
					// request.
					limitNumber = productBean.getPromotion().getLimitNumber();
					price = productBean.getPromotion().getPrice();
					type = "促销价";
				} else {
					// 会员价低于促销价，显示会员价
					tvVipPrice.setTextSize(28);
					tvVipPrice.setTextColor(Color.RED);
					tvShopPrice.getPaint().setFlags(
							tvShopPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tvPromotionPrice.getPaint().setFlags(
							tvPromotionPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

					price = productBean.getVipPrice();
					type = "会员价";
				}

			} else if (!StringUtil.isBlank(productBean.getVipPrice())
					&& !(productBean.getIsPromotion() && isPromoting)) {
				// 会员价不为空且无促销，显示会员价
				tvVipPrice.setTextSize(28);
				// Reached when there is no started promotion and a member price is set, so the
				// member price is applied.
				tvVipPrice.setTextColor(Color.RED);
				tvShopPrice.getPaint().setFlags(tvShopPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 显示删除线 //店铺价
				tvPromotionPrice.getPaint().setFlags(
						tvPromotionPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 显示删除线 //促销价

				price = productBean.getVipPrice() + "";
				type = "会员价";
			} else if (StringUtil.isBlank(productBean.getVipPrice())
					&& !(productBean.getIsPromotion() && isPromoting)) {
				// 会员价为空且无促销，显示店铺价
				tvShopPrice.setTextSize(28);
				// Reached when there is neither a started promotion nor a member price, leaving
				// the shop price in force.
				tvShopPrice.setTextColor(Color.RED);
				tvPromotionPrice.setVisibility(View.VISIBLE);

				price = productBean.getPrice();
				type = "店铺价";
			}
		} else {
			// Non-member user or ordinary shop: a started promotion sets the price and the
			// purchase limit, otherwise the shop price applies. The flag is checked both as
			// Boolean and as the string "true".
			if ((productBean.getIsPromotion().equals(true) || productBean
					.getIsPromotion().equals("true")) && isPromoting) {
				limitNumber = productBean.getPromotion().getLimitNumber();
				tvPromotionPrice.setTextSize(28);
				tvPromotionPrice.setTextColor(Color.RED);
				tvShopPrice.getPaint().setFlags(tvShopPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 显示删除线
				tvVipPrice.getPaint().setFlags(tvVipPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 显示删除线

				price = productBean.getPromotion().getPrice();
				type = "促销价";
			} else {
				tvShopPrice.setTextSize(28);
				tvShopPrice.setTextColor(Color.RED);
				tvPromotionPrice.setVisibility(View.VISIBLE);

				price = productBean.getPrice();
				type = "店铺价";
			}
		}
		// The image request reads the id from the intent again, so it targets the same product
		// that was just loaded.
		new LoadProductImgListTask(getIntent().getStringExtra("productId"))
				.execute();
	}

	// 限购数量
	private int limitNumber = 0;

	/**
	 * Fallback used when the image list request reports FAIL: the pager gets exactly one page
	 * showing the product's main image at its full URL, and the counter is fixed at "1/1".
	 */
	private void fillDataNoImg() {
		tvProductImgPage.setText("1/1");
		productImgList.clear();
		productImgList.add(productBean.getImg());
		// 创建一个LayoutInflater对象，来创建View
		LayoutInflater mLi = LayoutInflater.from(this);
		view = mLi.inflate(R.layout.product_img_item, null);
		// 遍历集合中的图片，声明一个View集合，存放遍历的图片
		views.clear();
		// Runs once, since the list was reset to the single main image just above.
		for (int i = 0; i < productImgList.size(); i++) {
			final View view = mLi.inflate(R.layout.product_img_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivProductImg);
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(productBean.getImg(), img);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((CommonApplication) getApplicationContext()).sethmCache(
							"productImgList", productImgList);
					Intent intent = new Intent(ProductActivity.this,
							ProductImgActivity.class);
					intent.putExtra("productName", productBean.getName());
					startActivity(intent);
				}
			});
			views.add(view);
		}
		// Each page is a prebuilt view from views; instantiateItem attaches it and returns it as
		// its own key, which is why isViewFromObject is an identity check.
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
				// The key handed back to the pager is the page view itself, matching the identity
				// test in isViewFromObject.
				return views.get(position);
			}

		};
		vpProductImg.setAdapter(mPagerAdapter);
	}

	/**
	 * Builds one page per URL in productImgList as filled by LoadProductImgListTask; an empty list
	 * yields "1/0" and no pages.
	 */
	private void fillDataImg() {
		tvProductImgPage.setText("1/" + productImgList.size());
		// 创建一个LayoutInflater对象，来创建View
		LayoutInflater mLi = LayoutInflater.from(this);
		view = mLi.inflate(R.layout.product_img_item, null);
		// 遍历集合中的图片，声明一个View集合，存放遍历的图片
		views.clear();
		for (int i = 0; i < productImgList.size(); i++) {
			final View view = mLi.inflate(R.layout.product_img_item, null);
			// Pages show the thumbnail form of each URL, with "!small.jpg" appended, while the
			// list handed to the viewer keeps the plain URLs.
			ImageView img = (ImageView) view.findViewById(R.id.ivProductImg);
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(productImgList.get(i) + "!small.jpg", img);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((CommonApplication) getApplicationContext()).sethmCache(
							"neighbourImgList", productImgList);
					// The viewer reads its images from the "neighbourImgList" cache entry set just
					// above, so that entry must be written before this activity starts.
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

	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// position is zero-based, so selecting index 2 of 5 images shows "3/5".
			tvProductImgPage.setText((position + 1) + "/"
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
	 * Chosen price and its label from fillData; sent with cart/save and passed to the grade
	 * screen, so both are null until a product has loaded.
	 */
	private String price;
	private String type;
	/**
	 * Null until the first successful product load; only some of the click cases guard against
	 * that.
	 */
	ProductBean productBean;

	@Override
	public void onClick(View v) {

		// One handler serves the screen's own views and the popup's views, matched by view id.
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			initPopWindow();
			break;
		case R.id.llhome:
			Intent intenthome = new Intent();
			intenthome.setClass(this, MainActivity.class);
			intenthome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intenthome);

			break;
			case R.id.llProductpopu:
				// llProductpopu lives inside popupView, which is only on screen through
				// popupWindow, so a tap here implies initPopWindow has already run.
				popupWindow.dismiss();
				break;
		case R.id.llsearch:
			Intent intentSearch = new Intent(ProductActivity.this,
					ProductShopSearchActivity.class);
			startActivity(intentSearch);
			break;
		case R.id.ivshoucang:
			// Logged-in users toggle the favorite: an existing favorite asks for confirmation
			// before removal, otherwise an add is sent once the product is loaded; everyone else
			// is sent to login.
			if (SharedPrefUtil.checkLogin(ProductActivity.this) == true) {
				if (isshoucang == true) {
					showDialog();
				} else if (productBean != null) {
					// The product id comes from the loaded bean rather than the intent extra.
					new LoadAddCollectTask(SharedPrefUtil
							.getToken(ProductActivity.this), productBean.getId()).execute();

				}
			} else {
				Intent intent = new Intent(ProductActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}

			break;	
		case R.id.llProductTuan:
			Intent intentTuan = new Intent(ProductActivity.this,
					TuanGouItemActivity.class);
			intentTuan.putExtra("productId", productBean.getGroupon().getId());
			startActivity(intentTuan);
			break;
		case R.id.btnJoinGroup:
			// Group-buy navigation only happens when the product is flagged for it, passing the
			// group-buy id rather than the product id.
			if (productBean.getIsGroupon()) {
				Intent intent = new Intent(ProductActivity.this,
						TuanGouItemActivity.class);
				intent.putExtra("productId", productBean.getGroupon().getId());
				startActivity(intent);
			}
			break;
		case R.id.llShopDetail:
			if (productBean == null) {
				break;
			}
			Intent intentF = new Intent();
			// checkShopBean fills the given intent for the product's shop and returns the intent
			// that is started.
			startActivity(ShopProductCatgoryUtil.checkShopBean(ProductActivity.this,
					intentF,productBean.getShop()));
			break;
		case R.id.llProductGrade:
			if (productBean == null) {
				break;
			}
			Intent intent = new Intent(ProductActivity.this,
					ProductGradeTabActivity.class);
			// The grade screen receives the price and label chosen by fillData, not the raw shop
			// price.
			intent.putExtra("productId", productBean.getId());
			intent.putExtra("productImg", productBean.getImg());
			intent.putExtra("productPrice", price);
			intent.putExtra("producttype", type);
			intent.putExtra("ShopId", productBean.getShop().getId() + "");
			startActivity(intent);
			break;
		case R.id.btnGoCart:
			if (SharedPrefUtil.checkLogin(ProductActivity.this) == true) {
				// Clears the shared static flag before opening the cart screen.
				Constants.isProductToCart = false;
				Intent gocart = new Intent(ProductActivity.this,
						HomeMineCartActivity.class);
				startActivity(gocart);
			} else {
				startActivity(new Intent(ProductActivity.this, LoginActivity.class));
			}
			break;
		case R.id.btnAddCart:
			if (SharedPrefUtil.checkLogin(ProductActivity.this) == true) {
				// When the global isCartProduct flag is set, this button removes the cart line
				// named by the intent's "cartId" instead of adding, and success closes the screen;
				// onDestroy resets the flag.
				if (Constants.isCartProduct) {
					new LoadDeleteCartProductTask(SharedPrefUtil
							.getToken(this), getIntent().getStringExtra(
							"cartId")).execute();
				} else if (productBean != null) {
					new LoadAddCartTask(productBean.getId(), price, type)
							.execute();
				}
			} else {
				Intent intent2 = new Intent(ProductActivity.this,
						LoginActivity.class);
				startActivity(intent2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the product to "cart/save" with the access token, the chosen price and label, and the
	 * current purchase limit, behind the shared loading dialog.
	 */
	class LoadAddCartTask extends AsyncTask<String, Void, JSONObject> {
		private String productId;
		private String price;
		private String type;

		protected LoadAddCartTask(String productId, String price, String type) {
			super();
			this.productId = productId;
			this.price = price;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is created lazily on first use and then reused by the cart and
			// favorite tasks.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(ProductActivity.this,
						"请稍后...");
			}
			pd.show();

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(ProductActivity.this)));
				parameters.add(new PostParameter("productId", productId));
				parameters.add(new PostParameter("cart.price", price));
				parameters.add(new PostParameter("cart.type", type));
				// limitNumber is read from the activity at send time rather than captured in the
				// constructor, so it reflects the latest fillData.
				parameters.add(new PostParameter("cart.limitNumber", limitNumber));
				object = new BusinessHelper().call("cart/save", parameters);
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
					// Only SUCCESS and FAIL produce a message; any other status is dropped
					// silently.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(ProductActivity.this, "添加成功",
								Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(ProductActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ProductActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ProductActivity.this, "数据加载失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Fetches the product's image list; SUCCESS fills productImgList and builds the full pager,
	 * FAIL falls back to the single main image, and a null result leaves the pager empty.
	 */
	class LoadProductImgListTask extends AsyncTask<String, Void, JSONObject> {
		private String productId;

		protected LoadProductImgListTask(String productId) {
			super();
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				object = new ProductListHelper().productImg(productId);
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
					// constractList can throw SystemException, caught below together with JSON
					// errors.
					if (result.getInt("status") == Constants.SUCCESS) {
						List<ProductBean> temp = ProductBean
								.constractList(result
										.getJSONArray("productImgs"));
						// The list is cleared first so a reload after onResume does not append
						// duplicate URLs.
						productImgList.clear();
						for (int i = 0; i < temp.size(); i++) {
							productImgList.add(temp.get(i).getImg());
						}
						fillDataImg();
					} else if (result.getInt("status") == Constants.FAIL) {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the global cart flag so the next product screen adds to the cart by default.
		Constants.isCartProduct = false;
		onTrimMemory(TRIM_MEMORY_MODERATE);
		System.gc();
	}

	class LoadProductViewTask extends AsyncTask<String, Void, JSONObject> {
		public LoadProductViewTask() {

		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {

				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("id", productId));
				// The token is attached only for a logged-in user, so for guests the favorite
				// state in the response is what the server returns without a token.
				if (SharedPrefUtil.checkLogin(ProductActivity.this)) {
					parameters.add(new PostParameter("accessToken",
							SharedPrefUtil.getToken(ProductActivity.this)));
				}
				object = new BusinessHelper().call("product/view", parameters);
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
						
						// productBean must be assigned before fillData runs, since fillData reads
						// it throughout.
						productBean = JSON.parseObject(result.getJSONObject(
								"product").toString(), ProductBean.class);
						// Enabling the overflow menu only here keeps it closed until a product
						// exists.
						btnmoreright.setClickable(true);
						isshoucang=productBean.getIsFavorite();
						fillData();
						// progressbar is only hidden on SUCCESS; a FAIL status or an error leaves
						// it visible.
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(ProductActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ProductActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ProductActivity.this, "数据加载失败", Toast.LENGTH_SHORT)
						.show();
				Log.i("ProductListActivity", "result==null");
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Removes an existing cart line by id; on SUCCESS the screen closes, on FAIL it stays open
	 * with a notice.
	 */
	class LoadDeleteCartProductTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String id;

		protected LoadDeleteCartProductTask(String accessToken, String id) {
			super();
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

			JSONObject object = null;
			try {
				object = new ProductListHelper().deleteCartProduct(accessToken,
						id);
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
						Toast.makeText(ProductActivity.this, "取消成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (result.getInt("status") == Constants.FAIL) {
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
				Toast.makeText(ProductActivity.this, "数据加载失败", Toast.LENGTH_SHORT)
						.show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * Adds the product to favorites, sending the saved location id along with the token and
	 * product id.
	 */
	class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String id;

		protected LoadAddCollectTask(String accessToken, String id) {
			super();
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
			JSONObject object = null;
			try {
				// ShopHelper.addProduct is the favorite-add call; its third argument is the
				// location id from preferences.
				object = new ShopHelper().addProduct(accessToken, id, SharedPrefUtil
						.getLocationId(ProductActivity.this));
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
						Toast.makeText(ProductActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
						ivshoucang
								.setBackgroundResource(R.drawable.productdetail_collected);
						isshoucang = true;
						// Reloads the product so isshoucang and the rest of the screen match the
						// server after the add.
						new LoadProductViewTask().execute();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(ProductActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ProductActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ProductActivity.this, "数据加载失败", Toast.LENGTH_SHORT)
						.show();

			}
		}
	}

	/**
	 * Confirms favorite removal. The button labelled "取消" only closes the dialog, while the one
	 * labelled "确定" performs the removal.
	 */
	public void showDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(
				ProductActivity.this);
		builder.setTitle("删除");
		builder.setMessage("确定取消收藏吗?");
		// Positive and negative roles are swapped relative to their labels, so changing either
		// listener changes what the visible label does.
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (NetUtil.checkNet(ProductActivity.this)) {
							// The icon and flag switch to not-favorite before the request
							// finishes, and no reload follows; without a network connection only a
							// toast is shown and the state is left as it was.
							isshoucang = false;
							ivshoucang
							.setBackgroundResource(R.drawable.productdetail_collect);
							new LoadDeleteFavoriteProduct(productBean
									.getId(), ProductActivity.this)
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

	/*
	 * 初始化更多操作的PopupWindow，并显示在标题栏下方
	 */
	private void initPopWindow() {
		
		// A new window is made on every tap but always shows the same popupView, sized to fill the
		// screen, so its transparent area can receive the dismissing tap.
		popupWindow = new PopupWindow(ProductActivity.this);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
		popupWindow.setContentView(popupView);
		// Set because, on older platform versions, a PopupWindow without a background drawable
		// does not close on back press or outside touch.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(llToptitle);
	}
}
