/*
 * Tests the neighbour community screens end to end under Robolectric: the feed, posting a topic,
 * topic detail, author profiles, chat, groups, push notifications and the in-app browser. Each
 * test usually logs in through the real LoginActivity, opens screens with the base class's
 * helpers, taps their views, and lets AppHost.settle run the loading they start. It then checks
 * the requests the StubServer recorded, the toasts, the intents that were started and the TopicDao
 * database. NeighbourService is built and started by hand from the intent the app recorded,
 * because Robolectric only records a started service. setUp empties the feed's static list and the
 * topic table, since both outlive a test in the same JVM.
 */
package com.renlera.yinwan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.renlera.yinwan.AppHost;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.HomeMineActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.MainActivity;
import com.renlera.yinwan.activity.NeighbourAddTypeActivity;
import com.renlera.yinwan.activity.NeighbourBodyDetailActivity;
import com.renlera.yinwan.activity.NeighbourBodyInfoActivity;
import com.renlera.yinwan.activity.NeighbourBodyPostDetailActivity;
import com.renlera.yinwan.activity.NeighbourMainActivity;
import com.renlera.yinwan.activity.NeighbourService;
import com.renlera.yinwan.activity.NotificationListActivity;
import com.renlera.yinwan.activity.ReleaseTopicActivity;
import com.renlera.yinwan.activity.WebViewActivity;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.db.dao.TopicDao;
import com.renlera.yinwan.thirdpart.chat.activity.ChatActivity;
import com.renlera.yinwan.thirdpart.chat.activity.ChatAllHistoryActivity;
import com.renlera.yinwan.thirdpart.chat.activity.GroupPickContactsActivity;
import com.renlera.yinwan.thirdpart.chat.activity.GroupsActivity;
import com.renlera.yinwan.thirdpart.chat.activity.NewGroupActivity;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import uk.co.senab.photoview.sample.ViewPagerActivity;

@RunWith(RobolectricTestRunner.class)
public class NeighbourJobsTest extends JobsTestBase {

	/**
	 * The same application object as the base's context, typed as Application so that shadowOf
	 * gives the application shadow, which records popups and started services.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Fetched again for each test so that it always matches the application Robolectric
		// created for that test.
		app = RuntimeEnvironment.getApplication();
		// The feed keeps its last list in a static field: a new process starts without it.
		Field topics = NeighbourMainActivity.class.getDeclaredField("topiclist");
		// Reflection reaches the field whatever its access; get(null) works because the field is
		// static, and only clear is needed, so the element type does not matter.
		topics.setAccessible(true);
		((List<?>) topics.get(null)).clear();
		// The app's database helper outlives a test in this JVM; a new device holds no topics.
		new TopicDao(app).deleteALL();
	}

	/** Logs in through LoginActivity, as the user would. */
	private void login() throws Exception {
		// The real screen is driven rather than calling storeLoggedInUser, so that the token and
		// profile come from the server's login reply.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.name)).setText("13800138000");
		((EditText) login.findViewById(android.R.id.edit)).setText("123456");
		login.findViewById(android.R.id.button1).performClick();
		// Runs the login request and its reply handling; before this the user is not stored yet.
		AppHost.settle();
		// Only a successful login closes the screen. Without this check, a failed login would
		// surface later as a confusing logged-out failure.
		assertTrue(login.isFinishing());
	}

	/** Presses 确定 on the latest CommonDialog. */
	private static void confirm() {
		// Must be the CommonDialog that the tap just before opened; with no dialog shown, this
		// call leads to a NullPointerException on the next line.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The id tapped is btnNegative; the helper relies on that button being the 确定 action.
		dialog.findViewById(R.id.btnNegative).performClick();
	}

	/**
	 * A plain intent with settling, so the first page from /topic/search.json is already in the
	 * list when this returns.
	 */
	private NeighbourMainActivity openFeed() throws Exception {
		return open(NeighbourMainActivity.class);
	}

	// J32 Neighbour feed

