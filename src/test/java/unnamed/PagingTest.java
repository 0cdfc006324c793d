/*
 * Posts twenty threads to forum 6 over HTTP, then opens that forum's thread list screen and clicks
 * its footer twice. The first click adds exactly one row (20 to 21), and the second adds none and
 * shows the load_over text. rows() counts only data rows, and ThreadScreenTest reuses it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity.PostsListActivity;
import com.torvivex.client.activity7561.R;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** A forum's thread list screen: more pages load from its footer until the last, which says so. */
public class PagingTest extends ForumTest {
	@Test
	public void threadListLoadsTheNextPageThenSaysItWasTheLast() throws Exception {
		String token = login("bob", "bob123");
		for (int i = 0; i < 20; i++) {
			HashMap<String, String> p = new HashMap<>();
			p.put("fid", "6");
			p.put("token", token);
			p.put("subject", "建议" + i);
			p.put("message", "内容");
			HttpUtils2.postForm(ctx, ApiPaths.getPath("newThreadPath"), p);
		}
		Intent in = new Intent(ctx, PostsListActivity.class).putExtra("fid", "6").putExtra("title", "公告与建议");
		ListView list = Robolectric.buildActivity(PostsListActivity.class, in).setup().get().findViewById(R.id.posts_listview);
		// The first page shows 20 rows, so reaching 21 after the click means the second page
		// brought one row.
		until(() -> rows(list) == 20);
		// The footer is a private field of the list view, so it is read by reflection in order to
		// click it.
		TextView footer = ReflectionHelpers.getField(list, "footer");
		footer.performClick();
		until(() -> rows(list) == 21);
		footer.performClick();
		until(() -> footer.getText().toString().equals(ctx.getString(R.string.load_over)));
		assertEquals(21, rows(list));
	}

	static int rows(ListView l) {
		// A null adapter counts as zero rows, so until() can poll before the first page arrives;
		// header and footer views are subtracted from the adapter count.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}
}
