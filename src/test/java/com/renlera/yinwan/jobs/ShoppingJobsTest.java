/*
 * Robolectric tests that drive the shopping screens by tapping views and then check two things:
 * which screen is started next, and which fields the server recorded for each request. Each test
 * opens a screen with prepared extras, clicks views by id, and calls AppHost.settle() so queued
 * work and replies finish. It then reads server.last(path) to inspect the newest request sent to
 * that path. Some tests change a reply first with server.reply, often by loading the JSON file
 * under stubs/api, editing one field and serialising it again. setUp fixes the city and location
 * before every test, and logIn stores a user for the tests that need a session; tests that skip it
 * cover the logged-out refusals.
 */
package com.renlera.yinwan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlera.yinwan.AppHost;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.AmbitusShopActivity;
import com.renlera.yinwan.activity.CardCheckPaymentActivity;
import com.renlera.yinwan.activity.CategoryShopListActivity;
import com.renlera.yinwan.activity.CouponDetailActivity;
import com.renlera.yinwan.activity.CouponListActivity;
import com.renlera.yinwan.activity.CouponOrderActivity;
import com.renlera.yinwan.activity.ExploreActivity;
import com.renlera.yinwan.activity.FaseMovingActivity;
import com.renlera.yinwan.activity.FastOrderApplyActivity;
import com.renlera.yinwan.activity.GouWuCheApplyActivity;
import com.renlera.yinwan.activity.GroupOnListActivity;
import com.renlera.yinwan.activity.GrouponOrderActivity;
import com.renlera.yinwan.activity.GrouponViewActivity;
import com.renlera.yinwan.activity.HomeGouWuCheActivity;
import com.renlera.yinwan.activity.InvitationActivity;
import com.renlera.yinwan.activity.LocationSourceActivity2;
import com.renlera.yinwan.activity.LocationSourceActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.MainActivity;
import com.renlera.yinwan.activity.OrderApplyActivity;
import com.renlera.yinwan.activity.OrderCenterActivity;
import com.renlera.yinwan.activity.OrderGrouponActivity;
import com.renlera.yinwan.activity.OrderGrouponViewActivity;
import com.renlera.yinwan.activity.OrderListActivity;
import com.renlera.yinwan.activity.OrderShopActivity;
import com.renlera.yinwan.activity.PayShareWebView;
import com.renlera.yinwan.activity.PayWebViewActivity;
import com.renlera.yinwan.activity.PaymentActivity;
import com.renlera.yinwan.activity.ProductActivity;
import com.renlera.yinwan.activity.ProductGradeTabActivity;
import com.renlera.yinwan.activity.ProductImageDetailActivity;
import com.renlera.yinwan.activity.ProductImgActivity;
import com.renlera.yinwan.activity.ProductShopSearchActivity;
import com.renlera.yinwan.activity.PromotionActivity;
import com.renlera.yinwan.activity.ReadyPayActivity;
import com.renlera.yinwan.activity.ReviewAllActivity;
import com.renlera.yinwan.activity.ReviewAlreadyActivity;
import com.renlera.yinwan.activity.ReviewResultActivity;
import com.renlera.yinwan.activity.ReviewUpdateActivity;
import com.renlera.yinwan.activity.SearchProductViewActivity;
import com.renlera.yinwan.activity.SearchShopViewActivity;
import com.renlera.yinwan.activity.ShopDetailCommentAllActivity;
import com.renlera.yinwan.activity.ShopDetailYellowActivity;
import com.renlera.yinwan.activity.ShopNearbyActivity;
import com.renlera.yinwan.activity.ShoppingCartActivity;
import com.renlera.yinwan.activity.WebGroupActivity;
import com.renlera.yinwan.activity.WuliuActivity;
import com.renlera.yinwan.activity.WuliuGrouponActivity;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.ui.ShopDetailActivity;
import com.renlera.yinwan.ui.ShopDetailFarelistActivity;
import com.renlera.yinwan.ui.ShopDetailFarelistAllActivity;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopProductCatgoryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;
import uk.co.senab.photoview.sample.ViewPagerActivity;