	@Test
	public void j32FeedShowsTopicsFiltersByTypeAndSendsLikesAndDeletes() throws Exception {
		login();
		NeighbourMainActivity feed = openFeed();
		ListView list = (ListView) feed.findViewById(R.id.cmlvNeighbout);
		// Item 0 is the first topic, whatever headers the list has, because row adds the header
		// count.
		View first = row(list, 0);
		assertTrue(text(first, R.id.tvCountent).contains("烟台苹果"));
		assertEquals("张三", text(first, R.id.tvUserName));

		GridView photos = (GridView) first.findViewById(R.id.gvTopicImage);
		// Taps the second photo (index 1); the viewer's counter then reads "2/2", the second of
		// two photos.
		photos.getAdapter().getView(1, null, photos).findViewById(R.id.ivtopicload).performClick();
		// Not settled, since the check only reads the counter set while the viewer is created.
		ViewPagerActivity viewer = followWithoutSettling(feed, ViewPagerActivity.class);
		assertEquals("2/2", text(viewer, android.R.id.text1));

		first.findViewById(R.id.llAgree).performClick();
		AppHost.settle();
		// The like request carries the first row's topic id, 701.
		assertEquals("701", server.last("/favorite/topic.json").fields.get("favorite.topic.id"));

		first.findViewById(R.id.tvDeletTopic).performClick();
		// The delete asks for confirmation first; without confirm no request is sent.
		confirm();
		AppHost.settle();
		assertEquals("701", server.last("/topic/delete.json").fields.get("id"));
		// After the delete the first row holds the next topic, so the deleted one has left the
		// list.
		assertTrue(text(row(list, 0), R.id.tvCountent).contains("钥匙"));

		feed.findViewById(R.id.llTypeTitle).performClick();
		// Tapping the title opens the type picker as a PopupWindow, which the application shadow
		// records.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gvtopicType);
		// Position and id are both 2, the third type; the new search sends that type and the title
		// shows it.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		AppHost.settle();
		assertEquals("失物招领", server.last("/topic/search.json").fields.get("query.type"));
		assertEquals("失物招领", text(feed, R.id.tvtittlemore));
	}

	@Test
	public void j32PostingWhenLoggedOutAsksToLogIn() throws Exception {
		// No login here, so tapping the post button must route to LoginActivity instead of the
		// release screen.
		NeighbourMainActivity feed = openFeed();
		feed.findViewById(R.id.btnmoreright).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j32EachPendingTopicShowsOnceThoughTheServerHasNoTopics() throws Exception {
		login();
		// The server returns no topics, so any rows in the feed can only come from the local
		// database.
		server.reply("/topic/search.json", "{\"status\": 1, \"totalPage\": 1, \"topics\": []}");
		TopicDao dao = new TopicDao(app);
		for (String time : new String[] { "2026-12-16 08:00:00", "2026-12-16 08:05:00" }) {
			Topic pending = new Topic();
			// The stored user's id, available because login ran first.
			pending.setUserId(SharedPrefUtil.getUserBean(app).getId());
			pending.setAddTime(time);
			pending.setContent("待发送 " + time);
			pending.setLikeSize("0");
			pending.setIsLike(false);
			pending.setIssucess(false);
			dao.addOrUpdate(pending);
			// The status is set by add time, so each pending topic needs its own time; -1 marks it
			// failed.
			dao.updateReleaseStaue(time, -1);
		}
		ListAdapter rows = ((ListView) openFeed().findViewById(R.id.cmlvNeighbout)).getAdapter();
		int pendingRows = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			// Items that are not Topic instances are skipped, so only topic rows are counted.
			Object item = rows.getItem(i);
			if (item instanceof Topic && ((Topic) item).getContent().startsWith("待发送")) {
				pendingRows++;
			}
		}
		// Two stored pending topics must give exactly two rows: no pending topic is dropped or
		// shown twice.
		assertEquals(2, pendingRows);
	}

	// J33 Post a topic

