/*
 * Covers work done at launch and outside the screens. startUp stores server switches, the cover
 * and a post tail, and a reply sent afterwards carries that tail. The update check saves the
 * version info, and UpdateManager2 downloads the package again after the file is cut to half its
 * size, producing the same bytes. With msg_push off a push task still shows one notification; with
 * it on, the task adds one that opens ThreadDetailActivity, and a third run adds none.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.ThreadDetailBean;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/** What the server sets at launch (switches, cover, post tail), the update check, pushes. */
public class StartupTest extends ForumTest {
	@Test
	public void startupKeepsSwitchesCoverAndTailAndAReplyCarriesTheTail() throws Exception {
		login("bob", "bob123");
		StartupManager.getInstance().startUp(ctx);
		// The cover cache and the tail arrive asynchronously; waiting on both ensures startUp's
		// requests have finished before the switches are checked.
		until(() -> CacheStore.getCache(ctx, ApiPaths.getApiPath("coverPath")) != null && TailAdManager.getInstance().loadTail() != null);
		assertTrue(AppConfig.imEnabled);
		assertEquals("1", AppPrefs.getDefaultSetting(ctx, "rongEnable"));
		CoverManager.getInstance().loadCoverThumbnail(h, ctx);
		until(() -> CoverManager.getInstance().getCachedBitmap() != null);
		ReplyManager.getInstance().setContext(ctx);
		ReplyManager.getInstance().replyThread(h, null, "4", "报名+1", null, null, null);
		reply(4);
		new ThreadDetailLoader(ctx, "4", h).loadThread(1, "1");
		String text = "";
		for (ThreadDetailBean b : this.<PostDetialListBean>reply(4).getForummsginfo())
			if (b.getPdTypeBean() != null) text += b.getPdTypeBean().getMsg();
		assertTrue(text, text.contains("报名+1") && text.contains("来自示例论坛客户端"));
	}

	@Test
	public void updateCheckFindsTheNewerVersionAndAnInterruptedDownloadResumes() throws Exception {
		new UpdateManager(ctx).checkUpdate(h);
		reply(4);
		assertEquals("1.1", AppPrefs.getUpdateInfo(ctx).getVersionShow());
		AtomicReference<File> done = new AtomicReference<>();
		// Only onDownloadFinished is used; it hands the finished file to the test thread through
		// the AtomicReference.
		UpdateManager2 apk = new UpdateManager2(ctx, new UpdateCallback() {
			public void onUpdateNeeded() { }
			public void onDownloadStart() { }
			public void onDownloadProgress(long total, long current) { }
			public void onDownloadFinished(File file) { done.set(file); }
			public void onDownloadFailed() { }
			public void onReportStart() { }
		});
		apk.downloadUpdate();
		until(() -> done.get() != null);
		assertEquals("forum-1.1.apk", done.get().getName());
		byte[] whole = Files.readAllBytes(done.get().toPath());
		// getAndSet(null) clears the reference so the second until waits for a new finish, and
		// halving the file's length leaves a partial download that the second call must complete
		// byte for byte.
		try (RandomAccessFile f = new RandomAccessFile(done.getAndSet(null), "rw")) {
			f.setLength(whole.length / 2);
		}
		apk.downloadUpdate();
		until(() -> done.get() != null);
		assertArrayEquals(whole, Files.readAllBytes(done.get().toPath()));
	}

	@Test
	public void pushesShowOnceEachAndThreadPushesFollowTheSwitch() throws Exception {
		PushManager.getInstance().init(ctx);
		PushManager.getInstance().stop();
		ShadowNotificationManager nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		AppPrefs.saveDefaultSetting(ctx, "msg_push", "false");
		new PushNotifyTask(ctx, null, null, 0, 0).run();
		until(() -> nm.size() == 1);
		AppPrefs.saveDefaultSetting(ctx, "msg_push", "true");
		new PushNotifyTask(ctx, null, null, 0, 0).run();
		until(() -> nm.size() == 2);
		assertEquals(ThreadDetailActivity.class.getName(),
			shadowOf(nm.getAllNotifications().get(1).contentIntent).getSavedIntent().getComponent().getClassName());
		new PushNotifyTask(ctx, null, null, 0, 0).run();
		// Idling the main looper lets anything the third run posts arrive before the count, since
		// there is no change to wait for with until.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, nm.size());
	}
}
