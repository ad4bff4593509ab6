/*
 * Tests that drive the property-services screens from their entry points and check the requests
 * sent to the stub server and the Intents started. The screens covered are repairs, feedback,
 * visitor passes, the property tab, value-added and home services, property fees, utility bills,
 * fuel and mobile top-ups, the membership card, and tasks and red packets. Most flows move from
 * screen to screen with the base class's follow, which opens the activity the previous one
 * started. Payment flows end on a PayWebViewActivity Intent whose url query string is checked
 * piece by piece. The private helpers work around what the layouts lack: runDelayed for screens
 * that submit after a posted delay, choose for list dialogs, clickText for buttons without an id,
 * propertyTab for the tab hosted in MainActivity, and tapService for service tiles found by name.
 */
package com.renlera.yinwan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlera.yinwan.AppHost;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.AddCostActivity;
import com.renlera.yinwan.activity.AddedValueDetailActivity;
import com.renlera.yinwan.activity.CardMoneyActivity;
import com.renlera.yinwan.activity.CardUpdateActivity;
import com.renlera.yinwan.activity.ComfirmOrderActivity;
import com.renlera.yinwan.activity.CompanyApplyActivity;
import com.renlera.yinwan.activity.CompanyOrderDetailActivity;
import com.renlera.yinwan.activity.CompanyPayRecordActivity;
import com.renlera.yinwan.activity.CompanyFeedApplyActivity;
import com.renlera.yinwan.activity.CompanyFeedBackActivity;
import com.renlera.yinwan.activity.CompanyFeedBackAllActivity;
import com.renlera.yinwan.activity.CompanyFeedBackViewActivity;
import com.renlera.yinwan.activity.CompanyRepairAllActivity;
import com.renlera.yinwan.activity.CompanyRepairViewActivity;
import com.renlera.yinwan.activity.CompanyVisitActivity;
import com.renlera.yinwan.activity.CompanyVisitListActivity;
import com.renlera.yinwan.activity.CostOfLivingActivity;
import com.renlera.yinwan.activity.CostOfLivingPayActivity;
import com.renlera.yinwan.activity.GasChooseActivity;
import com.renlera.yinwan.activity.GasRechargeActivity;
import com.renlera.yinwan.activity.HomeCompanyActivity;
import com.renlera.yinwan.activity.HomeServiceActivity;
import com.renlera.yinwan.activity.HuiYuanActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.MainActivity;
import com.renlera.yinwan.activity.MipcaActivityCapture;
import com.renlera.yinwan.activity.OfPayOrderActivity;
import com.renlera.yinwan.activity.PayWebViewActivity;
import com.renlera.yinwan.activity.ProPertyCloudeActivity;
import com.renlera.yinwan.activity.PropertyCostActivity;
import com.renlera.yinwan.activity.OneCloudActivity;
import com.renlera.yinwan.activity.OrderValueAssessActivity;
import com.renlera.yinwan.activity.QRCodeActivity;
import com.renlera.yinwan.activity.RedPackageActivity;
import com.renlera.yinwan.activity.RedPackageInfoActivity;
import com.renlera.yinwan.activity.ServeOrderInfoActivity;
import com.renlera.yinwan.activity.ServeOrderListActivity;
import com.renlera.yinwan.activity.TaskActivity;
import com.renlera.yinwan.activity.WebViewActivity;
import com.renlera.yinwan.activity.WuYeIntroduceActivity;
import com.renlera.yinwan.util.SelectPicPopupWindow;
import com.renlera.yinwan.util.SharedPrefUtil;

import java.time.Duration;
import java.util.Calendar;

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

import stubserver.StubServer;

/** Jobs J20–J30: the property services, bills and membership card, driven from their screens. */
@RunWith(RobolectricTestRunner.class)
public class PropertyJobsTest extends JobsTestBase {

	@Before
	public void setUp() throws Exception {
		// The community the location picker stores, and the user LoginActivity stores.
		storeCommunityWithCompany();
		// The tab's call button dials this stored location phone.
		SharedPrefUtil.setLocationPhone(context, "010-65001234");
		storeLoggedInUser();
	}

	/** Runs the posted delays (the screens wait 500 ms before submitting) and the calls they start. */
	private void runDelayed() throws Exception {
		// One second of main-looper time is more than the 500 ms the screens wait, and settle then
		// runs the calls the delayed submit starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.settle();
	}

	private void choose(int item) {
		// Only the most recent AlertDialog is used, so this must follow the tap that opened the
		// list. The item is passed as both position and id.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
	}

