/*
 * Walks the home screen, the settings screen, the compound report and the favourites pager,
 * checking shown rows, popups and the requests each action sends to the stub server. setUp stores
 * a community with its company and a logged-in user before every test. The helpers read list rows
 * through the adapter, pick items from popups, long-press a favourite and confirm its removal, and
 * find a page's list inside the favourites pager. The tests chain these helpers with open, follow
 * and AppHost.settle.
 */
package com.renlera.yinwan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.AppHost;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.FaseMovingActivity;
import com.renlera.yinwan.activity.ShopNearbyActivity;
import com.renlera.yinwan.ui.AddInfoActivity;
import com.renlera.yinwan.ui.HomeMoreActivity;
import com.renlera.yinwan.ui.HomeStartActivity;
import com.renlera.yinwan.ui.MyCollectActivity;
import com.renlera.yinwan.ui.MyCollectOneActivity;
import com.renlera.yinwan.ui.MyCollectTwoActivity;
import com.renlera.yinwan.ui.ShareActivity;
import com.renlera.yinwan.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs J39–J40: the older version's home, settings, compound report and favourites. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeJobsTest extends JobsTestBase {

	@Before
	public void setUp() throws Exception {
		storeCommunityWithCompany();
		storeUser();
	}

	/**
	 * Builds a fresh row from the adapter, with no convert view, so the text can be read even if
	 * the list has not laid that row out.
	 */
	private static String rowText(AdapterView<?> list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Picks an item of the province or city popup AddInfoActivity shows. */
	private void pick(int position) throws Exception {
		// Settles first so that the popup opened by the preceding click, and the data it loads,
		// are in place.
		AppHost.settle();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView grid = (GridView) content.findViewById(R.id.glfenleipopup);
		// Passes a freshly built row as the clicked view, so a listener that reads the view gets a
		// real one instead of null.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Long-presses a row of a favourites list and presses 确定 in the dialog that asks. */
	private void removeRow(ListView list, int position) throws Exception {
		// Calls the long-click listener directly, and the position includes any header rows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		// Presses btnNegative on the latest dialog, then settles so the delete request is
		// recorded.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
		AppHost.settle();
	}

	/** The list that the child screen of the given type shows on MyCollectActivity's pager. */
	private static ListView page(MyCollectActivity collect, Class<?> type, int listId) {
		// Each child of the pager holds one page's views, so each child is searched for the list
		// id.
		ViewGroup pages = (ViewGroup) collect.findViewById(R.id.vpMyCollect);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View list = pages.getChildAt(i).findViewById(listId);
			// A page is matched by the context its list belongs to, which tells the child screens
			// apart when they use different list ids.
			if (list != null && type.isInstance(list.getContext())) {
				return (ListView) list;
			}
		}
		// Fails the test if no page of that type has the list.
		throw new AssertionError("no page of " + type.getSimpleName());
	}

	// J39 Older home and settings

	@Test
	public void j39TheOlderHomeShowsItsContentAndACompoundIsReported() throws Exception {
		HomeStartActivity home = open(HomeStartActivity.class);
		assertEquals("阳光花园", text(home, R.id.tvTittle2));
		// The banner pager holds 3 images from the stubbed reply.
		assertEquals(3, ((ViewPager) home.findViewById(R.id.index_product_images_container)).getAdapter().getCount());
		ListView shops = (ListView) home.findViewById(R.id.lvShopList);
		assertEquals("惠民便利店", rowText(shops, 0, R.id.tvShopName));
		GridView categories = (GridView) home.findViewById(R.id.gvCategoryList);
		assertEquals("生鲜水果", rowText(categories, 1, R.id.tvCategoryName));
		// Category at position 1 opens the nearby-shops screen with categoryId "2".
		categories.performItemClick(null, 1, 1);
		ShopNearbyActivity nearby = follow(home, ShopNearbyActivity.class);
		assertEquals("2", nearby.getIntent().getStringExtra("categoryId"));

		AddInfoActivity report = open(AddInfoActivity.class);
		report.findViewById(R.id.tvprovince).performClick();
		// Province item 0 is shown as the chosen province.
		pick(0);
		assertEquals("北京市", text(report, R.id.tvprovince));
		report.findViewById(R.id.tvcity).performClick();
		pick(0);
		// Choosing the city list after province 1 requests the cities of that province.
		assertEquals("1", server.last("/city/list.json").fields.get("query.provinceId"));
		assertEquals("北京", text(report, R.id.tvcity));
		type(report, R.id.etxiaoquname, "阳光花园");
		type(report, R.id.etwuyename, "阳光物业");
		type(report, R.id.etwuyephone, "010-65001234");
		type(report, R.id.etmobile, "13800138000");
		type(report, R.id.etname, "张三");
		report.findViewById(R.id.btnadd).performClick();
		AppHost.settle();

		StubServer.Request save = server.last("/topic/save.json");
		// The report is saved as a topic of type 小区业主.
		assertEquals("小区业主", save.fields.get("topic.type"));
		// The content joins each label and its value with no separator between fields.
		assertEquals("所在省市：北京市北京小区名称：阳光花园物业名称：阳光物业物业电话010-65001234个人电话：13800138000个人姓名张三",
				save.fields.get("topic.content"));
		ShareActivity share = follow(report, ShareActivity.class);
		// The share screen searches topics by the reported community name, and the stubbed count
		// of 12 appears in its text.
		assertEquals("阳光花园", server.last("/topic/search.json").fields.get("topic.content"));
		assertTrue(text(share, R.id.tvcont).contains("您的小区目前已有12人提交信息"));
	}

	@Test
	public void j39AReportWithAnEmptyFieldIsRefused() throws Exception {
		AddInfoActivity report = open(AddInfoActivity.class);
		type(report, R.id.etxiaoquname, "阳光花园");
		type(report, R.id.etwuyename, "阳光物业");
		type(report, R.id.etmobile, "13800138000");
		type(report, R.id.etname, "张三");
		report.findViewById(R.id.btnadd).performClick();
		AppHost.settle();
		// The property phone was left empty, so the screen refuses with a toast and no save
		// request is sent.
		assertEquals("请输入物业电话", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/topic/save.json"));
	}

	@Test
	public void j39LogOutFromTheOlderSettingsEndsTheSessionItHeld() throws Exception {
		HomeMoreActivity more = open(HomeMoreActivity.class);
		TextView exit = (TextView) more.findViewById(R.id.btnExitLogin);
		// While a session is held, the button reads 退出.
		assertEquals("退出", exit.getText().toString());
		exit.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		// Confirming clears the stored login and switches the button label to 登录.
		assertFalse(SharedPrefUtil.checkLogin(context));
		assertEquals("登录", exit.getText().toString());
		// The held access token is sent to deleteToken.
		assertEquals("token-1001", server.last("/user/deleteToken.json").fields.get("accessToken"));
	}

	// J40 Favourites

	@Test
	public void j40TheFavouriteShopsAreListedAndALongPressRemovesOne() throws Exception {
		MyCollectActivity collect = open(MyCollectActivity.class);
		ListView shops = page(collect, MyCollectOneActivity.class, R.id.cmlvProductList);
		// Rows are indexed after the header rows, so first is the position of the first shop.
		int first = shops.getHeaderViewsCount();
		assertEquals("惠民便利店", rowText(shops, first, R.id.tvShopName));
		assertEquals("鲜果坊水果店", rowText(shops, first + 1, R.id.tvShopName));
		shops.performItemClick(null, first + 1, first + 1);
		// The click starts FaseMovingActivity from the page's own activity, carrying the shop's
		// id.
		assertEquals("2", next((Activity) shops.getContext(), FaseMovingActivity.class).getStringExtra("shopId"));

		removeRow(shops, first);
		// Removing the first shop deletes it by shopId "1" and reports success in a toast.
		assertEquals("1", server.last("/favorite/delete.json").fields.get("query.shopId"));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		// The second shop moves up to the first position, so the row was removed from the shown
		// list.
		assertEquals("鲜果坊水果店", rowText(shops, first, R.id.tvShopName));
	}

	@Test
	public void j40RemovingAServiceNamesItsProduct() throws Exception {
		MyCollectActivity collect = open(MyCollectActivity.class);
		ListView services = page(collect, MyCollectTwoActivity.class, R.id.cmlvShopList);
		int first = services.getHeaderViewsCount();
		// The service at the second position is read first, so the test knows which product the
		// removal should name.
		assertEquals("家电清洗上门服务", rowText(services, first + 1, R.id.tvProductName));
		removeRow(services, first + 1);
		// Removing a service sends its productId, not a shopId.
		assertEquals("102", server.last("/favorite/delete.json").fields.get("query.productId"));
		// One service row remains once headers and footers are subtracted.
		assertEquals(1, services.getAdapter().getCount() - first - services.getFooterViewsCount());
	}
}
