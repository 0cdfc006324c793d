/*
 * Opens the community tab, taps a subscription article, reloads the feed, and checks that the same
 * title now uses the post_title_click color. The test passes only if the read mark stored on the
 * click survives the reload.
 */
package unnamed;

import static com.torvivex.client.StartRun.follow;
import static com.torvivex.client.StartRun.settle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.DeviceSpinnerShadow;
import com.torvivex.client.activity7561.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The community read tab marks a subscription article read under the key its click stores. */
@Config(shadows = DeviceSpinnerShadow.class)
public class CommunityReadMarkTest extends ForumTest {
	@Test
	public void readSubscriptionArticleShowsAsReadAfterReload() throws Exception {
		Activity main = CommunityScreenTest.community();
		ListView feed = (ListView) main.findViewById(R.id.weixin_reads_res_listview);
		// Scrolls to the end so the last rows are laid out; views finds only views that exist.
		feed.setSelection(feed.getCount() - 1);
		settle(500);
		CommunityScreenTest.views(feed, R.id.list_content_layout).get(0).performClick();
		// Builds the article screen so its startup runs. The returned activity is not needed.
		follow(main);
		main.findViewById(R.id.plaza_load_data_view).performClick();
		settle(2000);
		feed.setSelection(feed.getCount() - 1);
		settle(500);
		View title = CommunityScreenTest.views(feed, R.id.list_content_title).get(0);
		// Compares against the resource color, not a literal value.
		assertEquals(ctx.getResources().getColor(R.color.post_title_click), ((TextView) title).getCurrentTextColor());
	}
}
