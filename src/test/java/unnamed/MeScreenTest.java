/*
 * Drives the Me tab of MainActivity and the screens it opens under Robolectric, the way a person
 * would: clicking views, typing into fields and passing each finished screen's result back by
 * hand. The static helpers carry the flow: open builds whatever activity the last click started,
 * asked keeps the request intent that result later needs to hand a screen's outcome to its opener,
 * and shows and list search a window's view tree. Each test first calls meTab, which fills the
 * shared main field that the other steps click on. Waits go through StartRun.settle for fixed
 * delays and until for conditions.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Vibrator;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvivex.client.DeviceSpinnerShadow;
import com.torvivex.client.StartRun;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.SkinActivity;
import com.torvivex.client.activity.UpdateDialogActivity;
import com.torvivex.client.activity.UpdateReceiver;
import com.torvivex.client.activity.UpdateService;
import com.torvivex.client.activity7561.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Me tab and the screens it opens, driven as a person would. */
@Config(shadows = DeviceSpinnerShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeScreenTest extends ForumTest {
	/**
	 * The main screen built by meTab; each test calls meTab before it reads this.
	 */
	Activity main;

	/**
	 * Builds MainActivity through its full lifecycle, lets it settle, then switches to the Me tab
	 * by clicking its foot bar button.
	 */
	void meTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StartRun.settle(300);
		main.findViewById(R.id.main_foot_bar_me).performClick();
		StartRun.settle(300);
	}

	/** Starts the screen the activity asked for; gives it back settled. */
	@SuppressWarnings("unchecked")
	static Activity open(Activity from) throws Exception {
		// Pops the next plain start the activity recorded; the target class comes from the
		// intent's component, so the intent has to be explicit or this throws.
		Intent it = shadowOf(from).getNextStartedActivity();
		// The intent is passed to the builder so the new screen sees the extras it was started
		// with.
		Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(it.getComponent().getClassName()), it).setup().get();
		StartRun.settle(1500);
		return a;
	}

	/** Gives a finished screen's result to the screen that started it for one. */
	static void result(Activity from, Intent asked, Activity done) throws Exception {
		// Robolectric finds the request code recorded for the asked intent and calls the opener's
		// onActivityResult with the finished screen's code and data, so asked must be the intent
		// the opener really started for a result.
		shadowOf(from).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		StartRun.settle(500);
	}

	/** The next screen asked for with a request code (plain starts are skipped). */
	static Intent asked(Activity a) {
		// Starts made with startActivity are recorded with a negative request code, so the loop
		// drops them. If a plain start is followed by a start with code 3, the first is skipped
		// and the second is returned. An empty queue gives null.
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null && r.requestCode < 0);
		return r == null ? null : r.intent;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events; any TextWatcher still fires.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Depth-first search for a shown TextView whose text contains the fragment. A view inside a
	 * hidden parent is not shown, so its text never matches.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	/**
	 * Returns the first shown ListView, in depth-first order, that has at least one row. A list
	 * that is still empty is passed over, so calling this before data arrives can give null.
	 */
	static ListView list(View v) {
		if (v instanceof ListView && v.isShown() && ((ListView) v).getCount() > 0) return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}

	@Test
	public void loginFromTheMeTabShowsTheUserAndAWrongPasswordIsToldOnTheForm() throws Exception {
		meTab();
		main.findViewById(R.id.person_center_login_btn).performClick();
		// Taken before open so the login request can be answered through result once the form
		// finishes.
		Intent it = asked(main);
		Activity login = open(main);
		type(login, R.id.edit_username, "alice");
		type(login, R.id.edit_password, "wrong");
		login.findViewById(R.id.login).performClick();
		// The hint is filled in asynchronously, so the check waits until it is non-empty.
		until(() -> text(login, R.id.login_hint).length() > 0);
		assertEquals("用户名或密码错误", text(login, R.id.login_hint));
		type(login, R.id.edit_password, "alice123");
		login.findViewById(R.id.login).performClick();
		until(login::isFinishing);
		// The login screen's result reaches the Me tab, which then shows the name and swaps the
		// login button for sign-in.
		result(main, it, login);
		assertEquals("alice", text(main, R.id.person_center_user_name));
		assertEquals("签到", text(main, R.id.person_center_login_btn));
	}

	@Test
	public void registerFromTheLoginFormSignsTheNewUserIn() throws Exception {
		meTab();
		main.findViewById(R.id.person_center_login_btn).performClick();
		Activity login = open(main);
		login.findViewById(R.id.to_register).performClick();
		Activity reg = open(login);
		type(reg, R.id.register_user_name, "dave");
		type(reg, R.id.register_password, "dave123");
		type(reg, R.id.register_check_password, "dave124");
		reg.findViewById(R.id.register_submit).performClick();
		// Checked without waiting: the mismatch toast appears straight from the click.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_check_password, "dave123");
		type(reg, R.id.register_user_email, "dave@forum.example");
		// a taken name is refused and the form stays filled in for another name
		type(reg, R.id.register_user_name, "alice");
		reg.findViewById(R.id.register_submit).performClick();
		until(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertEquals("dave@forum.example", text(reg, R.id.register_user_email));
		type(reg, R.id.register_user_name, "dave");
		reg.findViewById(R.id.register_submit).performClick();
		until(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// A successful registration both stores a token and caches the user's info.
		assertFalse(AppPrefs.getToken(ctx).isEmpty());
		assertTrue(CacheStore.getCache(ctx, "user_info").getJsonData().contains("dave"));
		// Login is left with its back button, not through result, so the Me tab is refreshed by
		// leaving and reselecting it.
		login.findViewById(R.id.login_back).performClick();
		main.findViewById(R.id.main_foot_bar_focus).performClick();
		main.findViewById(R.id.main_foot_bar_me).performClick();
		assertEquals("dave", text(main, R.id.person_center_user_name));
		assertEquals("签到", text(main, R.id.person_center_login_btn));
	}

	/**
	 * Taps QQ登录 on the login screen and posts the authorisation form that the login URL leads to, as the page
	 * would; the callback page goes to the page's script interface, wrapped as the injected script wraps it.
	 */
	static Activity qqLogin(Activity login, String password) throws Exception {
		login.findViewById(R.id.qq_login).performClick();
		Activity qq = open(login);
		WebView web = qq.findViewById(R.id.web_login);
		// Reads the page behind the URL the web view was told to load and keeps it as UTF-8 text.
		String form = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), UTF_8);
		// Keeps only the form's action value. A form tag with action="/cb" gives "/cb"; with no
		// action attribute the whole page is left unchanged.
		String action = form.replaceAll("(?s).*action=\"([^\"]*)\".*", "$1");
		// The user name is always alice; only the password varies between callers.
		String page = HttpUtils2.postForm(login, action, new HashMap<>(Map.of("username", "alice", "password", password)));
		// Called by hand, since no page really loads; the client answers by loading a javascript:
		// URL that feeds the page source to the local_obj interface.
		shadowOf(web).getWebViewClient().onPageFinished(web, action);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.local_obj.showSource("));
		Object js = shadowOf(web).getJavascriptInterface("local_obj");
		Method showSource = js.getClass().getMethod("showSource", String.class);
		showSource.setAccessible(true);
		// Mimics the injected script: everything up to and including <html> and everything from
		// </html> on is cut off, then the rest is wrapped in head tags. For "x<html>B</html>y"
		// this passes "<head>B</head>".
		showSource.invoke(js, "<head>" + page.replaceAll("(?s).*<html>|</html>.*", "") + "</head>");
		StartRun.settle(500);
		// The QQ screen finishes with RESULT_OK whatever the password, so callers judge success by
		// the toast or the token.
		assertTrue(qq.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(qq).getResultCode());
		return qq;
	}

	@Test
	public void qqLoginSignsInFromTheCallbackPageAndAWrongPasswordShowsItsError() throws Exception {
		meTab();
		main.findViewById(R.id.person_center_login_btn).performClick();
		Intent it = asked(main);
		Activity login = open(main);
		qqLogin(login, "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(AppPrefs.getToken(ctx).isEmpty());
		// Throws away the request left by the first QQ screen, so the next asked returns the
		// request for the second one.
		asked(login);
		Activity qq = qqLogin(login, "alice123");
		// The second QQ screen's result makes the login screen finish, and the login screen's
		// result then goes on to the Me tab.
		result(login, asked(login), qq);
		assertTrue(login.isFinishing());
		result(main, it, login);
		assertEquals("alice", text(main, R.id.person_center_user_name));
		assertEquals("签到", text(main, R.id.person_center_login_btn));
	}

	@Test
	public void myProfileFromTheAvatarShowsGroupAndCredits() throws Exception {
		login("alice", "alice123");
		meTab();
		main.findViewById(R.id.person_center_user_icon).performClick();
		Activity info = open(main);
		until(() -> shows(info, "注册会员"));
		assertTrue(shows(info, "积分"));
		assertTrue(shows(info, "金钱"));
	}

	@Test
	public void messagesOpenANoticeAndTheProfileOfWhoReplied() throws Exception {
		login("admin", "admin123");
		meTab();
		main.findViewById(R.id.person_center_myMessage).performClick();
		Activity msgs = open(main);
		// The list is ready once the load spinner is gone.
		until(() -> msgs.findViewById(R.id.load_pb).getVisibility() == View.GONE);
		msgs.findViewById(R.id.mymessage_system_message_layout).performClick();
		StartRun.settle(300);
		ViewGroup sys = msgs.findViewById(R.id.mymessage_system_message_listView);
		// The last row of the system list is the notice opened here.
		sys.getChildAt(sys.getChildCount() - 1).performClick();
		Activity notice = open(msgs);
		until(() -> shows(notice, "论坛客户端上线啦"));
		// The notice's web view is the first child added to the fl_web container, and its content
		// arrives through loadDataWithBaseURL.
		WebView web = (WebView) ((ViewGroup) notice.findViewById(R.id.fl_web)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("论坛客户端上线啦"));
		msgs.findViewById(R.id.mymessage_post_message_layout).performClick();
		StartRun.settle(300);
		ViewGroup posts = msgs.findViewById(R.id.mymessage_post_message_listView);
		// The avatar in the first post message opens the profile of the user who replied.
		posts.getChildAt(0).findViewById(R.id.my_msg_person_img).performClick();
		Activity user = open(msgs);
		until(() -> user.findViewById(R.id.load_layout).getVisibility() == View.GONE);
		assertTrue(shows(user, "alice"));
		assertTrue(shows(user, "注册会员"));
	}

	@Test
	public void myPostsFavouritesAndTheThreadsIRead() throws Exception {
		login("alice", "alice123");
		meTab();
		String[] want = { "手机套餐对比表", "周末去海边拍的照片" };
		int[] rows = { R.id.person_center_mySendedPost, R.id.person_center_mySave };
		// The two arrays are paired by index: the screen opened from rows[i] must show want[i].
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Activity a = open(main);
			assertTrue(shows(a, want[i]));
		}
		main.findViewById(R.id.main_foot_bar_focus).performClick();
		StartRun.settle(2000);
		ListView l = list(main.getWindow().getDecorView());
		// The first data row sits after the header views. Using it as a child index assumes the
		// list is scrolled to the top.
		int row = l.getHeaderViewsCount();
		String read = ((TextView) l.getChildAt(row).findViewById(R.id.post_title)).getText().toString();
		l.performItemClick(l.getChildAt(row), row, 0);
		main.findViewById(R.id.main_foot_bar_me).performClick();
		// Drops the start made by the thread click, so open gets the track screen.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.person_center_myTrack).performClick();
		Activity track = open(main);
		assertTrue(shows(track, read));
	}

	@Test
	public void myPostsLoadMorePagesPastTheSecond() throws Exception {
		String token = login("bob", "bob123");
		// 41 new threads in forum 6 give at least three pages of 20: 20 rows, then 40, then more
		// than 40.
		for (int i = 0; i < 41; i++)
			HttpUtils2.postForm(ctx, ApiPaths.getPath("newThreadPath"), new HashMap<>(Map.of("fid", "6", "token", token, "subject", "帖" + i, "message", "内容")));
		meTab();
		main.findViewById(R.id.person_center_mySendedPost).performClick();
		ListView l = open(main).findViewById(R.id.myinfo_list);
		// The footer that loads the next page is a field of the list, read through reflection.
		TextView footer = ReflectionHelpers.getField(l, "footer");
		until(() -> PagingTest.rows(l) == 20);
		footer.performClick();
		until(() -> PagingTest.rows(l) == 40);
		footer.performClick();
		until(() -> PagingTest.rows(l) > 40);
	}

	@Test
	public void aLongPressedFavouriteIsRemoved() throws Exception {
		login("bob", "bob123");
		FavoriteManager.getInstance().setContext(ctx);
		FavoriteManager.getInstance().favThread(h, "2");
		// Waits for the favourite request's reply before opening the list.
		reply(4);
		meTab();
		main.findViewById(R.id.person_center_mySave).performClick();
		Activity favs = open(main);
		ListView l = list(favs.getWindow().getDecorView());
		assertTrue(shows(favs, "周末去海边拍的照片"));
		// Calls the long-click listener directly, as a long press on row 1 would.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(1), 1, 0);
		until(() -> shows(favs, "您还没有收藏"));
		assertFalse(shows(favs, "周末去海边拍的照片"));
	}

	@Test
	public void signInWithAMoodAndAnEmote() throws Exception {
		login("bob", "bob123");
		meTab();
		main.findViewById(R.id.person_center_login_btn).performClick();
		Intent it = asked(main);
		Activity sign = open(main);
		type(sign, R.id.today_say_word, "好");
		sign.findViewById(R.id.send).performClick();
		// One character is refused before anything is sent.
		assertEquals("请至少输入3个字", ShadowToast.getTextOfLatestToast());
		GridView g = sign.findViewById(R.id.sign_grid);
		// Choosing emote 2 moves the selection marker, so the view tagged 0 is hidden and the one
		// tagged 2 is shown.
		g.performItemClick(g.getChildAt(2), 2, 2);
		assertEquals(View.GONE, g.findViewWithTag(0).getVisibility());
		assertEquals(View.VISIBLE, g.findViewWithTag(2).getVisibility());
		type(sign, R.id.today_say_word, "今天有点无聊");
		sign.findViewById(R.id.send).performClick();
		// The form is hidden once the sign-in has gone through.
		until(() -> sign.findViewById(R.id.sign_layout).getVisibility() == View.GONE);
		sign.findViewById(R.id.btn_left).performClick();
		result(main, it, sign);
		assertEquals("已签到", text(main, R.id.person_center_login_btn));
	}

	@Test
	public void settingsSwitchesFontSizeClearCacheAndLogoutLeavesTheMeTabLoggedOut() throws Exception {
		login("alice", "alice123");
		meTab();
		main.findViewById(R.id.person_center_setting).performClick();
		Intent it = asked(main);
		Activity set = open(main);
		// Pictures and update checks both start switched on.
		assertTrue(((CheckBox) set.findViewById(R.id.img_on_off)).isChecked() && ((CheckBox) set.findViewById(R.id.update_on_off)).isChecked());
		set.findViewById(R.id.show_picture).performClick();
		assertEquals("false", AppPrefs.getSetting(ctx, "img_on_off"));
		set.findViewById(R.id.push_switch_layout).performClick();
		// With push off, its sound switch is hidden.
		assertEquals("false", AppPrefs.getDefaultSetting(ctx, "msg_push"));
		assertEquals(View.GONE, set.findViewById(R.id.sound_switch_layout).getVisibility());
		SeekBar bar = set.findViewById(R.id.set_word_size);
		bar.setProgress(80);
		// setProgress alone does not end a drag, so the stop callback is called by hand. A release
		// at 80 saves size "h" and snaps the bar to 94.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("h", AppPrefs.getTxSize(ctx));
		assertEquals(94, bar.getProgress());
		set.findViewById(R.id.clear_cache).performClick();
		// Clearing the cache is asynchronous; the cached user info going away marks the end.
		until(() -> CacheStore.getCache(ctx, "user_info") == null);
		set.findViewById(R.id.quit_progress).performClick();
		// Logout is confirmed in a popup window, not in a dialog.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
			.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("", AppPrefs.getToken(ctx));
		assertEquals("登录", text(set, R.id.quit_progress));
		set.findViewById(R.id.btn_left).performClick();
		result(main, it, set);
		assertEquals("登录", text(main, R.id.person_center_login_btn));
		// Logged out, the Me tab shows the placeholder name and the login label again.
		assertEquals("昵称", text(main, R.id.person_center_user_name));
	}

	@Test
	public void aPushSoundsButDoesNotVibrateOnceVibrateIsSwitchedOff() throws Exception {
		meTab();
		main.findViewById(R.id.person_center_setting).performClick();
		Activity set = open(main);
		set.findViewById(R.id.vibrate_switch_layout).performClick();
		// The manager is started and then stopped, so only the task below posts a notification.
		PushManager.getInstance().init(ctx);
		PushManager.getInstance().stop();
		new PushNotifyTask(ctx, null, null, 0, 0).run();
		ShadowNotificationManager nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		until(() -> nm.size() > 0);
		// The notification keeps the sound flag, while the vibrator never receives a pattern.
		assertEquals(Notification.DEFAULT_SOUND, nm.getAllNotifications().get(0).defaults & Notification.DEFAULT_SOUND);
		assertNull(shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void aboutAndTheNewFeatureGuideOpenFromSettings() throws Exception {
		meTab();
		main.findViewById(R.id.person_center_setting).performClick();
		Activity set = open(main);
		set.findViewById(R.id.about_us).performClick();
		Activity about = open(set);
		assertTrue(text(about, R.id.app_version).endsWith("(内核2015102309)"));
		set.findViewById(R.id.new_guide).performClick();
		Activity guide = open(set);
		assertTrue(shows(guide, "新功能介绍"));
	}

	@Test
	public void feedbackFormNeedsASubjectThenIsSent() throws Exception {
		meTab();
		main.findViewById(R.id.person_center_setting).performClick();
		Activity set = open(main);
		set.findViewById(R.id.feedback).performClick();
		Activity fb = open(set);
		type(fb, R.id.message, "希望加入夜间模式");
		fb.findViewById(R.id.send).performClick();
		assertEquals("请输入反馈标题", ShadowToast.getTextOfLatestToast());
		type(fb, R.id.subject, "建议");
		fb.findViewById(R.id.send).performClick();
		until(fb::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateFoundInSettingsIsPromptedThenDownloaded() throws Exception {
		meTab();
		main.findViewById(R.id.person_center_setting).performClick();
		Activity set = open(main);
		set.findViewById(R.id.version_detect_layout).performClick();
		// The new_str marker appears when the check finds a newer version.
		until(() -> set.findViewById(R.id.new_str).getVisibility() == View.VISIBLE);
		// the app is in front: the receiver the settings told opens the prompt
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.baseActivity = main.getComponentName();
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
		// The first broadcast sent is the one from the settings screen's update check.
		new UpdateReceiver().onReceive(ctx, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0));
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity prompt = Robolectric.buildActivity(UpdateDialogActivity.class, it).setup().get();
		assertTrue(text(prompt, R.id.update_dialog_content).contains("新增每日签到"));
		// Clears earlier service starts, so the next one read is the download started by OK.
		shadowOf(prompt).clearStartedServices();
		prompt.findViewById(R.id.update_dialog_button_ok).performClick();
		Intent op = shadowOf(prompt).getNextStartedService();
		// Drives the download service directly, with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, op).create().startCommand(0, 1);
		File apk = new File(PathUtil.buildPath("/apk", AppPrefs.getUpdateInfo(ctx).getFileName()));
		// The download is done when the file's length equals the size the update info gives as a
		// string.
		until(() -> apk.length() == Long.parseLong(AppPrefs.getUpdateInfo(ctx).getFileSize()));
	}

	@Test
	public void skinFromSettingsDownloadsFromTheServerThenColoursTheTitleBar() throws Exception {
		// a fresh process: no theme singletons left by earlier tests
		ThemeConfig.instance = null;
		// Theme singletons left by earlier tests would keep the old skin, so all four are reset.
		ThemeResources2.instance = null;
		ThemeSwitcher.INSTANCE = null;
		ThemeSwitcher.themeManager = null;
		meTab();
		main.findViewById(R.id.person_center_setting).performClick();
		Activity set = open(main);
		set.findViewById(R.id.theme_choice).performClick();
		Activity skin = open(set);
		GridView g = skin.findViewById(R.id.skin_grid);
		// The first tap on skin 3 downloads it; the tap after the success toast applies it.
		g.performItemClick(g.getChildAt(3), 3, 3);
		until(() -> "主题下载成功".equals(ShadowToast.getTextOfLatestToast()));
		g.performItemClick(g.getChildAt(3), 3, 3);
		View bar = skin.findViewById(R.id.title_bar);
		until(() -> ((ColorDrawable) bar.getBackground()).getColor() == 0xFF2D8CF0);
		// the next start still has the chosen skin
		ThemeConfig.instance = null;
		ThemeResources2.instance = null;
		skin = Robolectric.buildActivity(SkinActivity.class).setup().get();
		assertEquals(0xFF2D8CF0, ((ColorDrawable) skin.findViewById(R.id.title_bar).getBackground()).getColor());
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		login("alice", "alice123");
		// A 300×300 JPEG in the camera folder gives the picker something to show.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		Bitmap pic = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		pic.eraseColor(0xFF3366CC);
		try (FileOutputStream o = new FileOutputStream(new File(dir, "p1.jpg"))) {
			pic.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		meTab();
		main.findViewById(R.id.person_center_user_icon).performClick();
		Activity info = open(main);
		until(() -> shows(info, "注册会员"));
		info.findViewById(R.id.user_pic).performClick();
		Activity browse = open(info);
		browse.findViewById(R.id.ib_more).performClick();
		// The select option of the alert dialog opens the picture chooser.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_select).performClick();
		Intent pick = asked(browse);
		Activity select = open(browse);
		GridView g = select.findViewById(R.id.grid_view);
		// Waits until there are at least two cells, since cell 1 is the one clicked.
		until(() -> g.getCount() > 1);
		StartRun.settle(500);
		g.performItemClick(g.getChildAt(1), 1, 1);
		StartRun.settle(500);
		// the crop app gives back the 200x200 square
		Intent crop = asked(select);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Stands in for the crop app, returning a 200×200 bitmap in the data extra.
		shadowOf(select).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(pic, 200, 200, true)));
		// Upload success is only seen on standard output, so it is captured here and restored in
		// finally, which keeps later output normal even if the wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			result(browse, pick, select);
			until(() -> log.toString().contains("头像已上传"));
		} finally {
			System.setOut(out);
		}
		// The uploaded avatar is also stored as a non-empty file in the image folder.
		assertTrue(new File(PathUtil.buildPath("/pic/image", "flisme.png")).length() > 0);
	}
}