	/** Clicks the view that shows the given text (a button the layout gives no id). */
	private void clickText(Activity activity, String shown) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches by the shown text. The first match is clicked, and an empty
		// result throws an index error rather than a test failure message.
		activity.getWindow().getDecorView().findViewsWithText(found, shown, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	// J20 Repairs

	@Test
	public void j20ARepairIsReportedAndItsDetailOpens() throws Exception {
		CompanyRepairAllActivity all = open(CompanyRepairAllActivity.class);
		all.findViewById(R.id.llApply).performClick();
		// The apply form opens prefilled with the stored user's name.
		CompanyApplyActivity apply = (CompanyApplyActivity) follow(all);
		assertEquals("张三", text(apply, R.id.tvName));

		apply.findViewById(R.id.llType).performClick();
		// Item 0 of the type dialog is sent as the public repair type. The phone sent is the
		// stored user's mobile, not a typed value.
		choose(0);
		((EditText) apply.findViewById(R.id.etContent)).setText("楼道灯坏了");
		apply.findViewById(R.id.btnSubmit).performClick();
		runDelayed();

		StubServer.Request save = server.last("/repair/save.json");
		assertEquals("公共报修", save.fields.get("repair.type"));
		assertEquals("楼道灯坏了", save.fields.get("repair.content"));
		assertEquals("13800138000", save.fields.get("repair.phone"));
		assertTrue(apply.isFinishing());
		// After saving, the form finishes and starts the repair's detail, which must show
		// non-empty content.
		CompanyRepairViewActivity view = (CompanyRepairViewActivity) follow(apply);
		assertTrue(text(view, R.id.tvContent).length() > 0);

		view.findViewById(R.id.ivToPraise).performClick();
		// The praise button's started activity is opened, and the praise dialog is then taken from
		// the latest dialog.
		follow(view);
		Dialog praise = ShadowDialog.getLatestDialog();
		((EditText) praise.findViewById(R.id.etContext)).setText("师傅辛苦了");
		praise.findViewById(R.id.btnToPraise).performClick();
		AppHost.settle();
		assertEquals("师傅辛苦了", server.last("/favorite/repair.json").fields.get("favorite.content"));
	}

	@Test
	public void j20ARepairWithoutContentIsRefused() throws Exception {
		CompanyApplyActivity apply = open(CompanyApplyActivity.class);
		apply.findViewById(R.id.llType).performClick();
		// A type is chosen so that the only field missing is the content. The refusal then comes
		// after the posted delay, so runDelayed is needed before the toast is read.
		choose(1);
		apply.findViewById(R.id.btnSubmit).performClick();
		runDelayed();
		assertEquals("报修内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/repair/save.json"));
	}

