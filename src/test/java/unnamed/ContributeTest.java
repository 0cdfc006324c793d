package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.FavDataBean;
import com.torvivex.client.bean.MyThreadDataBean;
import com.torvivex.client.bean.NoticeNumBean;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.PostThreadBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.bean.SystemMsgBean;
import com.torvivex.client.bean.SystemMsgsBean;
import com.torvivex.client.bean.ThreadDetailBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Post a thread (with a picture), reply, report, favourites, feedback, messages. */
public class ContributeTest extends ForumTest {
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
		PostSender.getInstance().setContext(ctx);
		return t;
	}

	@Test
	public void newThreadIsListedInItsForumAndMineAndNeedsASubject() throws Exception {
		login("bob", "bob123");
		PostSender.getInstance().sendPost(h, thread("2", "新人求助帖", "正文"), null, quiet, new HashMap<>(), null);
		String tid = reply(9);
		ThreadListLoader.getInstance().init(ctx, "2");
		ThreadListLoader.getInstance().loadThreadList(h, "1", "");
		boolean listed = false;
		for (Map<String, Object> row : this.<PostsDataBean>reply(4).getForumlist()) listed |= tid.equals(((PostsBean) row.get("pb")).getTid());
		assertTrue(listed);
		new MyThreadsLoader(ctx).loadMyThreads(h, "1");
		assertEquals("新人求助帖", this.<MyThreadDataBean>reply(4).getData().get(0).getSubject());
		PostSender.getInstance().sendPost(h, thread("2", "", "没有标题"), null, quiet, new HashMap<>(), null);
		assertEquals("标题不能为空", reply(5));
	}

	@Test
	public void newThreadUploadsItsPictureAndShowsIt() throws Exception {
		login("alice", "alice123");
		File f = new File(ctx.getCacheDir(), "beach.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
		AddPicItemBean pic = new AddPicItemBean(), button = new AddPicItemBean();
		pic.setAddPic(true);
		pic.setPicPath(f.getPath());
		button.setPosition(-1);
		HashMap<String, AddPicItemBean> pics = new HashMap<>();
		pics.put(f.getPath(), pic);
		pics.put("add", button);
		PostSender.getInstance().sendPost(h, thread("3", "海边又一张", "看图"), null, quiet, pics, null);
		reply(8);
		String tid = reply(9);
		new ThreadDetailLoader(ctx, tid, h).loadThread(1, "1");
		PostDetialListBean d = reply(4);
		assertEquals(1, d.getImgList().getImgList().size());
		assertEquals(pic.getImgUrl(), d.getImgList().getImgList().get(0).getMsg());
		assertTrue(pic.getImgUrl().contains("/files/"));
	}

	@Test
	public void replyNeedsLoginThenShowsAsTheLastFloor() throws Exception {
		ReplyManager.getInstance().setContext(ctx);
		ReplyManager.getInstance().replyThread(h, null, "3", "我选蓝色", quiet, null, null);
		reply(16);
		login("alice", "alice123");
		ReplyManager.getInstance().replyThread(h, null, "3", "我选蓝色", quiet, null, null);
		reply(4);
		new ThreadDetailLoader(ctx, "3", h).loadThread(1, "1");
		ThreadDetailBean last = null;
		for (ThreadDetailBean b : this.<PostDetialListBean>reply(4).getForummsginfo()) if (b.getItemType() == 0) last = b;
		assertEquals(3, last.getFloor());
		assertEquals("alice", last.getAuthor());
	}

	@Test
	public void reportAThread() throws Exception {
		login("bob", "bob123");
		new ReportManager().report(h, ctx, "2", "");
		assertTrue(this.<String>reply(4).contains("举报成功"));
	}

	@Test
	public void favouriteOnceListThenDeleteAndLoggedOutAsksForLogin() throws Exception {
		login("admin", "admin123");
		FavoriteManager fav = FavoriteManager.getInstance();
		fav.setContext(ctx);
		fav.favThread(h, "3");
		reply(4);
		fav.favThread(h, "3");
		assertEquals("您已经收藏过了", reply(7));
		FavoritesLoader list = new FavoritesLoader(ctx);
		list.loadFavorites(h, "1", ApiPaths.getPath("myFavThreadPath"));
		FavDataBean favs = reply(4);
		assertEquals(1, favs.getData().size());
		assertEquals("3", favs.getData().get(0).getTid());
		fav.deleteFavorites(h, Collections.singletonList(favs.getData().get(0).getFavid()));
		reply(4100);
		list.loadFavorites(h, "1", ApiPaths.getPath("myFavThreadPath"));
		reply(7);
		AppPrefs.clearToken(ctx);
		list.loadFavorites(h, "1", ApiPaths.getPath("myFavThreadPath"));
		reply(16);
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		new FeedbackSender(ctx, "建议", "希望加入夜间模式").submitFeedback(h);
		reply(4);
		new FeedbackSender(ctx, "建议", "").submitFeedback(h);
		reply(2);
	}

	@Test
	public void systemMessagesListAndReadingOneLowersTheUnreadCount() throws Exception {
		login("alice", "alice123");
		new NoticeLoader(ctx).loadSystemMsgs(h, "1");
		SystemMsgsBean msgs = reply(4);
		assertEquals(3, msgs.getSystemMsgsBean().size());
		NoticeLoader.loadNoticeNum(ctx, h);
		assertEquals(3, this.<NoticeNumBean>reply(4).getPm());
		new MsgDetailLoader(ctx).loadMessageDetail(h, msgs.getSystemMsgsBean().get(0).getId());
		assertTrue(this.<SystemMsgBean>reply(4).getMessage().contains("精华"));
		NoticeLoader.loadNoticeNum(ctx, h);
		assertEquals(2, this.<NoticeNumBean>reply(4).getPm());
	}
}
