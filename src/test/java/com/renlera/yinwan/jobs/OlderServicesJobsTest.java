/*
 * Tests that drive the older property screens the way a user would and check the result against
 * the stub server's request log. The screens covered are the community notices list, the repair
 * comment and repair update forms, and the property-service order form. Each test opens screens
 * with the base class's open helper and taps views. It then calls AppHost.settle before reading
 * server.last, and compares the sent form fields or the next started Intent. setUp stores the
 * community, the location phone and a logged-in user, which the screens read before each test.
 * Tests that need a failure or an edge case replace one endpoint's reply with server.reply before
 * opening the screen.
 */
package com.renlera.yinwan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.AppHost;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.AddressListActivity;
import com.renlera.yinwan.activity.CompanyOrderActivity;
import com.renlera.yinwan.activity.ReadyPayActivity;
import com.renlera.yinwan.ui.CompanyCommentActivity;
import com.renlera.yinwan.ui.CompanyInformationActivity;
import com.renlera.yinwan.ui.RepairUpdateActivity;
import com.renlera.yinwan.ui.WuYeDetailActivity;
import com.renlera.yinwan.ui.WuYeOrderApplyActivity;
import com.renlera.yinwan.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** Job J46 (older version's screens): notices, repair comments and property-service orders. */
@RunWith(RobolectricTestRunner.class)
public class OlderServicesJobsTest extends JobsTestBase {

	@Before
	public void setUp() throws Exception {
		// The notices header and the notice search's locationId of 1 both come from this stored
		// community.
		storeCommunityWithCompany();
		SharedPrefUtil.setLocationPhone(context, "010-65001234");
		storeLoggedInUser();
	}

	/**
	 * The id 601 given here is the one the comment save must send back as repairComment.repair.id.
	 */
	private CompanyCommentActivity comment() throws Exception {
		return open(CompanyCommentActivity.class, new Intent(context, CompanyCommentActivity.class).putExtra("commentid", "601"));
	}

	/** The service detail, then its "apply" button, as a user reaches the order form. */
	private WuYeOrderApplyActivity orderForm() throws Exception {
		// Service 3 is the id the order later sends as companyOrder.companyService.id.
		WuYeDetailActivity detail = open(WuYeDetailActivity.class,
				new Intent(context, WuYeDetailActivity.class).putExtra("serviceId", "3"));
		detail.findViewById(R.id.btnApply).performClick();
		// The order form is opened from the Intent the detail screen started. If the detail
		// refused to start it, this Intent is null; the last test covers that case.
		return open(WuYeOrderApplyActivity.class, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void j46NoticesCommentsAndAServiceOrder() throws Exception {
		CompanyInformationActivity notices = open(CompanyInformationActivity.class);
		assertEquals("(阳光花园 · 阳光物业)", text(notices, R.id.tvCompanyName));
		ListView list = (ListView) notices.findViewById(R.id.xlvShopList);
		// Adapter positions count header views, so the first notice sits at getHeaderViewsCount
		// rather than at 0.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("关于小区冬季供暖的通知", ((TextView) row.findViewById(R.id.tvCompanyName)).getText().toString());
		assertEquals("1", server.last("/post/search.json").fields.get("query.locationId"));

		CompanyCommentActivity comment = comment();
		// Together these taps make the save carry speed 2, attitude 2 and anonymous true. With no
		// taps the speed sent is 3, as the refusal test shows.
		comment.findViewById(R.id.llspeedtwo).performClick();
		comment.findViewById(R.id.llmannerthr).performClick();
		comment.findViewById(R.id.llcheck).performClick();
		((EditText) comment.findViewById(R.id.etcontent)).setText("师傅来得及时");
		comment.findViewById(R.id.btncompanysure).performClick();
		// The save request is read only after settle, so the click's request is already in the
		// stub server's log.
		AppHost.settle();
		StubServer.Request sent = server.last("/repair-comment/save.json");
		assertEquals("2", sent.fields.get("repairComment.speed"));
		assertEquals("2", sent.fields.get("repairComment.attitude"));
		assertEquals("true", sent.fields.get("repairComment.anonymous"));
		assertEquals("601", sent.fields.get("repairComment.repair.id"));
		assertEquals("师傅来得及时", sent.fields.get("repairComment.content"));
		assertTrue(comment.isFinishing());

		// The update screen is prefilled from the ReviewContent extra, which is why the field is
		// checked before it is overwritten.
		RepairUpdateActivity update = open(RepairUpdateActivity.class, new Intent(context, RepairUpdateActivity.class)
				.putExtra("RepairId", "601").putExtra("ReviewContent", "师傅来得及时"));
		assertEquals("师傅来得及时", text(update, R.id.etReviewContent));
		((EditText) update.findViewById(R.id.etReviewContent)).setText("师傅来得及时，修得也好");
		update.findViewById(R.id.btnmoreright).performClick();
		AppHost.settle();
		assertEquals("师傅来得及时，修得也好", server.last("/repair/update.json").fields.get("repair.comment"));
		assertTrue(update.isFinishing());

		WuYeOrderApplyActivity apply = orderForm();
		assertEquals("空调清洗", text(apply, R.id.tvName));
		assertEquals("阳光花园 3号楼2单元501", text(apply, R.id.tvChoseAdrss));
		// The address list is opened from the Intent the form started, so its result can be handed
		// back against that same Intent.
		apply.findViewById(R.id.tvChoseAdrss).performClick();
		Intent choose = shadowOf(apply).getNextStartedActivity();
		AddressListActivity addresses = open(AddressListActivity.class, choose);
		ListView rows = (ListView) addresses.findViewById(R.id.lvLocationList);
		// Position 1 is the second stored address; its id 2 is what the order sends as addressId.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		// Robolectric does not route a finished activity's result to its caller by itself, so
		// receiveResult passes the list's result code and Intent to the form.
		shadowOf(apply).receiveResult(choose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("幸福里 5号楼1单元302", text(apply, R.id.tvChoseAdrss));
		apply.findViewById(R.id.btnApplyOrder).performClick();
		AppHost.settle();
		StubServer.Request order = server.last("/company-order/save.json");
		assertEquals("2", order.fields.get("addressId"));
		assertEquals("3", order.fields.get("companyOrder.companyService.id"));
		assertEquals("68.00", order.fields.get("companyOrder.price"));
		// With the payment choice left untouched the form sends 0 and goes to the order screen.
		// Choosing online payment sends 1 and goes to the pay screen instead.
		assertEquals("0", order.fields.get("companyOrder.payment"));
		assertEquals(CompanyOrderActivity.class.getName(),
				shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noticesPageOnToTheLastPageAndAgainAfterComingBack() throws Exception {
		// A totalPage of 3 leaves two further pages, so the shared paging check has pages to ask
		// for.
		server.reply("/post/search.json", "{\"status\":1,\"totalPage\":3,\"posts\":[{\"title\":\"停水通知\",\"content\":\"周六停水\",\"addTime\":\"2026-12-01\"}]}");
		pageToTheEndAndAgainAfterComingBack(CompanyInformationActivity.class, R.id.xlvShopList, "/post/search.json");
	}

	@Test
	public void noticesLoadTheNextPageWhenTheirEndIsPulledUpSlowly() throws Exception {
		server.reply("/post/search.json", "{\"status\":1,\"totalPage\":3,\"posts\":[{\"title\":\"停水通知\",\"content\":\"周六停水\",\"addTime\":\"2026-12-01\"}]}");
		ListView list = (ListView) open(CompanyInformationActivity.class).findViewById(R.id.xlvShopList);
		// The touches drag the list's end upward in 20-pixel steps from y 300 to 200. After
		// release, main-looper time advances one second before settling. The next request's begin
		// of 2 shows that this slow pull asked for the second page.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 280; y >= 200; y -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.settle();
		assertEquals("2", server.last("/post/search.json").fields.get("query.begin"));
	}

	@Test
	public void aCommentIsRefusedWhenEmptyOrByTheServer() throws Exception {
		CompanyCommentActivity comment = comment();
		// An empty comment is refused with a toast before any request is made, which is why the
		// save log is still empty.
		comment.findViewById(R.id.btncompanysure).performClick();
		AppHost.settle();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/repair-comment/save.json"));

		// A status of 0 makes the screen show the server's msg and stay open rather than finish.
		server.reply("/repair-comment/save.json", "{\"status\":0,\"msg\":\"该报修已评价\"}");
		((EditText) comment.findViewById(R.id.etcontent)).setText("很好");
		comment.findViewById(R.id.btncompanysure).performClick();
		AppHost.settle();
		assertEquals("3", server.last("/repair-comment/save.json").fields.get("repairComment.speed"));
		assertEquals("该报修已评价", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
	}

	@Test
	public void anOrderNeedsAnAddressAndOnlinePaymentGoesToPay() throws Exception {
		// With no stored addresses the form has no preset address, so submitting is refused
		// locally.
		server.reply("/address/mine.json", "{\"status\":1,\"addresses\":[]}");
		WuYeOrderApplyActivity apply = orderForm();
		apply.findViewById(R.id.btnApplyOrder).performClick();
		assertEquals("送货地址不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/company-order/save.json"));

		// Reset drops the empty-address reply above, so the second form gets an address and can be
		// submitted.
		server.reset();
		apply = orderForm();
		apply.findViewById(R.id.llPayment).performClick();
		// Item 1 of the payment dialog is online payment. It is shown in tvPayMent and sent as
		// payment 1, and it sends the user to ReadyPayActivity with OrderType CompanyOrder.
		ListView types = ShadowAlertDialog.getLatestAlertDialog().getListView();
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		assertEquals("在线支付", text(apply, R.id.tvPayMent));
		apply.findViewById(R.id.btnApplyOrder).performClick();
		AppHost.settle();
		assertEquals("1", server.last("/company-order/save.json").fields.get("companyOrder.payment"));
		Intent pay = shadowOf(apply).getNextStartedActivity();
		assertEquals(ReadyPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("CompanyOrder", pay.getStringExtra("OrderType"));
	}

	@Test
	public void applyingForAServiceThatDidNotLoadStaysOnItsDetail() throws Exception {
		// A status of 0 for the service view leaves the detail without a loaded service, and the
		// apply button then starts nothing.
		server.reply("/company-service/view.json", "{\"status\":0,\"error\":\"服务已下架\"}");
		WuYeDetailActivity detail = open(WuYeDetailActivity.class,
				new Intent(context, WuYeDetailActivity.class).putExtra("serviceId", "3"));
		detail.findViewById(R.id.btnApply).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
