/*
 * Checks the start path with StartRun's helpers. After reaching MainActivity, the forum tab must
 * show two expected forum names, and tapping the second child of the first group must start
 * PostsListActivity, whose screen shows that forum and one of its threads. A second test sets a
 * device model and checks that back on the guide opens a dialog, and that the guide finishes only
 * after the positive button.
 */
package com.torvivex.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torvivex.client.activity.GuideActivity;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.PostsListActivity;
import com.torvivex.client.activity7561.R;

import unnamed.ForumTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/** The start path: splash to home, the forum tab lists the server's forums, and a tapped forum opens its threads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class StartTest extends ForumTest {
	/**
	 * Depth-first search for a TextView with exactly this text. isShown needs the view and every
	 * ancestor to be visible, so hidden rows and collapsed children do not match.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void splashReachesHomeAndForumTabListsForumsThatOpenTheirThreads() throws Exception {
		Activity main = StartRun.startToHome();
		assertTrue(main instanceof MainActivity);
		main.findViewById(R.id.main_foot_bar_forum).performClick();
		StartRun.settle(3000);
		View root = main.getWindow().getDecorView();
		assertTrue(shows(root, "灌水闲聊"));
		assertTrue(shows(root, "摄影天地"));
		ExpandableListView tree = main.findViewById(R.id.home_expandableListView);
		// The packed position names group 0, child 1. The flat position also counts group header
		// rows, so it is 2 when group 0 comes first and is expanded.
		int p = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		// getChildAt takes an index among the laid-out children, so the first visible position is
		// subtracted from the flat position.
		tree.performItemClick(tree.getChildAt(p - tree.getFirstVisiblePosition()), p, tree.getItemIdAtPosition(p));
		Activity threads = StartRun.follow(main);
		assertTrue(threads instanceof PostsListActivity);
		StartRun.settle(2000);
		assertTrue(shows(threads.getWindow().getDecorView(), "摄影天地"));
		assertTrue(shows(threads.getWindow().getDecorView(), "周末去海边拍的照片"));
	}

	@Test
	public void onTheListedModelsBackOnTheGuideAsksBeforeLeaving() throws Exception {
		// ShadowBuild changes Build.MODEL before the guide is created; Robolectric resets it
		// between tests.
		ShadowBuild.setModel("3GW100");
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// onKeyDown is called directly, without going through key dispatch.
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// While the dialog waits for an answer, the guide must still be running.
		assertFalse(guide.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted by the button click run before checking.
		StartRun.settle(100);
		assertTrue(guide.isFinishing());
	}
}
