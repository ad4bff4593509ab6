/*
 * Tests that drive the older shopping screens and check their requests to the stub server and the
 * screens they open. The screens covered are the group-buy lists and deal pages, the group-buy
 * quantity form, the membership card application, the points and card-order records, and the cart
 * grouped by shop. setUp stores the community, a company id of 3 and a user whose name and mobile
 * go into shared preferences. Those values reappear as fields in the card application. Lists are
 * read through the base class's row helper. Paging tests set a reply with totalPage above 1 and
 * pull for more pages with loadMore or by clicking the last adapter row. The cart tests share
 * openCart and products, which pick out one shop's nested product list.
 */
package com.renlera.yinwan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renlera.yinwan.AppHost;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.GrouponApplyActivity;
import com.renlera.yinwan.activity.MainActivity;
import com.renlera.yinwan.activity.OrderListActivity;
import com.renlera.yinwan.bean.OrderBean;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.ui.CardIntegralActivity;
import com.renlera.yinwan.ui.CardRecordActivity;
import com.renlera.yinwan.ui.CartActivity;
import com.renlera.yinwan.ui.HuiYuanApplyActivity;
import com.renlera.yinwan.ui.TuanGouActivity;
import com.renlera.yinwan.ui.TuanGouDetailOneListActivity;
import com.renlera.yinwan.ui.TuanGouItemActivity;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs J41–J43: the older version's group-buy lists, membership application and records, cart by shop. */
@RunWith(RobolectricTestRunner.class)
public class OlderShoppingJobsTest extends JobsTestBase {

	@Before
	public void setUp() throws Exception {
		storeCommunityWithCompany();
		// Company id 3 is the value the card application sends as card.company.id.
		SharedPrefUtil.setCompanyId(context, "3");
		UserBean user = storeUser();
		// The name and mobile go into preferences separately from the stored user. The
		// application's card.mobile is checked against this mobile.
		SharedPrefUtil.setNameCache(context, user.getUsername());
		SharedPrefUtil.setMobile(context, user.getMobile());
	}

	// J41 Group-buy lists

	@Test
	public void j41GroupBuyListShowsTheDealsAndJoinsOne() throws Exception {
		TuanGouActivity tuanGou = open(TuanGouActivity.class);
		Set<String> orders = new HashSet<String>();
		// Every request the group-buy screen made while opening is scanned, not just the last one.
		// Its query.order values are collected into a set, so order and repeats do not matter. The
		// set must hold exactly the four sort keys: one search per key, with no other key.
		for (StubServer.Request request : server.requests()) {
			if (request.path.endsWith("groupon/search.json")) {
				orders.add(request.fields.get("query.order"));
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("addTime", "price", "sales", "count")), orders);
		// Main-looper time advances 100 ms before the pager's shown page is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = (ListView) shownPage(tuanGou, R.id.vpShopDetail).findViewById(R.id.cmlvProductList);
		assertEquals("农夫山泉饮用天然水 550ml", text(row(list, 0), R.id.tvName));
		assertEquals(" ￥29.90", text(row(list, 0), R.id.tvTuanGouPrice));
		int first = list.getHeaderViewsCount();
		// The click uses the first data position, after any headers, for both position and id.
		list.performItemClick(row(list, 0), first, first);

		TuanGouItemActivity deal = follow(tuanGou, TuanGouItemActivity.class);
		// The deal view is requested with the clicked group-buy's id 201. The join Intent then
		// carries that id and its price with no currency sign.
		assertEquals("201", server.last("groupon/view.json").fields.get("id"));
		// The shop name is looked up through the decor view rather than the activity's content.
		assertEquals("惠民便利店", text(deal.getWindow().getDecorView(), R.id.tvshopname));
		deal.findViewById(R.id.btnQiangGou).performClick();
		Intent join = next(deal, GrouponApplyActivity.class);
		assertEquals("201", join.getStringExtra("grouponID"));
		assertEquals("29.90", join.getStringExtra("grouponPrice"));
	}

