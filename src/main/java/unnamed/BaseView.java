/*
 * Shared base for helper objects that drive part of an Activity's screen. attach binds the
 * Activity, and every other method then uses it for progress dialogs, an inline
 * loading/error/empty panel, toasts, slide animations and starting activities. Subclasses must
 * assign the protected view fields before calling the loading methods, which use them without null
 * checks (topBar excepted). A click on the btn_left id goes back with a slide-out animation, and a
 * theme change is routed to onReload so subclasses can restyle.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity7561.R;

public class BaseView implements
		View.OnClickListener, ThemeListener {
	public enum ConnState {FREE,BUSY,DESTROY};

	protected Context context;

	protected ProgressBar progressBar;
	protected TextView loadingText;
	protected LinearLayout loadingLayout;
	protected LinearLayout topBar;
	protected TextView textRight;

	protected ProgressDialog progressDialog = null;

	/**
	 * Obtained in attach from ThemeResources2.getInstance with the bound context.
	 */
	protected ThemeResources2 skinManager = null;

	protected Activity activity;

	protected EditText searchEdit;

	protected ImageView imageRight;

	protected TextView titleView;

	protected ImageView imageLeft;

	protected View rootView;

	// the title bar
	protected View contentView;

	protected PopupWindow popupWindow;

	/**
	 * 绑定上下文及其所在的Activity
	 */
	public void attach(Context context) {
		this.context = context;
		// attach must run before any other method, because they all read context or activity; a
		// context that is not an Activity makes this cast throw ClassCastException.
		this.activity = (Activity) context;
		skinManager = ThemeResources2.getInstance(this.context);
	}
	protected void showProgressDialog(){
		// Each call builds a new dialog and replaces the field, so dismissProgressDialog reaches
		// only the most recently shown one.
		progressDialog = new ProgressDialog(context);
		// A touch outside does not close the dialog; it stays until dismissProgressDialog runs (or
		// Back cancels it).
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(context.getString(R.string.dialog_tv));
		progressDialog.show();
	}

	protected void showProgressMessage(String msg){
		progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	protected void dismissProgressDialog(){
		// Any exception thrown by dismiss is caught and printed, so callers can dismiss without
		// checking the dialog's state.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loadingLayout, progressBar and loadingText must be set by the subclass; topBar may be null.
	 */
	protected void showLoading() {
		if (topBar != null) {
			topBar.setVisibility(LinearLayout.VISIBLE);
		}
		loadingLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(R.string.load_ing);
	}

	protected void showLoadError() {
		// Only the spinner is hidden; the panel and its text stay visible to show the error
		// message in place of the loading text.
		progressBar.setVisibility(View.GONE);
		loadingText.setText(R.string.load_error_tv);
	}

	protected void showNoData() {
		progressBar.setVisibility(View.GONE);
		loadingText.setText(R.string.no_data_and_click);
	}

	protected void hideLoading() {
		if (topBar != null) {
			topBar.setVisibility(LinearLayout.GONE);
		}
		loadingLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// Only btn_left is handled here, so subclasses call super.onClick first and then handle
		// their own ids.
		switch (view.getId()) {
		case R.id.btn_left:
			onBackClick();
			return;
		default:
			break;
		}
	}

	/**
	 * 返回箭头
	 */
	public void onBackClick() {
		try {
			activity.onBackPressed();
			// The slide-out animation is set after onBackPressed so that it applies to the
			// Activity being closed.
			slideOutTransition();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showLongToast(int resid) {
		Toast.makeText(context, resid, Toast.LENGTH_LONG).show();
	}

	protected void showLongToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	protected void showShortToast(int resid) {
		Toast.makeText(context, resid, Toast.LENGTH_SHORT).show();
	}

	protected void showShortToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	protected void slideInTransition() {
		activity.overridePendingTransition(
				R.anim.activity_left_in, R.anim.activity_left_out);
	}

	protected void slideOutTransition() {
		activity.overridePendingTransition(R.anim.activity_right_in,
				R.anim.activity_right_out);
	}

	protected void startLoginForResult(int requestCode) {
		Intent it = new Intent(context, LoginActivity.class);
		// The result comes back to the bound Activity's onActivityResult with this requestCode.
		activity.startActivityForResult(it, requestCode);
		slideInTransition();
	}

	protected void startActivityOf(Context c, Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(c, cls);
		startActivityAndFinish(intent);
	}

	protected void startActivityAndFinish(Intent intent) {
		activity.startActivity(intent);
		slideInTransition();
		// finish runs after startActivity, so the current Activity leaves the back stack and Back
		// from the new screen does not return to it.
		activity.finish();
	}

	@Override
	public void onThemeChanged() {
		// Theme changes need no separate hook; subclasses restyle by overriding onReload.
		onReload();
	}

	/**
	 * Re-applies the theme; subclasses override it.
	 */
	public void onReload() {
	}
}
