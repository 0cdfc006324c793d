package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.torvivex.client.bean.JokeDataBean;
import com.torvivex.client.bean.PlazaContentBean;
import com.torvivex.client.bean.PlazaListBean;
import com.torvivex.client.bean.RSSDetailBean;
import com.torvivex.client.bean.RSSListBean;
import com.torvivex.client.bean.ResourceBean;
import com.torvivex.client.bean.SquareImgDetailBean;
import com.torvivex.client.bean.SquarePicListBean;
import com.torvivex.client.bean.StartDataBean;

import forumserver.ForumServer;

import java.util.List;

import org.junit.Test;

/** The community tab: jokes, subscriptions, the picture square, horoscope, local deals, resources. */
public class CommunityTest extends ForumTest {
	@Test
	public void jokesLoadAndComeFromTheDayCacheWhileTheServerIsDown() throws Exception {
		new JokeLoader(ctx).loadJokes(h, 1, "1");
		assertEquals(3, this.<JokeDataBean>reply(4).getData().size());
		until(() -> !CacheStore.query(ctx, new String[] { "joke" }, 0, "cacheTime asc").isEmpty());
		server.stop();
		try {
			new JokeLoader(ctx).loadJokes(h, 1, "1");
			assertEquals(3, this.<JokeDataBean>reply(4).getData().size());
		} finally {
			server = ForumServer.start(18080);
		}
	}

	@Test
	public void subscriptionListAndArticle() throws Exception {
		RssLoader rss = new RssLoader(ctx);
		rss.loadRssList(h, "1", "dy");
		List<RSSListBean> list = reply(4);
		assertEquals("家用路由器选购指南", list.get(0).getTitle());
		assertFalse(list.get(0).getIsRead());
		// an account without articles is the empty reply
		rss.loadRssList(h, "9", "dy");
		reply(5);
		rss.loadRssDetail(h, list.get(0).getId(), "dy");
		Message m = reply();
		assertEquals(4, m.what);
		assertEquals(12, m.arg1);
		assertTrue(((RSSDetailBean) m.obj).getContent().contains("路由器"));
	}

	@Test
	public void pictureSquarePageThenDetailWithCommentsAndAVoteIsRemembered() throws Exception {
		SquarePicLoader.getInstance().setContext(ctx);
		SquarePicLoader.getInstance().loadSquarePicList(h, "1", 1, SquareImgListPage.requestCounter, true);
		assertEquals(3, this.<SquarePicListBean>reply(4).getData().size());
		SquareImgDetailLoader detail = SquareImgDetailLoader.getInstance();
		detail.setContext(ctx);
		detail.cacheDigBury("1", "digg");
		until(() -> CacheStore.getCache(ctx, ApiPaths.getApiUrl("setDigBury") + "_1") != null);
		detail.loadSquareImgDetail(h, "1");
		List<SquareImgDetailBean> rows = reply(4);
		assertEquals("猫咪的迷之睡姿", rows.get(0).getTitle());
		assertEquals("digg", rows.get(3).getMap().get("setDigBury"));
		assertEquals("我家猫也这样", rows.get(5).getContent());
	}

	@Test
	public void horoscopeForTwelveSigns() throws Exception {
		new StartDataLoader(ctx).loadStartData(h);
		assertEquals(12, this.<StartDataBean>reply(4).getData().size());
	}

	@Test
	public void dealsListDetailMarksItReadAndSearch() throws Exception {
		PlazaListLoader list = new PlazaListLoader(ctx);
		list.loadPlazaList(h, "11");
		PlazaListBean deals = reply(261);
		assertEquals(2, deals.getData().size());
		assertFalse(deals.getData().get(0).getIsRead());
		new PlazaContentLoader(ctx).loadPlazaContent(h, "101");
		assertEquals("老北京涮肉八折", this.<PlazaContentBean>reply(261).getTitle());
		list.loadPlazaList(h, "11");
		assertTrue(this.<PlazaListBean>reply(261).getData().get(0).getIsRead());
		list.searchPlaza(h, "11", "川菜");
		assertEquals("102", this.<PlazaListBean>reply(517).getData().get(0).getId());
	}

	@Test
	public void resourcesLoadAndAreKeptForTheNextOpening() throws Exception {
		ResourceManager res = new ResourceManager(ctx);
		res.loadResources(h, true);
		int n = this.<ResourceBean>reply(4).getResource().size();
		assertTrue(n > 0);
		until(() -> CacheStore.getCache(ctx, "getResource") != null);
		res.loadResources(h, false);
		assertEquals(n, this.<ResourceBean>reply(4).getResource().size());
	}
}