	@Test
	public void j33PostATopicWithATypeSavesItThroughNeighbourService() throws Exception {
		login();
		NeighbourMainActivity feed = openFeed();
		feed.findViewById(R.id.btnmoreright).performClick();
		ReleaseTopicActivity release = followWithoutSettling(feed, ReleaseTopicActivity.class);

		release.findViewById(R.id.llAddType).performClick();
		// Peeking leaves the intent queued for follow below, and the same intent is needed later
		// to send the result back.
		Intent addType = shadowOf(release).peekNextStartedActivity();
		NeighbourAddTypeActivity types = follow(release, NeighbourAddTypeActivity.class);
		ListView typeList = (ListView) types.findViewById(R.id.lvaddType);
		// The third type in the list, which must match the type shown on the release screen and
		// sent in the save.
		typeList.performItemClick(row(typeList, 2), 2, 2);
		assertTrue(types.isFinishing());
		// Robolectric does not pass a finished screen's result back by itself, so the type
		// screen's code and data are handed to the release screen here.
		shadowOf(release).receiveResult(addType,
				shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("失物招领", text(release, R.id.tvType));

		((EditText) release.findViewById(R.id.topicet_sendmessage)).setText("周六上午组织打扫楼道，欢迎参加");
		release.findViewById(R.id.llMoreRight).performClick();
		// Moves the main looper's clock forward one second, so work posted with a delay after the
		// send tap runs.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(release.isFinishing());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NeighbourService.class.getName(), service.getComponent().getClassName());
		// Flags 0 and start id 1, as the first start of the service.
		Robolectric.buildService(NeighbourService.class, service).create().startCommand(0, 1);
		AppHost.settle();

		StubServer.Request save = server.last("/topic/save.json");
		assertEquals("周六上午组织打扫楼道，欢迎参加", save.fields.get("topic.content"));
		assertEquals("失物招领", save.fields.get("topic.type"));
		// The local topic is found by the add time the save request carried, the key the DAO uses.
		Topic stored = new TopicDao(app).getTopic(save.fields.get("topic.addTime"));
		// 2 is the status this test expects after a successful save, against -1 after a failed
		// one.
		assertEquals(2, stored.getReleaseStaue().intValue());
	}

	@Test
	public void j33AnEmptyTopicIsRefused() throws Exception {
		login();
		ReleaseTopicActivity release = Robolectric.buildActivity(ReleaseTopicActivity.class).setup().get();
		release.findViewById(R.id.llMoreRight).performClick();
		// The same one-second advance as a real send, so the refusal is not just work that has not
		// run yet.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals("请输入发布内容或添加图片", ShadowToast.getTextOfLatestToast());
		// No service start is recorded, so the empty topic never reaches NeighbourService.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void j33APhotoPickedFromTheAlbumIsHandedToNeighbourServiceForUpload() throws Exception {
		login();
		Intent service = releaseAPickedPhoto();
		Robolectric.buildService(NeighbourService.class, service).create().startCommand(0, 1);
		// Upload, then save, take several settle rounds; the loop stops at the first recorded
		// save, or after 20 rounds.
		for (int i = 0; i < 20 && server.last("/topic/save.json") == null; i++) {
			AppHost.settle();
		}
		// At least one request went to the upload host.
		assertTrue(server.requests().stream().anyMatch(r -> r.host.equals("up.qiniu.com")));
		// The saved topic's imgs holds the URL built from the upload, not the local file path.
		assertEquals("http://img.community.example/upload/20261216080000.png",
				server.last("/topic/save.json").fields.get("topic.imgs"));
	}

	@Test
	public void j33APhotoThatQiniuKeepsRefusingMarksTheTopicFailed() throws Exception {
		login();
		// Every request to path "/", the upload host's endpoint, gets an HTML page instead of
		// JSON.
		server.reply("/", "<html>请先登录无线网络</html>");
		Intent service = releaseAPickedPhoto();
		Robolectric.buildService(NeighbourService.class, service).create().startCommand(0, 1);
		// Five rounds, with no save to wait for, give the service time to retry and give up.
		for (int i = 0; i < 5; i++) {
			AppHost.settle();
		}
		// Exactly two upload attempts: a first try and one retry, then no more.
		assertEquals(2, server.requests().stream().filter(r -> r.host.equals("up.qiniu.com")).count());
		// The service's straddTime extra is the add time that keys the stored topic, now marked
		// -1.
		assertEquals(-1, new TopicDao(app).getTopic(service.getStringExtra("straddTime")).getReleaseStaue().intValue());
	}

	@Test
	public void j33APhotoIsTakenIntoAFileNamedWithoutColonsOrSpaces() throws Exception {
		login();
		ReleaseTopicActivity release = Robolectric.buildActivity(ReleaseTopicActivity.class).setup().get();
		GridView grid = (GridView) release.findViewById(R.id.gvimageLoad);
		// Tile 0 opens the chooser for adding a photo.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivtopicload).performClick();
		// btnNegative chooses the camera here; pickInTheAlbum taps btnPositive for the album.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
		assertTheCameraFileIsNamedPlainly(release);
	}

	/** Picks a photo from the album on the release screen and sends: the service it starts. */
	private Intent releaseAPickedPhoto() throws Exception {
		ReleaseTopicActivity release = Robolectric.buildActivity(ReleaseTopicActivity.class).setup().get();
		GridView grid = (GridView) release.findViewById(R.id.gvimageLoad);
		// A real PNG file, so the release screen can read the picked path.
		pickInTheAlbum(release, 0, photo().getPath());
		// Two tiles: the picked photo and one more tile, as the all-unpicked test shows the grid
		// falls back to a single tile.
		assertEquals(2, grid.getAdapter().getCount());

		release.findViewById(R.id.llMoreRight).performClick();
		// Only the photo is chosen, with no text typed, so a photo alone must be enough to send.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Intent service = shadowOf(app).getNextStartedService();
		// Exactly one path is handed to the service for upload.
		assertEquals(1, service.getStringArrayListExtra("qiniuImage").size());
		return service;
	}

	/** Taps the grid's tile, chooses the album and comes back from it with these photos picked. */
	private static void pickInTheAlbum(ReleaseTopicActivity release, int tile, String... photos) {
		GridView grid = (GridView) release.findViewById(R.id.gvimageLoad);
		// The tile passed in decides which tile opens the chooser: 0 for a first pick, 1 after one
		// photo is in the grid.
		grid.getAdapter().getView(tile, null, grid).findViewById(R.id.ivtopicload).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.btnPositive).performClick();
		// Taken from the queue, unlike peek, so this album intent is not seen by a later check.
		Intent album = shadowOf(release).getNextStartedActivity();
		ArrayList<String> picked = new ArrayList<String>(Arrays.asList(photos));
		// An empty photos array still returns RESULT_OK, with an empty list under "list"; that is
		// how unpicking everything looks to the screen.
		shadowOf(release).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", picked));
	}

