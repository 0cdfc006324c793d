/*
 * Calls the posting, reply, favourite, feedback and notice managers straight against the local
 * server, then checks the code each reply carries to the Handler and, in some tests, its message.
 * quiet ignores the upload callbacks the senders require, and thread() builds a post for a forum.
 * Tests that need a user log in first; the favourite test clears the token near its end to see the
 * logged-out answer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.FavDataBean;
import com.torvivex.client.bean.NoticeNumBean;
import com.torvivex.client.bean.PostThreadBean;
import com.torvivex.client.bean.SystemMsgBean;
import com.torvivex.client.bean.SystemMsgsBean;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

/** Under the thread, compose and Me jobs (ThreadScreenTest, ComposeScreenTest, MeScreenTest): refusals, favourites, unread count. */
public class ContributeTest extends ForumTest {
	/**
	 * None of these tests sends pictures, so every callback is empty.
	 */
	final UploadListener quiet = new UploadListener() {
		public void onPicStart(AddPicItemBean pic) { }
		public void onPicProgress(AddPicItemBean pic) { }
		public void onPicSuccess(AddPicItemBean pic) { }
		public void onPicFailure(AddPicItemBean pic) { }
	};

	PostThreadBean thread(String fid, String subject, String message) {
		PostThreadBean t = new PostThreadBean();
		t.setFid(fid);
		t.setTypeid("");
		t.setSubject(subject);
		t.setMessage(message);
		// The sender is a singleton, so its context is set each time a post is built here.
		PostSender.getInstance().setContext(ctx);
		return t;
	}

	@Test
	public void aThreadWithoutASubjectIsRefused() throws Exception {
		login("bob", "bob123");
		PostSender.getInstance().sendPost(h, thread("2", "", "没有标题"), null, quiet, new HashMap<>(), null);
		// The refusal arrives as code 5, with the server's message as obj.
		assertEquals("标题不能为空", reply(5));
	}

	@Test
	public void aReplyWithoutATokenAsksForLogin() throws Exception {
		ReplyManager.getInstance().setContext(ctx);
		// No login in this test, so no token is held and the answer is code 16.
		ReplyManager.getInstance().replyThread(h, null, "3", "我选蓝色", quiet, null, null);
		reply(16);
	}

	@Test
	public void favouriteOnceListThenDeleteAndLoggedOutAsksForLogin() throws Exception {
		login("admin", "admin123");
		FavoriteManager fav = FavoriteManager.getInstance();
		fav.setContext(ctx);
		fav.favThread(h, "3");
		reply(4);
		// Favouriting thread 3 again is refused with code 7 and the server's message.
		fav.favThread(h, "3");
		assertEquals("您已经收藏过了", reply(7));
		FavoritesLoader list = new FavoritesLoader(ctx);
		list.loadFavorites(h, "1", ApiPaths.getPath("myFavThreadPath"));
		FavDataBean favs = reply(4);
		assertEquals(1, favs.getData().size());
		assertEquals("3", favs.getData().get(0).getTid());
		// The delete answers 4100; the same list page then answers 7 now that the one favourite is
		// gone.
		fav.deleteFavorites(h, Collections.singletonList(favs.getData().get(0).getFavid()));
		reply(4100);
		list.loadFavorites(h, "1", ApiPaths.getPath("myFavThreadPath"));
		reply(7);
		// With the token cleared, the same request answers 16 instead.
		AppPrefs.clearToken(ctx);
		list.loadFavorites(h, "1", ApiPaths.getPath("myFavThreadPath"));
		reply(16);
	}

	@Test
	public void anEmptyFeedbackIsRefused() throws Exception {
		new FeedbackSender(ctx, "建议", "").submitFeedback(h);
		reply(2);
	}

	@Test
	public void systemMessagesListAndReadingOneLowersTheUnreadCount() throws Exception {
		login("alice", "alice123");
		new NoticeLoader(ctx).loadSystemMsgs(h, "1");
		SystemMsgsBean msgs = reply(4);
		assertEquals(3, msgs.getSystemMsgsBean().size());
		// A static call; alice has three unread before any message is read.
		NoticeLoader.loadNoticeNum(ctx, h);
		assertEquals(3, this.<NoticeNumBean>reply(4).getPm());
		// Reading one message's detail marks it read, so the count drops from 3 to 2.
		new MsgDetailLoader(ctx).loadMessageDetail(h, msgs.getSystemMsgsBean().get(0).getId());
		assertTrue(this.<SystemMsgBean>reply(4).getMessage().contains("精华"));
		NoticeLoader.loadNoticeNum(ctx, h);
		assertEquals(2, this.<NoticeNumBean>reply(4).getPm());
	}
}