/** Jobs J08–J19: shops, products, cart and checkout, orders, group-buys, vouchers. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingJobsTest extends JobsTestBase {

	/**
	 * Runs before each test so every screen reads the same city name, city id and location id.
	 * j19VoucherListOpensAVoucherWithItsShop relies on the location id set here reaching the
	 * request as query.locationId "1".
	 */
	@Before
	public void setUp() throws Exception {
		SharedPrefUtil.setCityName(context, "北京");
		SharedPrefUtil.setcityId(context, "1");
		SharedPrefUtil.setLocationId(context, "1");
	}

	/** The stored user that LoginActivity's log-in leaves behind. */
	private void logIn() {
		// Stores a user with id 1001 and vip false. Tests that skip this call run logged out; the
		// refusal tests use that to check that LoginActivity opens and that no request is sent.
		// j19MyVouchersOpenTheirDetail expects the access token sent for this user to read
		// token-1001.
		storeLoggedInUser("{\"id\":\"1001\",\"username\":\"13800138000\",\"nickname\":\"张三\","
				+ "\"mobile\":\"13800138000\",\"vip\":\"false\"}");
	}

	/**
	 * Builds a fresh row view from the adapter and hands it to performItemClick, so the list's
	 * item listener runs as it would on a tap, even for a row that was never laid out. The
	 * position is passed through unchanged, so callers must give adapter positions, and those
	 * count header rows on lists that have them.
	 */
	private static void clickRow(AdapterView<?> list, int position) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	// J08 Nearby shops

	@Test
	public void j08CategoryOpensNearbyShopsOfThatCategoryAndAShop() throws Exception {
		// Index 1 of the hub's category grid must start ShopNearbyActivity; the captured intent is
		// then used to open that screen with the same extras.
		AmbitusShopActivity hub = open(AmbitusShopActivity.class);
		clickRow((AdapterView<?>) hub.findViewById(R.id.gvAmbitusCategory), 1);
		Intent intent = next(hub, ShopNearbyActivity.class);

		ShopNearbyActivity nearby = open(ShopNearbyActivity.class, intent);
		ListView shops = (ListView) nearby.findViewById(R.id.cmlvShopList);
		// The first data row comes after any header rows, so its adapter position equals the
		// header count; the same offset is used for every list tapped below.
		int first = shops.getHeaderViewsCount();
		assertEquals("惠民便利店", ((TextView) shops.getAdapter().getView(first, null, shops)
				.findViewById(R.id.tvShopName)).getText().toString());

		// The distance filter opens as a popup window. Picking row 2 of its right-hand list must
		// send a new shop search with radius 3000 while keeping categoryId 2, which came from the
		// category chosen on the hub.
		nearby.findViewById(R.id.llCNear).performClick();
		clickRow((AdapterView<?>) popup().findViewById(R.id.lvNearRight), 2);
		AppHost.settle();
		StubServer.Request search = server.last("shop/search.json");
		assertEquals("3000", search.fields.get("query.radius"));
		assertEquals("2", search.fields.get("query.categoryId"));

		// Tapping the first shop row must start FaseMovingActivity, the shop's quick-buy screen.
		shops.performItemClick(shops.getAdapter().getView(first, null, shops), first, 0);
		next(nearby, FaseMovingActivity.class);
	}

	@Test
	public void j08CategoryShopListAndExploreLeadToShops() throws Exception {
		// The categoryId extra is the value that the first shop search must send as
		// query.categoryId.
		Intent intent = new Intent(context, CategoryShopListActivity.class).putExtra("categoryId", "1")
				.putExtra("categoryName", "超市便利");
		CategoryShopListActivity category = open(CategoryShopListActivity.class, intent);
		assertEquals("1", server.last("shop/search.json").fields.get("query.categoryId"));
		ListView shops = (ListView) category.findViewById(R.id.xlvShopList);
		int first = shops.getHeaderViewsCount();
		shops.performItemClick(shops.getAdapter().getView(first, null, shops), first, 0);
		next(category, FaseMovingActivity.class);

		// The explore screen's go button is expected to lead to the nearby-shops screen.
		ExploreActivity explore = open(ExploreActivity.class);
		explore.findViewById(R.id.btnGo).performClick();
		next(explore, ShopNearbyActivity.class);
	}

	// J09 Search

	@Test
	public void j09TypedSearchShowsProductsAndShopsAndOpensAProduct() throws Exception {
		ProductShopSearchActivity search = open(ProductShopSearchActivity.class);
		EditText box = (EditText) search.findViewById(R.id.etsearch);
		box.setText("矿泉水");
		// onEditorAction with IME_ACTION_SEARCH takes the same path as the keyboard's search key.
		// One typed query must reach both the product search and the shop search under query.name.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.settle();
		assertEquals("矿泉水", server.last("product/search.json").fields.get("query.name"));
		assertEquals("矿泉水", server.last("shop/search.json").fields.get("query.name"));
		// Both result lists are read through static fields on their activities, which hold the
		// screens that the search page hosts. The shop list must hold at least one row besides its
		// headers and footers.
		ListView shops = (ListView) SearchShopViewActivity.searchshop.findViewById(R.id.cmlvShopList);
		assertTrue(shops.getAdapter().getCount() > shops.getHeaderViewsCount() + shops.getFooterViewsCount());

		SearchProductViewActivity products = SearchProductViewActivity.searchproduct;
		ListView list = (ListView) products.findViewById(R.id.cmlvProductList);
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		Intent intent = next(products, ProductActivity.class);
		// The first product row in the results must carry product id 101 in the intent it starts.
		assertEquals("101", intent.getStringExtra("productId"));
	}

	// J10 A shop

	@Test
	public void j10YellowPageShopShowsItsDetailsMapAndFavourite() throws Exception {
		logIn();
		Intent intent = new Intent(context, ShopDetailYellowActivity.class).putExtra("shopId", "1")
				.putExtra("shopName", "惠民便利店");
		// Opening the yellow-page screen must request shop/view.json with the id from the shopId
		// extra and show the shop's name.
		ShopDetailYellowActivity shop = open(ShopDetailYellowActivity.class, intent);
		assertEquals("1", server.last("shop/view.json").fields.get("id"));
		assertEquals("惠民便利店", text(shop, R.id.tvShopName));

		// The address row must start the map screen with the shop's address in the shopadress
		// extra.
		shop.findViewById(R.id.llAddress).performClick();
		Intent map = next(shop, LocationSourceActivity2.class);
		assertEquals("阳光花园南门底商12号", map.getStringExtra("shopadress"));
		open(LocationSourceActivity2.class, map);

		// The right menu opens a popup. Its collect entry must send favorite/shop.json with the
		// shop id and then show a success toast.
		shop.findViewById(R.id.btnRightMenu).performClick();
		popup().findViewById(R.id.llcollection).performClick();
		AppHost.settle();
		assertEquals("1", server.last("favorite/shop.json").fields.get("id"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j10FavouriteWhenLoggedOutAsksToLogIn() throws Exception {
		// No user is stored here, so the collect entry must start LoginActivity instead of sending
		// a request.
		Intent intent = new Intent(context, ShopDetailYellowActivity.class).putExtra("shopId", "1");
		ShopDetailYellowActivity shop = open(ShopDetailYellowActivity.class, intent);
		shop.findViewById(R.id.btnRightMenu).performClick();
		popup().findViewById(R.id.llcollection).performClick();
		next(shop, LoginActivity.class);
		// A null from server.last means that no request to that path was recorded.
		assertEquals(null, server.last("favorite/shop.json"));
	}

	@Test
	public void j10PriceListShopOpensAllItsReviewsAndTheInvitation() throws Exception {
		logIn();
		// checkShopBean chooses the shop screen class from the type of the bean's first category;
		// for 价目表 it must choose ShopDetailFarelistActivity.
		Intent intent = ShopProductCatgoryUtil.checkShopBean(context, new Intent(), shop("价目表"));
		assertEquals(ShopDetailFarelistActivity.class.getName(), intent.getComponent().getClassName());
		ShopDetailFarelistActivity fareList = open(ShopDetailFarelistActivity.class, intent);
		fareList.findViewById(R.id.llNewComment).performClick();

		// follow returns the started screen itself, whereas next returns only the intent that
		// started it.
		ShopDetailCommentAllActivity comments = follow(fareList, ShopDetailCommentAllActivity.class);
		ListView list = (ListView) comments.findViewById(R.id.clvComment);
		// Data rows are counted as the adapter count minus header and footer rows; the default
		// reply must yield three reviews.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		comments.findViewById(R.id.btnmoreright).performClick();
		// The share entry in the comments screen's popup must open InvitationActivity, which
		// requests a QR-code URL.
		popup().findViewById(R.id.llshare).performClick();
		follow(comments, InvitationActivity.class);
		assertTrue(server.last("qr-code/url.json") != null);
	}

	@Test
	public void j10AllReviewsAndAllPricesAreAddedPageByPage() throws Exception {
		logIn();
		// Both paths must be set to answer with two pages before the screens open; otherwise the
		// lists would have no second page to load.
		answerTwoPages("product-comment/search");
		answerTwoPages("product/search");
		Intent intent = ShopProductCatgoryUtil.checkShopBean(context, new Intent(), shop("价目表"));
		ShopDetailFarelistActivity fareList = open(ShopDetailFarelistActivity.class, intent);
		fareList.findViewById(R.id.llNewComment).performClick();
		pullAddsPage2(follow(fareList, ShopDetailCommentAllActivity.class), R.id.clvComment, "product-comment/search.json");
		fareList.findViewById(R.id.llFareList).performClick();
		pullAddsPage2(follow(fareList, ShopDetailFarelistAllActivity.class), R.id.clvFareList, "product/search.json");
	}

	/** The stand-in's answer for the path, saying that there are two pages. */
	private void answerTwoPages(String path) throws Exception {
		// Reads the reply file for the path from stubs/api, sets totalPage to 2, and serves the
		// result for that path. The same body answers every page, so page 2 brings exactly the
		// rows that page 1 did.
		JSONObject page = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/api/" + path + ".json")), "UTF-8"));
		server.reply("/" + path + ".json", page.fluentPut("totalPage", 2).toJSONString());
	}

	/** Pulls the list to its end: page 2 is asked for, and its rows are added after page 1's. */
	private void pullAddsPage2(Activity screen, int listId, String path) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		// Example: if page 1 shows 10 data rows, then after loading more the list must show 20,
		// because the page 2 reply repeats page 1's rows.
		int shown = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		loadMore(screen, listId);
		// The newest request must ask for begin 2, and the rows must be appended to page 1's rows
		// rather than replace them.
		assertEquals("2", server.last(path).fields.get("query.begin"));
		assertEquals(2 * shown, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void j10EveryShopKindOpensItsShopScreen() throws Exception {
		// Seven kinds are checked, and checkShopBean maps each one to a screen class. That class
		// is loaded by name from the intent's component, so each opened screen is of exactly the
		// chosen class.
		for (String kind : new String[] { "黄页", "价目表", "人员", "快速商品", "普通商品", "相册", "图文" }) {
			Intent intent = ShopProductCatgoryUtil.checkShopBean(context, new Intent(), shop(kind));
			Activity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			assertEquals("1", server.last("shop/view.json").fields.get("id"));
			// The kind is used as the failure message, so a screen that finishes itself on opening
			// is reported by its kind.
			assertTrue(kind, !screen.isFinishing());
		}
	}

	/** A shop as a product page holds it, of the given kind (its first category's type). */
	private static ShopBean shop(String kind) {
		// Builds the bean from JSON so that only the first category's type varies between calls.
		// Shop id 1 matches the id that every shop screen is expected to send to shop/view.json.
		return JSON.parseObject("{\"id\":1,\"name\":\"惠民便利店\",\"address\":\"阳光花园南门底商12号\","
				+ "\"phone\":\"010-65002345\",\"sendPrice\":\"20.00\",\"startTime\":\"08:00\",\"endTime\":\"22:00\","
				+ "\"payment\":\"9,10\",\"lat\":\"39.921900\",\"lng\":\"116.443600\",\"open\":true,\"productSize\":36,"
				+ "\"serviceSize\":2,\"categories\":[{\"id\":\"1\",\"name\":\"超市便利\",\"type\":\"" + kind + "\"}]}",
				ShopBean.class);
	}

	// J11 A product

	@Test
	public void j11ProductIsShownAddedToTheCartAndFavourited() throws Exception {
		logIn();
		Intent intent = new Intent(context, ProductActivity.class).putExtra("productId", "101");
		// Opening the product must request product/view.json with the id from the productId extra,
		// and show the product's name.
		ProductActivity product = open(ProductActivity.class, intent);
		assertEquals("101", server.last("product/view.json").fields.get("id"));
		assertEquals("农夫山泉饮用天然水 550ml", text(product, R.id.tvProductName));

		// The add-to-cart button must save product 101 to the cart and toast 添加成功; the favourite
		// icon must then toast 收藏成功.
		product.findViewById(R.id.btnAddCart).performClick();
		AppHost.settle();
		assertEquals("101", server.last("cart/save.json").fields.get("productId"));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		product.findViewById(R.id.ivshoucang).performClick();
		AppHost.settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// The go-to-cart button must start that shop's cart screen, HomeGouWuCheActivity.
		product.findViewById(R.id.btnGoCart).performClick();
		next(product, HomeGouWuCheActivity.class);
	}

	@Test
	public void j11APromotionNotStartedYetIsNotTheCartPrice() throws Exception {
		logIn();
		// The promotion's start time lies far in the future and the shop is not VIP. The cart
		// entry must therefore use the plain price 2.00 with type 店铺价, not the promotion price
		// 1.50 and not the VIP price 1.80.
		server.reply("/product/view.json", "{\"status\":1,\"product\":{\"id\":\"101\",\"name\":\"农夫山泉\","
				+ "\"price\":\"2.00\",\"vipPrice\":\"1.80\",\"isPromotion\":true,\"isFavorite\":false,"
				+ "\"promotion\":{\"price\":\"1.50\",\"startTime\":\"2099-01-01 00:00:00\"},"
				+ "\"shop\":{\"id\":1,\"name\":\"惠民便利店\",\"vip\":false}}}");
		ProductActivity product = open(ProductActivity.class,
				new Intent(context, ProductActivity.class).putExtra("productId", "101"));
		// A promotion that has not started must still be labelled on the screen as 促销暂未开始.
		assertEquals("促销暂未开始", text(product, R.id.tvPromotionState));
		product.findViewById(R.id.btnAddCart).performClick();
		AppHost.settle();
		assertEquals("2.00", server.last("cart/save.json").fields.get("cart.price"));
		assertEquals("店铺价", server.last("cart/save.json").fields.get("cart.type"));
	}

	@Test
	public void j11ProductPhotosReviewsAndTheShopsQuantityDialog() throws Exception {
		ProductActivity product = open(ProductActivity.class,
				new Intent(context, ProductActivity.class).putExtra("productId", "101"));
		// Advances the main looper by 100 ms so that work posted with a delay runs before the
		// pager's shown page is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shownPage(product, R.id.vpProductImg).performClick();
		// The photo viewer is built from the intent that the product screen started, then
		// recreated. The text in text1 must match before and after, so the viewer keeps its place
		// when recreated.
		ActivityController<ViewPagerActivity> photos = Robolectric
				.buildActivity(ViewPagerActivity.class, next(product, ViewPagerActivity.class)).setup();
		String shown = text(photos.get(), android.R.id.text1);
		photos.recreate();
		assertEquals(shown, text(photos.get(), android.R.id.text1));

		// The grade row must lead to the review tabs, which load reviews filtered by product 101.
		product.findViewById(R.id.llProductGrade).performClick();
		Intent grades = next(product, ProductGradeTabActivity.class);
		open(ProductGradeTabActivity.class, grades);
		assertEquals("101", server.last("product-comment/search.json").fields.get("query.productId"));

		AmbitusShopActivity hub = open(AmbitusShopActivity.class);
		// Row 0 of the hub's shop list opens that shop's quick-buy screen.
		clickRow((AdapterView<?>) hub.findViewById(R.id.lvAmbitusShopList), 0);
		FaseMovingActivity shop = follow(hub, FaseMovingActivity.class);
		ListView products = (ListView) shop.findViewById(R.id.cvFasterProduct);
		int first = products.getHeaderViewsCount();
		// Tapping a product opens ProductImageDetailActivity as a dialog and loads its images. One
		// add tap in that dialog must set the shop screen's total to 1.8, so the dialog updates
		// the screen behind it.
		products.performItemClick(products.getAdapter().getView(first, null, products), first, 0);
		AppHost.settle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProductImageDetailActivity);
		assertTrue(server.last("product-img/search.json") != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.llDialogNumAdd).performClick();
		AppHost.settle();
		assertEquals("1.8", text(shop, R.id.tvTotalPrice));
	}

	@Test
	public void j11AddToCartWhenLoggedOutAsksToLogIn() throws Exception {
		ProductActivity product = open(ProductActivity.class,
				new Intent(context, ProductActivity.class).putExtra("productId", "101"));
		product.findViewById(R.id.btnAddCart).performClick();
		next(product, LoginActivity.class);
		assertEquals(null, server.last("cart/save.json"));
	}

	// J12 Promotions

	@Test
	public void j12PromotionsListDiscountedProductsAndOpenOne() throws Exception {
		AmbitusShopActivity hub = open(AmbitusShopActivity.class);
		// Index 0 of the page grid opens PromotionActivity, which must load two promotion lists:
		// one ordered by addTime and one by price.
		clickRow((AdapterView<?>) hub.findViewById(R.id.gvAmbitusPage), 0);
		PromotionActivity promotion = follow(hub, PromotionActivity.class);
		// The order values are collected into a set, so the check ignores request order and
		// repeated requests, and fails only if a value is missing or unexpected.
		Set<String> orders = new HashSet<String>();
		for (StubServer.Request request : server.requests()) {
			if (request.path.endsWith("promotion/search.json")) {
				orders.add(request.fields.get("query.order"));
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("addTime", "price")), orders);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The product list is read from whichever pager page is shown once the looper has been
		// advanced.
		ListView list = (ListView) shownPage(promotion, R.id.vpShopDetail).findViewById(R.id.cmlvProductList);
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		Intent intent = next(promotion, ProductActivity.class);
		ProductActivity product = open(ProductActivity.class, intent);
		// The id sent to product/view.json must equal the productId carried by the started intent.
		assertEquals(intent.getStringExtra("productId"), server.last("product/view.json").fields.get("id"));
	}

	@Test
	public void j12ThePromotionListsPauseResumeAndEndWithTheirScreen() throws Exception {
		pagesFollowTheirScreen(PromotionActivity.class);
	}

	// J13 Quick order

	@Test
	public void j13QuickOrderFromAShopPlacesTheOrder() throws Exception {
		logIn();
		AmbitusShopActivity hub = open(AmbitusShopActivity.class);
		clickRow((AdapterView<?>) hub.findViewById(R.id.lvAmbitusShopList), 0);
		FaseMovingActivity shop = follow(hub, FaseMovingActivity.class);
		ListView products = (ListView) shop.findViewById(R.id.cvFasterProduct);
		// One plus tap on the first product row selects a quantity so that Buy can go ahead;
		// j13BuyingWithNothingChosenIsRefused covers Buy with nothing chosen.
		products.getAdapter().getView(products.getHeaderViewsCount(), null, products).findViewById(R.id.llNumAdd)
				.performClick();
		AppHost.settle();
		shop.findViewById(R.id.btnBuy).performClick();
		FastOrderApplyActivity apply = follow(shop, FastOrderApplyActivity.class);
		apply.findViewById(R.id.btnApplyOrder).performClick();
		// The chosen amount is below the shop's minimum, so a warning naming 起送金额 appears first.
		// Its positive button sends the order anyway.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(warning).getMessage().toString().contains("起送金额"));
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		// The quick order must name shop 1 and payment type 9, and the screen must then go on to
		// OrderApplyActivity.
		StubServer.Request order = server.last("shop-order/quick.json");
		assertEquals("1", order.fields.get("shopOrder.shop.id"));
		assertEquals("9", order.fields.get("shopOrder.paymentType"));
		next(apply, OrderApplyActivity.class);
	}

	@Test
	public void j13BuyingWithNothingChosenIsRefused() throws Exception {
		AmbitusShopActivity hub = open(AmbitusShopActivity.class);
		clickRow((AdapterView<?>) hub.findViewById(R.id.lvAmbitusShopList), 0);
		FaseMovingActivity shop = follow(hub, FaseMovingActivity.class);
		// No product was added, so Buy must only toast 请选择商品 and start no screen.
		shop.findViewById(R.id.btnBuy).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(shop).getNextStartedActivity());
	}

	// J14 Cart and checkout

	@Test
	public void j14AnExpiredLogInOnTheCartGoesBackToLogIn() throws Exception {
		logIn();
		// A status -9 cart reply must make the cart toast its message and return to LoginActivity,
		// even though a user is stored.
		server.reply("/cart/shop.json", "{\"status\":-9,\"msg\":\"请重新登录\"}");
		ShoppingCartActivity cart = open(ShoppingCartActivity.class);
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		next(cart, LoginActivity.class);
	}

	@Test
	public void j14CartCheckoutPlacesACashOrder() throws Exception {
		logIn();
		ShoppingCartActivity cart = open(ShoppingCartActivity.class);
		ListView shops = (ListView) cart.findViewById(R.id.lvShopList);
		assertTrue(shops.getAdapter().getCount() > 0);
		// The first shop row's pay button skips the per-shop cart and goes straight to the apply
		// screen.
		View row = shops.getAdapter().getView(0, null, shops);
		assertEquals("惠民便利店", ((TextView) row.findViewById(R.id.tvShoppingName)).getText().toString());
		row.findViewById(R.id.btnToPay).performClick();

		GouWuCheApplyActivity apply = follow(cart, GouWuCheApplyActivity.class);
		apply.findViewById(R.id.btnApplyOrder).performClick();
		AppHost.settle();
		// With the unchanged cart reply, the order is sent with payment 1 and address 1.
		// j14AShopThatListsOnlinePaymentFirstTakesTheOrder sends 3 instead when the shop lists 3
		// first.
		StubServer.Request order = server.last("order/save.json");
		assertEquals("1", order.fields.get("order.payment"));
		assertEquals("1", order.fields.get("addressId"));
		OrderApplyActivity done = follow(apply, OrderApplyActivity.class);
		// The go-to-order button goes through MainActivity, which must then open the shop-order
		// list.
		done.findViewById(R.id.btnGoOrder).performClick();
		MainActivity main = follow(done, MainActivity.class);
		next(main, OrderShopActivity.class);
	}

	@Test
	public void j14AQuantityChangeOfAnUncheckedItemLeavesTheTotal() throws Exception {
		logIn();
		ShoppingCartActivity cart = open(ShoppingCartActivity.class);
		// The row click happens before the total is read, so the later plus tap is measured
		// against the state after that click.
		clickRow((AdapterView<?>) cart.findViewById(R.id.lvShopList), 0);
		HomeGouWuCheActivity shopCart = follow(cart, HomeGouWuCheActivity.class);
		ListView items = (ListView) shopCart.findViewById(R.id.xlvShopList);
		clickRow(items, 0);
		String total = text(shopCart, R.id.tvAllPrice);
		items.getAdapter().getView(0, null, items).findViewById(R.id.ivNumAdd).performClick();
		AppHost.settle();
		// The quantity request must carry 3, while the shown total must stay as it was before the
		// plus tap.
		assertEquals("3", server.last("cart/quantity.json").fields.get("cart.quantity"));
		assertEquals(total, text(shopCart, R.id.tvAllPrice));
	}

	// J15 Pay

	@Test
	public void j15AlipayCheckoutReachesThePaymentWhichTheUnpaidStandInRefuses() throws Exception {
		logIn();
		ProductActivity product = open(ProductActivity.class,
				new Intent(context, ProductActivity.class).putExtra("productId", "101"));
		product.findViewById(R.id.btnGoCart).performClick();
		HomeGouWuCheActivity cart = follow(product, HomeGouWuCheActivity.class);
		((CheckBox) cart.findViewById(R.id.cbAllCheck)).setChecked(true);
		cart.findViewById(R.id.btnApply).performClick();
		GouWuCheApplyActivity apply = follow(cart, GouWuCheApplyActivity.class);

		apply.findViewById(R.id.llSpinnerTwo).performClick();
		Intent choose = next(apply, PaymentActivity.class);
		PaymentActivity payment = open(PaymentActivity.class, choose);
		ListView ways = (ListView) payment.findViewById(R.id.lvPayment);
		// Finds the payment row by its item value rather than by a fixed index, so the choice does
		// not depend on list order. If no row matches, nothing is clicked and the label check
		// below fails.
		for (int i = 0; i < ways.getAdapter().getCount(); i++) {
			if ("支付宝支付".equals(ways.getAdapter().getItem(i))) {
				clickRow(ways, i);
			}
		}
		// The chooser's result code and intent are passed back by hand, because the two screens
		// run as separate Robolectric activities. The apply screen's label must then read 支付宝支付,
		// and the order must be sent with payment 3.
		shadowOf(apply).receiveResult(choose, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		assertEquals("支付宝支付", text(apply, R.id.tvPriceType));
		apply.findViewById(R.id.btnApplyOrder).performClick();
		AppHost.settle();
		assertEquals("3", server.last("order/save.json").fields.get("order.payment"));

		ReadyPayActivity pay = follow(apply, ReadyPayActivity.class);
		assertTrue(text(pay, R.id.tvNo).length() > 0);
		// Counts toasts before the tap, then settles up to 20 times until a new toast appears;
		// this bounds the wait for the payment attempt to report back.
		int toasts = ShadowToast.shownToastCount();
		pay.findViewById(R.id.llPay).performClick();
		for (int i = 0; i < 20 && ShadowToast.shownToastCount() == toasts; i++) {
			AppHost.settle();
		}
		// The payment attempt must end with the toast 支付失败 and must start no other screen.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void j15CardTopUpByBankCardOpensTheBankPage() throws Exception {
		logIn();
		// The amount 100 passed in the money extra must come back as recharge.price 100 in
		// recharge/save.json.
		CardCheckPaymentActivity check = open(CardCheckPaymentActivity.class,
				new Intent(context, CardCheckPaymentActivity.class).putExtra("money", "100"));
		// Bank card is picked before confirming, so the channel sent must be 银行卡支付.
		check.findViewById(R.id.llBank).performClick();
		check.findViewById(R.id.btnSurePay).performClick();
		AppHost.settle();
		StubServer.Request save = server.last("recharge/save.json");
		assertEquals("100", save.fields.get("recharge.price"));
		assertEquals("银行卡支付", save.fields.get("recharge.channel"));
		Intent bank = next(check, PayShareWebView.class);
		// The bank page intent's url must carry the new recharge's id as the rechargeId parameter.
		assertTrue(bank.getStringExtra("url").contains("wangyin?rechargeId="));
		open(PayShareWebView.class, bank);
	}

	// J16 Shop orders

	@Test
	public void j16ShopOrderIsRemindedTrackedAndCancelledByCallingTheSeller() throws Exception {
		logIn();
		OrderCenterActivity center = open(OrderCenterActivity.class);
		center.findViewById(R.id.llShop).performClick();
		OrderShopActivity orders = follow(center, OrderShopActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.cmlvOrderList);
		int first = list.getHeaderViewsCount();
		// Row first + 1 is the second order, whose state reads 待配送. Its right button must send a
		// reminder for order 402, and its middle button must open tracking with a url ending in
		// that id.
		View row = list.getAdapter().getView(first + 1, null, list);
		assertEquals("待配送", ((TextView) row.findViewById(R.id.tvState)).getText().toString());
		row.findViewById(R.id.btnOrderRight).performClick();
		AppHost.settle();
		assertEquals("402", server.last("order/remind.json").fields.get("id"));
		assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.btnOrderMiddle).performClick();
		Intent track = next(orders, WuliuActivity.class);
		assertTrue(track.getStringExtra("url").endsWith("&id=402"));
		open(WuliuActivity.class, track);

		// Tapping the same row opens the order's detail. The left button there shows a dialog
		// whose negative button must start a dial intent with the shop's phone number.
		list.performItemClick(row, first + 1, 0);
		OrderListActivity detail = follow(orders, OrderListActivity.class);
		detail.findViewById(R.id.btnOrderLeft).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
		assertEquals("tel:010-65002345", shadowOf(detail).getNextStartedActivity().getData().toString());
		WebView page = (WebView) detail.findViewById(R.id.wvOrder);
		// The page's client is handed a link and must load it in the same view, so the last loaded
		// URL equals the link.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://api.service.example/shopOrder/view.jsp?id=402");
		assertEquals("http://api.service.example/shopOrder/view.jsp?id=402", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void j16ReceivedOrderGoesOnToItsReview() throws Exception {
		logIn();
		OrderShopActivity orders = open(OrderShopActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.cmlvOrderList);
		// The third order, at header count plus 2, offers 确认收货. Confirming it must complete order
		// 403 and then open the review screen for that order.
		View delivering = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		assertEquals("确认收货", ((TextView) delivering.findViewById(R.id.btnOrderRight)).getText().toString());
		delivering.findViewById(R.id.btnOrderRight).performClick();
		// The dialog's confirming view is the one with id btnNegative.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
		AppHost.settle();
		assertEquals("403", server.last("shop-order/complete.json").fields.get("id"));
		assertEquals("403", next(orders, ReviewResultActivity.class).getStringExtra("orderId"));
	}

	@Test
	public void j16AnOrderInState7OpensItsDetailAgainFromTheMiddleButton() throws Exception {
		logIn();
		// Only the first order's state is changed to 7. Its detail screen's middle button must
		// then open a second detail screen that loads order 401.
		JSONObject page = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/api/shop-order/mine.json")), "UTF-8"));
		page.getJSONArray("shopOrders").getJSONObject(0).put("state", 7);
		server.reply("/shop-order/mine.json", page.toJSONString());
		OrderShopActivity orders = open(OrderShopActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.cmlvOrderList);
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		OrderListActivity detail = follow(orders, OrderListActivity.class);
		detail.findViewById(R.id.btnOrderMiddle).performClick();
		OrderListActivity again = follow(detail, OrderListActivity.class);
		WebView web = (WebView) again.findViewById(R.id.wvOrder);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&id=401"));
	}

	// J17 Reviews

	@Test
	public void j17FinishedOrderIsReviewedWithStarsAndText() throws Exception {
		logIn();
		OrderShopActivity orders = open(OrderShopActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.cmlvOrderList);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The first order offers 评价订单, and that button must open ReviewResultActivity, which loads
		// order 401.
		assertEquals("评价订单", ((TextView) row.findViewById(R.id.btnOrderRight)).getText().toString());
		row.findViewById(R.id.btnOrderRight).performClick();
		ReviewResultActivity review = follow(orders, ReviewResultActivity.class);
		assertEquals("401", server.last("shop-order/view.json").fields.get("id"));

		ListView products = (ListView) review.findViewById(R.id.lvOrderList);
		// The stand-in keeps the last value of a repeated field: the last product's.
		View product = products.getAdapter().getView(products.getAdapter().getCount() - 1, null, products);
		// Star 4 sets the score to 4, which is the value the saved scores field must hold.
		product.findViewById(R.id.ivStar4).performClick();
		EditText content = (EditText) product.findViewById(R.id.etContent);
		// An up touch reaches the box before its text is set, as a tap would deliver. The typed
		// text must then be sent as contents.
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		content.setText("送货很快");
		review.findViewById(R.id.btnSubmitReview).performClick();
		AppHost.settle();
		StubServer.Request save = server.last("product-comment/save.json");
		assertEquals("401", save.fields.get("orderId"));
		assertEquals("4", save.fields.get("scores"));
		assertEquals("送货很快", save.fields.get("contents"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j17MyReviewIsEditedFromTheReviewedTab() throws Exception {
		logIn();
		// The init extra 2 opens the reviewed tab, which is read from the tab host's local
		// activity manager. Settling lets its list load before a row is tapped.
		ReviewAllActivity all = open(ReviewAllActivity.class, new Intent(context, ReviewAllActivity.class).putExtra("init", "2"));
		ReviewAlreadyActivity already = (ReviewAlreadyActivity) all.getLocalActivityManager().getCurrentActivity();
		AppHost.settle();
		ListView list = (ListView) already.findViewById(R.id.lvLocationList);
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		ReviewUpdateActivity update = follow(already, ReviewUpdateActivity.class);
		// Star 3 and the new text must be saved as productComment.score 3 and
		// productComment.content.
		update.findViewById(R.id.ivStar3).performClick();
		((EditText) update.findViewById(R.id.etContent)).setText("还可以");
		update.findViewById(R.id.btnSubmitReview).performClick();
		AppHost.settle();
		StubServer.Request save = server.last("product-comment/save.json");
		assertEquals("3", save.fields.get("productComment.score"));
		assertEquals("还可以", save.fields.get("productComment.content"));
	}

	// J18 Group-buy

	/** The group-buy list → a deal. */
	private GrouponViewActivity grouponView() throws Exception {
		// Stores a user first, so every group-buy test that starts here runs logged in, then opens
		// the first deal from the list.
		logIn();
		GroupOnListActivity list = open(GroupOnListActivity.class);
		ListView deals = (ListView) list.findViewById(R.id.cmlvGroupOnList);
		int first = deals.getHeaderViewsCount();
		deals.performItemClick(deals.getAdapter().getView(first, null, deals), first, 0);
		return follow(list, GrouponViewActivity.class);
	}

	/** The group-buy list → a deal → 购买: the order screen. */
	private GrouponOrderActivity grouponOrderScreen() throws Exception {
		GrouponViewActivity view = grouponView();
		// On the deal screen, btnAdd is the buy button, and it opens the group order screen.
		view.findViewById(R.id.btnAdd).performClick();
		return follow(view, GrouponOrderActivity.class);
	}

	@Test
	public void j18GroupBuyIsOrderedAndOpensThePayPage() throws Exception {
		GrouponOrderActivity order = grouponOrderScreen();
		ListView types = (ListView) order.findViewById(R.id.lvList);
		// One plus tap on the first type gives quantity 1, which the save request must carry.
		types.getAdapter().getView(0, null, types).findViewById(R.id.ivNumAdd).performClick();
		order.findViewById(R.id.llSpinnerOne).performClick();
		// Item 0 of the first spinner's dialog and item 1 of the second are picked; the saved
		// delivery 0 and payment 1 are expected from these two picks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		order.findViewById(R.id.llSpinnerTwo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(order, R.id.etRemark, "放在门卫室");
		order.findViewById(R.id.tvSendTime).performClick();
		AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) times.findViewById(R.id.date_picker)).updateDate(2099, 0, 1);
		times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		// The same btnAdd id on the order screen submits the order once the form is filled.
		order.findViewById(R.id.btnAdd).performClick();
		AppHost.settle();
		StubServer.Request save = server.last("groupon-order/save.json");
		assertTrue(save.fields.get("grouponOrder.deliveryTime").startsWith("2099-1-1 "));
		assertEquals("1", save.fields.get("grouponOrder.quantity"));
		assertEquals("0", save.fields.get("grouponOrder.delivery"));
		assertEquals("1", save.fields.get("grouponOrder.payment"));
		assertEquals("放在门卫室", save.fields.get("grouponOrder.remark"));
		assertEquals("1", save.fields.get("addressId"));
		// After saving, the order screen must start the pay page, with a url pointing to the
		// group-order pay page.
		Intent pay = next(order, PayWebViewActivity.class);
		assertTrue(pay.getStringExtra("url").contains("groupon-order/pay.jsp"));
		open(PayWebViewActivity.class, pay);
	}

	@Test
	public void j18TheDealsPhotoViewerKeepsItsPhotosWhenTurned() throws Exception {
		GrouponViewActivity view = grouponView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shownPage(view, R.id.vpProductImg).performClick();
		ActivityController<ProductImgActivity> photos = Robolectric
				.buildActivity(ProductImgActivity.class, next(view, ProductImgActivity.class)).setup();
		// The pager's page count must be the same before and after recreation, so the photos
		// survive it.
		int shown = ((ViewPager) photos.get().findViewById(R.id.vpProductImg)).getAdapter().getCount();
		photos.recreate();
		assertEquals(shown, ((ViewPager) photos.get().findViewById(R.id.vpProductImg)).getAdapter().getCount());
	}

	@Test
	public void j18GroupBuyWithNothingChosenIsRefused() throws Exception {
		GrouponOrderActivity order = grouponOrderScreen();
		// Submitting with no type quantity chosen must only toast 您还没有选择商品 and send no
		// groupon-order/save.json request.
		order.findViewById(R.id.btnAdd).performClick();
		AppHost.settle();
		assertEquals("您还没有选择商品", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.last("groupon-order/save.json"));
	}

	@Test
	public void j18GroupBuyDetailsPageLeadsToTheOrder() throws Exception {
		GrouponViewActivity view = grouponView();
		// The details text opens the web details page. Its buy link must reach the order screen,
		// which loads the deal's types.
		view.findViewById(R.id.tvDetail).performClick();
		WebGroupActivity details = follow(view, WebGroupActivity.class);
		details.findViewById(R.id.tvtoBuy).performClick();
		follow(details, GrouponOrderActivity.class);
		assertTrue(server.last("groupon-type/search.json") != null);
	}

	@Test
	public void j18GroupBuyOrderIsFollowedToItsDeliverySteps() throws Exception {
		logIn();
		OrderCenterActivity center = open(OrderCenterActivity.class);
		// The group-buy entry leads to the group order list. The first order's delivery steps must
		// be requested for order 301 and then shown.
		center.findViewById(R.id.llGroupBay).performClick();
		OrderGrouponActivity orders = follow(center, OrderGrouponActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.cmlvOrderList);
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		OrderGrouponViewActivity view = follow(orders, OrderGrouponViewActivity.class);
		view.findViewById(R.id.btnSendDetail).performClick();
		WuliuGrouponActivity steps = follow(view, WuliuGrouponActivity.class);
		assertEquals("301", server.last("step/search.json").fields.get("query.grouponOrderId"));
		assertTrue(((ListView) steps.findViewById(R.id.lvSteps)).getAdapter().getCount() > 0);
	}

	@Test
	public void j18ARefundOfACancelledOrderNamesTheOrder() throws Exception {
		logIn();
		JSONObject page = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/api/groupon-order/mine.json")), "UTF-8"));
		// The first group order is turned into a cancelled order with state -1 and marked
		// refundable. Its list button must then send a refund for order 301.
		page.getJSONArray("groupOrders").getJSONObject(0).fluentPut("state", "-1").put("refund", "true");
		server.reply("/groupon-order/mine.json", page.toJSONString());
		OrderGrouponActivity orders = open(OrderGrouponActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.cmlvOrderList);
		row(list, 0).findViewById(R.id.btnStateDetail).performClick();
		AppHost.settle();
		assertEquals("301", server.last("groupon-order/refund.json").fields.get("groupon.id"));
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		OrderGrouponViewActivity view = follow(orders, OrderGrouponViewActivity.class);
		// Recorded requests are cleared so that the next refund check can only match the detail
		// screen's request, not the earlier one from the list button.
		server.clear();
		view.findViewById(R.id.btnRefundOrder).performClick();
		AppHost.settle();
		assertEquals("301", server.last("groupon-order/refund.json").fields.get("groupon.id"));
	}

	// J19 Vouchers

	@Test
	public void j19VoucherListOpensAVoucherWithItsShop() throws Exception {
		CouponListActivity coupons = open(CouponListActivity.class);
		// The location id set in setUp must be sent as query.locationId in the coupon search.
		assertEquals("1", server.last("coupon/search.json").fields.get("query.locationId"));
		ListView list = (ListView) coupons.findViewById(R.id.cmlvcouponList);
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		CouponDetailActivity detail = follow(coupons, CouponDetailActivity.class);
		assertEquals("1", server.last("coupon/view.json").fields.get("id"));
		assertEquals("惠民便利店", text(detail, R.id.tvShopName));
		// The shop address row on a voucher must open the map screen.
		detail.findViewById(R.id.llShopAddress).performClick();
		follow(detail, LocationSourceActivity.class);
	}

	@Test
	public void j19MyVouchersOpenTheirDetail() throws Exception {
		logIn();
		CouponOrderActivity mine = open(CouponOrderActivity.class);
		// The user's vouchers must be requested with the stored user's access token.
		assertEquals("token-1001", server.last("user-coupon/mine.json").fields.get("accessToken"));
		ListView list = (ListView) mine.findViewById(R.id.cmlvcouponList);
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		Intent detail = next(mine, CouponDetailActivity.class);
		open(CouponDetailActivity.class, detail);
		// The id sent to coupon/view.json must equal the couponId extra taken from the tapped
		// voucher.
		assertEquals(detail.getStringExtra("couponId"), server.last("coupon/view.json").fields.get("id"));
	}

	@Test
	public void j19BothVoucherListsPageOn() throws Exception {
		logIn();
		// Both voucher lists are set to two pages, and each must load page 2 on pull and append
		// its rows.
		answerTwoPages("coupon/search");
		answerTwoPages("user-coupon/mine");
		pullAddsPage2(open(CouponListActivity.class), R.id.cmlvcouponList, "coupon/search.json");
		pullAddsPage2(open(CouponOrderActivity.class), R.id.cmlvcouponList, "user-coupon/mine.json");
	}

	private View popup() {
		// Returns the content view of the newest popup window shown in the app, so it must be
		// called after the click that opens the popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void j14ShopCartOpensThatShopsCartAndChangesAQuantity() throws Exception {
		logIn();
		ShoppingCartActivity cart = open(ShoppingCartActivity.class);
		clickRow((AdapterView<?>) cart.findViewById(R.id.lvShopList), 0);
		HomeGouWuCheActivity shopCart = follow(cart, HomeGouWuCheActivity.class);
		// Tapping the shop row must load the cart filtered to shop 1. A plus tap on its first item
		// must send cart id 1 with the new quantity 3.
		assertEquals("1", server.last("cart/mine.json").fields.get("query.shopId"));
		ListView items = (ListView) shopCart.findViewById(R.id.xlvShopList);
		items.getAdapter().getView(0, null, items).findViewById(R.id.ivNumAdd).performClick();
		AppHost.settle();
		StubServer.Request quantity = server.last("cart/quantity.json");
		assertEquals("1", quantity.fields.get("id"));
		assertEquals("3", quantity.fields.get("cart.quantity"));
	}

	@Test
	public void j10CallingAPriceListShopThatDidNotLoadIsRefused() throws Exception {
		// A status 0 reply means the shop never loads, so the call button must refuse with 店铺信息错误
		// instead of dialling.
		server.reply("/shop/view.json", "{\"status\":0,\"msg\":\"店铺不存在\"}");
		Intent intent = ShopProductCatgoryUtil.checkShopBean(context, new Intent(), shop("价目表"));
		ShopDetailFarelistActivity fareList = open(ShopDetailFarelistActivity.class, intent);
		fareList.findViewById(R.id.llCall).performClick();
		assertEquals("店铺信息错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j10AShopsThreeHotProductsShowInFull() throws Exception {
		Intent intent = ShopProductCatgoryUtil.checkShopBean(context, new Intent(), shop("普通商品"));
		ShopDetailActivity shop = open(ShopDetailActivity.class, intent);
		GridView hot = (GridView) shop.findViewById(R.id.gvCommonProductItem);
		// Exactly three children must be laid out, and the third one's bottom must lie within the
		// grid's height, so no hot product is cut off.
		assertEquals(3, hot.getChildCount());
		assertTrue(hot.getChildAt(2).getBottom() <= hot.getHeight());
	}

	@Test
	public void j14AShopThatListsOnlinePaymentFirstTakesTheOrder() throws Exception {
		logIn();
		JSONObject page = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/api/cart/shop.json")), "UTF-8"));
		// Setting payment to 3,1 on the first shop puts online payment first. The apply screen
		// must then default to 在线支付, and the order must go out with payment 3.
		page.getJSONArray("shops").getJSONObject(0).getJSONObject("shop").put("payment", "3,1");
		server.reply("/cart/shop.json", page.toJSONString());
		ShoppingCartActivity cart = open(ShoppingCartActivity.class);
		ListView shops = (ListView) cart.findViewById(R.id.lvShopList);
		shops.getAdapter().getView(0, null, shops).findViewById(R.id.btnToPay).performClick();
		GouWuCheApplyActivity apply = follow(cart, GouWuCheApplyActivity.class);
		assertEquals("在线支付", text(apply, R.id.tvPriceType));
		apply.findViewById(R.id.btnApplyOrder).performClick();
		AppHost.settle();
		assertEquals("3", server.last("order/save.json").fields.get("order.payment"));
	}

	@Test
	public void j11ARunningPromotionsLimitGoesWithTheCartEntry() throws Exception {
		logIn();
		// Here the promotion has started, has a limit of 2, and the shop is VIP. The cart entry
		// must still take the promotion price 1.50 over the VIP price 1.80, and it must carry the
		// limit.
		server.reply("/product/view.json", "{\"status\":1,\"product\":{\"id\":\"101\",\"name\":\"农夫山泉\","
				+ "\"price\":\"2.00\",\"vipPrice\":\"1.80\",\"isPromotion\":true,\"isFavorite\":false,"
				+ "\"promotion\":{\"price\":\"1.50\",\"startTime\":\"2016-01-01 00:00:00\",\"limitNumber\":2},"
				+ "\"shop\":{\"id\":1,\"name\":\"惠民便利店\",\"vip\":true}}}");
		ProductActivity product = open(ProductActivity.class,
				new Intent(context, ProductActivity.class).putExtra("productId", "101"));
		product.findViewById(R.id.btnAddCart).performClick();
		AppHost.settle();
		assertEquals("1.50", server.last("cart/save.json").fields.get("cart.price"));
		assertEquals("2", server.last("cart/save.json").fields.get("cart.limitNumber"));
	}

	@Test
	public void j17AnItemWithoutACategoryIsOfferedForReview() throws Exception {
		logIn();
		JSONObject order = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/api/shop-order/view.json")), "UTF-8"));
		// Removes productCategory from the first order item. The review list must then show 暂无分类
		// for that item and keep it on offer for review.
		order.getJSONObject("shopOrder").getJSONArray("items").getJSONObject(0).remove("productCategory");
		server.reply("/shop-order/view.json", order.toJSONString());
		ReviewResultActivity review = open(ReviewResultActivity.class,
				new Intent(context, ReviewResultActivity.class).putExtra("orderId", "401"));
		ListView products = (ListView) review.findViewById(R.id.lvOrderList);
		assertEquals("暂无分类", text(products.getAdapter().getView(0, null, products), R.id.tvProductCategory));
	}

	@Test
	public void j17TheReviewedTabSaysWhenItFailsToLoad() throws Exception {
		logIn();
		// A body that is not JSON makes the load fail; the reviewed tab must then hide its
		// progress bar and toast 数据加载失败.
		server.reply("/product-comment/mine.json", "502 Bad Gateway");
		ReviewAllActivity all = open(ReviewAllActivity.class, new Intent(context, ReviewAllActivity.class).putExtra("init", "2"));
		ReviewAlreadyActivity already = (ReviewAlreadyActivity) all.getLocalActivityManager().getCurrentActivity();
		AppHost.settle();
		assertEquals(View.GONE, already.findViewById(R.id.progressbar).getVisibility());
		assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j17TheReviewedTabShowsReviewsAfterBeingEmpty() throws Exception {
		logIn();
		// The first load answers with status 0, which leaves the reviewed tab empty.
		server.reply("/product-comment/mine.json", "{\"status\":0,\"msg\":\"暂无评论\"}");
		ReviewAllActivity all = open(ReviewAllActivity.class, new Intent(context, ReviewAllActivity.class).putExtra("init", "2"));
		ReviewAlreadyActivity already = (ReviewAlreadyActivity) all.getLocalActivityManager().getCurrentActivity();
		AppHost.settle();
		// reset drops the empty reply. Switching to the first tab and back makes the reviewed tab
		// load again, now with rows, and its list must be visible.
		server.reset();
		all.findViewById(R.id.rbChose1).performClick();
		all.findViewById(R.id.rbChose2).performClick();
		AppHost.settle();
		assertEquals(View.VISIBLE, already.findViewById(R.id.lvLocationList).getVisibility());
	}
}
