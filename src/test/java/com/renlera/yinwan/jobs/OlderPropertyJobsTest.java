/*
 * Exercises the property-fee and parking-fee screens, the records and statement lists, the
 * outstanding-items payment, the fee form and the verified-address chooser. Each test fills in
 * fields, picks spinner or dialog items and confirms CommonDialogs, then checks the prices and
 * fields in the stub server's last save request or the text shown in list rows. setUp stores a
 * community with its company and a user, and also copies the user's vip level and mobile into
 * SharedPrefUtil, which the records and fee screens read. Several tests swap in stub replies with
 * status 0 or priced items to show refusals and rounding.
 */
package com.renlera.yinwan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.renlera.yinwan.AppHost;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.AddressListActivity;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.ui.AddressVerifyListActivity;
import com.renlera.yinwan.ui.CompanyRepairActivity;
import com.renlera.yinwan.ui.CompanyRepairListActivity;
import com.renlera.yinwan.ui.CostBillListActivity;
import com.renlera.yinwan.ui.CostChangeActivity;
import com.renlera.yinwan.ui.CostCompanyActivity;
import com.renlera.yinwan.ui.CostOrderListActivity;
import com.renlera.yinwan.ui.CostParkingActivity;
import com.renlera.yinwan.ui.PropertyPayCostActivity;
import com.renlera.yinwan.ui.PropertyPayCostMain;
import com.renlera.yinwan.ui.PropertyWebView;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job J45 of the older version's screens: property fee, parking fee, records and statements. */
@RunWith(RobolectricTestRunner.class)
public class OlderPropertyJobsTest extends JobsTestBase {

	@Before
	public void setUp() throws Exception {
		// The community the location picker stores, and the user LoginActivity stores.
		storeCommunityWithCompany();
		UserBean user = storeUser();
		// The records screen shows the level derived from vip, and the fee list shows the stored
		// mobile.
		SharedPrefUtil.setUserVip(context, user.getVip());
		SharedPrefUtil.setMobile(context, user.getMobile());
	}

	/** The view of a list's row, below its header rows. */
	private static View shownRow(ListView list, int position) {
		// getChildAt only sees laid-out children, so the row must be on screen. The index is
		// offset past the header rows.
		return list.getChildAt(list.getHeaderViewsCount() + position);
	}

	private static void select(Activity activity, int spinner, int position) throws Exception {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		// Settles after the selection so that the price recomputed by the selection is shown
		// before the test reads it.
		AppHost.settle();
	}

	/** Presses 确定 on the latest CommonDialog. */
	private static void confirm() throws Exception {
		// Presses btnPositive, found by id, because CommonDialog is not an AlertDialog with
		// standard buttons.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		AppHost.settle();
	}

