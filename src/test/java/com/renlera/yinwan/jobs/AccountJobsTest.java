/*
 * Journey tests for account features: city and community choice, registration, login and logout,
 * password recovery, profile, password and mobile changes, addresses, the life adviser and the
 * neighbour directory. Each test drives real activities by clicking their views; open builds a
 * screen, follow takes the screen a previous one started, and AppHost.settle lets pending replies
 * arrive. Requests go to the test server, whose replies reply can replace per path. Assertions
 * read the last request to a path, toasts, SharedPrefUtil state and the next started activity.
 * loggedIn is the precondition for screens that need a token.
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
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.renlera.yinwan.AppHost;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.AboutActivity;
import com.renlera.yinwan.activity.AccountSecurity;
import com.renlera.yinwan.activity.AddressAddActivity;
import com.renlera.yinwan.activity.AddressBookActivity;
import com.renlera.yinwan.activity.AddressListActivity;
import com.renlera.yinwan.activity.AddressUpdateActivity;
import com.renlera.yinwan.activity.BindingMobileActivity;
import com.renlera.yinwan.activity.CityChangeActivity;
import com.renlera.yinwan.activity.FindPwdActivity;
import com.renlera.yinwan.activity.ForgetPasswordActivity;
import com.renlera.yinwan.activity.HomeMineActivity;
import com.renlera.yinwan.activity.LocationListActivity;
import com.renlera.yinwan.activity.LocationSearchActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.MainActivity;
import com.renlera.yinwan.activity.NeighbourBodyInfoActivity;
import com.renlera.yinwan.activity.RegistActivity;
import com.renlera.yinwan.activity.SettingActivity;
import com.renlera.yinwan.activity.SignatureActivity;
import com.renlera.yinwan.activity.UpdateDataActivity;
import com.renlera.yinwan.activity.UpdatePasswordActivity;
import com.renlera.yinwan.activity.UserAdviserActivity;
import com.renlera.yinwan.activity.VerifyLocationActivity;
import com.renlera.yinwan.activity.WelcomeActivity;
import com.renlera.yinwan.activity.WuYeIntroduceActivity;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobsTestBase {

	/** Stores a city and community with LocationListActivity's setters, then logs in on LoginActivity. */
	private void loggedIn() throws Exception {
		storeCommunity();
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.name)).setText("13800138000");
		((EditText) login.findViewById(android.R.id.edit)).setText("secret1");
		login.findViewById(android.R.id.button1).performClick();
		// Settling lets the login reply arrive. LoginActivity finishing shows that login
		// succeeded, and the tests below expect token-1001 on every later request that needs it.
		AppHost.settle();
		assertTrue(login.isFinishing());
	}

	// J02 Choose or switch city and community

	@Test
	public void j02_firstRunPicksAHotCityThenACommunity() throws Exception {
		CityChangeActivity city = open(CityChangeActivity.class);
		// tvHotCity2 is the second hot-city slot, filled from the hot-city reply. Clicking it
		// stores that city at once, before the community list opens.
		TextView hot = (TextView) city.findViewById(R.id.tvHotCity2);
		assertEquals("上海", hot.getText().toString());
		hot.performClick();
		assertEquals("上海", SharedPrefUtil.getCityName(context));

		LocationListActivity list = follow(city, LocationListActivity.class);
		// The community search started by the city screen carries the chosen city.
		assertEquals("上海", server.last("/location/search.json").fields.get("city"));
		ListView rows = (ListView) list.findViewById(R.id.cmlvSearchOne);
		// Picking row 2 stores its community and also replaces the stored city with a different
		// one, so the community row decides the final city. On this first run the list then
		// finishes and opens MainActivity.
		rows.performItemClick(null, 2, 0);

		assertEquals("幸福里", SharedPrefUtil.getLocationName(context));
		assertEquals("北京", SharedPrefUtil.getCityName(context));
		assertTrue(list.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j02_switchingCommunityBySearchClearsTheCart() throws Exception {
		loggedIn();
		// With both flags set, as after a first city choice and a first login, switching community
		// goes through the confirmation dialog used below.
		SharedPrefUtil.setFistChangeLocation(context);
		SharedPrefUtil.setFistLogined(context);
		LocationListActivity list = open(LocationListActivity.class);
		list.findViewById(R.id.llintetn).performClick();
		LocationSearchActivity search = follow(list, LocationSearchActivity.class);
		((EditText) search.findViewById(R.id.etSearch)).setText("幸福");
		// No button is clicked: settling after typing is enough for the search to reach the server
		// with the text as query.name.
		AppHost.settle();
		assertEquals("幸福", server.last("/location/search.json").fields.get("query.name"));

		ListView found = (ListView) search.findViewById(R.id.lvEditSearchtwo);
		found.performItemClick(null, 1, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming clears the cart on the server with the login token and stores the new
		// community. It also finishes both the search screen and the list under it.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();

		assertEquals("token-1001", server.last("/cart/clear.json").fields.get("accessToken"));
		assertEquals("幸福里", SharedPrefUtil.getLocationName(context));
		assertTrue(search.isFinishing());
		assertTrue(list.isFinishing());
	}

	@Test
	public void j02_thePropertyCompanyPageSwitchesToAnotherOfItsCommunities() throws Exception {
		loggedIn();
		// The stored company id picks which property company the page loads, and it is sent as
		// query.companyId.
		SharedPrefUtil.setCompanyId(context, "1");
		SharedPrefUtil.setFistChangeLocation(context);
		WuYeIntroduceActivity wuye = open(WuYeIntroduceActivity.class);
		assertEquals("阳光物业", ((TextView) wuye.findViewById(R.id.tvCompanyName)).getText().toString());
		assertEquals("1", server.last("/location/search.json").fields.get("query.companyId"));

		GridView grid = (GridView) wuye.findViewById(R.id.gvLocation);
		// The cell comes from the adapter's getView, and the click goes to its name text, not to a
		// grid item click. Index 1 is the company's second community.
		TextView second = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tvLocationName);
		assertEquals("幸福里", second.getText().toString());
		second.performClick();
		AppHost.settle();

		// As with the search switch, the cart is cleared with the token, the community is stored
		// and MainActivity is opened.
		assertEquals("token-1001", server.last("/cart/clear.json").fields.get("accessToken"));
		assertEquals("幸福里", SharedPrefUtil.getLocationName(context));
		assertEquals(MainActivity.class.getName(),
				shadowOf(wuye).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j02_fewerThanFiveHotCitiesAreShown() throws Exception {
		// The reply carries only two hot cities, and the screen must still fill the second slot
		// without failing on the empty ones.
		server.reply("/city/hot.json", "{\"status\":1,\"cities\":[{\"id\":\"1\",\"name\":\"北京\",\"pinyin\":\"beijing\"},"
				+ "{\"id\":\"2\",\"name\":\"上海\",\"pinyin\":\"shanghai\"}]}");
		CityChangeActivity city = open(CityChangeActivity.class);
		assertEquals("上海", text(city, R.id.tvHotCity2));
	}

	// J03 Register

	@Test
	public void j03_registerWithSmsCodeThenLandOnTheHomeScreen() throws Exception {
		// Registration sends this stored location id as the signup's locationId.
		SharedPrefUtil.setLocationId(context, "1");
		RegistActivity regist = open(RegistActivity.class);
		((EditText) regist.findViewById(R.id.etusernamesignup)).setText("13900139000");
		Button getCode = (Button) regist.findViewById(R.id.btnGetCheck);
		getCode.performClick();
		AppHost.settle();
		assertEquals("13900139000", server.last("/user/send.json").fields.get("user.mobile"));
		// The code button stays disabled after the SMS request has gone out.
		assertFalse(getCode.isEnabled());

		((EditText) regist.findViewById(R.id.etCode)).setText("1234");
		((EditText) regist.findViewById(R.id.etpasswordsignup)).setText("secret1");
		((EditText) regist.findViewById(R.id.etpassword2signup)).setText("secret1");
		regist.findViewById(R.id.btnRegister).performClick();
		AppHost.settle();

		StubServer.Request signup = server.last("/user/signup.json");
		assertEquals("13900139000", signup.fields.get("user.username"));
		assertEquals("1234", signup.fields.get("code"));
		assertEquals("1", signup.fields.get("locationId"));
		// After signup the screen logs in with the same password, so a successful registration
		// leaves the user logged in and opens MainActivity.
		assertEquals("secret1", server.last("/user/login.json").fields.get("user.password"));
		assertTrue(SharedPrefUtil.checkLogin(context));
		assertEquals(MainActivity.class.getName(),
				shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j03_withoutAcceptingTheAgreementNothingIsSent() throws Exception {
		RegistActivity regist = open(RegistActivity.class);
		((EditText) regist.findViewById(R.id.etusernamesignup)).setText("13900139000");
		((EditText) regist.findViewById(R.id.etpasswordsignup)).setText("secret1");
		((EditText) regist.findViewById(R.id.etpassword2signup)).setText("secret1");
		// One click on IsAgree is enough to withdraw agreement. Register then refuses with a
		// toast, and no signup request exists.
		regist.findViewById(R.id.IsAgree).performClick();
		regist.findViewById(R.id.btnRegister).performClick();
		AppHost.settle();

		assertEquals("请阅读并同意《银湾社区生活网服务协议》", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/user/signup.json"));
	}

	// J04 Log in and out

	@Test
	public void j04_logInFromSettingsThenLogOut() throws Exception {
		SettingActivity setting = open(SettingActivity.class);
		Button exit = (Button) setting.findViewById(R.id.btnExitLogin);
		// With nobody logged in, the exit button reads as a login button and opens LoginActivity
		// instead of logging out.
		assertEquals("登录", exit.getText().toString());
		exit.performClick();
		LoginActivity login = follow(setting, LoginActivity.class);
		((EditText) login.findViewById(R.id.name)).setText("13800138000");
		((EditText) login.findViewById(android.R.id.edit)).setText("secret1");
		login.findViewById(android.R.id.button1).performClick();
		AppHost.settle();
		assertEquals("secret1", server.last("/user/login.json").fields.get("user.password"));
		assertTrue(login.isFinishing());
		assertEquals("张三", SharedPrefUtil.getNickName(context));
		// Login also signs the user into the chat manager under the id u1001.
		assertEquals("u1001", EMChatManager.getInstance().getCurrentUser());

		// The same button now logs out after a confirmation: it clears the local login, asks the
		// server to delete the token, signs out of chat and restores its label.
		exit.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertFalse(SharedPrefUtil.checkLogin(context));
		assertEquals("登录", exit.getText().toString());
		assertEquals("token-1001", server.last("/user/deleteToken.json").fields.get("accessToken"));
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void j04_aScreenThatNeedsAUserOpensAfterLogIn() throws Exception {
		SettingActivity setting = open(SettingActivity.class);
		// The address row needs a user, so it opens LoginActivity first. After login, the login
		// screen itself starts the address list instead of just returning to settings.
		setting.findViewById(R.id.rlAddress).performClick();
		LoginActivity login = follow(setting, LoginActivity.class);
		((EditText) login.findViewById(R.id.name)).setText("13800138000");
		((EditText) login.findViewById(android.R.id.edit)).setText("secret1");
		login.findViewById(android.R.id.button1).performClick();
		AppHost.settle();

		assertEquals(AddressListActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j04_aBlankPasswordIsRefusedBeforeAnythingIsSent() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.name)).setText("13800138000");
		// Only the name is filled. The empty password is caught locally, so no login request is
		// made.
		login.findViewById(android.R.id.button1).performClick();
		AppHost.settle();

		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/user/login.json"));
	}

	// J05 Recover a password

	@Test
	public void j05_recoverAPasswordFromTheLoginScreen() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.name)).setText("13800138000");
		// button3 is the forgot-password link, and the typed number is carried into
		// FindPwdActivity's user name field.
		login.findViewById(android.R.id.button3).performClick();
		FindPwdActivity find = follow(login, FindPwdActivity.class);
		assertEquals("13800138000", ((EditText) find.findViewById(R.id.etUserName)).getText().toString());
		find.findViewById(R.id.btnFind).performClick();

		ForgetPasswordActivity forget = follow(find, ForgetPasswordActivity.class);
		// The code request sends the number as username to the forgot-password endpoint.
		forget.findViewById(R.id.btnGetCheck).performClick();
		AppHost.settle();
		assertEquals("13800138000", server.last("/forget-password/user.json").fields.get("username"));
		((EditText) forget.findViewById(R.id.etCheck)).setText("5678");
		((EditText) forget.findViewById(R.id.etNewPassword)).setText("newpass");
		((EditText) forget.findViewById(R.id.etNewTwoPassword)).setText("newpass");
		forget.findViewById(R.id.btnApply).performClick();
		AppHost.settle();

		StubServer.Request reset = server.last("/forget-password/password.json");
		assertEquals("5678", reset.fields.get("code"));
		assertEquals("newpass", reset.fields.get("password"));
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		// After a successful reset the screen toasts and returns to LoginActivity.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j05_aNumberThatIsNotAPhoneIsRefused() throws Exception {
		// The number arrives through the userName extra. Five digits fail the phone check, so a
		// toast shows and nothing is started.
		Intent intent = new Intent(context, FindPwdActivity.class).putExtra("userName", "12345");
		FindPwdActivity find = open(FindPwdActivity.class, intent);
		find.findViewById(R.id.btnFind).performClick();

		assertEquals("请输正确的手机号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	// J06 Profile and security

	@Test
	public void j06_uploadANewAvatarFromTheGallery() throws Exception {
		loggedIn();
		HomeMineActivity mine = open(HomeMineActivity.class);
		mine.findViewById(R.id.ivtouxiang).performClick();
		// In the avatar dialog the negative button picks from the gallery. No gallery runs under
		// the test runner, so the pick result is handed back by hand with a media URI.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
		ShadowActivity shadow = shadowOf(mine);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// The crop screen writes the square picture to the file it was given.
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// EXTRA_OUTPUT names the file the app reads the cropped picture from. The sample PNG is
		// written there before RESULT_OK is returned, so the app finds a real image.
		Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		File file = new File(out.getPath());
		file.getParentFile().mkdirs();
		try (FileOutputStream png = new FileOutputStream(file)) {
			png.write(java.nio.file.Files.readAllBytes(new File("stubs/api/image.png").toPath()));
		}
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
		// The upload finishes only over several rounds of settling, so settling repeats, up to 100
		// times, until the photo update request appears.
		for (int i = 0; i < 100 && server.last("/user/photo.json") == null; i++) {
			AppHost.settle();
		}

		StubServer.Request upload = null;
		// The last request to the image upload host is kept. Its token comes from the server's
		// upload-token reply, and its key is the name the photo URL ends with.
		for (StubServer.Request request : server.requests()) {
			if ("up.qiniu.com".equals(request.host)) {
				upload = request;
			}
		}
		assertEquals("uptoken-stub-0001", upload.fields.get("token"));
		assertEquals("upload/20261216080000.png", upload.fields.get("key"));
		StubServer.Request photo = server.last("/user/photo.json");
		assertEquals("token-1001", photo.fields.get("accessToken"));
		// The photo field is a URL ending in the uploaded key, and the same value is stored
		// locally as the user's photo.
		assertTrue(photo.fields.get("user.photo").endsWith("/upload/20261216080000.png"));
		assertEquals(photo.fields.get("user.photo"), SharedPrefUtil.getPhoto(context));
	}

	@Test
	public void j06_editTheProfileAndSignature() throws Exception {
		loggedIn();
		SettingActivity setting = open(SettingActivity.class);
		setting.findViewById(R.id.rlSafe).performClick();
		AccountSecurity security = follow(setting, AccountSecurity.class);
		security.findViewById(R.id.llSetData).performClick();
		UpdateDataActivity update = follow(security, UpdateDataActivity.class);
		EditText nickname = (EditText) update.findViewById(R.id.etUpdateNickName);
		// The nickname field is prefilled from the profile stored at login.
		assertEquals("张三", nickname.getText().toString());

		update.findViewById(R.id.llSignature).performClick();
		// The intent is peeked, not taken, so follow can still open the signature screen; the test
		// keeps it to hand the signature result back later.
		Intent toSignature = shadowOf(update).peekNextStartedActivityForResult().intent;
		SignatureActivity signature = follow(update, SignatureActivity.class);
		((EditText) signature.findViewById(R.id.etSignature)).setText("爱好园艺");
		signature.findViewById(R.id.btnmoreright).performClick();
		assertTrue(signature.isFinishing());
		// The test runner does not pass results between activities, so the signature's result code
		// and intent are delivered to the update screen by hand.
		shadowOf(update).receiveResult(toSignature, shadowOf(signature).getResultCode(),
				shadowOf(signature).getResultIntent());
		assertEquals("爱好园艺", ((TextView) update.findViewById(R.id.tvSignature)).getText().toString());

		nickname.setText("张老三");
		update.findViewById(R.id.btnSubmitUptate).performClick();
		AppHost.settle();

		StubServer.Request sent = server.last("/user/update.json");
		assertEquals("张老三", sent.fields.get("user.nickname"));
		assertEquals("爱好园艺", sent.fields.get("user.intro"));
		// Age and sex are not edited here, yet they are sent from the stored profile along with
		// the changed nickname and intro.
		assertEquals("30", sent.fields.get("user.age"));
		assertEquals("true", sent.fields.get("user.male"));
		assertEquals("张老三", SharedPrefUtil.getNickName(context));
		assertTrue(update.isFinishing());
	}

	@Test
	public void j06_changeThePasswordThenLogInAgain() throws Exception {
		loggedIn();
		AccountSecurity security = open(AccountSecurity.class);
		security.findViewById(R.id.llSetPassWord).performClick();
		UpdatePasswordActivity password = follow(security, UpdatePasswordActivity.class);
		((EditText) password.findViewById(R.id.etOldPassword)).setText("secret1");
		((EditText) password.findViewById(R.id.etNewPassword)).setText("secret2");
		((EditText) password.findViewById(R.id.etNewPassword2)).setText("secret2");
		password.findViewById(R.id.btnPasswordUpdate).performClick();
		AppHost.settle();

		StubServer.Request sent = server.last("/user/password.json");
		assertEquals("secret1", sent.fields.get("oldPassword"));
		assertEquals("secret2", sent.fields.get("user.password"));
		assertEquals("token-1001", sent.fields.get("accessToken"));
		// A successful change sends the old and new passwords with the token and sends the user
		// back to LoginActivity.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(password).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j06_aNewPasswordTypedTwoWaysIsRefused() throws Exception {
		loggedIn();
		UpdatePasswordActivity password = open(UpdatePasswordActivity.class);
		((EditText) password.findViewById(R.id.etOldPassword)).setText("secret1");
		((EditText) password.findViewById(R.id.etNewPassword)).setText("secret2");
		((EditText) password.findViewById(R.id.etNewPassword2)).setText("secret3");
		password.findViewById(R.id.btnPasswordUpdate).performClick();
		AppHost.settle();

		// The two new passwords differ, so the check fails locally and no password request is
		// sent.
		assertEquals("两次密码不一致！请核对！", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/user/password.json"));
	}

	@Test
	public void j06_bindTheMobileWithAnSmsCode() throws Exception {
		loggedIn();
		AccountSecurity security = open(AccountSecurity.class);
		security.findViewById(R.id.llBindingPhone).performClick();
		BindingMobileActivity binding = follow(security, BindingMobileActivity.class);
		binding.findViewById(R.id.llPhone).performClick();
		// Tapping the phone row sends a code to the stored mobile and swaps the phone row for the
		// code field.
		AppHost.settle();
		assertEquals("13800138000", server.last("/user/send.json").fields.get("user.mobile"));
		EditText code = (EditText) binding.findViewById(R.id.etCode);
		assertFalse(binding.findViewById(R.id.llPhone).isShown());
		assertTrue(code.isShown());

		code.setText("2468");
		binding.findViewById(R.id.llCode).performClick();
		AppHost.settle();

		assertEquals("2468", server.last("/user/mobile.json").fields.get("code"));
		// Once the code is accepted, the tip row shows and the stored user is marked as having a
		// valid mobile.
		assertTrue(binding.findViewById(R.id.llTip).isShown());
		assertTrue(SharedPrefUtil.getUserBean(context).getValidMobile());
	}

	@Test
	public void j06_aboutClearsTheCacheChecksForUpdatesAndReplaysTheGuide() throws Exception {
		SettingActivity setting = open(SettingActivity.class);
		setting.findViewById(R.id.rlAboult).performClick();
		AboutActivity about = follow(setting, AboutActivity.class);
		about.findViewById(R.id.rlClear).performClick();
		// Clearing the cache toasts at once without settling, while the update check needs a
		// server reply.
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.rlUpdate).performClick();
		AppHost.settle();
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.rlWelCome).performClick();
		// follow only has to succeed here: replaying the guide opens WelcomeActivity.
		follow(about, WelcomeActivity.class);
	}

	// J07 Addresses

	@Test
	public void j07_addAVerifiedAddress() throws Exception {
		loggedIn();
		SettingActivity setting = open(SettingActivity.class);
		setting.findViewById(R.id.rlAddress).performClick();
		AddressListActivity list = follow(setting, AddressListActivity.class);
		assertEquals("token-1001", server.last("/address/mine.json").fields.get("accessToken"));
		list.findViewById(R.id.btnAdd).performClick();
		AddressAddActivity add = follow(list, AddressAddActivity.class);
		// The community shown comes from the one stored by loggedIn.
		assertEquals("阳光花园", ((TextView) add.findViewById(R.id.tvVillageAdd)).getText().toString());

		add.findViewById(R.id.btnAddVerify).performClick();
		// As with the signature, the intent is peeked so that follow can open the verify screen
		// and its result can go back to the add screen.
		Intent toVerify = shadowOf(add).peekNextStartedActivityForResult().intent;
		VerifyLocationActivity verify = follow(add, VerifyLocationActivity.class);
		((Spinner) verify.findViewById(R.id.spVerifyBuild)).setSelection(1);
		AppHost.settle();
		assertEquals("12", server.last("/house/list.json").fields.get("query.buildingId"));
		verify.findViewById(R.id.btnVerify).performClick();
		// Only a result code is returned, with no intent. The address shown must therefore come
		// from state the verify screen sets, such as Constants.HOUSECHANGENAME in the last test.
		shadowOf(add).receiveResult(toVerify, shadowOf(verify).getResultCode(), null);
		assertEquals("3号楼2单元501", ((EditText) add.findViewById(R.id.etAddressAdd)).getText().toString());

		((EditText) add.findViewById(R.id.etNameAdd)).setText("李四");
		((EditText) add.findViewById(R.id.etTelAdd)).setText("13900139000");
		add.findViewById(R.id.btnSubmitAdd).performClick();
		AppHost.settle();

		StubServer.Request saved = server.last("/address/save.json");
		assertEquals("李四", saved.fields.get("address.name"));
		assertEquals("13900139000", saved.fields.get("address.mobile"));
		assertEquals("3号楼2单元501", saved.fields.get("address.addr"));
		// The house id comes from the verification and the location id from the stored community.
		assertEquals("1", saved.fields.get("address.house.id"));
		assertEquals("1", saved.fields.get("address.location.id"));
		assertTrue(add.isFinishing());
	}

	@Test
	public void j07_editAnAddress() throws Exception {
		loggedIn();
		Intent intent = new Intent(context, AddressListActivity.class).putExtra("isNormal", true);
		AddressListActivity list = open(AddressListActivity.class, intent);
		ListView rows = (ListView) list.findViewById(R.id.lvLocationList);
		// With isNormal set, clicking a row opens AddressUpdateActivity for that address, which
		// loads it by id.
		rows.performItemClick(null, 0, 0);
		AddressUpdateActivity update = follow(list, AddressUpdateActivity.class);
		assertEquals("1", server.last("/address/view.json").fields.get("id"));
		EditText name = (EditText) update.findViewById(R.id.etNameUpdate);
		assertEquals("张三", name.getText().toString());

		name.setText("张小三");
		update.findViewById(R.id.btnSubmitUpdate).performClick();
		AppHost.settle();

		StubServer.Request sent = server.last("/address/update.json");
		assertEquals("1", sent.fields.get("id"));
		assertEquals("张小三", sent.fields.get("address.name"));
		// The unchanged mobile is sent again along with the new name.
		assertEquals("13800138000", sent.fields.get("address.mobile"));
	}

	@Test
	public void j07_deleteAnAddress() throws Exception {
		loggedIn();
		Intent intent = new Intent(context, AddressListActivity.class).putExtra("isNormal", true);
		AddressListActivity list = open(AddressListActivity.class, intent);
		// The title's right button is clicked before the delete icon of row 0 is used.
		list.findViewById(R.id.btnmoreright).performClick();
		ListView rows = (ListView) list.findViewById(R.id.lvLocationList);
		int before = rows.getAdapter().getCount();
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.ivAddrDelete).performClick();
		// The confirmation is a plain Dialog, not an AlertDialog, and its btnNegative confirms.
		// The delete request goes out and the row leaves the adapter.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
		AppHost.settle();

		assertEquals("1", server.last("/address/delete.json").fields.get("id"));
		assertEquals(before - 1, rows.getAdapter().getCount());
	}

	@Test
	public void j07_anAddressWithoutAPhoneIsRefused() throws Exception {
		loggedIn();
		AddressAddActivity add = open(AddressAddActivity.class);
		((EditText) add.findViewById(R.id.etNameAdd)).setText("李四");
		((EditText) add.findViewById(R.id.etAddressAdd)).setText("5号楼101");
		add.findViewById(R.id.btnSubmitAdd).performClick();
		AppHost.settle();

		// The phone is checked locally before anything is sent.
		assertEquals("收货人电话不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/address/save.json"));
	}

	@Test
	public void j07_anExpiredLogInGoesBackToLogInAndAnEmptyBookShowsNoAddress() throws Exception {
		loggedIn();
		Intent intent = new Intent(context, AddressListActivity.class).putExtra("isNormal", true);
		// Status -9 makes the list toast the server's message and start LoginActivity.
		server.reply("/address/mine.json", "{\"status\":-9,\"msg\":\"请重新登录\"}");
		AddressListActivity expired = open(AddressListActivity.class, intent);
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(expired).getNextStartedActivity().getComponent().getClassName());

		// Status 0 shows the empty placeholder and hides the list.
		server.reply("/address/mine.json", "{\"status\":0,\"msg\":\"暂无地址\"}");
		AddressListActivity empty = open(AddressListActivity.class, intent);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.llNoAddress).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.lvLocationList).getVisibility());
	}

	// J31 Life adviser and directory

	@Test
	public void j31_seeTheLifeAdviserAndCallThem() throws Exception {
		SharedPrefUtil.setLocationId(context, "1");
		UserAdviserActivity adviser = open(UserAdviserActivity.class);
		assertEquals("1", server.last("/steward-location/search.json").fields.get("query.locationId"));
		assertEquals("王芳", ((TextView) adviser.findViewById(R.id.tvName1)).getText().toString());

		adviser.findViewById(R.id.llCall1).performClick();
		Intent dial = shadowOf(adviser).getNextStartedActivity();
		// Calling opens the dialer with the adviser's number; it does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700137000", dial.getData().toString());
	}

	@Test
	public void j31_findANeighbourInTheDirectory() throws Exception {
		loggedIn();
		AddressBookActivity book = open(AddressBookActivity.class);
		assertEquals("1", server.last("/user-location/user.json").fields.get("query.locationId"));
		((EditText) book.findViewById(R.id.filter_edit)).setText("李");
		ListView contacts = (ListView) book.findViewById(R.id.lvContact);
		contacts.performItemClick(null, 0, 0);

		Intent next = shadowOf(book).getNextStartedActivity();
		assertEquals(NeighbourBodyInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("李四", ((UserBean) next.getSerializableExtra("bodyInfo")).getNickname());
	}

	@Test
	public void j31_aNeighbourWithoutANicknameIsListed() throws Exception {
		loggedIn();
		server.reply("/user-location/user.json", "{\"status\":1,\"msg\":\"加载成功\",\"version\":\"2\",\"addressList\":["
				+ "{\"userId\":\"1002\",\"nickname\":\"李四\",\"type\":2},{\"userId\":\"1006\",\"nickname\":\"\",\"type\":2}]}");
		AddressBookActivity book = open(AddressBookActivity.class);
		ListView contacts = (ListView) book.findViewById(R.id.lvContact);
		// Footers are subtracted so that only contacts are counted, and the contact with an empty
		// nickname must still get a row.
		assertEquals(2, contacts.getAdapter().getCount() - contacts.getFooterViewsCount());
	}

	@Test
	public void j07_anotherBuildingVerifiesTheHouseItShows() throws Exception {
		storeCommunity();
		VerifyLocationActivity verify = open(VerifyLocationActivity.class);
		Spinner houses = (Spinner) verify.findViewById(R.id.spHouseNum);
		// A house is chosen before another building is picked. That building's houses replace the
		// list, so the selection falls back to 0, and verifying stores the house shown, not the
		// earlier pick.
		houses.setSelection(2);
		AppHost.settle();
		((Spinner) verify.findViewById(R.id.spVerifyBuild)).setSelection(1);
		AppHost.settle();
		verify.findViewById(R.id.btnVerify).performClick();
		assertEquals(0, houses.getSelectedItemPosition());
		assertEquals("3号楼2单元501", Constants.HOUSECHANGENAME);
	}
}
