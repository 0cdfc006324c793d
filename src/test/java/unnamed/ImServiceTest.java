/*
 * Exercises the IM and background-service side of the app against the local server. It covers the
 * IM screens opened from the Me tab, IMInfoService's presence upload, IMasyncQueryUserService's
 * batched profile fetch, the services started by connectivity broadcasts, UpdateService's crash
 * handling and push polling, the map screen, pressing back twice, and being logged out when the
 * same IM user connects elsewhere. imLogin turns IM on before the app's login, nearby() queries
 * the IM API as the current user to see whose presence was uploaded, and tasksDone() waits on
 * ContextTask.EXECUTOR's counts to learn when service work has finished.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.torvivex.client.DeviceSpinnerShadow;
import com.torvivex.client.StartRun;
import com.torvivex.client.activity.DealsContentActivity;
import com.torvivex.client.activity.IMInfoService;
import com.torvivex.client.activity.IMasyncQueryUserService;
import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.MapActivity;
import com.torvivex.client.activity.NearByMLocActivity;
import com.torvivex.client.activity.UpdateDialogActivity;
import com.torvivex.client.activity.UpdateService;
import com.torvivex.client.activity7561.R;

import io.rong.app.ImContext;
import io.rong.app.RongBaseContext;
import io.rong.app.activity.BaseActivity;
import io.rong.app.activity.BlackListActivity;
import io.rong.app.activity.ContactsActivity;
import io.rong.app.activity.ConversationSettingActivity;
import io.rong.app.activity.FriendListActivity;
import io.rong.app.common.SvcInfoApi;
import io.rong.app.model.Friends;
import io.rong.app.model.IMUserBean;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import forumserver.ForumServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** IM home, search, profile and remark; the IM presence and profile services; network change, push, crash log; map; home's back; a login elsewhere kicks the app out. */
@Config(shadows = DeviceSpinnerShadow.class)
public class ImServiceTest extends ForumTest {
	/**
	 * Filled by nearby()'s callback and cleared before each call, so answers.get(0) is always that
	 * call's result.
	 */
	final List<Friends> answers = new ArrayList<>();

	void imLogin(String user, String password) throws Exception {
		new ImContext(ctx);
		// IM must be on before the login so that the login also brings an IM account; the first
		// test shows a login made with it off leaves none.
		AppConfig.imEnabled = true;
		login(user, password);
	}

	/** The IM names nearby for the logged-in IM user, as NearbyListFragment gets them. */
	List<String> nearby() throws Exception {
		answers.clear();
		// Asks for page 0 of nearby users; a failure adds nothing, so the until() below times out.
		RongBaseContext.getInstance().getSvcInfoApi().getNearbyUsers(0, new SvcInfoApi.ApiCallback() {
			public void onCallApiSuccess(ApiRequest request, Object result) { answers.add((Friends) result); }
			public void onCallApiFailure(ApiRequest request, ApiError error) { }
		});
		until(() -> !answers.isEmpty());
		List<String> names = new ArrayList<>();
		// Only the first answer is read.
		for (IMUserBean u : answers.get(0).getResult()) names.add(u.getImName());
		return names;
	}

	/** Waits until the app's background tasks started since `done` was read have finished. */
	void tasksDone(long done) throws Exception {
		// Both conditions are needed: the completed count rising past done proves new work ran,
		// and zero active tasks means none is still running.
		until(() -> ContextTask.EXECUTOR.getCompletedTaskCount() > done && ContextTask.EXECUTOR.getActiveCount() == 0);
	}