	@Test
	public void j33PhotosAllUnpickedInTheAlbumAreNotPosted() throws Exception {
		login();
		ReleaseTopicActivity release = Robolectric.buildActivity(ReleaseTopicActivity.class).setup().get();
		pickInTheAlbum(release, 0, photo().getPath());
		// Coming back from the album with nothing picked replaces the earlier pick instead of
		// keeping it.
		pickInTheAlbum(release, 1);
		assertEquals(1, ((GridView) release.findViewById(R.id.gvimageLoad)).getAdapter().getCount());

		type(release, R.id.topicet_sendmessage, "只发文字");
		release.findViewById(R.id.llMoreRight).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// The topic is still sent for its text, with an empty upload list and not the unpicked
		// photo.
		assertEquals(0, shadowOf(app).getNextStartedService().getStringArrayListExtra("qiniuImage").size());
	}

	@Test
	public void j33APostAfterOneWhoseSaveFailedSendsOnlyItsOwnPhoto() throws Exception {
		login();
		// The first post's save returns status 0, so that post fails after its photo is uploaded.
		server.reply("/topic/save.json", "{\"status\": 0, \"msg\": \"发布失败\"}");
		ServiceController<NeighbourService> running = Robolectric
				.buildService(NeighbourService.class, releaseAPickedPhoto()).create().startCommand(0, 1);
		for (int i = 0; i < 20 && server.last("/topic/save.json") == null; i++) {
			AppHost.settle();
		}
		// The second wait loop only waits if no save is recorded after these two calls.
		server.reset();
		server.clear();
		// The same service instance receives a second start (start id 2), so anything kept from
		// the failed post would carry into this one.
		running.withIntent(releaseAPickedPhoto()).startCommand(0, 2);
		for (int i = 0; i < 20 && server.last("/topic/save.json") == null; i++) {
			AppHost.settle();
		}
		// Exactly one URL is sent, the new post's own, not the failed post's joined with it.
		assertEquals("http://img.community.example/upload/20261216080000.png",
				server.last("/topic/save.json").fields.get("topic.imgs"));
	}

