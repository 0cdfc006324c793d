/*
 * Runs the compose and search screens under Robolectric as a user would, tapping views and reading
 * toasts. open() builds the screen the last tap started from that intent, and back() hands a
 * finished screen's result back to its caller. The static media list feeds the Media provider,
 * registered under the "media" authority, so the picture picker finds the files pic() writes to
 * external storage. The first test walks the picker, folder list, editor, caption and location
 * screens, then reads the sent thread back through ThreadDetailLoader. The other tests cover state
 * kept across recreate(), the checks made before a new thread is sent, and search paging.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.client.StartRun;
import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.PostActivity;
import com.torvivex.client.activity.PostMsgActivity;
import com.torvivex.client.activity.SearchActivity;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.AddPicItemListBean;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.PicFileDetailBean;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The compose screens: a new thread with pictures, caption, voice and a place, from a forum or with one picked; search. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeScreenTest extends ForumTest {
	/**
	 * Cleared only at the start of the first test; every pic() call appends to it, so rows pile up
	 * across tests that call pic().
	 */
	static final List<File> media = new ArrayList<>();

	/** The device's picture index (MediaStore): a row per image file, its path in _data. */
	public static class Media extends ContentProvider {
		/**
		 * Nothing to prepare: query builds a fresh cursor from media on every call.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
			MatrixCursor m = new MatrixCursor(new String[] { "_id", "_data" });
			// The _id is the row count before the add, so ids run 0, 1, 2 in media's order; the
			// selection, arguments and sort order are ignored.
			for (File f : media) m.addRow(new Object[] { m.getCount(), f.getPath() });
			return m;
		}
		/**
		 * Only query returns data; getType gives null and insert, delete and update change
		 * nothing.
		 */
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Writes a blank 80 by 60 RGB image, wider than tall, which the rotation check in the first
	 * test relies on. The format is taken from the last three letters of name: "a.jpg" gives
	 * "jpg".
	 */
	static File pic(String dir, String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
		// The folder must exist before ImageIO writes; mkdirs returns false when it already
		// exists, and that result is ignored.
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), name.substring(name.length() - 3), f);
		media.add(f);
		return f;
	}

	@Test
	public void threadWithAPictureCaptionVoiceAndPlaceIsSentFromItsForum() throws Exception {
		media.clear();
		// Registered before any file exists; this works because the provider reads media at query
		// time, so files added afterwards still show.
		ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(Media.class));
		pic("DCIM/Camera", "a.jpg");
		pic("DCIM/Camera", "b.png");
		pic("Pictures/Trip", "c.jpg");
		login("bob", "bob123");
		// Opened as from a forum, so the forum comes in the extras instead of being picked on the
		// screen.
		Intent in = new Intent(ctx, PostMsgActivity.class).putExtra("path", "灌水闲聊").putExtra("fid", "2").putExtra("typeid", "");
		Activity post = Robolectric.buildActivity(PostMsgActivity.class, in).setup().get();
		((EditText) post.findViewById(R.id.post_title_et)).setText("周末拍的海");
		((EditText) post.findViewById(R.id.post_content_et)).setText("几张照片");
		AdapterView<?> grid = post.findViewById(R.id.post_add_pic_gallery);
		// At this point the gallery's only cell is the add cell; tapping its image starts the
		// picker.
		grid.getChildAt(0).findViewById(R.id.pic_img).performClick();
		// the camera folder's two pictures after the camera cell; pick one, then the other folder's
		Activity sel = open(post);
		AdapterView<?> cells = sel.findViewById(R.id.grid_view);
		// The picker fills its cells off the main thread, so the count is polled.
		until(() -> cells.getAdapter().getCount() == 3);
		// Index 1 is the first picture after the camera cell.
		click(cells, 1);
		// Here send opens the folder list rather than returning to the compose screen.
		sel.findViewById(R.id.send).performClick();
		Activity dirs = open(sel);
		ListView folders = dirs.findViewById(R.id.picfiles_list);
		until(() -> folders.getAdapter() != null);
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			// Folders are found by the end of their path rather than by position, since their
			// order isn't fixed here.
			if (((PicFileDetailBean) folders.getAdapter().getItem(i)).getFilePath().endsWith("Trip")) click(folders, i);
		}
		// The folder list's result reloads the picker with Trip's single picture after the camera
		// cell, hence the two cells.
		back(dirs, sel);
		until(() -> cells.getAdapter().getCount() == 2);
		click(cells, 1);
		// the editor: drop the first, turn the other right, caption it
		sel.findViewById(R.id.count).performClick();
		Activity edit = open(sel);
		TextView index = edit.findViewById(R.id.describe_index);
		// One picture was picked from each folder; deleting the one shown leaves "1/1".
		assertEquals("1/2", index.getText().toString());
		edit.findViewById(R.id.delete).performClick();
		assertEquals("1/1", index.getText().toString());
		edit.findViewById(R.id.right_rotate).performClick();
		// The rotation runs in the background and sets the helper's rotating flag; the next step
		// waits for the flag to clear so that the turned image is the one sent.
		until(() -> !ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(edit, "picEditHelper"), "rotating"));
		edit.findViewById(R.id.text_description).performClick();
		Activity desc = open(edit);
		((EditText) desc.findViewById(R.id.message)).setText("落日");
		desc.findViewById(R.id.complete).performClick();
		back(desc, edit);
		assertEquals("落日", ((TextView) edit.findViewById(R.id.text_desc_tv)).getText().toString());
		edit.findViewById(R.id.complete).performClick();
		back(edit, sel);
		// Results go back in the reverse order of opening: caption to editor, editor to picker,
		// picker to compose screen.
		back(sel, post);
		settle();
		// The one kept picture plus the add cell, the same two-entry shape the second test builds
		// by hand.
		assertEquals(2, grid.getAdapter().getCount());
		// voice fills the body; a place comes from the location screen
		post.findViewById(R.id.post_content_voice_iv).performClick();
		EditText body = post.findViewById(R.id.post_content_et);
		// The recognised text reaches the body asynchronously, so the body is polled.
		until(() -> body.getText().toString().contains("测试一下"));
		post.findViewById(R.id.post_add_location_tv).performClick();
		Activity loc = open(post);
		ListView places = loc.findViewById(R.id.mylocation_poi_list);
		// click() needs the row's view, so row 1 must be laid out before it is tapped.
		until(() -> places.getChildCount() > 1);
		click(places, 1);
		back(loc, post);
		post.findViewById(R.id.post_send_tv).performClick();
		// Sending is asynchronous; the detail screen is started only after the server accepts the
		// thread.
		until(() -> shadowOf(post).peekNextStartedActivity() != null);
		Intent detail = shadowOf(post).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Page 1 of the new thread, loaded directly with the tid the compose screen passed on.
		new ThreadDetailLoader(ctx, detail.getStringExtra("tid"), h).loadThread(1, "1");
		PostDetialListBean d = reply(4);
		String url = d.getImgList().getImgList().get(0).getMsg();
		// Two pictures were picked but only one is sent, because the other was deleted in the
		// editor.
		assertEquals(1, d.getImgList().getImgList().size());
		BufferedImage up = ImageIO.read(new URL(url));
		// Both source images are 80 by 60, so the upload is taller than wide only if the right
		// turn was applied before it was sent.
		assertTrue("turned upright", up.getHeight() > up.getWidth());
		// The message info is turned into JSON so that one contains check finds the caption, the
		// voice text and the place wherever each is stored.
		String text = new com.google.gson.Gson().toJson(d.getForummsginfo());
		assertTrue(text, text.contains("落日") && text.contains("测试一下") && text.contains("天安门广场"));
		// typed again, back asks before it drops the text
		((EditText) post.findViewById(R.id.post_title_et)).setText("再来一帖");
		// Sent straight to onKeyDown; with text in a field, the screen shows a confirm popup
		// instead of closing.
		post.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The popup is read from the screen's vm field by reflection, since the screen exposes no
		// getter for it.
		PopupWindow ask = ReflectionHelpers.getField(ReflectionHelpers.getField(post, "vm"), "dialogPopup");
		assertTrue(ask.isShowing() && !post.isFinishing());
		ask.getContentView().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(post.isFinishing());
	}

	@Test
	public void typedTextAndPicturesOutliveATurnOfTheDevice() throws Exception {
		login("bob", "bob123");
		Intent in = new Intent(ctx, PostMsgActivity.class).putExtra("path", "灌水闲聊").putExtra("fid", "2").putExtra("typeid", "");
		// The controller is kept so that recreate() can rebuild the same screen, as a device turn
		// would.
		org.robolectric.android.controller.ActivityController<PostMsgActivity> c = Robolectric.buildActivity(PostMsgActivity.class, in).setup();
		// Builds the picker's result by hand: one picked picture keyed by its path, and an entry
		// under "none" with position -1.
		AddPicItemListBean list = new AddPicItemListBean();
		HashMap<String, AddPicItemBean> pics = new HashMap<>();
		AddPicItemBean p = new AddPicItemBean(), add = new AddPicItemBean();
		p.setAddPic(true);
		p.setPicPath(pic("DCIM/Camera", "a.jpg").getPath());
		add.setPosition(-1);
		pics.put(p.getPicPath(), p);
		pics.put("none", add);
		list.setPicsHashMap(pics);
		Bundle b = new Bundle();
		b.putSerializable("addPicItemList", list);
		((AdapterView<?>) c.get().findViewById(R.id.post_add_pic_gallery)).getChildAt(0).findViewById(R.id.pic_img).performClick();
		// The started picker intent is answered with RESULT_OK and the hand-built list, as the
		// picker screen would answer.
		shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtras(b));
		((EditText) c.get().findViewById(R.id.post_title_et)).setText("转一下");
		// recreate() saves the instance state, destroys the screen and builds a new one from that
		// state.
		Activity turned = c.recreate().get();
		settle();
		assertEquals("转一下", ((EditText) turned.findViewById(R.id.post_title_et)).getText().toString());
		// Both map entries survive the turn, giving two gallery cells.
		assertEquals(2, ((AdapterView<?>) turned.findViewById(R.id.post_add_pic_gallery)).getAdapter().getCount());
	}

	@Test
	public void aNewThreadNeedsLoginSubjectAndAForumPickedFromTheTree() throws Exception {
		// Built with no extras, so no forum is preset and one must be picked from the tree.
		Activity post = Robolectric.buildActivity(PostActivity.class).setup().get();
		EditText title = post.findViewById(R.id.post_title_et);
		((EditText) post.findViewById(R.id.post_content_et)).setText("大家好");
		post.findViewById(R.id.post_send_tv).performClick();
		// Not logged in yet, so sending opens the login screen before any field is checked.
		assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
		login("alice", "alice123");
		post.findViewById(R.id.post_send_tv).performClick();
		// Once logged in, the missing subject is reported first, even though the body is filled.
		assertEquals(ctx.getString(R.string.subject_hint), ShadowToast.getTextOfLatestToast());
		title.setText("新手报到");
		post.findViewById(R.id.post_send_tv).performClick();
		assertEquals(ctx.getString(R.string.choose_theme), ShadowToast.getTextOfLatestToast());
		// the forum tree with its categories; pick 灌水闲聊's 求助
		post.findViewById(R.id.post_theme_layout).performClick();
		// The tree is a ListView that forms the popup's whole content, reached through the
		// screen's postHelper.
		PopupWindow pw = ReflectionHelpers.getField(ReflectionHelpers.getField(post, "postHelper"), "themePopupWindow");
		ListView tree = (ListView) pw.getContentView();
		settle();
		int pick = -1;
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			// Paths join category, forum and subforum with '>'; pick stays -1 if no row matches.
			if ("社区综合>灌水闲聊>求助".equals(((HomeChildren) tree.getAdapter().getItem(i)).getPath())) pick = i;
		}
		click(tree, pick);
		assertEquals("社区综合>灌水闲聊>求助", ((TextView) post.findViewById(R.id.post_theme_tv)).getText().toString());
		post.findViewById(R.id.post_send_tv).performClick();
		until(() -> shadowOf(post).peekNextStartedActivity() != null);
		String tid = shadowOf(post).getNextStartedActivity().getStringExtra("tid");
		// The new thread should be listed in forum 2, the fid the other tests use for 灌水闲聊; the
		// list loader is a singleton set up for that forum first.
		ThreadListLoader.getInstance().init(ctx, "2");
		ThreadListLoader.getInstance().loadThreadList(h, "1", "2");
		List<String> listed = new ArrayList<>();
		// Each row of the list reply is a map that holds its PostsBean under "pb".
		for (Map<String, Object> row : this.<PostsDataBean>reply(4).getForumlist()) listed.add(((PostsBean) row.get("pb")).getTid());
		assertTrue(listed.contains(tid));
	}

	@Test
	public void searchListsMatchesLoadsMoreAndSaysWhenNothingMatches() throws Exception {
		String token = login("bob", "bob123");
		// 21 threads, one more than the 20 rows of the first page, so the second page holds
		// exactly one.
		for (int i = 0; i < 21; i++) {
			HashMap<String, String> p = new HashMap<>();
			p.put("fid", "6");
			p.put("token", token);
			p.put("subject", "路线攻略" + i);
			p.put("message", "内容");
			// Posted straight to the new-thread API with the login token.
			HttpUtils2.postForm(ctx, ApiPaths.getPath("newThreadPath"), p);
		}
		// opened from the forum tab with its search box empty
		Intent in = new Intent(ctx, SearchActivity.class).putExtra("keywords", "");
		Activity s = Robolectric.buildActivity(SearchActivity.class, in).setup().get();
		// The keyword field's id comes from io.rong.app's R class, not the app's own.
		EditText kw = s.findViewById(io.rong.app.R.id.title);
		s.findViewById(R.id.btn_right).performClick();
		assertEquals(ctx.getString(R.string.search_no_input), ShadowToast.getTextOfLatestToast());
		kw.setText("攻略");
		s.findViewById(R.id.btn_right).performClick();
		ListView list = s.findViewById(R.id.search_listview);
		until(() -> PagingTest.rows(list) == 20);
		TextView footer = ReflectionHelpers.getField(list, "footer");
		// The footer loads the next page; a tap after the last page leaves it reading load_over.
		footer.performClick();
		until(() -> PagingTest.rows(list) == 21);
		footer.performClick();
		assertEquals(ctx.getString(R.string.load_over), footer.getText().toString());
		// Row 1 is used both for the tap and for the getItem check, so the started intent's tid
		// must match that row's thread.
		click(list, 1);
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(((PostsBean) list.getAdapter().getItem(1)).getTid(), open.getStringExtra("tid"));
		kw.setText("路线攻略0");
		s.findViewById(R.id.btn_right).performClick();
		// 路线攻略0 matches only subject 0, because in 路线攻略10 and 路线攻略20 another digit follows 路线攻略
		// first.
		until(() -> PagingTest.rows(list) == 1);
		kw.setText("没有这个词");
		s.findViewById(R.id.btn_right).performClick();
		TextView hint = s.findViewById(R.id.click_to_refresh_text);
		// Visibility 0 is View.VISIBLE, so this waits for the list to leave that state while the
		// hint is shown in its place.
		until(() -> list.getVisibility() != 0);
		assertTrue(hint.isShown());
		assertEquals(ctx.getString(R.string.search_no_result), hint.getText().toString());
	}

	static void settle() throws Exception {
		// One fixed wait, used before and after each screen change in this class.
		StartRun.settle(300);
	}

	/** Taps a row as a person would. */
	static void click(AdapterView<?> v, int i) {
		// getChildAt takes a position among the visible children, so the adapter index is shifted
		// by the first visible position; the id passed is the position itself.
		v.performItemClick(v.getChildAt(i - v.getFirstVisiblePosition()), i, i);
	}

	/** The screen the last tap started. */
	@SuppressWarnings("unchecked")
	static Activity open(Activity from) throws Exception {
		// Settling first lets the tap's handler start its activity before the intent is read.
		settle();
		Intent next = shadowOf(from).getNextStartedActivity();
		// The new screen is built from the started intent's class name and from that same intent,
		// so its extras reach it.
		Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		settle();
		return a;
	}

	/** Hands a closed screen's result back to the one that started it. */
	static void back(Activity done, Activity to) throws Exception {
		// The screen must have called finish, or it has no result to hand back.
		assertTrue(done.isFinishing());
		// Delivers onActivityResult to the starting screen with the finished screen's intent,
		// result code and data.
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		settle();
	}
}