	@Test
	public void meTabChatOpensImHomeSearchProfileAndRemark() throws Exception {
		// logged in without an IM account (IM was off): the chat entry asks for a new login
		login("bob", "bob123");
		// IM is turned on after a login made with it off, so bob has an app token but no IM
		// account.
		AppConfig.imEnabled = true;
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_foot_bar_me).performClick();
		main.findViewById(R.id.person_center_mochat).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Tapping chat without an IM account also clears the app token.
		assertEquals("", AppPrefs.getToken(ctx));
		imLogin("bob", "bob123");
		main.findViewById(R.id.person_center_mochat).performClick();
		Activity im = StartRun.follow(main);
		ListView friends = im.findViewById(R.id.im_friend_list), near = im.findViewById(R.id.de_nearby_list);
		// The nearby list fills in the background.
		until(() -> near.getAdapter().getCount() == 2);
		assertEquals("alice", ((IMUserBean) friends.getAdapter().getItem(0)).getTitleName());
		im.findViewById(R.id.im_search).performClick();
		Activity search = StartRun.follow(im);
		EditText query = search.findViewById(R.id.de_ui_search);
		query.setText("a");
		search.findViewById(R.id.de_search).performClick();
		// A one-letter query is refused with a toast before any search is made.
		assertEquals("输入内容太少，请重新输入", ShadowToast.getTextOfLatestToast());
		query.setText("ali");
		search.findViewById(R.id.de_search).performClick();
		ListView found = search.findViewById(R.id.de_search_list);
		until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		// a user the friend table doesn't hold yet: the profile service fetches it
		RongBaseContext.getInstance().deleteUserInfos();
		// Cleared so that the next started service read below is the one the profile screen
		// starts.
		shadowOf(search).clearStartedServices();
		shadowOf(found).performItemClick(0);
		Activity profile = StartRun.follow(search);
		// Robolectric doesn't run started services, so the service is built from the started
		// intent and given one start command.
		Robolectric.buildService(IMasyncQueryUserService.class, shadowOf(profile).getNextStartedService()).create().startCommand(0, 1);
		TextView title = profile.findViewById(R.id.im_title);
		until(() -> "alice".equals(title.getText().toString()));
		profile.findViewById(R.id.im_remark).performClick();
		Activity remark = StartRun.follow(profile);
		((EditText) remark.findViewById(R.id.de_ui_remark)).setText("老同学");
		// The remark screen finishes once the remark is saved; after that, both the profile title
		// and the friend row on the IM home show the remark instead of alice.
		remark.findViewById(R.id.de_update).performClick();
		until(remark::isFinishing);
		assertEquals("老同学", title.getText().toString());
		assertEquals("老同学", ((IMUserBean) friends.getAdapter().getItem(0)).getTitleName());
		// the IM screens no code starts yet open with their titles
		for (Class<? extends BaseActivity> c : List.of(BlackListActivity.class, ContactsActivity.class, ConversationSettingActivity.class, FriendListActivity.class))
			assertNotNull(Robolectric.buildActivity(c).setup().get().getSupportActionBar().getTitle());
	}

	@Test
	public void afterALogoutTheNextUsersImHomeListsOnlyHisFriends() throws Exception {
		imLogin("alice", "alice123");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The IM connection is made in the background after the home screen starts.
		until(() -> RongBaseContext.getInstance().isLogined());
		main.findViewById(R.id.main_foot_bar_me).performClick();
		main.findViewById(R.id.person_center_setting).performClick();
		Activity set = StartRun.follow(main);
		set.findViewById(R.id.quit_progress).performClick();
		// The logout confirm is the latest popup window the application has shown.
		shadowOf((Application) ctx).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_button_ok).performClick();
		assertFalse(RongBaseContext.getInstance().isLogined());
		imLogin("bob", "bob123");
		main.findViewById(R.id.person_center_mochat).performClick();
		ListView friends = StartRun.follow(main).findViewById(R.id.im_friend_list);
		// The list holds only alice, bob's one friend, so nothing from alice's session remains.
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals("alice", ((IMUserBean) friends.getAdapter().getItem(0)).getNickname());
	}

	@Test
	public void presenceUploadFollowsImSwitchAndHiddenLocation() throws Exception {
		imLogin("bob", "bob123");
		// Hides bob's location before the service uploads anything.
		AppPrefs.saveDefaultSetting(ctx, "locationVisible", "0");
		AppConfig.imEnabled = false;
		until(() -> ContextTask.EXECUTOR.getActiveCount() == 0);
		// Read once the executor is idle; with IM off, the service must start no task, so this
		// count must not move during the 11 s below.
		long done = ContextTask.EXECUTOR.getCompletedTaskCount();
		ServiceController<IMInfoService> service = Robolectric.buildService(IMInfoService.class).create().startCommand(0, 1);
		StartRun.settle(11000);
		assertEquals(done, ContextTask.EXECUTOR.getCompletedTaskCount());
		AppConfig.imEnabled = true;
		// The same service instance gets a second command, now with IM on.
		service.startCommand(0, 2);
		StartRun.settle(11000);
		// This time the completed count must rise past done, showing the upload ran.
		tasksDone(done);
		service.destroy();
		imLogin("alice", "alice123");
		// Asked as alice: bob's IM user u3, whose location is hidden, is absent, while u1 is
		// listed.
		assertFalse(nearby().contains("u3"));
		assertTrue(nearby().contains("u1"));
	}

	@Test
	public void profileServiceFetchesMissingUsersInOneBatch() throws Exception {
		imLogin("bob", "bob123");
		RongBaseContext.getInstance().deleteUserInfos();
		ServiceController<IMasyncQueryUserService> service = Robolectric.buildService(IMasyncQueryUserService.class).create();
		// Two names given in quick succession; the service gathers them into one request.
		service.withIntent(new Intent().putExtra("username", "u1")).startCommand(0, 1);
		service.withIntent(new Intent().putExtra("username", "u9")).startCommand(0, 2);
		// Nothing is stored right after the start commands, because the fetch is asynchronous.
		assertNull(RongBaseContext.getInstance().getUserInfoById("u1"));
		String update = ctx.getPackageName() + ".MoChat.UpdateUserInfo";
		// The service broadcasts MoChat.UpdateUserInfo once the fetched users are saved.
		until(() -> shadowOf((Application) ctx).getBroadcastIntents().stream().anyMatch(i -> update.equals(i.getAction())));
		assertEquals("admin", RongBaseContext.getInstance().getUserInfoById("u1").getNickname());
		// u9 gets no entry: nothing was stored for it after the fetch.
		assertNull(RongBaseContext.getInstance().getUserInfoById("u9"));
		// a refused IM token saves nothing
		AppPrefs.saveDefaultSetting(ctx, "im_token", "x");
		// Cleared so that the emptiness check below sees only what this fetch broadcasts.
		shadowOf((Application) ctx).clearBroadcastIntents();
		service.withIntent(new Intent().putExtra("username", "u2")).startCommand(0, 3);
		// With nothing to wait for, a fixed 2 s settle is used.
		StartRun.settle(2000);
		assertNull(RongBaseContext.getInstance().getUserInfoById("u2"));
		assertTrue(shadowOf((Application) ctx).getBroadcastIntents().isEmpty());
		service.destroy();
	}

	@Test
	public void networkChangeRestartsPresenceAndPushPolling() throws Exception {
		ShadowApplication app = shadowOf((Application) ctx);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later.
		android.net.NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StartRun.settle(100);
		// Losing the network starts IMInfoService, and no other service after it.
		assertEquals(IMInfoService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertNull(app.getNextStartedService());
		shadowOf(cm).setActiveNetworkInfo(up);
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StartRun.settle(100);
		// With the network back, the first started service is skipped; the second is the push
		// poll, with op 5.
		app.getNextStartedService();
		Intent push = app.getNextStartedService();
		assertEquals(5, push.getIntExtra("op", 0));
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, push).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// the poll's first round comes 10 s after it starts
		for (int i = 0; i < 150 && shadowOf(nm).size() < 2; i++) {
			Thread.sleep(100);
			StartRun.settle(100);
		}
		assertEquals(2, shadowOf(nm).size());
		service.destroy();
	}

	@Test
	public void crashIsLoggedUploadedAndTheAppExitsWithANotice() throws Exception {
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
		// The crash log folder under the app's path.
		File logs = new File(PathUtil.buildPath("/log"));
		// server away: the log stays for a later upload
		server.stop();
		// done is read before the command so that tasksDone() waits for the work this crash
		// starts.
		long done = ContextTask.EXECUTOR.getCompletedTaskCount();
		service.withIntent(new Intent().putExtra("op", 4).putExtra("Throwable", new IllegalStateException("boom"))).startCommand(0, 1);
		tasksDone(done);
		// Restarted as soon as the failed upload is over, so that the later steps and tests have
		// the server.
		server = ForumServer.start(18080);
		// One log file remains, since its upload failed while the server was down.
		assertEquals(1, logs.list().length);
		// a crash on any thread while the service runs goes to op 4
		Thread t = new Thread(() -> { throw new IllegalStateException("boom"); });
		t.start();
		t.join();
		// The intent that started the service is taken and delivered by hand, since Robolectric
		// doesn't run services.
		Intent op4 = shadowOf((Application) ctx).getNextStartedService();
		done = ContextTask.EXECUTOR.getCompletedTaskCount();
		service.withIntent(op4).startCommand(0, 2);
		tasksDone(done);
		assertEquals(1, logs.list().length);
		StartRun.settle(100);
		Intent home = shadowOf((Application) ctx).getNextStartedActivity();
		// The service starts the home screen with action_id 4098.
		assertEquals(4098, home.getIntExtra("action_id", 0));
		Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		Intent notice = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateDialogActivity.class.getName(), notice.getComponent().getClassName());
		// The message extra carries the string resource id, not the text.
		assertEquals(R.string.uncaught_exception_tis, notice.getIntExtra("message", 0));
		assertTrue(main.isFinishing());
		service.destroy();
	}

	@Test
	public void dealAddressOpensTheMapAtItsPoint() throws Exception {
		// The deal screen takes parallel lists of ids and titles; here both hold one deal.
		ArrayList<String> ids = new ArrayList<>(List.of("101")), titles = new ArrayList<>(List.of("老北京涮肉八折"));
		Activity deal = Robolectric.buildActivity(DealsContentActivity.class,
			new Intent().putStringArrayListExtra("ids", ids).putStringArrayListExtra("titles", titles)).setup().get();
		// The deal's details load in the background before its address can be tapped.
		StartRun.settle(2000);
		deal.findViewById(R.id.deals_content_address).performClick();
		Intent geo = shadowOf(deal).getNextStartedActivity();
		// The geo URI gives latitude and longitude, in that order, for the deal's point.
		assertEquals(Uri.parse("geo:39.9120,116.4100"), geo.getData());
		Activity map = Robolectric.buildActivity(MapActivity.class, geo).setup().get();
		assertTrue(((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0) instanceof MapView);
		// An unparsable geo URI brings a sj_location_error toast, and the map screen finishes.
		Activity bad = Robolectric.buildActivity(MapActivity.class, new Intent().setData(Uri.parse("geo:x,y"))).setup().get();
		assertEquals(bad.getString(R.string.sj_location_error), ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());
		Activity mine = Robolectric.buildActivity(NearByMLocActivity.class).setup().get();
		assertEquals(mine.getString(R.string.mylocation), ((TextView) mine.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void backTwiceExits() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the home screen's start-up work finish before the key events are sent.
		StartRun.settle(1500);
		// in touch mode no view holds the focus: back goes to the activity
		KeyEvent.DispatcherState keys = main.getWindow().getDecorView().getKeyDispatcherState();
		// The first press only shows the toast; the loop's assert shows the screen is still open
		// before the second press.
		for (int i = 0; i < 2; i++) {
			assertFalse(main.isFinishing());
			new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(main, keys, main);
			new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(main, keys, main);
		}
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void theSameUserConnectingElsewhereLogsTheAppOut() throws Exception {
		imLogin("bob", "bob123");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> RongBaseContext.getInstance().isLogined());
		// a device hands the home screen's receiver the home screen as its context, Robolectric the sender's
		String kicked = ctx.getPackageName() + ".MoChat.KICKED_OFFLINE";
		// Each receiver registered for the kicked action is wrapped so that it receives main as
		// its context.
		for (ShadowApplication.Wrapper w : shadowOf((Application) ctx).getRegisteredReceivers()) {
			BroadcastReceiver home = w.broadcastReceiver;
			if (w.getIntentFilter().hasAction(kicked)) w.broadcastReceiver = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) { home.onReceive(main, i); }
			};
		}
		// bob logs in on another device: his IM user connects with another token
		RongIM.connect("ry-u3-elsewhere", new RongIMClient.ConnectCallback() {
			// The callbacks are empty; the effect shows up in the prefs and in the started
			// activities.
			public void onTokenIncorrect() { }
			public void onSuccess(String userId) { }
			public void onError(RongIMClient.ErrorCode errorCode) { }
		});
		// Being kicked clears the app token; the wait ends once it is empty.
		until(() -> "".equals(AppPrefs.getToken(ctx)));
		// The stored IM token is cleared too.
		assertEquals("", AppPrefs.getDefaultSetting(ctx, "ry_token"));
		// The home screen restarts itself, and an alert says the user was forced offline (被迫下线).
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("被迫下线"));
	}
}