	@Test
	public void j45ParkingAndPropertyFeesArePaidFromTheMenu() throws Exception {
		CostChangeActivity menu = open(CostChangeActivity.class);
		menu.findViewById(R.id.llcostparking).performClick();
		CostParkingActivity parking = (CostParkingActivity) follow(menu);
		assertEquals("张三", text(parking, R.id.tvOwnerName));
		select(parking, R.id.spParkingType, 1);
		// Parking type 1 is priced 300.0 before any discount.
		assertEquals("300.0元", text(parking, R.id.tvShouldCase2));
		((EditText) parking.findViewById(R.id.etCarNumber)).setText("京A12345");
		parking.findViewById(R.id.btnCostParking).performClick();
		confirm();
		StubServer.Request save = server.last("/payment/save.json");
		assertEquals("京A12345", save.fields.get("payment.carNumber"));
		assertEquals("停车费", save.fields.get("payment.type"));
		// 300 at 9.0折 is 300 × 0.9 = 270.0, the discounted figure that is sent for one month.
		assertEquals("270.0", save.fields.get("payment.price"));
		assertEquals("1", save.fields.get("payment.month"));
		// A successful parking payment closes the screen.
		assertTrue(parking.isFinishing());

		menu.findViewById(R.id.llcostcompany).performClick();
		CostCompanyActivity fee = (CostCompanyActivity) follow(menu);
		// With the default term of one month, the fee is 161.10.
		assertEquals("161.10元", text(fee, R.id.tvActualCast2));
		fee.findViewById(R.id.btnCompanyCost).performClick();
		confirm();
		assertEquals("161.10", server.last("/payment/save.json").fields.get("payment.price"));

		menu.findViewById(R.id.llcostcompany).performClick();
		fee = (CostCompanyActivity) follow(menu);
		select(fee, R.id.spTimeLong, 1);
		// Spinner item 1 is three months: 161.10 × 3 = 483.30.
		assertEquals("483.30元", text(fee, R.id.tvActualCast2));
		fee.findViewById(R.id.btnCompanyCost).performClick();
		confirm();
		save = server.last("/payment/save.json");
		assertEquals("物业费", save.fields.get("payment.type"));
		assertEquals("483.30", save.fields.get("payment.price"));
		assertEquals("3", save.fields.get("payment.month"));
		// The house number is taken from the stored verified address.
		assertEquals("3号楼2单元501", save.fields.get("payment.houseNumber"));
		assertEquals("缴费提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(fee.isFinishing());
	}

	@Test
	public void j45AnotherAddressKeepsTheChosenMonthsInThePrice() throws Exception {
		CostCompanyActivity fee = open(CostCompanyActivity.class);
		select(fee, R.id.spTimeLong, 1);
		fee.findViewById(R.id.llAddressChange).performClick();
		// Takes the intent that opened the address list so the result can be routed back through
		// receiveResult.
		Intent choose = shadowOf(fee).getNextStartedActivity();
		AddressListActivity addresses = open(AddressListActivity.class, choose);
		ListView rows = (ListView) addresses.findViewById(R.id.lvLocationList);
		// Picking row 0 sets the result that is handed back to the fee screen.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		shadowOf(fee).receiveResult(choose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		AppHost.settle();
		fee.findViewById(R.id.btnCompanyCost).performClick();
		confirm();
		StubServer.Request save = server.last("/payment/save.json");
		// After the address change, the three months chosen earlier and their price 483.30 are
		// still sent.
		assertEquals("3", save.fields.get("payment.month"));
		assertEquals("483.30", save.fields.get("payment.price"));
	}

	@Test
	public void j45RecordsAndStatementShowTheStandInsRows() throws Exception {
		CostChangeActivity menu = open(CostChangeActivity.class);
		menu.findViewById(R.id.llcostorderlist).performClick();
		CostOrderListActivity records = (CostOrderListActivity) follow(menu);
		// The user level text comes from the vip stored in setUp.
		assertEquals("白钻卡业主", text(records, R.id.tvUserLevel));
		// Row 1 of the records list is a failed payment.
		View failed = shownRow((ListView) records.findViewById(R.id.cmlvShopList), 1);
		assertEquals("缴纳失败", text(failed, R.id.tvCostState));
		// The amount is formatted with two decimals and the fee type in brackets.
		assertEquals("[ 停车费 ]270.00  元", text(failed, R.id.tvCostType));
		failed.findViewById(R.id.tvPayMoney).performClick();
		// Paying a failed parking record again opens the parking screen.
		assertEquals(CostParkingActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.llcostbill).performClick();
		CostBillListActivity bills = (CostBillListActivity) follow(menu);
		View december = shownRow((ListView) bills.findViewById(R.id.cmlvShopList), 0);
		assertEquals("2026-12", text(december, R.id.tvTime));
		// The month's total is 161.10 property fee plus 270.00 parking: 431.10.
		assertEquals("431.10元", text(december, R.id.tvTotalMoney));
		View parking = ((ListView) december.findViewById(R.id.lvCostItem)).getChildAt(1);
		assertEquals("停车费", text(parking, R.id.tvBillType));
		// Each item shows its price and discount, and 300.00 at 9.0折 gives the -270.00 below.
		assertEquals("300.00X9.0折", text(parking, R.id.tvBillMath));
		assertEquals("-270.00元", text(parking, R.id.tvBillMoney));
	}

	@Test
	public void j45RecordsAndStatementOfACardWithoutPointsShowItsBalance() throws Exception {
		// A card reply without points makes both screens show the card balance instead.
		server.reply("/card/mine.json", "{\"status\":1,\"card\":{\"id\":\"1\",\"name\":\"张三\",\"money\":\"358.50\"}}");
		assertEquals("卡内余额：358.50元", text(open(CostOrderListActivity.class), R.id.tvMoney));
		assertEquals("卡内余额：358.50元", text(open(CostBillListActivity.class), R.id.tvMoney));
	}

	@Test
	public void j45OutstandingItemsArePaidFromThePropertyPayHome() throws Exception {
		PropertyPayCostMain home = open(PropertyPayCostMain.class);
		assertEquals("缴纳欠费", text(home, R.id.tvArrearage));
		home.findViewById(R.id.llToPayment).performClick();
		PropertyPayCostActivity fees = (PropertyPayCostActivity) follow(home);
		assertEquals("张三 13800138000", text(fees, R.id.tvPropertyUserInfo));
		// The outstanding items are requested for house 1.
		assertEquals("1", server.last("/payment-detail/mine.json").fields.get("query.houseId"));

		fees.findViewById(R.id.llPropertyCategory).performClick();
		ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lvpropertyCategory);
		// Category item 2 reloads the list filtered to 停车费.
		categories.performItemClick(null, 2, 2);
		AppHost.settle();
		assertEquals("停车费", server.last("/payment-detail/mine.json").fields.get("query.name"));

		((CheckBox) fees.findViewById(R.id.cbAllSelect)).setChecked(true);
		fees.findViewById(R.id.btnToPay).performClick();
		Intent pay = shadowOf(fees).getNextStartedActivity();
		assertEquals(PropertyWebView.class.getName(), pay.getComponent().getClassName());
		// The selected ids are joined, each followed by a comma, so the two items give "1,2,".
		assertTrue(pay.getStringExtra("url"), pay.getStringExtra("url").contains("&paymentDetailIds=1,2,&"));
		assertTrue(pay.getStringExtra("url"), pay.getStringExtra("url").endsWith("&houseId=1"));

		fees.findViewById(R.id.llPropertyCategory).performClick();
		categories.performItemClick(null, 1, 1);
		AppHost.settle();
		// Switching category clears select-all and reloads with the new filter.
		assertFalse(((CheckBox) fees.findViewById(R.id.cbAllSelect)).isChecked());
		assertEquals("物业费", server.last("/payment-detail/mine.json").fields.get("query.name"));
	}