	@Test
	public void j20ARepairPhotoIsTakenIntoAFileNamedWithoutColonsOrSpaces() throws Exception {
		CompanyApplyActivity apply = open(CompanyApplyActivity.class);
		GridView photos = (GridView) apply.findViewById(R.id.gvImageLoad);
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.ivtopicload).performClick();
		// The repair form's photo picker is a plain dialog confirmed through btnNegative. The
		// feedback form below uses an AlertDialog's positive button instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
		assertTheCameraFileIsNamedPlainly(apply);
	}

	@Test
	public void j20TheRepairListsPauseResumeAndEndWithTheirScreen() throws Exception {
		pagesFollowTheirScreen(CompanyRepairAllActivity.class);
	}

	// J21 Feedback

	@Test
	public void j21FeedbackIsPosted() throws Exception {
		CompanyFeedBackAllActivity all = open(CompanyFeedBackAllActivity.class);
		all.findViewById(R.id.llApply).performClick();
		CompanyFeedApplyActivity apply = (CompanyFeedApplyActivity) follow(all);
		// Tapping the complaint label sets the type sent to the complaint type.
		apply.findViewById(R.id.tvComplain).performClick();
		((EditText) apply.findViewById(R.id.etContent)).setText("垃圾清运太晚");
		apply.findViewById(R.id.btnApply).performClick();
		runDelayed();

		StubServer.Request save = server.last("/feedback/save.json");
		assertEquals("投诉", save.fields.get("feedback.type"));
		assertEquals("垃圾清运太晚", save.fields.get("feedback.content"));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(apply.isFinishing());

		// The pager's pages are the two list screens' own windows; the public list is on the first.
		ViewGroup pages = (ViewGroup) all.findViewById(R.id.companyrepair);
		// Each pager page is a list screen's window holding its own cmlvFeedback list. The public
		// list is the one whose context is CompanyFeedBackActivity. If no page matches, posts
		// stays null and the row lookup below fails.
		ListView posts = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListView list = (ListView) pages.getChildAt(i).findViewById(R.id.cmlvFeedback);
			if (list.getContext() instanceof CompanyFeedBackActivity) {
				posts = list;
			}
		}
		View row = posts.getAdapter().getView(posts.getHeaderViewsCount(), null, posts);
		row.findViewById(R.id.llItemClick).performClick();
		// The post is followed from the outer screen, since the row's click starts it from there.
		CompanyFeedBackViewActivity post = (CompanyFeedBackViewActivity) follow(all);
		post.findViewById(R.id.tvSupportCount).performClick();
		AppHost.settle();
		// One tap on the count sends a favourite for feedback 1 and shows the raised count at
		// once.
		assertEquals("6赞", text(post, R.id.tvSupportCount));
		assertEquals("1", server.last("/favorite/feedback.json").fields.get("favorite.feedback.id"));
		((EditText) post.findViewById(R.id.topiccomment_edit)).setText("同意");
		post.findViewById(R.id.btnComment).performClick();
		AppHost.settle();
		assertEquals("同意", server.last("/feedback-comment/save.json").fields.get("feedbackComment.content"));
	}

	@Test
	public void j21AFeedbackPhotoIsTakenIntoAFileNamedWithoutColonsOrSpaces() throws Exception {
		CompanyFeedApplyActivity apply = open(CompanyFeedApplyActivity.class);
		GridView photos = (GridView) apply.findViewById(R.id.gvCompanyFeedback);
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.ivtopicload).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTheCameraFileIsNamedPlainly(apply);
	}

	@Test
	public void j21TheFeedbackListsPauseResumeAndEndWithTheirScreen() throws Exception {
		pagesFollowTheirScreen(CompanyFeedBackAllActivity.class);
	}

	// J22 Visitor pass

	@Test
	public void j22AVisitorPassIsIssuedAndListed() throws Exception {
		CompanyVisitActivity visit = open(CompanyVisitActivity.class);
		((EditText) visit.findViewById(R.id.etVisiterName)).setText("王五");
		visit.findViewById(R.id.tvVisiterSex).performClick();
		// Item 0 of the sex dialog sends male true, and the list then shows the male label.
		choose(0);
		visit.findViewById(R.id.tvVisitTime).performClick();
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		// Calendar.add rolls the month and year over at their ends, so tomorrow stays a valid date
		// on any day.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) time.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the date dialog's positive click finish updating the screen before the drive
		// switch is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		// Turning on the drive switch is what makes the car flag and car number get sent.
		visit.findViewById(R.id.swDrive).performClick();
		((EditText) visit.findViewById(R.id.etCarNumber)).setText("京A12345");
		clickText(visit, "生成通行证");
		AppHost.settle();

		StubServer.Request save = server.last("/visitor/save.json");
		assertEquals("王五", save.fields.get("visitor.name"));
		assertEquals("true", save.fields.get("visitor.male"));
		assertEquals("true", save.fields.get("visitor.car"));
		assertEquals("京A12345", save.fields.get("visitor.carNumber"));

		CompanyVisitListActivity list = (CompanyVisitListActivity) follow(visit);
		ListView rows = (ListView) list.findViewById(R.id.clvVistList);
		ListAdapter adapter = rows.getAdapter();
		View first = adapter.getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("男", ((TextView) first.findViewById(R.id.tvVisitorMale)).getText().toString());
		assertEquals("京A12345", ((TextView) first.findViewById(R.id.tvVisitorCar)).getText().toString());
	}

	@Test
	public void j22OlderPassesAreAddedAtTheEndOfTheList() throws Exception {
		// Two passes per page and two pages in all make one further page to load.
		server.reply("/visitor/mine.json", "{\"status\":1,\"totalPage\":2,\"visitors\":["
				+ "{\"id\":\"1\",\"name\":\"王五\"},{\"id\":\"2\",\"name\":\"赵六\"}]}");
		CompanyVisitListActivity list = open(CompanyVisitListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.clvVistList);
		int shown = rows.getAdapter().getCount();
		loadMore(list, R.id.clvVistList);
		assertEquals("2", server.last("/visitor/mine.json").fields.get("query.begin"));
		// The second page's two passes are added, and the first row is still the first page's
		// first pass. This shows they were appended at the end, not put in front.
		assertEquals(shown + 2, rows.getAdapter().getCount());
		assertEquals("王五", text(row(rows, 0), R.id.tvVisitorName));
	}

	@Test
	public void j22APassWithoutTimeIsRefused() throws Exception {
		CompanyVisitActivity visit = open(CompanyVisitActivity.class);
		((EditText) visit.findViewById(R.id.etVisiterName)).setText("王五");
		// A name alone is refused because no visit time was picked, and nothing is saved.
		clickText(visit, "生成通行证");
		AppHost.settle();
		assertEquals("请选择到访时间", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/visitor/save.json"));
	}

	// J26 Water, electricity, gas bills

	@Test
	public void j26AnElectricityBillIsQueriedAndPaidWithTheMemberDiscount() throws Exception {
		CostOfLivingActivity costs = open(CostOfLivingActivity.class);
		costs.findViewById(R.id.llSaveAccount).performClick();
		// The project grid lives in the latest popup window, not in the activity's views. Item 1
		// is electricity, which is sent as the charge-company query's project.
		GridView projects = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.glfenleipopup);
		projects.performItemClick(projects.getAdapter().getView(1, null, projects), 1, 1);
		AppHost.settle();
		assertEquals("电费", server.last("/jiaofei/charge-company/search.json").fields.get("query.project"));

		AddCostActivity add = (AddCostActivity) follow(costs);
		((Spinner) add.findViewById(R.id.spVerify)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) add.findViewById(R.id.etAccount)).setText("0102345678");
		add.findViewById(R.id.btnSubmit).performClick();
		AppHost.settle();
		assertEquals("0102345678", server.last("/jiaofei/charge-account/search.json").fields.get("query.number"));

		CostOfLivingPayActivity pay = (CostOfLivingPayActivity) follow(add);
		// The pay screen shows the account's amount of 128.50 and the member rate of 98 percent.
		// 128.50 × 0.98 = 125.93 is the price in the cashier url, and val keeps the full 128.50.
		assertEquals("128.50", text(pay, R.id.tvPrice));
		assertEquals("98折", text(pay, R.id.tvDiscount));
		pay.findViewById(R.id.btnSubmit).performClick();
		Intent cashier = shadowOf(pay).getNextStartedActivity();
		assertEquals(PayWebViewActivity.class.getName(), cashier.getComponent().getClassName());
		String url = cashier.getStringExtra("url");
		assertTrue(url, url.contains("mold=chargeOrder") && url.contains("account=0102345678")
				&& url.contains("&price=125.93") && url.contains("&val=128.50"));
	}

	@Test
	public void j26ABillIsNotPaidWithoutTheAgreement() throws Exception {
		// The pay screen is opened directly with the extras add normally passes, so only the
		// agreement check is exercised.
		Intent intent = new Intent(context, CostOfLivingPayActivity.class);
		intent.putExtra("account", "0102345678");
		intent.putExtra("price", "128.50");
		intent.putExtra("project", "电费");
		intent.putExtra("type", "实时缴费");
		CostOfLivingPayActivity pay = open(CostOfLivingPayActivity.class, intent);
		// The agreement starts ticked, so one tap unticks it and payment is refused with no screen
		// started.
		pay.findViewById(R.id.ivAgree).performClick();
		pay.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请先同意协议！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void j26APaidBillsReceiptOpensFromTheRecord() throws Exception {
		CompanyPayRecordActivity record = open(CompanyPayRecordActivity.class);
		ListView months = (ListView) record.findViewById(R.id.cmListCompany);
		// Each month row holds its own nested list of bills, and the bill's llall area is what
		// opens the receipt.
		View month = months.getAdapter().getView(months.getHeaderViewsCount(), null, months);
		ListView bills = (ListView) month.findViewById(R.id.lvCostItem);
		View bill = bills.getAdapter().getView(0, null, bills);
		bill.findViewById(R.id.llall).performClick();
		Intent receipt = shadowOf(record).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), receipt.getComponent().getClassName());
		assertEquals("电费", receipt.getStringExtra("title"));
		// The receipt url ends with the access token and the bill id 1, and the title is the
		// bill's project.
		assertTrue(receipt.getStringExtra("url").endsWith("chargeOrder/success?accessToken=token-1001&id=1"));
	}

	// J29 Membership card

	@Test
	public void j29TheCardIsToppedUpWithACustomAmount() throws Exception {
		HuiYuanActivity card = open(HuiYuanActivity.class);
		card.findViewById(R.id.llMoney).performClick();
		CardMoneyActivity money = (CardMoneyActivity) follow(card);
		money.findViewById(R.id.tvValueDialog).performClick();
		Dialog custom = ShadowDialog.getLatestDialog();
		((EditText) custom.findViewById(android.R.id.edit)).setText("1500");
		custom.findViewById(android.R.id.button1).performClick();
		AppHost.settle();
		// The custom amount is sent to privilege/day.json. Its reply sets the level text and the
		// days text, which ends with the day unit.
		assertEquals("1500", server.last("/privilege/day.json").fields.get("money"));
		assertEquals("1500", text(money, R.id.tvValueDialog));
		assertEquals("升级为黑金卡会员", text(money, R.id.tvVipLevel));
		assertTrue(text(money, R.id.tvDay).endsWith("天"));

		// Submitting passes the same amount to the cashier as price=1500.
		money.findViewById(R.id.btnSubmitApply).performClick();
		Intent cashier = shadowOf(money).getNextStartedActivity();
		assertEquals(PayWebViewActivity.class.getName(), cashier.getComponent().getClassName());
		assertTrue(cashier.getStringExtra("url").contains("price=1500"));
	}

	@Test
	public void j29AFailedCardLoadShowsTheServersMessage() throws Exception {
		// A status-0 card load shows the server's msg as a toast.
		server.reply("/card/mine.json", "{\"status\":0,\"msg\":\"您还没有会员卡\"}");
		open(HuiYuanActivity.class);
		assertEquals("您还没有会员卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j29AScannedLinkOpensInTheScanPage() throws Exception {
		HuiYuanActivity card = open(HuiYuanActivity.class);
		card.findViewById(R.id.llIntegral).performClick();
		// The scan screen is opened from the Intent the card screen started, so its result can be
		// handed back against that Intent.
		Intent scanIntent = shadowOf(card).getNextStartedActivity();
		MipcaActivityCapture scan = open(MipcaActivityCapture.class, scanIntent);
		((EditText) scan.findViewById(android.R.id.input)).setText("http://api.service.example/pay/shop");
		scan.findViewById(android.R.id.button1).performClick();
		assertTrue(scan.isFinishing());
		// receiveResult delivers the scan's result to the card screen. The card screen then opens
		// the link in QRCodeActivity with the location id and access token appended.
		shadowOf(card).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

		Intent page = shadowOf(card).getNextStartedActivity();
		assertEquals(QRCodeActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://api.service.example/pay/shop?locationId=1&accessToken=token-1001", page.getStringExtra("url"));
	}

	// J23 Property tab

	/** The property tab of the main screen, as the user opens it. */
	private HomeCompanyActivity propertyTab() throws Exception {
		MainActivity main = open(MainActivity.class);
		// The tab's activity is hosted inside MainActivity through its LocalActivityManager, so
		// the current child activity is the property tab.
		main.findViewById(R.id.rbHomeThree).performClick();
		AppHost.settle();
		return (HomeCompanyActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void j23ThePropertyTabShowsTheCompanyAndOpensNoticesCallsAndServices() throws Exception {
		HomeCompanyActivity tab = propertyTab();
		assertEquals("由北京阳光物业管理有限公司提供物业服务", text(tab, R.id.tvCompanyDescription));

		tab.findViewById(R.id.llCLocationAnnounce).performClick();
		Intent notices = shadowOf(tab).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), notices.getComponent().getClassName());
		// The notices url carries the location id, the android source and the user's access token.
		assertTrue(notices.getStringExtra("url").contains("locationId=1&from=android&accessToken=token-1001"));

		tab.findViewById(R.id.btnmoreright).performClick();
		Intent call = shadowOf(tab).getNextStartedActivity();
		// The call button starts ACTION_DIAL with a tel: URI of the stored location phone.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:010-65001234", call.getDataString());

		tab.findViewById(R.id.llWuYe).performClick();
		assertEquals(WuYeIntroduceActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j23ALoggedOutRepairAsksForLoginFirst() throws Exception {
		// With the stored user cleared, the repair tile sends the user to login. NextClass holds
		// the screen to open after logging in.
		SharedPrefUtil.clearUserBean(context);
		HomeCompanyActivity tab = propertyTab();
		tab.findViewById(R.id.llCRepair).performClick();
		Intent login = shadowOf(tab).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(CompanyRepairAllActivity.class, login.getSerializableExtra("NextClass"));
	}

	// J24 Value-added and home services

	@Test
	public void j24AServiceIsBookedFromThePropertyTab() throws Exception {
		HomeCompanyActivity tab = propertyTab();
		GridView services = (GridView) tab.findViewById(R.id.gvServiceList);
		// Tile 0 is the first service; its id 1 is requested from serve/view.json, and the detail
		// shows its name.
		services.performItemClick(services.getAdapter().getView(0, null, services), 0, 0);
		AddedValueDetailActivity detail = (AddedValueDetailActivity) follow(tab);
		assertEquals("1", server.last("/serve/view.json").fields.get("id"));
		assertEquals("家庭保洁", text(detail, R.id.tvName));

		detail.findViewById(R.id.btnApply).performClick();
		ComfirmOrderActivity order = (ComfirmOrderActivity) follow(detail);
		// The order screen's address ends with the stored user's address.
		assertTrue(text(order, R.id.tvAddress).endsWith("3号楼2单元501"));
		((EditText) order.findViewById(R.id.etRemark)).setText("上午来");
		order.findViewById(R.id.btnApply).performClick();
		Intent cashier = shadowOf(order).getNextStartedActivity();
		assertEquals(PayWebViewActivity.class.getName(), cashier.getComponent().getClassName());
		String url = cashier.getStringExtra("url");
		// The cashier url carries service 1, address 1, order type 1 and the remark typed above,
		// percent-encoded as UTF-8.
		assertTrue(url, url.contains("serveOrder.serve.id=1&addressId=1&serveOrder.type=1&serveOrder.remark=%E4%B8%8A%E5%8D%88%E6%9D%A5"));
	}

	@Test
	public void j24AFinishedServiceOrderIsRated() throws Exception {
		ServeOrderListActivity orders = open(ServeOrderListActivity.class);
		ListView rows = (ListView) orders.findViewById(R.id.cmlvOrderList);
		View cleaning = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("家庭保洁", ((TextView) cleaning.findViewById(R.id.tvServeName)).getText().toString());
		// Clicking the whole row opens the order info. For this finished order the info shows the
		// rate button.
		cleaning.performClick();
		ServeOrderInfoActivity info = (ServeOrderInfoActivity) follow(orders);
		assertEquals(View.VISIBLE, info.findViewById(R.id.btnEvaluate).getVisibility());

		info.findViewById(R.id.btnEvaluate).performClick();
		OrderValueAssessActivity assess = (OrderValueAssessActivity) follow(info);
		((RatingBar) assess.findViewById(R.id.rbValue)).setRating(4);
		((EditText) assess.findViewById(R.id.etValueAssess)).setText("很干净");
		// The rating of 4 set above is not among the checked fields; the content and service id 1
		// are.
		assess.findViewById(R.id.btn_toAssess).performClick();
		AppHost.settle();
		StubServer.Request comment = server.last("/serve-comment/save.json");
		assertEquals("很干净", comment.fields.get("serveComment.content"));
		assertEquals("1", comment.fields.get("serveComment.serve.id"));
		assertTrue(assess.isFinishing());
	}

	@Test
	public void j24TheFourStarsShownAreSentWhenLeftUntouched() throws Exception {
		ServeOrderListActivity orders = open(ServeOrderListActivity.class);
		ListView rows = (ListView) orders.findViewById(R.id.cmlvOrderList);
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
		ServeOrderInfoActivity info = (ServeOrderInfoActivity) follow(orders);
		info.findViewById(R.id.btnEvaluate).performClick();
		OrderValueAssessActivity assess = (OrderValueAssessActivity) follow(info);
		// With the rating bar left as shown, the comment is sent with grade 3 and score 4.0.
		assess.findViewById(R.id.btn_toAssess).performClick();
		AppHost.settle();
		StubServer.Request comment = server.last("/serve-comment/save.json");
		assertEquals("3", comment.fields.get("serveComment.grade"));
		assertEquals("4.0", comment.fields.get("serveComment.score"));
	}

	@Test
	public void j24HomeServiceOrdersAreListedAndOpen() throws Exception {
		HomeServiceActivity orders = open(HomeServiceActivity.class);
		ListView rows = (ListView) orders.findViewById(R.id.cvServiceOrder);
		// populateItems lays out the list's children, so getChildAt can return the first data row
		// for the click.
		shadowOf(rows).populateItems();
		// The home-service list asks for orders of type 2.
		assertEquals("2", server.last("/serve-order/mine.json").fields.get("query.type"));
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, first);
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(ServeOrderInfoActivity.class.getName(), detail.getComponent().getClassName());
		// The info screen is told it shows a home service through the isHomeService extra.
		assertTrue(detail.getBooleanExtra("isHomeService", false));
	}

	@Test
	public void j24AnOrderWithoutARemarkShowsItsDetails() throws Exception {
		// The reply holds no remark field, so the detail shows the no-remark text. State 0 is
		// shown as waiting for service.
		server.reply("/serve-order/view.json", "{\"status\":1,\"serveOrder\":{\"id\":\"1\",\"no\":\"SO1\","
				+ "\"addTime\":\"2026-12-10 09:30:00\",\"price\":\"120\",\"payment\":\"1\",\"state\":\"0\","
				+ "\"serve\":{\"name\":\"家庭保洁\"},\"company\":{\"name\":\"阳光物业\"},"
				+ "\"location\":{\"name\":\"阳光花园\"},\"address\":{\"name\":\"张三\"}}}");
		CompanyOrderDetailActivity detail = open(CompanyOrderDetailActivity.class,
				new Intent(context, CompanyOrderDetailActivity.class).putExtra("itemId", "1"));
		assertEquals("1", server.last("/serve-order/view.json").fields.get("id"));
		assertEquals("暂无备注", text(detail, R.id.tvremark));
		assertEquals("待服务", text(detail, R.id.tvstate));
	}

	// J25 Property fees

	@Test
	public void j25TheTickedFeesArePaidAndACloudPaymentIsMade() throws Exception {
		HomeCompanyActivity tab = propertyTab();
		tab.findViewById(R.id.llCPay).performClick();
		PropertyCostActivity fees = (PropertyCostActivity) follow(tab);
		// The fees are asked for by the stored house id 1.
		assertEquals("1", server.last("/payment-detail/mine.json").fields.get("query.houseId"));

		((CheckBox) fees.findViewById(R.id.cbAllSelect)).setChecked(true);
		// Ticking select-all totals every fee. Everything but digits and the point is stripped, so
		// the currency sign and label do not affect the comparison.
		assertEquals("951.25", text(fees, R.id.tvAllPrice).replaceAll("[^0-9.]", ""));
		fees.findViewById(R.id.btnToPay).performClick();
		Intent cashier = shadowOf(fees).getNextStartedActivity();
		assertEquals(PayWebViewActivity.class.getName(), cashier.getComponent().getClassName());
		// The two ticked fees' ids are joined with a comma into paymentDetailIds.
		assertTrue(cashier.getStringExtra("url"), cashier.getStringExtra("url").contains("&paymentDetailIds=1,2&"));

		fees.findViewById(R.id.btnmoreright).performClick();
		// The right-hand button opens the cloud payment screen. Its price and reason are sent with
		// the same house id.
		ProPertyCloudeActivity cloud = (ProPertyCloudeActivity) follow(fees);
		((EditText) cloud.findViewById(R.id.etPrice)).setText("50");
		((EditText) cloud.findViewById(R.id.etReason)).setText("装修押金");
		cloud.findViewById(R.id.btnToPay).performClick();
		String url = shadowOf(cloud).getNextStartedActivity().getStringExtra("url");
		assertTrue(url, url.contains("&houseId=1&") && url.contains("&price=50"));
	}

	@Test
	public void j25NothingTickedIsNotPaid() throws Exception {
		// The fees screen is opened directly, and with nothing ticked payment is refused with no
		// screen started.
		PropertyCostActivity fees = open(PropertyCostActivity.class);
		fees.findViewById(R.id.btnToPay).performClick();
		assertEquals("请先选择缴费选项", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(fees).getNextStartedActivity());
	}

	/** Taps the property tab's service tile with the given name. */
	private void tapService(HomeCompanyActivity tab, String name) {
		GridView services = (GridView) tab.findViewById(R.id.gvServiceList);
		// The tiles are checked in adapter order by their shown name. Only the first match is
		// clicked, and a name with no tile fails the test.
		for (int i = 0; i < services.getAdapter().getCount(); i++) {
			View tile = services.getAdapter().getView(i, null, services);
			if (name.equals(((TextView) tile.findViewById(R.id.tvServiceName)).getText().toString())) {
				services.performItemClick(tile, i, i);
				return;
			}
		}
		throw new AssertionError("no tile " + name);
	}

	// J27 Fuel card

	@Test
	public void j27ASinopecCardIsToppedUp() throws Exception {
		HomeCompanyActivity tab = propertyTab();
		tapService(tab, "加油卡");
		GasChooseActivity choose = (GasChooseActivity) follow(tab);
		// The chosen card type decides which fuel-card check the recharge screen applies.
		choose.findViewById(R.id.llSinopec).performClick();
		GasRechargeActivity gas = (GasRechargeActivity) follow(choose);
		((EditText) gas.findViewById(R.id.etCardNum)).setText("1000113300012345678");
		// The 500 amount button is what the cashier url sends as val=500.
		gas.findViewById(R.id.tvValue500).performClick();
		clickText(gas, "立即充值");
		Dialog confirm = ShadowDialog.getLatestDialog();
		// A confirmation dialog repeats the card number before anything is paid. Only its OK
		// button starts the cashier.
		assertEquals("1000113300012345678", ((TextView) confirm.findViewById(R.id.tvGasNo)).getText().toString());
		confirm.findViewById(R.id.btnOK).performClick();

		Intent cashier = shadowOf(gas).getNextStartedActivity();
		assertEquals(PayWebViewActivity.class.getName(), cashier.getComponent().getClassName());
		String url = cashier.getStringExtra("url");
		assertTrue(url, url.contains("mold=gasolineOrder") && url.contains("&account=1000113300012345678&")
				&& url.contains("&val=500&"));
	}

	@Test
	public void j27ACardNumberOfTheWrongLengthIsRefused() throws Exception {
		Intent intent = new Intent(context, GasRechargeActivity.class);
		// GasType 0 selects the card type whose error message is checked below. A six-digit number
		// is refused before any confirm dialog is shown.
		intent.putExtra("GasType", 0);
		GasRechargeActivity gas = open(GasRechargeActivity.class, intent);
		((EditText) gas.findViewById(R.id.etCardNum)).setText("123456");
		clickText(gas, "立即充值");
		assertEquals("请输入正确的中石油加油卡卡号！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	// J28 Mobile top-up

	@Test
	public void j28APhoneIsToppedUpAtTheQuotedPrice() throws Exception {
		HomeCompanyActivity tab = propertyTab();
		tapService(tab, "手机充值");
		OfPayOrderActivity top = (OfPayOrderActivity) follow(tab);
		((EditText) top.findViewById(R.id.etTelPhoneNo)).setText("13912345678");
		// Settling after typing the number and again after choosing an amount lets each price
		// query run. The last query carries both the mobile and the value 50.
		AppHost.settle();
		top.findViewById(R.id.tvValue50).performClick();
		AppHost.settle();
		assertEquals("13912345678", server.last("/ofpay/tel/query.json").fields.get("mobile"));
		assertEquals("50", server.last("/ofpay/tel/query.json").fields.get("value"));

		top.findViewById(R.id.btnSubmitAdd).performClick();
		// Submitting first asks for confirmation in an AlertDialog. Idling after its positive
		// click lets the screen start the cashier.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent cashier = shadowOf(top).getNextStartedActivity();
		assertEquals(PayWebViewActivity.class.getName(), cashier.getComponent().getClassName());
		String url = cashier.getStringExtra("url");
		// The cashier's price of 99.5 is the quoted price from the price query reply, not the face
		// value of 50.
		assertTrue(url, url.contains("mold=mobileOrder") && url.contains("&account=13912345678&")
				&& url.contains("&price=99.5&") && url.contains("&val=50&"));
	}

	@Test
	public void j28AWrongNumberIsRefused() throws Exception {
		OfPayOrderActivity top = open(OfPayOrderActivity.class);
		((EditText) top.findViewById(R.id.etTelPhoneNo)).setText("12345");
		top.findViewById(R.id.btnSubmitAdd).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void j29TheCardHolderDetailsAreEdited() throws Exception {
		HuiYuanActivity card = open(HuiYuanActivity.class);
		card.findViewById(R.id.btnRightMenu).performClick();
		// The holder details entry is in the popup menu the right-hand button opens.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.llInformation).performClick();
		CardUpdateActivity update = (CardUpdateActivity) follow(card);
		((EditText) update.findViewById(R.id.etName)).setText("李四");
		((EditText) update.findViewById(R.id.etTel)).setText("13900001111");
		((EditText) update.findViewById(R.id.etAddress)).setText("3号楼2单元502");
		update.findViewById(R.id.btnSubmit).performClick();
		AppHost.settle();
		StubServer.Request sent = server.last("/card/update.json");
		assertEquals("李四", sent.fields.get("card.name"));
		assertEquals("13900001111", sent.fields.get("card.mobile"));
		assertEquals("3号楼2单元502", sent.fields.get("card.address"));
		assertTrue(update.isFinishing());
	}

	// J30 Tasks, red packets, shares, one-yuan buy

	@Test
	public void j30TasksAndRedPacketsLeadOnAndTheOneYuanShopOpens() throws Exception {
		TaskActivity tasks = open(TaskActivity.class);
		ListView taskRows = (ListView) tasks.findViewById(R.id.lvData);
		// Position 1 is used as is, without a header offset. That row must be the card task, which
		// opens the top-up screen with noCardInfo set.
		View cardTask = taskRows.getAdapter().getView(1, null, taskRows);
		assertEquals("开通会员卡", ((TextView) cardTask.findViewById(R.id.tvTitle)).getText().toString());
		cardTask.performClick();
		Intent card = shadowOf(tasks).getNextStartedActivity();
		assertEquals(CardMoneyActivity.class.getName(), card.getComponent().getClassName());
		assertTrue(card.getBooleanExtra("noCardInfo", false));

		RedPackageActivity packets = open(RedPackageActivity.class);
		ListView packetRows = (ListView) packets.findViewById(R.id.lvData);
		View invite = packetRows.getAdapter().getView(packetRows.getHeaderViewsCount(), null, packetRows);
		invite.performClick();
		// Clicking the red-packet row opens its info page, whose web view loads the share link.
		RedPackageInfoActivity info = (RedPackageInfoActivity) follow(packets);
		assertEquals("红包详情", text(info, R.id.tvmoreleft));
		assertEquals("http://h5.example/share/invite",
				shadowOf((WebView) info.findViewById(R.id.wvtRenleRa)).getLastLoadedUrl());
		// The share button in the same row starts the target picker with the share title. Picking
		// the moments target finishes the picker.
		invite.findViewById(R.id.tvShare).performClick();
		Intent share = shadowOf(packets).getNextStartedActivity();
		assertEquals(SelectPicPopupWindow.class.getName(), share.getComponent().getClassName());
		assertEquals("邀请好友得红包", share.getStringExtra("share_title"));
		SelectPicPopupWindow targets = open(SelectPicPopupWindow.class, share);
		targets.findViewById(R.id.ll_wechatmoments).performClick();
		assertTrue(targets.isFinishing());

		Intent cloudIntent = new Intent(context, OneCloudActivity.class);
		cloudIntent.putExtra("url", "https://api.shop-app.example/cloud/index.jsp?accessToken=token-1001");
		cloudIntent.putExtra("title", "一元云购");
		// The one-yuan shop screen loads the url extra unchanged into its web view.
		OneCloudActivity cloud = open(OneCloudActivity.class, cloudIntent);
		assertEquals("https://api.shop-app.example/cloud/index.jsp?accessToken=token-1001",
				shadowOf((WebView) cloud.findViewById(R.id.wvtRenleRa)).getLastLoadedUrl());
	}

	@Test
	public void j30LaterRedPacketsAreAddedAtTheEndAndTheFirstPageShowsOnReturn() throws Exception {
		server.reply("/share/search.json", "{\"status\":1,\"totalPage\":2,\"shares\":["
				+ "{\"id\":\"1\",\"title\":\"邀请好友得红包\",\"amount\":50.0,\"used\":15.0}]}");
		// buildActivity with setup takes the screen through create, start and resume. Keeping the
		// controller is what lets the test pause and resume it later.
		ActivityController<RedPackageActivity> screen = Robolectric.buildActivity(RedPackageActivity.class).setup();
		AppHost.settle();
		ListView rows = (ListView) screen.get().findViewById(R.id.lvData);
		int shown = rows.getAdapter().getCount();
		loadMore(screen.get(), R.id.lvData);
		assertEquals("2", server.last("/share/search.json").fields.get("query.begin"));
		// The second page holds one red packet and adds one row at the end.
		assertEquals(shown + 1, rows.getAdapter().getCount());
		// Coming back through pause and resume asks for page 1 again. The list returns to the
		// first page's size instead of keeping the loaded page.
		screen.pause().resume();
		AppHost.settle();
		assertEquals("1", server.last("/share/search.json").fields.get("query.begin"));
		assertEquals(shown, rows.getAdapter().getCount());
	}

	@Test
	public void j28AnotherAmountWhosePriceQueryFailsCannotBeSubmitted() throws Exception {
		OfPayOrderActivity top = open(OfPayOrderActivity.class);
		((EditText) top.findViewById(R.id.etTelPhoneNo)).setText("13912345678");
		top.findViewById(R.id.tvValue50).performClick();
		AppHost.settle();
		// The empty reply is used only for the second price query, made after the 100 amount is
		// tapped. The first query, for 50, had succeeded. The failed quote leaves submit
		// unclickable, so the earlier price cannot be paid for the new amount.
		server.reply("/ofpay/tel/query.json", "");
		top.findViewById(R.id.tvValue100).performClick();
		AppHost.settle();
		assertEquals("100", server.last("/ofpay/tel/query.json").fields.get("value"));
		assertEquals(false, top.findViewById(R.id.btnSubmitAdd).isClickable());
	}

	@Test
	public void j29ACardWithoutPointsIsShown() throws Exception {
		// The card has a grade of 0, so no points.
		server.reply("/card/mine.json", "{\"status\":1,\"msg\":\"加载成功\",\"card\":{\"id\":\"1\","
				+ "\"no\":\"8800100001\",\"grade\":0,\"money\":\"0.00\",\"valid\":\"365\"}}");
		HuiYuanActivity card = open(HuiYuanActivity.class);
		// The card number is shown after a No. prefix. A grade of 0 shows the ordinary card label.
		assertEquals("No.8800100001", text(card, R.id.tvVipNo));
		assertEquals("普通卡", text(card, R.id.tvLevel));
	}

	@Test
	public void j23ACommunityWithoutNoticesHidesTheNoticeTile() throws Exception {
		// An empty posts array hides the notices tile entirely, setting it to GONE rather than
		// showing it empty.
		server.reply("/post/search.json", "{\"status\":1,\"msg\":\"加载成功\",\"posts\":[]}");
		HomeCompanyActivity tab = propertyTab();
		assertEquals(View.GONE, tab.findViewById(R.id.llCLocationAnnounce).getVisibility());
	}
}
