package com.renlera.yinwan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.AppHost;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

/**
 * What the job tests share: the stand-in server and the app, opening screens as Android would,
 * reading what they show, and the community and user that the device stores.
 */
abstract class JobsTestBase {

	/** The user most jobs log in as, as the server describes them. */
	private static final String USER = "{\"id\":\"1001\",\"username\":\"13800138000\",\"nickname\":\"张三\","
			+ "\"mobile\":\"13800138000\",\"realname\":\"张三\",\"male\":\"true\",\"vip\":\"true\"}";

	StubServer server;
	Context context;

	/** Runs before each class's own set-up. */
	@Before
	public void startHost() throws Exception {
		server = AppHost.start();
		server.clear();
		context = RuntimeEnvironment.getApplication();
		// The app's guard against a double tap keeps the last tap's time in a static field, which
		// outlives the test whose clock set it: each test starts with no tap made.
		Field lastTap = StringUtil.class.getDeclaredField("lastClickTime");
		lastTap.setAccessible(true);
		lastTap.setLong(null, Long.MIN_VALUE / 2);
	}

	/** Opens the screen with the intent, then lets its loading run. */
	static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		AppHost.settle();
		return activity;
	}

	<T extends Activity> T open(Class<T> type) throws Exception {
		return open(type, new Intent(context, type));
	}

	/** The intent the given screen started last, which must be for the expected screen. */
	static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the given one started last, opened with its intent. */
	static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		return open(type, next(from, type));
	}

	/** The screen the given one started last, whichever it is, opened as Android would. */
	static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return open(type, next);
	}

	/** The screen the given one started last, created with its intent; its loading has not run yet. */
	static <T extends Activity> T followWithoutSettling(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, next(from, type)).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The row view the list's adapter gives for an item (headers counted). */
	static View row(ListView list, int item) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + item, null, list);
	}

	/** Taps the footer of a list that loads more pages, then lets the delayed load run. */
	static void loadMore(Activity activity, int listId) throws Exception {
		ListView list = (ListView) activity.findViewById(listId);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.settle();
	}

	/**
	 * Opens the screen, pulls its list of three pages to the end, leaves the screen and comes back,
	 * and pulls once more: the pulls ask the path for pages 2 and 3, then for page 2 again.
	 */
	void pageToTheEndAndAgainAfterComingBack(Class<? extends Activity> type, int listId, String path) throws Exception {
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
		AppHost.settle();
		for (String page : new String[] { "2", "3" }) {
			loadMore(screen.get(), listId);
			assertEquals(page, server.last(path).fields.get("query.begin"));
		}
		loadMore(screen.get(), listId);
		screen.pause().resume();
		AppHost.settle();
		loadMore(screen.get(), listId);
		assertEquals("2", server.last(path).fields.get("query.begin"));
	}

	/**
	 * Opens the screen that hosts two list screens as pages "A" and "B", then pauses, resumes and
	 * closes it: the shown page is resumed, pauses and resumes with it, and both pages end with it.
	 */
	void pagesFollowTheirScreen(Class<? extends Activity> type) throws Exception {
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
		AppHost.settle();
		Field field = type.getDeclaredField("manager");
		field.setAccessible(true);
		LocalActivityManager manager = (LocalActivityManager) field.get(screen.get());
		Activity first = manager.getActivity("A");
		Activity shown = manager.getActivity("B");
		assertTrue(shown.isResumed());
		screen.pause();
		assertFalse(shown.isResumed());
		screen.resume();
		assertTrue(shown.isResumed());
		screen.pause().stop().destroy();
		assertTrue(first.isDestroyed());
		assertTrue(shown.isDestroyed());
	}

	/** The camera that the screen started last is to save its photo in a file named plainly. */
	static void assertTheCameraFileIsNamedPlainly(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		Uri output = shadowOf(screen).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.toString(), output.getLastPathSegment().matches("temp\\w+\\.jpg"));
	}

	/** The page a ViewPager shows now (its pages are the windows of screens it hosts). */
	static View shownPage(Activity activity, int pagerId) {
		ViewGroup pager = (ViewGroup) activity.findViewById(pagerId);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The city and community the location picker stores. */
	void storeCommunity() {
		SharedPrefUtil.setCityName(context, "北京");
		SharedPrefUtil.setLocationId(context, "1");
		SharedPrefUtil.setLocationName(context, "阳光花园");
	}

	/** The community with its property company, as the location picker stores them. */
	void storeCommunityWithCompany() {
		storeCommunity();
		SharedPrefUtil.setCompanyId(context, "1");
		SharedPrefUtil.setCompanyName(context, "阳光物业");
	}

	/** The token and profile that LoginActivity stores for the user the JSON describes. */
	UserBean storeUser(String json) {
		UserBean user = JSON.parseObject(json, UserBean.class);
		SharedPrefUtil.setToken(context, "token-1001");
		SharedPrefUtil.setUserBean(context, user);
		return user;
	}

	UserBean storeUser() {
		return storeUser(USER);
	}

	/** All that LoginActivity stores for the user the JSON describes: token, profile, name, VIP and mobile. */
	void storeLoggedInUser(String json) {
		UserBean user = storeUser(json);
		SharedPrefUtil.setNameCache(context, user.getUsername());
		SharedPrefUtil.setUserVip(context, user.getVip());
		SharedPrefUtil.setNICKNAME(context, user.getNickname());
		SharedPrefUtil.setMobile(context, user.getMobile());
	}

	void storeLoggedInUser() {
		storeLoggedInUser(USER);
	}
}