	@Test
	public void j45RecordsStatementsAndFeeHistoryPageOn() throws Exception {
		// One payment per page with totalPage 3, so every page added grows the list by one row.
		String payments = "{\"status\":1,\"totalPage\":3,\"payments\":[{\"no\":\"PM1\",\"type\":\"物业费\","
				+ "\"price\":\"161.10\",\"state\":\"1\",\"addTime\":\"2026-12-10 10:20:00\"}]}";
		server.reply("/payment/mine.json", payments);
		server.reply("/payment/search.json", payments);
		server.reply("/statement/mine.json", "{\"status\":1,\"totalPage\":2,\"months\":[{\"month\":\"2026-12-01\","
				+ "\"statements\":[{\"title\":\"物业费\",\"price\":161.1,\"discount\":9.0}]}]}");
		CostOrderListActivity records = open(CostOrderListActivity.class);
		loadMore(records, R.id.cmlvShopList);
		assertEquals("2", server.last("/payment/mine.json").fields.get("query.begin"));
		// Subtracting 2 leaves the record rows, one from each of the two pages loaded.
		assertEquals(2, ((ListView) records.findViewById(R.id.cmlvShopList)).getAdapter().getCount() - 2);

		CostBillListActivity bills = open(CostBillListActivity.class);
		// The statement list starts at page 1 and the next load asks for page 2.
		assertEquals("1", server.last("/statement/mine.json").fields.get("query.begin"));
		loadMore(bills, R.id.cmlvShopList);
		assertEquals("2", server.last("/statement/mine.json").fields.get("query.begin"));
		assertEquals(2, ((ListView) bills.findViewById(R.id.cmlvShopList)).getAdapter().getCount() - 2);

		// The fee history list is paged to its end and again after coming back, against
		// payment/search.json.
		pageToTheEndAndAgainAfterComingBack(CompanyRepairListActivity.class, R.id.xlvfeedList, "/payment/search.json");
	}

	@Test
	public void j45TheFeeFormPaysByCardAndListsTheHistory() throws Exception {
		CompanyRepairActivity form = open(CompanyRepairActivity.class);
		assertEquals("3号楼2单元501", text(form, R.id.etLocationAddress));
		// The card balance 358.50 is filled in from the card reply.
		assertEquals("358.50", text(form, R.id.tvCardMoney));
		form.findViewById(R.id.llMoneyType).performClick();
		ListView types = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Dialog item 1 is the parking fee type.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		((EditText) form.findViewById(R.id.etMoney)).setText("150");
		((EditText) form.findViewById(R.id.etContent)).setText("地面车位12月");
		form.findViewById(R.id.btnApply).performClick();
		AppHost.settle();

		StubServer.Request save = server.last("/payment/save.json");
		assertEquals("停车费", save.fields.get("payment.type"));
		// The typed amount is sent as it is, together with the content and the user's name.
		assertEquals("150", save.fields.get("payment.price"));
		assertEquals("地面车位12月", save.fields.get("payment.content"));
		assertEquals("张三", save.fields.get("payment.name"));
		assertEquals("缴费成功", ShadowToast.getTextOfLatestToast());
		// A successful payment opens the fee history, whose first row comes from the stubbed
		// search reply.
		CompanyRepairListActivity history = (CompanyRepairListActivity) follow(form);
		View first = shownRow((ListView) history.findViewById(R.id.xlvfeedList), 0);
		assertEquals("-483.30元", text(first, R.id.tvMoney));
		assertEquals("单号：PM201612100001", text(first, R.id.tvNo));
	}

