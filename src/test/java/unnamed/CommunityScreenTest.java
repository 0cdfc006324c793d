/*
 * Drives the focus and community tabs, the screens they open, and the splash cover and ad under
 * Robolectric, mostly by clicking real views and reading what they show. Each test starts from
 * startToHome or community(), lets loading finish with settle, then either follows the next
 * started activity or checks its intent for the target class and extras. The static helpers at the
 * end walk the view tree: views collects by id and type, texts reads visible TextViews, row climbs
 * to the list row, and html joins the data given to visible web views. CommunityReadMarkTest
 * reuses them.
 */
package unnamed;

import static com.torvivex.client.StartRun.follow;
import static com.torvivex.client.StartRun.settle;
import static com.torvivex.client.StartRun.startToHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.DeviceSpinnerShadow;
import com.torvivex.client.activity.DealsContentActivity;
import com.torvivex.client.activity.PostsListActivity;
import com.torvivex.client.activity.SplashActivity;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity.TorvivexWebActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.view.PullToRefreshPostsListView;

import forumserver.ForumServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The focus and community tabs and the screens they open, driven through their own views; the splash cover and ad. */
@Config(shadows = DeviceSpinnerShadow.class)
public class CommunityScreenTest extends ForumTest {
	@Test
	public void focusChannelsAndAdsOpenTheirTargets() throws Exception {
		Activity main = startToHome();
		// The next button moves the focus pager from page 0 to page 1.
		main.findViewById(R.id.fv_ib_next).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.fv_vp)).getCurrentItem());
		List<List<String>> lists = new ArrayList<>();
		// Gives one list of post titles per right_list in the pager. The check needs one list to
		// be exactly the single expected title.
		for (View l : views(main.findViewById(R.id.fv_vp), R.id.right_list)) lists.add(texts(l, R.id.post_title));
		assertTrue(lists.toString(), lists.contains(Arrays.asList("周六香山爬山活动报名")));
		Gallery g = (Gallery) main.findViewById(R.id.recommend_gallery);
		int p = g.getSelectedItemPosition();
		// The selected item p opens a thread: ThreadDetailActivity with tids ["2"].
		g.performItemClick(g.getSelectedView(), p, p);
		Intent thread = shadowOf(main).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals(Arrays.asList("2"), thread.getStringArrayListExtra("tids"));
		// Position p+1 is sent with the same view and opens a forum instead: PostsListActivity
		// with fid "2".
		g.performItemClick(g.getSelectedView(), p + 1, p + 1);
		Intent forum = shadowOf(main).getNextStartedActivity();
		assertEquals(PostsListActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals("2", forum.getStringExtra("fid"));
	}

	@Test
	public void jokesOpenFromTheReadFeed() throws Exception {
		Activity main = community();
		main.findViewById(R.id.plaza_joy_text_layout).performClick();
		Activity jokes = follow(main);
		settle(1500);
		// Id 0 gathers every visible text on the jokes screen; order does not matter for
		// containsAll.
		assertTrue(texts(jokes.getWindow().getDecorView(), 0).containsAll(Arrays.asList("闹钟", "减肥", "问路")));
	}

	@Test
	public void pictureSquareListDetailSwipeAndOneVote() throws Exception {
		Activity main = community();
		main.findViewById(R.id.joy_pic_prompt).performClick();
		Activity list = follow(main);
		settle(1500);
		// scrolling down slides the title bar away
		PullToRefreshPostsListView grid = list.findViewById(R.id.list_2_grid);
		// Calls onScroll directly with first visible item 1 and one visible item. After 100 ms,
		// the title bar must have an animation.
		grid.onScroll(grid, 1, 1, grid.getCount());
		settle(100);
		assertNotNull(list.findViewById(R.id.title_bar).getAnimation());
		list.findViewById(R.id.first_click_block).performClick();
		Activity detail = follow(list);
		settle(1500);
		assertTrue(texts(detail.getWindow().getDecorView(), 0).contains("办公室日常"));
		detail.findViewById(R.id.favour).performClick();
		settle(1000);
		// Reads the picture record straight from the server to check that the tap raised digg to
		// "9". Map.of is immutable, so its entry is copied into a HashMap.
		String pic = HttpUtils2.postForm(ctx, ApiPaths.getApiUrl("getPicVeiw"), new HashMap<>(java.util.Map.of("id", "3")));
		assertTrue(pic, pic.contains("\"digg\":\"9\""));
		detail.findViewById(R.id.favour).performClick();
		// A second tap on the same picture only shows the favour_yet toast, so there is one vote
		// per picture.
		assertEquals(ctx.getString(R.string.favour_yet), ShadowToast.getTextOfLatestToast());
		((ViewPager) detail.findViewById(R.id.torvivexViewPager)).setCurrentItem(1);
		// Swiping to page 1 loads the next picture, whose title is then checked.
		settle(1500);
		assertTrue(texts(detail.getWindow().getDecorView(), 0).contains("下雨天的窘境"));
	}

	@Test
	public void horoscopeOpensAtTheTappedSign() throws Exception {
		Activity main = community();
		main.findViewById(R.id.horoscope_leo).performClick();
		Activity star = follow(main);
		settle(1500);
		ListView l = (ListView) star.findViewById(R.id.star_fortune_list);
		// All 12 signs are listed, and the first row names the tapped sign rather than the first
		// sign of the year.
		assertEquals(12, l.getCount());
		assertEquals("狮子座", ((TextView) l.getChildAt(0).findViewById(R.id.start_name)).getText().toString());
	}

	@Test
	public void subscriptionListThenArticlesSwipe() throws Exception {
		Activity main = community();
		ListView feed = (ListView) main.findViewById(R.id.weixin_reads_res_listview);
		// Scrolling to the end lays out the row that holds list_type_layout.
		feed.setSelection(feed.getCount() - 1);
		settle(500);
		main.findViewById(R.id.list_type_layout).performClick();
		Activity list = follow(main);
		settle(1500);
		ListView l = (ListView) list.findViewById(R.id.rss_list_view);
		// The titles are read by io.rong.app.R.id.title, the same id RssListAdapter uses for its
		// rows.
		assertEquals(Arrays.asList("家用路由器选购指南", "新款手机发布会回顾"), texts(l, io.rong.app.R.id.title));
		// the footer loads once until the reply is in
		TextView footer = (TextView) views(l, 0, TextView.class).stream().filter(v -> ((TextView) v).getText().toString().equals("点击加载更多")).findFirst().get();
		footer.performClick();
		// Checked with no settle, so the label must change to load_ing at once on click.
		assertEquals(ctx.getString(R.string.load_ing), footer.getText().toString());
		settle(1500);
		// Once the reply is in, the footer shows its idle label again.
		assertEquals("点击加载更多", footer.getText().toString());
		// Row 1 opens the second article. The page content is checked through the HTML given to
		// the web view.
		l.performItemClick(l.getChildAt(1), 1, 1);
		Activity read = follow(list);
		settle(1500);
		assertTrue(html(read).contains("选路由器"));
		((ViewPager) read.findViewById(R.id.torvivexViewPager)).setCurrentItem(1);
		// Swiping the pager to page 1 must load the next article.
		settle(1500);
		assertTrue(html(read).contains("续航和拍照"));
	}

	@Test
	public void dealsListDetailSwipeSearchAndNearby() throws Exception {
		Activity main = community();
		main.findViewById(R.id.life).performClick();
		settle(1500);
		// The click goes to the whole row that holds the first deals title, not to the title view
		// itself.
		row(main.findViewById(R.id.deals_item_title)).performClick();
		Activity deals = follow(main);
		settle(1500);
		ListView l = (ListView) deals.findViewById(R.id.deals_list_listView);
		// The first deal opens its detail, and swiping to page 1 shows the next deal.
		l.performItemClick(l.getChildAt(0), 0, 0);
		Activity detail = follow(deals);
		settle(1500);
		assertTrue(texts(detail.getWindow().getDecorView(), 0).contains("老北京涮肉八折"));
		((ViewPager) detail.findViewById(R.id.torvivexViewPager)).setCurrentItem(1);
		settle(1500);
		assertTrue(texts(detail.getWindow().getDecorView(), 0).contains("川菜馆新店开业"));
		// a search without hits says so; a hit opens that deal; emptying the box brings the whole list back
		deals.findViewById(R.id.deals_list_title_search).performClick();
		EditText input = (EditText) deals.findViewById(R.id.deals_list_search_bar_input);
		input.setText("火星");
		deals.findViewById(R.id.deals_list_search_bar_tosearch).performClick();
		settle(1500);
		// A search term with no matches shows the no-result message in click_to_refresh_text.
		assertTrue(texts(deals.getWindow().getDecorView(), R.id.click_to_refresh_text).contains("没有搜索到数据"));
		input.setText("川菜");
		deals.findViewById(R.id.deals_list_search_bar_tosearch).performClick();
		settle(1500);
		// The second term matches one deal. Its intent carries only that id, "102".
		assertEquals(1, l.getCount());
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertEquals(Arrays.asList("102"), shadowOf(deals).getNextStartedActivity().getStringArrayListExtra("ids"));
		input.setText("");
		// No settle follows the clear, so the full two-row list must come back as soon as the text
		// changes.
		assertEquals(2, l.getCount());
		// nearby: the nearer deal comes first
		deals.findViewById(R.id.deals_list_title_location).performClick();
		settle(1000);
		// After the nearby sort, the second row shows a distance of "1.12km".
		assertEquals("1.12km", ((TextView) l.getChildAt(1).findViewById(R.id.deals_child_list_item_date)).getText().toString());
		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent near = shadowOf(deals).getNextStartedActivity();
		assertEquals(DealsContentActivity.class.getName(), near.getComponent().getClassName());
		// The intent carries every id in the order shown, nearer deal first.
		assertEquals(Arrays.asList("102", "101"), near.getStringArrayListExtra("ids"));
	}

	@Test
	public void dealsNearbyFindingNothingThenARefreshAndNearbyPastALinkedThreadOpenTheTappedDeal() throws Exception {
		Activity main = community();
		main.findViewById(R.id.life).performClick();
		settle(1500);
		// Stopping the server makes the nearby load fail, so the no-result message shows.
		server.stop();
		// Clicks the row of the category titled with the expected text; the other rows are left
		// alone.
		for (View t : views(main.getWindow().getDecorView(), R.id.deals_item_title))
			if ("小吃".equals(((TextView) t).getText().toString())) row(t).performClick();
		Activity deals = follow(main);
		settle(1500);
		deals.findViewById(R.id.deals_list_title_location).performClick();
		settle(1000);
		assertTrue(texts(deals.getWindow().getDecorView(), R.id.click_to_refresh_text).contains("没有找到附近的信息"));
		// Restarts on the same port, then click_to_refresh retries the load.
		server = ForumServer.start(18080);
		deals.findViewById(R.id.click_to_refresh).performClick();
		settle(1500);
		ListView l = (ListView) deals.findViewById(R.id.deals_list_listView);
		l.performItemClick(l.getChildAt(1), 1, 1);
		// Row 1 of the refreshed list opens deal "105" alone.
		assertEquals(Arrays.asList("105"), shadowOf(deals).getNextStartedActivity().getStringArrayListExtra("ids"));
		// nearby, the linked thread comes first; the deal after it is the first of the deals paged through
		deals.findViewById(R.id.deals_list_title_back).performClick();
		deals.findViewById(R.id.deals_list_title_location).performClick();
		settle(1000);
		// Row 0 is now the linked thread, so row 1 is the first deal and its intent carries
		// position 0 within the deal ids.
		l.performItemClick(l.getChildAt(1), 1, 1);
		Intent near = shadowOf(deals).getNextStartedActivity();
		assertEquals(Arrays.asList("105"), near.getStringArrayListExtra("ids"));
		assertEquals(0, near.getIntExtra("position", -1));
	}

	@Test
	public void resourceRowShowsItsIntroductionAndALinkOpensInTheShareScreen() throws Exception {
		Activity main = community();
		main.findViewById(R.id.resource).performClick();
		settle(1500);
		ListView l = (ListView) main.findViewById(R.id.community_res_reslistview);
		View item = views(l, R.id.community_res_item).get(0);
		// Each tap on the same item toggles its detail between shown and hidden.
		item.performClick();
		assertTrue(item.findViewById(R.id.community_res_item_detail).isShown());
		item.performClick();
		assertFalse(item.findViewById(R.id.community_res_item_detail).isShown());
		l.setSelection(l.getCount() - 1);
		settle(500);
		View open = null;
		// Picks the button whose label is btn_word_open. If several match, the last one wins.
		for (View b : views(l, R.id.community_res_item_perform))
			if (ctx.getString(R.string.btn_word_open).equals(((TextView) b).getText().toString())) open = b;
		open.performClick();
		Activity share = follow(main);
		settle(500);
		// The share screen's first WebView must have loaded the base URL.
		assertEquals(ApiPaths.getBaseUrl(), shadowOf((WebView) views(share.getWindow().getDecorView(), 0, WebView.class).get(0)).getLastLoadedUrl());
	}

	@Test
	public void laterLaunchesShowTheCoverThenTheCoverAd() throws Exception {
		// The first run is finished, so the next splash takes the later-launch path.
		startToHome().finish();
		settle(2000);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 5 s covers the splash wait before it starts the cover screen.
		settle(5000);
		Activity cover = follow(splash);
		assertNotNull(((ImageView) cover.findViewById(R.id.cover_img)).getDrawable());
		View c = cover.findViewById(R.id.cover_layout);
		long t = SystemClock.uptimeMillis();
		// A left swipe from x 300 to 100 within 40 ms must finish the cover and start the next
		// screen.
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		c.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		c.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
		assertTrue(cover.isFinishing());
		assertNotNull(follow(cover));
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A third launch must show the ad view within 500 ms of looper time.
		settle(500);
		splash.findViewById(R.id.fl_ad_new).performClick();
		Activity ad = follow(splash);
		assertTrue(shadowOf((WebView) ad.findViewById(R.id.x5_ad)).getLastLoadedUrl().endsWith("/Mobile/Wap/index/ad/3.html"));
		ad.findViewById(R.id.ib_ad_close).performClick();
		// Closing the ad goes on to MainActivity.
		assertEquals("com.torvivex.client.activity.MainActivity", shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void inAppWebsiteOpensTheForumSite() throws Exception {
		Activity web = Robolectric.buildActivity(TorvivexWebActivity.class).setup().get();
		assertEquals(ApiPaths.getBaseUrl(), shadowOf((WebView) views(web.getWindow().getDecorView(), 0, WebView.class).get(0)).getLastLoadedUrl());
		// no page history: back leaves the screen
		KeyEvent.DispatcherState keys = web.getWindow().getDecorView().getKeyDispatcherState();
		// Down and up are sent through the decor view's dispatcher state, because back acts on key
		// up once the down was tracked.
		new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(web, keys, web);
		new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(web, keys, web);
		assertTrue(web.isFinishing());
	}

	@Test
	public void communityOpensOnItsFirstTabWhenTheHomeIndexNamesNoTab() throws Exception {
		Activity main = startToHome();
		// what the server's home code 4 is stored as
		CityUtils.saveHomeConfig(ctx, "社区", 3);
		// The stored home index names no community tab, so the pager must open at page 0.
		main.findViewById(R.id.main_foot_bar_community).performClick();
		settle(2000);
		assertEquals(0, ((ViewPager) main.findViewById(R.id.fling_view)).getCurrentItem());
	}

	static Activity community() throws Exception {
		Activity main = startToHome();
		main.findViewById(R.id.main_foot_bar_community).performClick();
		settle(2000);
		return main;
	}

	/** The list row holding v. */
	static View row(View v) {
		while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
		// v must lie inside an AdapterView. Otherwise the climb reaches a parent that is not a
		// View, and the cast throws.
		return v;
	}

	/** Views under root with this id (0: any) and type. */
	static List<View> views(View root, int id, Class<?>... type) {
		List<View> out = new ArrayList<>();
		// The root itself is checked too. Only the first type argument is used, and id 0 matches
		// every view.
		if ((id == 0 || root.getId() == id) && (type.length == 0 || type[0].isInstance(root))) out.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id, type));
		return out;
	}

	/** Texts of the shown TextViews under root with this id (0: any). */
	static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<>();
		for (View v : views(root, id, TextView.class))
			if (v.isShown()) out.add(((TextView) v).getText().toString());
		return out;
	}

	/** The HTML the shown article page was given. */
	static String html(Activity a) {
		String s = "";
		for (View w : views(a.getWindow().getDecorView(), R.id.web_view))
			if (shadowOf((WebView) w).getLastLoadDataWithBaseURL() != null && w.isShown()) s += shadowOf((WebView) w).getLastLoadDataWithBaseURL().data;
		return s;
	}
}
