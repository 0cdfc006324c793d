/*
 * Calls the read-only loaders against the test server, each of which posts its outcome to the
 * handler h. The test takes that outcome back with reply(n), which returns the next message's obj;
 * here n is 4 for data, 6 for an error text and 16 for a refused token. reply() with no argument
 * returns the whole Message. Covers the forum tree online and from its cache, favourite forums, a
 * forum's thread list, a thread's detail and the digest channel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Message;

import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.bean.ThreadDetailBean;

import java.util.Map;

import org.junit.Test;

/** Browse: the forum tree, a forum's threads, a thread, the focus channels. */
public class ReadTest extends ForumTest {
	@Test
	public void forumTreeLoadsAndShowsFromItsCacheOffline() throws Exception {
		new ForumListLoader(ctx).loadForumList(h);
		// Groups and their forums are indexed in step: getChilds().get(0).get(1) is the second
		// forum of the first group.
		CatAndForumList tree = reply(4);
		assertEquals("社区综合", tree.getGroup().get(0).get("g"));
		assertEquals("摄影天地", tree.getChilds().get(0).get(1).get("title"));
		// The cache is written apart from the reply, so the test waits for it before going
		// offline; otherwise the offline load would find nothing.
		until(() -> CacheStore.getCache(ctx, ApiPaths.getPath("forumListTreePath")) != null);
		// With no active network the loader serves the tree from the cache written above.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new ForumListLoader(ctx).loadForumList(h);
		assertEquals(2, this.<CatAndForumList>reply(4).getGroup().size());
		// After the cached tree the loader posts one more message, with what 2.
		assertEquals(2, reply().what);
	}

	@Test
	public void aFavouredForumShowsFirstInMyFavouriteForums() throws Exception {
		login("alice", "alice123");
		FavoriteManager.getInstance().setContext(ctx);
		FavoriteManager.getInstance().favForum(h, "2");
		// favForum answers with its own message, which is consumed here so the next reply is the
		// favourites list.
		reply(4);
		new ForumListLoader(ctx).loadFavoriteForums(h, "1");
		CatAndForumList favs = reply(4);
		// Two favourites result, and the newly added forum comes first.
		assertEquals(2, favs.getChilds().get(0).size());
		assertEquals("灌水闲聊", favs.getChilds().get(0).get(0).get("title"));
	}

	@Test
	public void threadListOfAForumFiltersByCategoryAndABadTokenAsksForLogin() throws Exception {
		ThreadListLoader list = ThreadListLoader.getInstance();
		list.init(ctx, "3");
		// An empty third argument lists every thread of forum 3; "3" below limits the list to that
		// category.
		list.loadThreadList(h, "1", "");
		PostsDataBean all = reply(4);
		assertEquals(3, all.getForumlist().size());
		assertEquals("1", ((PostsBean) all.getForumlist().get(0).get("pb")).getTid());
		assertEquals(2, all.getThreadtypes().size());
		assertEquals("1", all.getPageinfo().getTotalPage());
		list.loadThreadList(h, "1", "3");
		Map<String, Object> row = this.<PostsDataBean>reply(4).getForumlist().get(0);
		assertEquals("周末去海边拍的照片", ((PostsBean) row.get("pb")).getSubject());
		// When the server refuses the token, the loader posts what 16 and clears the saved token
		// to an empty string.
		AppPrefs.saveToken(ctx, "stale");
		list.loadThreadList(h, "1", "");
		reply(16);
		assertEquals("", AppPrefs.getToken(ctx));
	}

	@Test
	public void threadDetailWithPicturesAuthorOnlyAndAMissingThread() throws Exception {
		// The first argument of loadThread comes back as arg1, which lets a caller match a reply
		// to its request (7 here, 8 and 9 below).
		new ThreadDetailLoader(ctx, "2", h).loadThread(7, "1");
		Message m = reply();
		assertEquals(4, m.what);
		assertEquals(7, m.arg1);
		PostDetialListBean d = (PostDetialListBean) m.obj;
		assertEquals("摄影天地", d.getNavigation().get(1));
		assertEquals(3, d.getImgList().getImgList().size());
		// floors() counts only rows of item type 0, so rows of other types are not counted as
		// floors.
		assertEquals(3, floors(d));
		new ThreadDetailLoader(ctx, "2", h).loadAuthorReplies(8, "1");
		assertEquals(2, floors(this.<PostDetialListBean>reply(4)));
		// A thread id the server does not know gives what 6 with the server's error text instead
		// of data.
		new ThreadDetailLoader(ctx, "404", h).loadThread(9, "1");
		assertEquals("帖子不存在或已被删除", reply(6));
	}

	static int floors(PostDetialListBean d) {
		int n = 0;
		for (ThreadDetailBean b : d.getForummsginfo()) if (b.getItemType() == 0) n++;
		return n;
	}

	@Test
	public void focusDigestChannelListsOnlyDigestThreads() throws Exception {
		FocusThreadManager.getInstance().setContext(ctx);
		FocusThreadManager.getInstance().loadFocusThreads(h, "digest", "1", true);
		PostsDataBean d = reply(4);
		assertEquals(2, d.getForumlist().size());
		// "12".contains(tid) passes only for tids 1, 2 or 12, so each digest row must be one of
		// those.
		for (Map<String, Object> row : d.getForumlist()) assertTrue("12".contains(((PostsBean) row.get("pb")).getTid()));
	}
}