	@Test
	public void j41ADealsGalleryCountsItsImagesAndFavouritingSendsItsProduct() throws Exception {
		Intent intent = new Intent(context, TuanGouItemActivity.class).putExtra("productId", "201");
		TuanGouItemActivity deal = open(TuanGouItemActivity.class, intent);
		// The gallery is searched by product id 101, not by the 201 passed as productId. The
		// favourite request also sends 101. The counter 1/3 shows the first of three images.
		assertEquals("101", server.last("product-img/search.json").fields.get("query.productId"));
		assertEquals("1/3", text(deal.getWindow().getDecorView(), R.id.tvProductImgPage));

		deal.findViewById(R.id.btnRight2).performClick();
		AppHost.settle();
		assertEquals("101", server.last("favorite/product.json").fields.get("id"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	// J42 Membership application and records

	@Test
	public void j42MembershipFormRefusesAnEmptyNameAndSendsAFilledOne() throws Exception {
		HuiYuanApplyActivity apply = open(HuiYuanApplyActivity.class);
		// With every field empty the name check comes first, and no card save is sent.
		apply.findViewById(R.id.btnApply).performClick();
		AppHost.settle();
		assertEquals("请输入您的姓名！", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("card/save.json"));

		((EditText) apply.findViewById(R.id.etUserName)).setText("张三");
		((EditText) apply.findViewById(R.id.etIDCard)).setText("11010519491231002X");
		((EditText) apply.findViewById(R.id.etAddress)).setText("3号楼2单元501");
		apply.findViewById(R.id.btnApply).performClick();
		AppHost.settle();
		StubServer.Request save = server.last("card/save.json");
		assertEquals("张三", save.fields.get("card.name"));
		// The mobile is not typed in the form; it comes from the value setUp stored.
		assertEquals("13800138000", save.fields.get("card.mobile"));
		assertEquals("11010519491231002X", save.fields.get("card.idCard"));
		assertEquals("3", save.fields.get("card.company.id"));
		// Location id 1 comes from the stored community.
		assertEquals("1", save.fields.get("card.location.id"));
		assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
		assertTrue(apply.isFinishing());
	}

	@Test
	public void j42ApplicationNeedsAValidIdCardAndTheAgreementAndKeepsTheFormOnARefusal() throws Exception {
		HuiYuanApplyActivity apply = open(HuiYuanApplyActivity.class);
		((EditText) apply.findViewById(R.id.etUserName)).setText("张三");
		((EditText) apply.findViewById(R.id.etIDCard)).setText("110105194912310021");
		apply.findViewById(R.id.btnApply).performClick();
		assertEquals("请输入有效身份证号码！", ShadowToast.getTextOfLatestToast());

		((EditText) apply.findViewById(R.id.etIDCard)).setText("11010519491231002X");
		// The agreement box starts ticked, so this first click unticks it. The submit is then
		// refused with the agreement message, and no save is sent.
		apply.findViewById(R.id.IsAgree).performClick();
		apply.findViewById(R.id.btnApply).performClick();
		assertEquals("请阅读并同意《银湾社区生活网服务协议》", ShadowToast.getTextOfLatestToast());
		AppHost.settle();
		assertNull(server.last("card/save.json"));

		server.reply("/card/save.json", "{\"status\":0,\"msg\":\"该身份证已申请过会员卡\"}");
		// The second click ticks the agreement again, so the save is sent. Its status-0 reply is
		// shown as a toast and the form stays open.
		apply.findViewById(R.id.IsAgree).performClick();
		apply.findViewById(R.id.btnApply).performClick();
		AppHost.settle();
		assertEquals("该身份证已申请过会员卡", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());
	}

	@Test
	public void j42PointsAndCardRecordsShowTheStandInsRows() throws Exception {
		Intent intent = new Intent(context, CardIntegralActivity.class).putExtra("cardId", "5").putExtra("cardGrade", "1200");
		CardIntegralActivity points = open(CardIntegralActivity.class, intent);
		// The cardId extra is sent unchanged as query.cardId.
		assertEquals("5", server.last("point/mine.json").fields.get("query.cardId"));
		ListView pointList = (ListView) points.findViewById(R.id.xlvIntegralList);
		assertEquals("惠民便利店", text(row(pointList, 0), R.id.tvName));
		// Rows show received points with a plus sign and spent points with a minus sign.
		assertEquals("+20", text(row(pointList, 0), R.id.tvGrade));
		assertEquals("-100", text(row(pointList, 1), R.id.tvGrade));

		CardRecordActivity records = open(CardRecordActivity.class);
		// The card records screen asks for orders with query.payment 2.
		assertEquals("2", server.last("order/mine.json").fields.get("query.payment"));
		ListView recordList = (ListView) records.findViewById(R.id.xlvIntegralList);
		View first = row(recordList, 0);
		assertEquals("惠民便利店", text(first, R.id.tvShopName));
		assertEquals("已完成", text(first, R.id.tvState));
		assertEquals("现金付款", text(first, R.id.tvBuyType));
		assertEquals("￥10.50", text(first, R.id.tvPrice));
		first.findViewById(R.id.btnStateDetail).performClick();
		Intent detail = next(records, OrderListActivity.class);
		// The record row's button starts OrderListActivity with the whole OrderBean as a
		// serializable extra. Opening it afterwards checks that the screen accepts that extra.
		assertEquals("401", ((OrderBean) detail.getSerializableExtra("order")).getId());
		open(OrderListActivity.class, detail);
	}

	@Test
	public void j42PointsLoadEachFurtherPageOnce() throws Exception {
		// Each page holds one point and reports three pages in all.
		String page = "{\"status\":1,\"totalPage\":3,\"points\":[{\"receive\":\"5\",\"outlay\":\"0\",\"remark\":\"签到\","
				+ "\"addTime\":\"2026-12-01 08:00:00\",\"shop\":{\"id\":1,\"name\":\"惠民便利店\"}}]}";
		server.reply("/point/mine.json", page);
		Intent intent = new Intent(context, CardIntegralActivity.class).putExtra("cardId", "5").putExtra("cardGrade", "20");
		CardIntegralActivity points = open(CardIntegralActivity.class, intent);
		ListView list = (ListView) points.findViewById(R.id.xlvIntegralList);
		for (int pull = 0; pull < 2; pull++) {
			ListAdapter adapter = list.getAdapter();
			// The last adapter row, which follows the data rows, asks for the next page when
			// clicked. Two pulls ask for pages 2 and 3.
			adapter.getView(adapter.getCount() - 1, null, list).performClick();
			AppHost.settle();
		}
		assertEquals("3", server.last("point/mine.json").fields.get("query.begin"));
		// Only data rows are counted, with headers and footers subtracted from the adapter count.
		// Three pages of one point each make 3.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	// J43 Cart by shop

	private CartActivity openCart() throws Exception {
		open(MainActivity.class);
		// The request log is cleared after the main screen opens, so later lookups see only the
		// cart's requests.
		server.clear();
		return open(CartActivity.class);
	}

	/** The products listed inside a shop's row of the cart. */
	private static ListView products(CartActivity cart, int shop) {
		// getChildAt counts laid-out child views, not adapter positions. This picks shop by index
		// only while that shop's row is on screen.
		return (ListView) ((ListView) cart.findViewById(R.id.lvShopList)).getChildAt(shop).findViewById(R.id.lvCostItem);
	}

	@Test
	public void j43CartShowsTwoShopsItemsAndDeletesOneShops() throws Exception {
		CartActivity cart = openCart();
		ListView shops = (ListView) cart.findViewById(R.id.lvShopList);
		// The default cart reply holds two shops; the first has two products.
		assertEquals(2, shops.getAdapter().getCount());
		assertEquals("惠民便利店", text(shops.getChildAt(0), R.id.tvShopName));
		ListView first = products(cart, 0);
		assertEquals(2, first.getAdapter().getCount());
		assertEquals("乐事薯片原味 70g", text(row(first, 1), R.id.tvProductName));
		assertEquals("鲜果坊水果店", text(shops.getChildAt(1), R.id.tvShopName));
		assertEquals("海南香蕉 1kg", text(row(products(cart, 1), 0), R.id.tvProductName));

		// The reply for the cart reload is set before the delete. After the delete the list is
		// rebuilt from it and holds only the fruit shop.
		server.reply("/cart/shop.json", "{\"status\":1,\"carts\":[{\"quantity\":1,\"price\":\"9.90\","
				+ "\"shop\":{\"id\":2,\"name\":\"鲜果坊水果店\"},\"products\":[{\"id\":\"104\",\"name\":\"海南香蕉 1kg\",\"price\":\"9.90\"}]}]}");
		shops.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		// In the delete dialog, the view with the negative button's id is the one that confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
		AppHost.settle();
		// The deleted shop's id 1 is sent as query.shopId.
		assertEquals("1", server.last("cart/shopDelete.json").fields.get("query.shopId"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shops.getAdapter().getCount());
		assertEquals("鲜果坊水果店", text(shops.getChildAt(0), R.id.tvShopName));

		// A status-0 reload empties the list and shows the no-data view, instead of keeping the
		// old rows.
		server.reply("/cart/shop.json", "{\"status\":0,\"msg\":\"购物车为空\"}");
		shops.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
		AppHost.settle();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.llNoData).getVisibility());
		assertEquals(0, shops.getAdapter().getCount());
	}

	@Test
	public void j43AQuantityChangesOnlyItsShopsTotal() throws Exception {
		CartActivity cart = openCart();
		ListView shops = (ListView) cart.findViewById(R.id.lvShopList);
		ListView first = products(cart, 0);
		first.getChildAt(0).findViewById(R.id.ivNumAdd).performClick();
		// Idling the main looper lets the quantity change redraw the shop totals before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", text(first.getChildAt(0), R.id.tvNumber));
		// The total changes only in the shop whose product changed; the second shop keeps its own
		// total.
		assertEquals("¥10.50", text(shops.getChildAt(0), R.id.tvPrice));
		assertEquals("￥9.90", text(shops.getChildAt(1), R.id.tvPrice));

		first.getChildAt(1).findViewById(R.id.ivNumReduce).performClick();
		// Two reductions take the second product to 0; the second one also raises the already-zero
		// toast. Its share then leaves the first shop's total, which drops from 10.50 to 4.00.
		first.getChildAt(1).findViewById(R.id.ivNumReduce).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", text(first.getChildAt(1), R.id.tvNumber));
		assertEquals("商品数量已经减为零了", ShadowToast.getTextOfLatestToast());
		assertEquals("¥4.00", text(shops.getChildAt(0), R.id.tvPrice));
	}

	@Test
	public void j41ADealThatDidNotLoadIgnoresItsBuyButton() throws Exception {
		// A status-0 deal view leaves the buy button starting nothing.
		server.reply("/groupon/view.json", "{\"status\":0,\"msg\":\"团购已结束\"}");
		Intent intent = new Intent(context, TuanGouItemActivity.class).putExtra("productId", "201");
		TuanGouItemActivity deal = open(TuanGouItemActivity.class, intent);
		deal.findViewById(R.id.btnQiangGou).performClick();
		assertNull(shadowOf(deal).getNextStartedActivity());
	}

	@Test
	public void j41AnEmptiedQuantityIsRefusedAndTheCountGoesOnFromTheLastOne() throws Exception {
		// Constants.productNumber is static and shared by every screen. It is set here so the
		// quantity starts from a known 1.
		Constants.productNumber = "1";
		Intent intent = new Intent(context, GrouponApplyActivity.class).putExtra("grouponID", "201")
				.putExtra("grouponName", "农夫山泉饮用天然水 550ml").putExtra("grouponPrice", "29.90");
		GrouponApplyActivity apply = open(GrouponApplyActivity.class, intent);
		apply.findViewById(R.id.tvNumberTwo).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDialogNum)).setText("");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
		assertEquals("请输入正确的数量", ShadowToast.getTextOfLatestToast());
		apply.findViewById(R.id.ivNumAdd).performClick();
		assertEquals("2", text(apply, R.id.tvNumberTwo));
	}

	@Test
	public void j41AGroupBuyPageThatFailedIsAskedForAgain() throws Exception {
		String page = "{\"status\":1,\"totalPage\":2,\"groupons\":[{\"id\":\"201\",\"price\":\"29.90\",\"sales\":\"268\","
				+ "\"product\":{\"id\":\"101\",\"name\":\"农夫山泉饮用天然水 550ml\",\"price\":\"2.00\"}}]}";
		server.reply("/groupon/search.json", page);
		Intent intent = new Intent(context, TuanGouDetailOneListActivity.class).putExtra("shopId", "1");
		TuanGouDetailOneListActivity list = open(TuanGouDetailOneListActivity.class, intent);
		// The failed page's reply is not JSON. The request log is cleared afterwards, so the begin
		// read below must come from the retry. A begin of 2 shows that the failed page is asked
		// for again rather than skipped.
		server.reply("/groupon/search.json", "502 Bad Gateway");
		loadMore(list, R.id.cmlvProductList);
		server.reply("/groupon/search.json", page);
		server.clear();
		loadMore(list, R.id.cmlvProductList);
		assertEquals("2", server.last("groupon/search.json").fields.get("query.begin"));
	}
}
