/*
 * Drives the community loaders directly against the local forum server and reads their answers
 * through reply(). Each test calls a loader, waits with until() for a reply or for a CacheStore
 * entry, then calls again to see what was kept. The kept items are the joke list, served with the
 * server stopped; a picture vote, shown in that picture's detail; a deal's read mark, shown in the
 * deal list; and the resource list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvivex.client.bean.JokeDataBean;
import com.torvivex.client.bean.PlazaListBean;
import com.torvivex.client.bean.ResourceBean;
import com.torvivex.client.bean.SquareImgDetailBean;

import forumserver.ForumServer;

import java.util.List;

import org.junit.Test;

/** Under the community tab's jobs (CommunityScreenTest): the caches, empty replies and read marks they rest on. */
public class CommunityTest extends ForumTest {
	@Test
	public void jokesLoadAndComeFromTheDayCacheWhileTheServerIsDown() throws Exception {
		// First load with the server up; besides the code 4 reply with three jokes, it writes a
		// "joke" row to CacheStore in the background.
		new JokeLoader(ctx).loadJokes(h, 1, "1");
		assertEquals(3, this.<JokeDataBean>reply(4).getData().size());
		// The cache write can land after the reply, so the server is stopped only once a joke row
		// exists; otherwise the second load would have nothing to serve.
		until(() -> !CacheStore.query(ctx, new String[] { "joke" }, 0, "cacheTime asc").isEmpty());
		server.stop();
		try {
			new JokeLoader(ctx).loadJokes(h, 1, "1");
			assertEquals(3, this.<JokeDataBean>reply(4).getData().size());
		} finally {
			// Restarted in finally because the server is static and shared by every test in the
			// class, so later tests still find it on port 18080 even if the cached load fails.
			server = ForumServer.start(18080);
		}
	}

	@Test
	public void aSubscriptionWithoutArticlesIsTheEmptyReply() throws Exception {
		new RssLoader(ctx).loadRssList(h, "9", "dy");
		// Only the code is checked: an empty subscription answers with 5 instead of a list.
		reply(5);
	}

	@Test
	public void aPictureVoteIsRememberedInItsDetail() throws Exception {
		SquareImgDetailLoader detail = SquareImgDetailLoader.getInstance();
		detail.setContext(ctx);
		detail.cacheDigBury("1", "digg");
		// The vote is written to the cache asynchronously, under the setDigBury API URL plus "_"
		// and the picture id, here ending in "_1".
		until(() -> CacheStore.getCache(ctx, ApiPaths.getApiUrl("setDigBury") + "_1") != null);
		detail.loadSquareImgDetail(h, "1");
		List<SquareImgDetailBean> rows = reply(4);
		// The fourth row of the detail reply carries the stored vote in its map under setDigBury.
		assertEquals("digg", rows.get(3).getMap().get("setDigBury"));
	}

	@Test
	public void aDealReadIsMarkedReadInTheList() throws Exception {
		PlazaListLoader list = new PlazaListLoader(ctx);
		list.loadPlazaList(h, "11");
		assertFalse(this.<PlazaListBean>reply(261).getData().get(0).getIsRead());
		new PlazaContentLoader(ctx).loadPlazaContent(h, "101");
		// The content load also answers 261; it is taken here so that the next reply() sees the
		// list's answer, not this one.
		reply(261);
		list.loadPlazaList(h, "11");
		assertTrue(this.<PlazaListBean>reply(261).getData().get(0).getIsRead());
	}

	@Test
	public void resourcesLoadAndAreKeptForTheNextOpening() throws Exception {
		ResourceManager res = new ResourceManager(ctx);
		res.loadResources(h, true);
		int n = this.<ResourceBean>reply(4).getResource().size();
		assertTrue(n > 0);
		until(() -> CacheStore.getCache(ctx, "getResource") != null);
		// The second call, with false, must return the same count, so the getResource cache entry
		// has to exist before it runs.
		res.loadResources(h, false);
		assertEquals(n, this.<ResourceBean>reply(4).getResource().size());
	}
}
