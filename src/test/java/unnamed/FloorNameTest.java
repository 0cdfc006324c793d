/*
 * Loads the server's floor names into the prefs, adds two replies to thread 1 as alice, then opens
 * thread 1's detail screen and waits until every floor label shows in its list. The 3000dp-tall
 * screen gives the list room to lay out all five floors at once.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.torvivex.client.DeviceSpinnerShadow;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity7561.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Each floor name the server gives labels its floor on the thread screen. */
@Config(shadows = DeviceSpinnerShadow.class, qualifiers = "w360dp-h3000dp")
public class FloorNameTest extends ForumTest {

	@Test
	public void everyFloorNameTheServerGivesLabelsItsFloor() throws Exception {
		// the server's names: "楼" after a number, then 楼主, 沙发, 板凳, 地板 for floors 1 to 4
		CustomInfoLoader.loadCustomInfo(ctx, true);
		// The custom info is fetched in the background; 地板, the last name, being present shows the
		// names have been saved.
		until(() -> AppPrefs.getCustomInfo(ctx).contains("地板"));
		login("alice", "alice123");
		ReplyManager.getInstance().setContext(ctx);
		// A null listener is passed because these replies carry no pictures.
		ReplyManager.getInstance().replyThread(h, null, "1", "第四楼", null, null, null);
		reply(4);
		ReplyManager.getInstance().replyThread(h, null, "1", "第五楼", null, null, null);
		reply(4);
		Activity d = Robolectric.buildActivity(ThreadDetailActivity.class, new Intent(ctx, ThreadDetailActivity.class)
				.putExtra("tid", "1").putExtra("titleName", "帖子")).setup().get();
		until(() -> MeScreenTest.shows(d.findViewById(R.id.thread_detail_list), "第五楼"));
		for (String floor : new String[] { "楼主", "沙发", "板凳", "地板", "5楼" })
			until(() -> MeScreenTest.shows(d.findViewById(R.id.thread_detail_list), floor));
		// The fourth floor takes the name 地板, so its number form must not appear.
		assertFalse(MeScreenTest.shows(d.findViewById(R.id.thread_detail_list), "4楼"));
	}
}
