/*
 * Hides or shows the soft keyboard through InputMethodManager, and guesses whether it is open from
 * the window's visible frame.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	public static void hideKeyboard(Context context, View view) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, View view) {
		// Focus comes first because the input method shows the keyboard for the view that holds
		// focus.
		view.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	// the keyboard is taken as shown when it covers more than a quarter of the window
	public static boolean isKeyboardShown(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Rect r = new Rect();
		root.getWindowVisibleDisplayFrame(r);
		// For example, a root 1600 px high with a visible bottom at 1000 leaves 600 px covered.
		// That is more than 400, so the keyboard counts as shown.
		return root.getHeight() - r.bottom > root.getHeight() / 4;
	}
}
