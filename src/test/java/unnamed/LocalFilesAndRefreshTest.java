package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torvivex.client.DeviceSpinnerShadow;
import com.torvivex.client.StartRun;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PicFileBean;
import com.torvivex.client.bean.PicFileDetailBean;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/** Pull-to-refresh on the forum tab, the album list of local pictures and the head-icon cache budget, each through its job. */
@Config(shadows = DeviceSpinnerShadow.class)
public class LocalFilesAndRefreshTest extends ForumTest {
	@Test
	public void forumListPullsDownToRefresh() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StartRun.settle(300);
		main.findViewById(R.id.main_foot_bar_forum).performClick();
		StartRun.settle(2000);
		View list = main.findViewById(R.id.home_expandableListView);
		TextView stamp = ((View) list.getParent()).findViewById(R.id.head_lastUpdatedTextView);
		assertEquals("", stamp.getText().toString());
		// a finger dragged down from the top of the list, then lifted
		for (int y = 0; y <= 900; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 930, MotionEvent.ACTION_UP, 10, 900, 0));
		StartRun.settle(2000);
		assertTrue(stamp.getText().toString().startsWith(main.getString(R.string.lately_refresh)));
	}

	@Test
	public void albumListShowsTheAppFolderWithOneSavedPicture() throws Exception {
		ComposeScreenTest.media.clear();
		ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(ComposeScreenTest.Media.class));
		ComposeScreenTest.pic("DCIM/Camera", "a.jpg");
		// one picture saved from the image browser into the app's own folder
		File saved = new File(PathUtil.buildPath("/photo", "1.jpeg"));
		Files.copy(ComposeScreenTest.media.get(0).toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
		PicFileLoader.getInstance().loadPicFile(ctx, h);
		PicFileBean files = reply(4);
		PicFileDetailBean app = null;
		for (PicFileDetailBean f : files.getPicFileList()) if (f.getFilePath().equals(PathUtil.buildPath("/photo"))) app = f;
		assertEquals(1, app.getCounts());
		assertEquals(saved.getAbsolutePath(), app.getFirstPicPath());
	}

	@Test
	public void headIconCacheOverItsBudgetDropsItsOwnOldFiles() throws Exception {
		// a head icon cache far over its budget (sparse), its old file expired; one small image
		File icon = new File(PathUtil.buildPath("/pic/headicon", "old"));
		try (RandomAccessFile f = new RandomAccessFile(icon, "rw")) { f.setLength(150L << 20); }
		icon.setLastModified(System.currentTimeMillis() - 5 * 86400000L);
		File image = new File(PathUtil.buildPath("/pic/image", "new"));
		Files.write(image.toPath(), new byte[1024]);
		// the cache as a fresh start of the app builds it, trimming both folders
		DiskCache.instance = null;
		DiskCache cache = DiskCache.getInstance();
		until(() -> !cache.headIconTrimming && !cache.imageTrimming);
		assertFalse(icon.exists());
		assertTrue(image.exists());
	}
}
