/*
 * Drives the thread list and thread screens through Robolectric as a user would. open() builds an
 * activity, list() and thread() also wait until rows appear, follow() starts whatever activity a
 * screen asked for, and result() hands that activity's result back. menu() taps a row of the
 * latest popup, subjects() reads the listed thread subjects in order, and toast() gives the latest
 * toast text. The tall screen set in @Config lets the lists lay out enough rows for getChildAt to
 * reach them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MeScreenTest.shows;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.torvivex.client.DeviceSpinnerShadow;
import com.torvivex.client.activity.ImageBrowseActivity;
import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.PostsListActivity;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PostsBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A forum's thread list screen and the thread screen, driven as a person would. */
@Config(shadows = DeviceSpinnerShadow.class, qualifiers = "w360dp-h1400dp")
public class ThreadScreenTest extends ForumTest {
	Activity open(Class<? extends Activity> c, Intent in) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views are laid out before a test reads them.
		return Robolectric.buildActivity(c, in).setup().get();
	}

	Activity list(String fid) throws Exception {
		Activity a = open(PostsListActivity.class, new Intent(ctx, PostsListActivity.class).putExtra("fid", fid).putExtra("title", "版块"));
		// The list is ready once it holds a data row; header and footer views are not counted.
		until(() -> PagingTest.rows((ListView) a.findViewById(R.id.posts_listview)) > 0);
		return a;
	}

	Activity thread(String tid) throws Exception {
		Activity d = open(ThreadDetailActivity.class, new Intent(ctx, ThreadDetailActivity.class).putExtra("tid", tid).putExtra("titleName", "帖子"));
		// A thread is ready once either floor label appears in its list.
		until(() -> shows(d.findViewById(R.id.thread_detail_list), "1#") || shows(d.findViewById(R.id.thread_detail_list), "楼主"));
		return d;
	}

	/** Starts the activity the screen asked for. */
	@SuppressWarnings("unchecked")
	Activity follow(Activity from) throws Exception {
		// peek leaves the intent queued, so result() can still take it afterwards with
		// getNextStartedActivity.
		Intent next = shadowOf(from).peekNextStartedActivity();
		// The class is taken from the intent's component name, so the intent must name an explicit
		// component.
		return open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** Hands the started activity's result back to the screen. */
	void result(Activity from, Activity to) {
		// Must follow follow(): it consumes the intent that follow() only peeked, then passes the
		// target's result code and data to the source screen.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** Taps a row of the popup menu on screen. */
	static void menu(int row) {
		// The latest popup's content view is cast to ListView, so a popup with other content would
		// throw ClassCastException.
		ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// row is used as both position and id, and getChildAt gives null for a row that is not
		// laid out.
		l.performItemClick(l.getChildAt(row), row, row);
	}

	static String subjects(Activity a) {
		ListView l = a.findViewById(R.id.posts_listview);
		StringBuilder b = new StringBuilder();
		// Walks adapter positions between the header and footer views; each item is a map holding
		// its PostsBean under "pb", and every subject ends with '|', so an empty list gives "".
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++)
			b.append(((PostsBean) ((Map<?, ?>) l.getAdapter().getItem(i)).get("pb")).getSubject()).append('|');
		return b.toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void subForumAndCategoryFilterTheThreadList() throws Exception {
		Activity a = list("2");
		a.findViewById(R.id.post_list_title).performClick();
		// Tapping the title opens a popup; row 1 leads to the sub-forum picker, whose first forum
		// becomes the list's filter once its result is returned.
		menu(1);
		Activity sub = follow(a);
		ListView forums = sub.findViewById(R.id.plate_sub_list);
		forums.performItemClick(forums.getChildAt(0), 0, 0);
		result(a, sub);
		until(() -> subjects(a).contains("手机套餐对比表"));
		assertFalse(subjects(a).contains("大家最喜欢什么颜色?"));
		Activity b = list("2");
		b.findViewById(R.id.post_list_title).performClick();
		// Row 2 leads to the category picker, and its first button filters the list to that
		// category.
		menu(2);
		Activity theme = follow(b);
		((ViewGroup) theme.findViewById(R.id.autobr_linearlayout)).getChildAt(0).performClick();
		result(b, theme);
		until(() -> !subjects(b).contains("欢迎来到示例论坛"));
		// Exactly these two subjects remain, in this order.
		assertEquals("周六香山爬山活动报名|大家最喜欢什么颜色?|", subjects(b));
	}

	@Test
	public void favouriteTheForumFromItsListAndLoggedOutAsksForLogin() throws Exception {
		Activity a = list("2");
		// While logged out, the favourite button opens LoginActivity.
		a.findViewById(R.id.post_list_save).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login("alice", "alice123");
		// isFav lives on the screen's presenter and is read by reflection; the same button sets it
		// on the first click and clears it on the second.
		Object page = ReflectionHelpers.getField(a, "listPresenter");
		a.findViewById(R.id.post_list_save).performClick();
		until(() -> ReflectionHelpers.<Boolean>getField(page, "isFav"));
		a.findViewById(R.id.post_list_save).performClick();
		until(() -> "删除成功".equals(toast()) && !ReflectionHelpers.<Boolean>getField(page, "isFav"));
	}

	@Test
	public void threadOpensFromTheListSwipesToTheNextAndShowsTheAuthorOnly() throws Exception {
		Activity a = list("2");
		ListView l = a.findViewById(R.id.posts_listview);
		l.performItemClick(l.getChildAt(1), 1, 0);
		Activity d = follow(a);
		ViewPager pager = d.findViewById(R.id.torvivexViewPager);
		until(() -> shows(pager.getChildAt(0), "发帖前请先阅读版规"));
		// The thread screen pages through threads with a ViewPager; page 1 shows the next thread
		// of the list, and swiping back reloads page 0 with its replies.
		pager.setCurrentItem(1);
		until(() -> shows(pager.getChildAt(1), "香山公园东门"));
		pager.setCurrentItem(0);
		until(() -> shows(pager.getChildAt(0), "沙发!支持一下"));
		// The floor button limits the thread to its author's posts, so another user's reply
		// disappears while the first post stays.
		d.findViewById(R.id.thread_detail_headerbar_floor).performClick();
		until(() -> !shows(pager.getChildAt(0), "沙发!支持一下"));
		assertTrue(shows(pager.getChildAt(0), "发帖前请先阅读版规"));
	}

	@Test
	public void jumpToAPageRefusesZeroAndPagesPastTheLast() throws Exception {
		String token = login("alice", "alice123");
		// Ten extra replies make thread 7 two pages long, so in the loop below 0 is refused, 3 is
		// past the last page and 2 is the last page.
		for (int i = 0; i < 10; i++) {
			HashMap<String, String> p = new HashMap<>();
			p.put("tid", "7");
			p.put("token", token);
			p.put("message", "回复" + i);
			HttpUtils2.postForm(ctx, ApiPaths.getPath("replyThreadPath"), p);
		}
		Activity d = thread("7");
		for (String page : new String[] { "0", "3", "2" }) {
			d.findViewById(R.id.thread_detail_headerbar_menu_more).performClick();
			// Menu row 2 opens the jump-to-page popup.
			menu(2);
			PopupWindow jump = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((TextView) jump.getContentView().findViewById(R.id.page_num)).setText(page);
			jump.getContentView().findViewById(R.id.page_ok).performClick();
		}
		// The latest toast is the one for page 3, because page 2 loads without a toast.
		assertEquals("超出总页数", toast());
		until(() -> shows(d.findViewById(R.id.thread_detail_list), "回复9"));
		// The second page shows the final reply and not the first post's text.
		assertFalse(shows(d.findViewById(R.id.thread_detail_list), "第一次拍人像"));
	}

	@Test
	public void pollActivityAndVideoPostsShow() throws Exception {
		Activity poll = thread("3");
		until(() -> shows(poll.findViewById(R.id.thread_detail_list), "蓝色"));
		Activity act = thread("4");
		until(() -> shows(act.findViewById(R.id.thread_detail_list), "香山公园东门"));
		Activity video = thread("6");
		// Clicking the video row of thread 6 sends an ACTION_VIEW intent for the thread's video
		// page.
		View row = video.findViewById(R.id.view_hold_10);
		row.performClick();
		Intent view = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/video/6.html"));
	}

	@Test
	public void replyNeedsLoginThenGoesOutWithAPictureAndALocation() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		// Puts one 64×48 JPEG in the camera folder so the picture selector has an image to offer.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera, "beach.jpg"));
		Activity d = thread("5");
		TextView input = d.findViewById(R.id.thread_detail_footerbar_reply_input_text);
		input.setText("真好看");
		d.findViewById(R.id.thread_detail_footerbar_reply).performClick();
		// While logged out, the reply button opens LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		login("alice", "alice123");
		ListView l = d.findViewById(R.id.thread_detail_list);
		// the first reply quotes the first floor
		l.findViewById(R.id.thread_reply_icon).performClick();
		d.findViewById(R.id.thread_detail_footerbar_reply).performClick();
		until(() -> shows(l, "真好看"));
		// no location picked: the placeholder is not sent
		assertFalse(shows(l, "位置"));
		input.setText("配图");
		d.findViewById(R.id.thread_detail_footerbar_more_action).performClick();
		d.findViewById(R.id.thread_detail_footer_more_location_tv).performClick();
		Activity loc = follow(d);
		ListView pois = loc.findViewById(R.id.mylocation_poi_list);
		// The picker lists three rows once the places arrive, and the second row is chosen.
		until(() -> pois.getChildCount() == 3);
		pois.performItemClick(pois.getChildAt(1), 1, 1);
		result(d, loc);
		GridView pics = d.findViewById(R.id.thread_detail_footer_more_addimage_gridView);
		// The first cell of the image grid opens the picture selector, whose second cell is
		// picked.
		pics.getChildAt(0).findViewById(R.id.pic_img).performClick();
		Activity select = follow(d);
		GridView grid = select.findViewById(R.id.grid_view);
		until(() -> grid.getChildCount() == 2);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		select.findViewById(R.id.complete).performClick();
		result(d, select);
		d.findViewById(R.id.thread_detail_footerbar_reply).performClick();
		// The sent location is the address followed by the chosen place's name.
		until(() -> shows(l, "北京市东城区东长安街天安门广场"));
		assertTrue(shows(l, "配图"));
		assertTrue(l.findViewById(R.id.img) != null);
		ArrayList<View> quotes = new ArrayList<>();
		l.findViewsWithText(quotes, "发表于", View.FIND_VIEWS_WITH_TEXT);
		// Only one view carries the quote marker text, so the second reply, sent with a location
		// and a picture, quotes nothing.
		assertEquals("only the first reply quotes", 1, quotes.size());
	}

	@Test
	public void aReplyRefusedForAnOldTokenGoesOutAfterLoggingInAgain() throws Exception {
		Activity d = thread("6");
		// The server refuses this token, so the reply fails and LoginActivity opens; after a new
		// login the same typed text goes out on the next click.
		AppPrefs.saveToken(ctx, "old");
		TextView input = d.findViewById(R.id.thread_detail_footerbar_reply_input_text);
		input.setText("重新登录后回复");
		d.findViewById(R.id.thread_detail_footerbar_reply).performClick();
		// LoginActivity starts only after the server answers, so the test waits for it rather than
		// checking at once.
		until(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		login("alice", "alice123");
		d.findViewById(R.id.thread_detail_footerbar_reply).performClick();
		until(() -> shows(d.findViewById(R.id.thread_detail_list), "重新登录后回复"));
	}

	@Test
	public void replyingToALastPostThatIsOnlyATableNamesItsAuthor() throws Exception {
		// The last reply is only a table and has no plain text, yet replying to it must still name
		// its author in the hint.
		HttpUtils2.postForm(ctx, ApiPaths.getPath("replyThreadPath"), new HashMap<>(Map.of("tid", "4", "token", login("alice", "alice123"), "message", "[table][tr][td]A[/td][td]B[/td][/tr][/table]")));
		Activity d = thread("4");
		ListView l = d.findViewById(R.id.thread_detail_list);
		View last = null;
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getChildAt(i).findViewById(R.id.thread_reply_icon) != null)
				last = l.getChildAt(i).findViewById(R.id.thread_reply_icon);
		last.performClick();
		assertTrue(((TextView) d.findViewById(R.id.thread_detail_footerbar_reply_input_text)).getHint().toString().startsWith("回复 alice"));
	}

	@Test
	public void favouriteReportAndShareFromTheThreadMenu() throws Exception {
		login("bob", "bob123");
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		weibo.applicationInfo = new ApplicationInfo();
		weibo.applicationInfo.packageName = weibo.packageName;
		// Installs one share target in the package manager; the share grid then lists two entries,
		// the first being this app.
		shadowOf(ctx.getPackageManager()).installPackage(weibo);
		Activity d = thread("1");
		String[] toasts = { "收藏成功", "举报成功" };
		// m takes the values 1 and then 4, for menu row 1 (favourite) and row 4 (report); m / 4
		// maps them to toasts[0] and toasts[1].
		for (int m = 1; m <= 4; m += 3) {
			d.findViewById(R.id.thread_detail_headerbar_menu_more).performClick();
			menu(m);
			String want = toasts[m / 4];
			until(() -> toast() != null && toast().contains(want));
		}
		d.findViewById(R.id.thread_detail_headerbar_menu_more).performClick();
		menu(0);
		Activity share = follow(d);
		// The share screen's grid is the first child of its content root.
		GridView apps = (GridView) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
		until(() -> apps.getChildCount() == 2);
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals("com.sina.weibo", sent.getComponent().getPackageName());
		// The shared text is the thread's subject, a newline and then the thread's link ending in
		// /thread/1.html.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("欢迎来到示例论坛\n"));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/thread/1.html"));
	}

	@Test
	public void postImageOpensFullScreenAndSavesUnderAFreeName() throws Exception {
		Activity d = thread("2");
		View img = d.findViewById(R.id.thread_detail_list).findViewById(R.id.img);
		img.performClick();
		Activity b = follow(d);
		assertTrue(b instanceof ImageBrowseActivity);
		TextView n = b.findViewById(R.id.p_tv);
		// Thread 2 has three pictures, and the counter starts at the first one.
		until(() -> "1 / 3".equals(n.getText().toString()));
		for (int i = 0; i < 2; i++) {
			File sourceDir = new File(PathUtil.buildPath("/pic/image"));
			// Waits until the image directory holds a file before saving.
			until(() -> sourceDir.list() != null && sourceDir.list().length > 0);
			b.findViewById(io.rong.app.R.id.save).performClick();
			until(() -> toast() != null && toast().startsWith("图片已保存到"));
			// The toast text after its fixed prefix is the saved file's path.
			String path = toast().substring("图片已保存到：".length());
			assertTrue(new File(path).exists());
			// Saving the same picture a second time gets a free name ending in "(1).jpeg"; the
			// first save's name does not end that way.
			assertEquals(i == 1, path.endsWith("(1).jpeg"));
			// Resetting makes the next round's until see only the new toast.
			ShadowToast.reset();
		}
	}
}