	@Test
	public void j45AChosenVerifiedAddressIsReturned() throws Exception {
		// The static flag is set before opening, because the list only returns a choice when it is
		// true.
		Constants.isChooseAddress = true;
		AddressVerifyListActivity addresses = open(AddressVerifyListActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.lvLocationList);
		// Row 1 of the list is the address with id "2".
		list.performItemClick(shownRow(list, 1), 1, 1);
		assertEquals("2", Constants.addRessId);
		assertEquals("幸福里 5号楼1单元302", Constants.addRessName);
		assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
		assertTrue(addresses.isFinishing());
		// Choosing an address resets the shared flag to false, so a later screen does not return a
		// choice by mistake.
		assertFalse(Constants.isChooseAddress);
	}

	// The rules the jobs rest on

	@Test
	public void j45AMissingPlateAmountOrBalanceIsRefusedBeforeSending() throws Exception {
		CostParkingActivity parking = open(CostParkingActivity.class);
		parking.findViewById(R.id.btnCostParking).performClick();
		// An empty plate is refused by a toast before the confirmation dialog.
		assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());

		CompanyRepairActivity form = open(CompanyRepairActivity.class);
		form.findViewById(R.id.llMoneyType).performClick();
		ListView types = ShadowAlertDialog.getLatestAlertDialog().getListView();
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
		((EditText) form.findViewById(R.id.etContent)).setText("物业费");
		form.findViewById(R.id.btnApply).performClick();
		// An empty amount is refused before the balance is checked.
		assertEquals("缴费金额不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.etMoney)).setText("358.51");
		form.findViewById(R.id.btnApply).performClick();
		// 358.51 exceeds the 358.50 balance by one cent and is refused.
		assertEquals("抱歉！会员卡余额不足！", ShadowToast.getTextOfLatestToast());
		// Settles before the final check, so a request still pending would be recorded and fail
		// it.
		AppHost.settle();
		assertNull(server.last("/payment/save.json"));
	}

	@Test
	public void j45StatusZeroAnswersAreShown() throws Exception {
		// A status-0 save reply shows the server's msg in a toast and keeps the parking screen
		// open.
		server.reply("/payment/save.json", "{\"status\":0,\"msg\":\"该车牌本月已缴费\"}");
		CostParkingActivity parking = open(CostParkingActivity.class);
		((EditText) parking.findViewById(R.id.etCarNumber)).setText("京A12345");
		parking.findViewById(R.id.btnCostParking).performClick();
		confirm();
		assertEquals("该车牌本月已缴费", ShadowToast.getTextOfLatestToast());
		assertFalse(parking.isFinishing());

		server.reply("/payment-detail/mine.json", "{\"status\":0,\"msg\":\"暂无欠费\"}");
		PropertyPayCostMain home = open(PropertyPayCostMain.class);
		// With no outstanding items, the home screen shows 无欠费, and the tap gives a toast instead
		// of opening the fee list.
		assertEquals("无欠费", text(home, R.id.tvArrearage));
		home.findViewById(R.id.llToPayment).performClick();
		assertEquals("暂未欠费", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		server.reply("/address/mine.json", "{\"status\":0,\"msg\":\"暂无已验证地址\"}");
		CostCompanyActivity fee = open(CostCompanyActivity.class);
		// With no verified address, the empty-address view is shown and payment is refused by a
		// toast.
		assertEquals(View.VISIBLE, fee.findViewById(R.id.llNoAddress).getVisibility());
		fee.findViewById(R.id.btnCompanyCost).performClick();
		assertEquals("请添加验证地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j45AParkingFeeWithCentsIsSentToTheCent() throws Exception {
		server.reply("/carport-type/list.json", "{\"status\":1,\"carportTypes\":[{\"name\":\"地面车位\",\"price\":150.0,"
				+ "\"discount\":10.0},{\"name\":\"地下车位\",\"price\":88.8,\"discount\":9.0}]}");
		CostParkingActivity parking = open(CostParkingActivity.class);
		select(parking, R.id.spParkingType, 1);
		((EditText) parking.findViewById(R.id.etCarNumber)).setText("京A12345");
		parking.findViewById(R.id.btnCostParking).performClick();
		confirm();
		// 88.8 at 9.0折 is 88.8 × 0.9 = 79.92, sent with both cents.
		assertEquals("79.92", server.last("/payment/save.json").fields.get("payment.price"));
	}
}