	@Test
	public void j33TheFirstFaceOfThePanelIsTyped() throws Exception {
		login();
		ReleaseTopicActivity release = Robolectric.buildActivity(ReleaseTopicActivity.class).setup().get();
		View edit = release.findViewById(R.id.topicet_sendmessage);
		edit.performClick();
		// Robolectric does not move focus on a click, so the edit field is made the current focus;
		// the face is typed into the focused field.
		shadowOf(release).setCurrentFocus(edit);
		release.findViewById(R.id.ivSmileImage).performClick();
		// Lets the face panel be laid out, so the pager has its first page as a child.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager faces = (ViewPager) release.findViewById(R.id.face_pager_layout_pager);
		GridView first = (GridView) faces.getChildAt(0).findViewById(R.id.gridview);
		// The row view can be null here; position 0 is the first face, which types "[微笑]".
		first.performItemClick(null, 0, 0);
		assertEquals("[微笑]", text(release, R.id.topicet_sendmessage));
	}

	private static File photo() throws Exception {
		File photo = File.createTempFile("topic", ".png");
		FileOutputStream out = new FileOutputStream(photo);
		// A 4 by 4 bitmap makes a small file that decodes as an image; PNG is lossless, so the
		// quality of 100 has no effect.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return photo;
	}

	@Test
	public void j33AFailedTopicIsResentWithItsPhotoUploadedToQiniu() throws Exception {
		login();
		File photo = photo();
		// What ReleaseTopicActivity stores and NeighbourService marks failed (-1) when topic/save fails.
		UserBean me = SharedPrefUtil.getUserBean(app);
		Topic failed = new Topic();
		failed.setUserId(me.getId());
		failed.setUser(me);
		failed.setAddTime("2026-12-16 08:00:00");
		failed.setContent("楼下的桂花开了");
		failed.setType("");
		failed.setImgs(photo.getPath());
		failed.setLikeSize("0");
		failed.setIsLike(false);
		failed.setIssucess(false);
		TopicDao dao = new TopicDao(app);
		dao.addOrUpdate(failed);
		// -1 makes the topic show as failed, with its resend button.
		dao.updateReleaseStaue("2026-12-16 08:00:00", -1);

		NeighbourMainActivity feed = openFeed();
		ListView list = (ListView) feed.findViewById(R.id.cmlvNeighbout);
		View first = row(list, 0);
		assertEquals("楼下的桂花开了", text(first, R.id.tvCountent));
		// The failed topic is listed first, with its resend button shown.
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_re_send).getVisibility());
		first.findViewById(R.id.btn_re_send).performClick();

		// Resending goes through NeighbourService again, as a new post does.
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull(service);
		Robolectric.buildService(NeighbourService.class, service).create().startCommand(0, 1);
		for (int i = 0; i < 20 && server.last("/topic/save.json") == null; i++) {
			AppHost.settle();
		}
		// An upload token is fetched before the upload.
		assertNotNull(server.last("/qiniu/uptoken.json"));
		// The first request to path "/" went to the upload host, so the photo was uploaded, not
		// sent as a local path.
		assertEquals("up.qiniu.com", server.requests().stream()
				.filter(r -> r.path.equals("/")).findFirst().get().host);
		StubServer.Request save = server.last("/topic/save.json");
		assertEquals("楼下的桂花开了", save.fields.get("topic.content"));
		assertEquals("http://img.community.example/upload/20261216080000.png", save.fields.get("topic.imgs"));
	}

	// J34 Read a topic and respond

	private NeighbourBodyPostDetailActivity openFirstTopic() throws Exception {
		NeighbourMainActivity feed = openFeed();
		ListView list = (ListView) feed.findViewById(R.id.cmlvNeighbout);
		// The row's main area opens the detail; tapping other parts of a row starts other actions.
		row(list, 0).findViewById(R.id.llNeighbourMain).performClick();
		NeighbourBodyPostDetailActivity detail = follow(feed, NeighbourBodyPostDetailActivity.class);
		return detail;
	}

	@Test
	public void j34AnOpenTopicKeepsItsTextWhenTurned() throws Exception {
		login();
		NeighbourMainActivity feed = openFeed();
		row((ListView) feed.findViewById(R.id.cmlvNeighbout), 0).findViewById(R.id.llNeighbourMain).performClick();
		// Built through a controller instead of follow, because recreate needs the controller.
		ActivityController<NeighbourBodyPostDetailActivity> detail = Robolectric
				.buildActivity(NeighbourBodyPostDetailActivity.class, next(feed, NeighbourBodyPostDetailActivity.class)).setup();
		String shown = text(detail.get(), R.id.tvCountent);
		// Recreating the activity, as a rotation does, must keep the topic text that was shown.
		detail.recreate();
		assertEquals(shown, text(detail.get(), R.id.tvCountent));
	}

	@Test
	public void j34ReadATopicCommentOnItAndReportIt() throws Exception {
		login();
		NeighbourBodyPostDetailActivity detail = openFirstTopic();
		ListView comments = (ListView) detail.findViewById(R.id.cmlvBodyPostReview);
		// Opening the detail loads the comments of topic 701, the first row.
		assertEquals("701", server.last("/topic-comment/search.json").fields.get("query.topicId"));
		assertTrue(text(row(comments, 0), R.id.tvCommentContext).contains("东门"));

		((EditText) detail.findViewById(R.id.topiccomment_edit)).setText("我也要一份");
		// The comment is sent with the topic id and cleared from no other state the test checks.
		detail.findViewById(R.id.btnComment).performClick();
		AppHost.settle();
		StubServer.Request save = server.last("/topic-comment/save.json");
		assertEquals("我也要一份", save.fields.get("topicComment.content"));
		assertEquals("701", save.fields.get("topicComment.topic.id"));

		detail.findViewById(R.id.btnmoreright).performClick();
		// The more button opens a popup; llWarn is the report action, which asks for confirmation.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.llWarn).performClick();
		confirm();
		AppHost.settle();
		assertEquals("701", server.last("/report/save.json").fields.get("report.topic.id"));
		assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());

		// Liking from the detail sends the same request as liking from the feed.
		detail.findViewById(R.id.ivAgree).performClick();
		AppHost.settle();
		assertEquals("701", server.last("/favorite/topic.json").fields.get("favorite.topic.id"));

		detail.findViewById(R.id.btnmoreright).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.llDelet).performClick();
		confirm();
		AppHost.settle();
		assertEquals("701", server.last("/topic/delete.json").fields.get("id"));
		// Deleting from the detail closes it.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void j34ABlankCommentIsRefused() throws Exception {
		login();
		NeighbourBodyPostDetailActivity detail = openFirstTopic();
		((EditText) detail.findViewById(R.id.topiccomment_edit)).setText("  ");
		detail.findViewById(R.id.btnComment).performClick();
		AppHost.settle();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// The refusal happens before any request is made.
		assertNull(server.last("/topic-comment/save.json"));
	}

	// J35 Neighbour profiles

	private NeighbourBodyDetailActivity openSecondAuthor() throws Exception {
		NeighbourMainActivity feed = openFeed();
		ListView list = (ListView) feed.findViewById(R.id.cmlvNeighbout);
		// Row 1's author photo opens that author's card.
		row(list, 1).findViewById(R.id.ivUserPhoto).performClick();
		NeighbourBodyDetailActivity card = follow(feed, NeighbourBodyDetailActivity.class);
		return card;
	}

	@Test
	public void j35ANeighboursCardLeadsToTheirTopics() throws Exception {
		login();
		NeighbourBodyDetailActivity card = openSecondAuthor();
		assertEquals("李四", text(card, R.id.tvName));
		assertEquals("阳光花园", text(card, R.id.tvVillage));
		// The add button is shown on another user's card.
		assertEquals(View.VISIBLE, card.findViewById(R.id.btnSubmitAdd).getVisibility());

		card.findViewById(R.id.llPersonInfo).performClick();
		NeighbourBodyInfoActivity info = follow(card, NeighbourBodyInfoActivity.class);
		// The topics screen searches by the author's id, 1002.
		assertEquals("1002", server.last("/topic/search.json").fields.get("query.userId"));
		assertEquals("李四", text(info, R.id.tvmoreleft));
		assertEquals("发消息", text(info, R.id.tvSendMessage));
		ListView topics = (ListView) info.findViewById(R.id.cmlvBodyPrivate);
		View first = row(topics, 0);
		assertTrue(text(row(topics, 1), R.id.tvCountent).contains("钥匙"));
		// The first photo of the author's first topic opens the viewer at "1/2".
		first.findViewById(R.id.iv1).performClick();
		assertEquals("1/2", text(followWithoutSettling(info, ViewPagerActivity.class), android.R.id.text1));
		row(topics, 1).findViewById(R.id.llNeighbourInfo).performClick();
		// COMMENTCHANGE with no data is the result the info screen reacts to by updating the topic
		// it opened.
		shadowOf(info).receiveResult(next(info, NeighbourBodyPostDetailActivity.class),
				NeighbourBodyInfoActivity.COMMENTCHANGE, null);
		// An instance field of the info screen, read from info, unlike the feed's static list.
		Field shown = NeighbourBodyInfoActivity.class.getDeclaredField("topiclist");
		shown.setAccessible(true);
		// The second topic, the one opened, now counts one comment.
		assertEquals(1, ((Topic) ((List<?>) shown.get(info)).get(1)).getCommentSize().intValue());

		info.findViewById(R.id.llSendMessage).performClick();
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed to the author's chat id, u1002.
		assertEquals("u1002", chat.getStringExtra("userId"));
	}

	@Test
	public void j35ATopicPageAskedForOfflineIsTheOneAskedForOnline() throws Exception {
		login();
		// Read from the working directory; the replace only changes the reply if the file holds
		// exactly that totalPage text.
		String page = new String(Files.readAllBytes(Paths.get("stubs/api/topic/search.json")), "UTF-8");
		// Three pages, so the list offers to load more.
		server.reply("/topic/search.json", page.replace("\"totalPage\": 1", "\"totalPage\": 3"));
		NeighbourBodyDetailActivity card = openSecondAuthor();
		card.findViewById(R.id.llPersonInfo).performClick();
		NeighbourBodyInfoActivity info = follow(card, NeighbourBodyInfoActivity.class);
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network the next load cannot reach the server.
		shadowOf(net).setActiveNetworkInfo(null);
		loadMore(info, R.id.cmlvBodyPrivate);
		shadowOf(net).setActiveNetworkInfo(online);
		// The network is restored before loading again.
		loadMore(info, R.id.cmlvBodyPrivate);
		// Page 2 is asked for, so the offline attempt did not advance the page counter.
		assertEquals("2", server.last("/topic/search.json").fields.get("query.begin"));
	}

	// J36 Chat

	@Test
	public void j36AMessageSentShowsInTheChatAndAReplyCountsAsUnread() throws Exception {
		login();
		NeighbourBodyDetailActivity card = openSecondAuthor();
		card.findViewById(R.id.btnSubmitAdd).performClick();
		// Kept as a controller so the chat can be paused and stopped below.
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(card).getNextStartedActivity()).setup();
		ChatActivity chat = controller.get();
		assertEquals("李四", text(chat, android.R.id.title));

		((EditText) chat.findViewById(android.R.id.input)).setText("你好，苹果还有吗？");
		chat.findViewById(android.R.id.button1).performClick();
		AppHost.settle();
		ListView messages = (ListView) chat.findViewById(R.id.list);
		int count = messages.getAdapter().getCount();
		// The last row is the message just sent.
		assertEquals("你好，苹果还有吗？", text(row(messages, count - 1), android.R.id.text1));
		// The input is emptied after sending.
		assertEquals("", text(chat, android.R.id.input));

		chat.findViewById(R.id.llmoreback).performClick();
		// The chat is no longer showing, so the reply arriving next counts as unread.
		controller.pause().stop();
		EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		reply.setFrom("u1002");
		reply.addBody(new TextMessageBody("还有两份"));
		// Delivered straight to the chat manager, as an incoming message from u1002.
		EMChatManager.getInstance().receiveMessage(reply);
		ChatAllHistoryActivity history = open(ChatAllHistoryActivity.class);
		View conversation = row((ListView) history.findViewById(R.id.list), 0);
		assertEquals("还有两份", text(conversation, R.id.message));
		// The conversation shows the reply and an unread count of 1.
		assertEquals("1", text(conversation, android.R.id.text2));
	}

	@Test
	public void j36ANewGroupIsCreatedWithThePickedNeighbours() throws Exception {
		login();
		GroupsActivity groups = open(GroupsActivity.class);
		groups.findViewById(R.id.btn_new_group).performClick();
		NewGroupActivity newGroup = followWithoutSettling(groups, NewGroupActivity.class);
		((EditText) newGroup.findViewById(R.id.name)).setText("阳光花园拼团群");
		newGroup.findViewById(android.R.id.button1).performClick();
		// Peeked, so follow can still take it and the result can be sent back with it.
		Intent pick = shadowOf(newGroup).peekNextStartedActivity();
		GroupPickContactsActivity picker = follow(newGroup, GroupPickContactsActivity.class);
		ListView contacts = (ListView) picker.findViewById(R.id.lvContact);
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			View contact = row(contacts, i);
			// Only the one contact whose name matches is selected.
			if (text(contact, R.id.name).equals("王管家")) {
				contact.findViewById(R.id.llSelect).performClick();
			}
		}
		picker.findViewById(R.id.btn_config).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(newGroup).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppHost.settle();

		StubServer.Request save = server.last("/group/save.json");
		assertEquals("阳光花园拼团群", save.fields.get("group.name"));
		// Only the picked contact's id is sent.
		assertEquals("u1003", save.fields.get("userIds"));
		assertEquals("创建群聊成功", ShadowToast.getTextOfLatestToast());
	}

	// J37 Notifications and push

	@Test
	public void j37APushedCommentMarksTheMessageIconWhichOpensTheNotifications() throws Exception {
		login();
		// A broadcast with the push library's message action; the title "my-comment" marks a
		// comment notice.
		Intent push = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
		push.putExtra("title", "my-comment");
		push.putExtra("content", "李四评论了你的话题");
		app.sendBroadcast(push);
		// Runs the receiver so the flag is stored before MainActivity opens.
		shadowOf(Looper.getMainLooper()).idle();

		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.rbHomeFour).performClick();
		AppHost.settle();
		// The fourth tab hosts HomeMineActivity as the local manager's current activity.
		HomeMineActivity mine = (HomeMineActivity) main.getLocalActivityManager().getCurrentActivity();
		// The notify background is set from the stored comment flag.
		assertEquals(R.drawable.home_mine_notify,
				shadowOf(mine.findViewById(R.id.viewnotify).getBackground()).getCreatedFromResId());

		mine.findViewById(R.id.btnmoreright).performClick();
		NotificationListActivity notices = follow(mine, NotificationListActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.cmlvMessageList);
		assertEquals("订单消息", text(row(list, 0), R.id.tvMessage));
		// Opening the notifications clears the comment flag.
		assertTrue(!SharedPrefUtil.getMyComment(app));

		// Clearing all asks for confirmation, then sends the clear request and shows the empty
		// view.
		notices.findViewById(R.id.btnmoreright).performClick();
		confirm();
		AppHost.settle();
		assertNotNull(server.last("/notification/clear.json"));
		assertEquals(View.VISIBLE, notices.findViewById(R.id.tvNoData).getVisibility());
	}

	// J38 In-app browser

	@Test
	public void j38TheBrowserLoadsItsPageAndTurnsAppLinksIntoScreens() throws Exception {
		login();
		Intent intent = new Intent(app, WebViewActivity.class);
		intent.putExtra("url", "http://api.service.example/post/?locationId=1");
		intent.putExtra("title", "小区公告");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView page = (WebView) web.findViewById(R.id.wvtRenleRa);
		// The page loads the url extra unchanged.
		assertEquals("http://api.service.example/post/?locationId=1", shadowOf(page).getLastLoadedUrl());
		assertEquals("小区公告", text(web, R.id.tvmoreleft));

		// Called on the client directly, as the page would when following a link with this scheme.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mod:topic");
		assertEquals(NeighbourMainActivity.class.getName(),
				shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		// The "topic:" link opens the release screen with NeedToTopic set to true.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "topic:");
		Intent post = shadowOf(web).getNextStartedActivity();
		assertEquals(ReleaseTopicActivity.class.getName(), post.getComponent().getClassName());
		assertTrue(post.getBooleanExtra("NeedToTopic", false));
	}
}
