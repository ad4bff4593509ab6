/*
 * Drives the utility bill screens and the fuel-card top-up through Robolectric by tapping views,
 * typing into fields and answering dialogs. It then reads back the form fields the stub server
 * received, or checks that no request was sent when the screen refused the input. Each test opens
 * a screen with open, moves to the activity that screen started with follow, and calls
 * AppHost.settle after clicks before it asserts anything. setUp stores a community and a logged-in
 * user first, and the screens read both.
 */
package com.renlera.yinwan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.AppHost;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ChargeAccountBean;
import com.renlera.yinwan.ui.CompanyGasCardActivity;
import com.renlera.yinwan.ui.CompanyPayAccountActivity;
import com.renlera.yinwan.ui.CompanyPayBehalfActivity;
import com.renlera.yinwan.ui.CompanyPayElectricityActivity;
import com.renlera.yinwan.ui.CompanyPayGasActivity;
import com.renlera.yinwan.ui.CompanyPayListActivity;
import com.renlera.yinwan.ui.CompanyPayListThreeActivity;
import com.renlera.yinwan.ui.CompanyPayRealActivity;
import com.renlera.yinwan.ui.CompanyPayRealSearchActivity;
import com.renlera.yinwan.util.base.CommonApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J44 (the older version's utility bills) and the fuel-card top-up of J46, driven from their screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderBillsJobsTest extends JobsTestBase {

	/**
	 * Charge company JSON with id 1 and payment "after". The searched account in the first test
	 * and the cached electricity account both nest it.
	 */
	private static final String COMPANY = "{\"id\":\"1\",\"name\":\"北京市电力公司\",\"description\":\"缴费后约1个工作日到账。\","
			+ "\"payment\":\"after\",\"city\":{\"id\":\"1\",\"name\":\"北京\"}}";

	@Before
	public void setUp() throws Exception {
		storeCommunity();
		storeUser("{\"id\":\"1001\",\"username\":\"13800138000\",\"nickname\":\"张三\",\"mobile\":\"13800138000\"}");
	}

	/**
	 * Clicks the view, then settles, so that a request started by the click shows up in
	 * server.last before the test reads it.
	 */
	private void tap(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		AppHost.settle();
	}

	/**
	 * Presses the button with the given DialogInterface constant on the most recent AlertDialog,
	 * then settles so that whatever the button sends is recorded.
	 */
	private void confirm(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppHost.settle();
	}

	/** The account list with its rows (row 0 is the list's header). */
	private CompanyPayListActivity accounts() throws Exception {
		return open(CompanyPayListActivity.class);
	}

	private void tapRow(CompanyPayListActivity list, int row) throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.cmList);
		// Passes a null view. The position counts the header row as 0, so row 2 is the second
		// account row.
		rows.performItemClick(null, row, row);
		AppHost.settle();
	}

	@Test
	public void j44AnAccountIsSearchedAndChargedWithTheTypedAmount() throws Exception {
		// Replaces the default account list with a single real-time account, so the list has a
		// known first page.
		server.reply("/jiaofei/charge-account/mine.json", "{\"status\":1,\"totalPage\":1,\"chargeAccounts\":[{\"id\":\"4\","
				+ "\"number\":\"0102345678\",\"project\":\"电费\",\"type\":\"实时\",\"chargeCompany\":" + COMPANY + "}]}");
		CompanyPayListActivity list = accounts();
		tap(list, R.id.llSaveAccount);
		// The type picker opens as a popup window rather than an activity, so its grid is found
		// through the application's latest popup.
		GridView types = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.glfenleipopup);
		// Grid item 1 is the electricity project, as the search request on the next lines shows.
		types.performItemClick(null, 1, 1);
		CompanyPayRealSearchActivity search = (CompanyPayRealSearchActivity) follow(list);
		// Opening the search screen already queries charge companies for the chosen project.
		assertEquals("电费", server.last("/jiaofei/charge-company/search.json").fields.get("query.project"));
		type(search, R.id.etAccount, "0109876543");
		tap(search, R.id.btnSubmit);
		StubServer.Request searched = server.last("/jiaofei/charge-account/search.json");
		// The typed number and company id 1 both go into the account search query.
		assertEquals("0109876543", searched.fields.get("query.number"));
		assertEquals("1", searched.fields.get("query.chargeCompanyId"));

		CompanyPayRealActivity pay = (CompanyPayRealActivity) follow(search);
		tap(pay, R.id.btnSubmit);
		// An empty amount is refused by a toast before any request, which the null save request
		// confirms.
		assertEquals("请输入缴费金额", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/jiaofei/charge-record/save.json"));

		type(pay, R.id.etPrice, "96");
		// The final price is 99% of the typed amount: 96 × 0.99 = 95.04, shown with 元 appended.
		assertEquals("95.04元", text(pay, R.id.tvFinalPrice));
		tap(pay, R.id.btnSubmit);
		StubServer.Request charge = server.last("/jiaofei/charge-record/save.json");
		// The discounted 95.04 is sent as the amount, not the typed 96.
		assertEquals("95.04", charge.fields.get("chargeRecord.amount"));
		assertEquals("0109876543", charge.fields.get("chargeRecord.account"));
		assertEquals("电费", charge.fields.get("chargeRecord.project"));
		assertEquals("1", charge.fields.get("chargeRecord.chargeCompany.id"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void j44AnAccountPaidOnBehalfSendsTheTypedAmountAfterConfirmingAndTheListReloads() throws Exception {
		CompanyPayListActivity list = accounts();
		tapRow(list, 2);
		// Takes the started intent before follow consumes it, because receiveResult at the end
		// needs that same intent to route the result back to the list.
		Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
		CompanyPayBehalfActivity behalf = (CompanyPayBehalfActivity) follow(list);
		assertEquals("2012345678", ((EditText) behalf.findViewById(R.id.etAccount)).getText().toString());
		type(behalf, R.id.etPrice, "50");
		tap(behalf, R.id.btnSubmit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows both figures: 50 owed and 50 × 0.99 = 49.50 after the 9.9折 discount.
		assertEquals("应缴纳：50元,9.9折后：49.50元", shadowOf(dialog).getMessage().toString());
		// On this dialog the negative button is the one that sends the charge.
		confirm(DialogInterface.BUTTON_NEGATIVE);
		StubServer.Request charge = server.last("/jiaofei/charge-record/save.json");
		// Unlike the real-time screen, this screen sends the typed 50 rather than the discounted
		// 49.50.
		assertEquals("50", charge.fields.get("chargeRecord.amount"));
		assertEquals("水费", charge.fields.get("chargeRecord.project"));
		assertTrue(behalf.isFinishing());

		// Clears the recorded requests so that the next mine.json request can only come from the
		// reload, not from the list's first load.
		server.clear();
		shadowOf(list).receiveResult(started, shadowOf(behalf).getResultCode(), null);
		AppHost.settle();
		// Feeding the on-behalf screen's result code back makes the list reload from page 1.
		assertEquals("1", server.last("/jiaofei/charge-account/mine.json").fields.get("query.begin"));
	}

	@Test
	public void j44ALongPressedAccountIsDeleted() throws Exception {
		CompanyPayListActivity list = accounts();
		ListView rows = (ListView) list.findViewById(R.id.cmList);
		// Calls the long-click listener directly at position 3, with the header counted as 0.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 3, 3);
		confirm(DialogInterface.BUTTON_POSITIVE);
		// The account at position 3 is deleted by id "3".
		assertEquals("3", server.last("/jiaofei/charge-account/delete.json").fields.get("id"));
		// Subtracting the header and footer rows leaves only account rows, and two remain after
		// the delete.
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	@Test
	public void j44AnElectricityBillIsSavedWithTheOwedAmount() throws Exception {
		// The account is parsed into the bean and cached under "chargeAccountInfo" before the
		// screen opens, so the screen can read it when it is created.
		ChargeAccountBean account = JSON.parseObject("{\"id\":\"1\",\"number\":\"0102345678\",\"project\":\"电费\","
				+ "\"chargeCompany\":" + COMPANY + ",\"city\":{\"id\":\"1\",\"name\":\"北京\"}}", ChargeAccountBean.class);
		((CommonApplication) context).sethmCache("chargeAccountInfo", account);
		CompanyPayElectricityActivity bill = open(CompanyPayElectricityActivity.class);
		// 128.50 is the owed amount from the stub server's reply, filled in before the user types
		// anything.
		assertEquals("128.50", ((EditText) bill.findViewById(R.id.etAmount)).getText().toString());
		tap(bill, R.id.btnSubmit);
		StubServer.Request charge = server.last("/jiaofei/charge-record/save.json");
		assertEquals("128.50", charge.fields.get("chargeRecord.amount"));
		// The contract number from the same reply is sent along with the owed amount.
		assertEquals("HT2016120001", charge.fields.get("chargeRecord.contractNo"));
		assertTrue(bill.isFinishing());
	}

	@Test
	public void j44AGasBillIsPaidOnItsOwnForm() throws Exception {
		ChargeAccountBean account = JSON.parseObject("{\"id\":\"2\",\"number\":\"3012345678\",\"project\":\"燃气费\","
				+ "\"chargeCompany\":{\"id\":\"3\",\"name\":\"北京燃气集团\",\"payment\":\"before\"}}", ChargeAccountBean.class);
		((CommonApplication) context).sethmCache("chargeAccountInfo", account);
		CompanyPayListThreeActivity menu = open(CompanyPayListThreeActivity.class);
		// Plain performClick with no settle, because follow only needs the started intent.
		menu.findViewById(R.id.tvGas).performClick();
		CompanyPayGasActivity bill = follow(menu, CompanyPayGasActivity.class);
		// The project and company labels come from the cached account.
		assertEquals("燃气费", text(bill, R.id.tvmoreleft));
		assertEquals("北京燃气集团", text(bill, R.id.etGoneCompany));
		type(bill, R.id.etGoneAmount, "80");
		tap(bill, R.id.btnSubmit);
		StubServer.Request charge = server.last("/jiaofei/charge-record/save.json");
		assertEquals("80", charge.fields.get("chargeRecord.amount"));
		assertEquals("3012345678", charge.fields.get("chargeRecord.account"));
		// Company id 3 is taken from the cached account, not from the COMPANY constant.
		assertEquals("3", charge.fields.get("chargeRecord.chargeCompany.id"));
	}

	@Test
	public void j44APrepaidCompanyChosenAfterAPostpaidOneIsPaidWithoutASearch() throws Exception {
		CompanyPayAccountActivity pay = open(CompanyPayAccountActivity.class,
				new Intent(context, CompanyPayAccountActivity.class).putExtra("project", "水费"));
		Spinner companies = (Spinner) pay.findViewById(R.id.spVerify);
		// Selects index 0 first, so that index 1 is reached from the postpaid company, and settles
		// after each change so its work finishes.
		companies.setSelection(0);
		AppHost.settle();
		companies.setSelection(1);
		AppHost.settle();
		type(pay, R.id.etAccount, "2012345678");
		type(pay, R.id.etGoneAmount, "60");
		tap(pay, R.id.btnSubmit);
		StubServer.Request charge = server.last("/jiaofei/charge-record/save.json");
		assertEquals("60", charge.fields.get("chargeRecord.amount"));
		assertEquals("2", charge.fields.get("chargeRecord.chargeCompany.id"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void j44APrepaidCompanyChosenAfterAQueriedPostpaidOneIsChargedTheTypedAmount() throws Exception {
		CompanyPayAccountActivity pay = open(CompanyPayAccountActivity.class,
				new Intent(context, CompanyPayAccountActivity.class).putExtra("project", "电费"));
		Spinner companies = (Spinner) pay.findViewById(R.id.spVerify);
		type(pay, R.id.etAccount, "0102345678");
		companies.setSelection(1);
		AppHost.settle();
		companies.setSelection(0);
		AppHost.settle();
		// Selecting index 0 with an account typed queries that account under company 1, the
		// postpaid one.
		assertEquals("1", server.last("/jiaofei/charge-account/search.json").fields.get("query.chargeCompanyId"));
		companies.setSelection(1);
		AppHost.settle();
		type(pay, R.id.etGoneAmount, "60");
		tap(pay, R.id.btnSubmit);
		StubServer.Request charge = server.last("/jiaofei/charge-record/save.json");
		assertEquals("60", charge.fields.get("chargeRecord.amount"));
		// After switching to company 2, contractNo is sent empty, so nothing found while company 1
		// was selected goes out with the charge.
		assertEquals("", charge.fields.get("chargeRecord.contractNo"));
		assertEquals("2", charge.fields.get("chargeRecord.chargeCompany.id"));
	}

	/**
	 * Fills the name, card number and mobile fields only. The face value and the agreement box are
	 * left to each test.
	 */
	private CompanyGasCardActivity fuelCardForm(String cardNo) throws Exception {
		CompanyGasCardActivity card = open(CompanyGasCardActivity.class);
		type(card, R.id.etGasCardName, "张三");
		type(card, R.id.etGasCardNo, cardNo);
		type(card, R.id.etGasCardMobile, "13800138000");
		return card;
	}

	@Test
	public void j46AFuelCardIsToppedUpAfterConfirming() throws Exception {
		CompanyGasCardActivity card = fuelCardForm("1000113200001234567");
		// Picking a face value sends nothing, so no settle is needed before the submit.
		card.findViewById(R.id.tvValue200).performClick();
		tap(card, R.id.btnSubmit);
		confirm(DialogInterface.BUTTON_POSITIVE);
		StubServer.Request order = server.last("/jiaofei/gasoline-order/save.json");
		assertEquals("1000113200001234567", order.fields.get("gasolineOrder.account"));
		// The face value chosen with tvValue200 is sent as facePrice "200".
		assertEquals("200", order.fields.get("gasolineOrder.facePrice"));
		assertEquals("张三", order.fields.get("gasolineOrder.name"));
		assertEquals("提交成功，正在审核中", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j46AFuelCardTopUpIsRefusedForAShortCardNumberOrUnacceptedTerms() throws Exception {
		// The 12-digit card number is refused before any confirmation dialog.
		CompanyGasCardActivity card = fuelCardForm("100011320000");
		tap(card, R.id.btnSubmit);
		assertEquals("请检查加油卡卡号", ShadowToast.getTextOfLatestToast());

		// A 19-digit number passes the number check.
		type(card, R.id.etGasCardNo, "1000113200001234567");
		// Clicking IsAgree unchecks the agreement box, which shows that the box starts checked.
		card.findViewById(R.id.IsAgree).performClick();
		tap(card, R.id.btnSubmit);
		assertEquals("请先阅读并同意银湾社区生活网服务协议", ShadowToast.getTextOfLatestToast());
		// Neither refusal got as far as the confirmation dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
