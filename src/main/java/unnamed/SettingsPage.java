/*
 * Builds and drives a settings screen. showSettings inflates the layout into a given container,
 * looks up the title bar and every switch and row, and wires clicks to onClick and switch changes
 * to onCheckedChanged. loadSettings then restores switch positions from AppPrefs and creates the
 * UpdateManager that the clear-cache and version-check rows call, so it must run after
 * showSettings and before those rows are tapped. Each switch change is written back to AppPrefs as
 * it happens, and background work reports through cacheHandler and versionHandler. The login
 * button label and the loggedIn flag are kept in step with the stored token by updateLoginButton.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity.AboutActivity;
import com.torvivex.client.activity.FeedBackActivity;
import com.torvivex.client.activity.IMInfoService;
import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.ShowGuideActivity;
import com.torvivex.client.activity.SkinActivity;
import com.torvivex.client.activity.UpdateReceiver;
import com.torvivex.client.activity7561.R;

/**
 * Listens to its own check boxes, so every toggle lands in onCheckedChanged, whether it is tapped
 * directly or flipped by a row click.
 */
public class SettingsPage extends BaseView implements CompoundButton.OnCheckedChangeListener {

	// UI资源
	private RelativeLayout versionDetectLayout;
	private ProgressBar detectProgress;
	private ImageView vibrateLineImage;// 振动分割线
	private ImageView soundLineImage;// 声音分割线
	private RelativeLayout vibrateSwitchLayout;// 振动开关布局
	private RelativeLayout soundSwitchLayout;// 声音开关布局
	private CheckBox vibrateCheckBox;// 振动开关
	private CheckBox soundCheckBox;// 声音开关
	private CheckBox imgCheckBox;
	private CheckBox updateCheckBox;
	private CheckBox pushCheckBox;

	private TextView clearCacheText;
	private TextView newGuideText;
	private TextView aboutUsText;
	private TextView newStrText;
	private TextView feedbackText;
	private TextView clearLocationText;
	private SeekBar wordSizeBar;
	private Button quitButton;

	/**
	 * Created in loadSettings and null until then, so the clear-cache and version rows rely on
	 * loadSettings having run.
	 */
	private UpdateManager settingsTasks = null;
	/**
	 * Mirrors whether a token is stored; only updateLoginButton sets it, and the quit/login button
	 * reads it.
	 */
	boolean loggedIn = false;

	/**
	 * Replaces whatever the container held with the inflated settings layout. A few rows are found
	 * on the inflated view, but the title bar, switches and most text rows are found through
	 * activity. The container must therefore already sit in the activity's view tree, or those
	 * lookups fail.
	 */
	public void showSettings(Context context, LinearLayout layout) {
		super.attach(context);
		layout.removeAllViews();
		View view = LayoutInflater.from(context).inflate(R.layout.set_up, null);
		layout.addView(view);
		// 图片加载
		RelativeLayout imgRelative = (RelativeLayout) view
				.findViewById(R.id.show_picture);
		// 字体大小进度条
		wordSizeBar = (SeekBar) view.findViewById(R.id.set_word_size);

		RelativeLayout updateLayout = (RelativeLayout) view
				.findViewById(R.id.auto_fresh);
		RelativeLayout pushLayout = (RelativeLayout) view
				.findViewById(R.id.push_switch_layout);
		
		// Tapping a whole row flips its check box in onClick, which in turn fires onCheckedChanged
		// to save the value.
		imgRelative.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		pushLayout.setOnClickListener(this);
		// 标题栏
		contentView = activity.findViewById(R.id.title_bar);
		searchEdit = (EditText) activity.findViewById(R.id.title_edit);
		// The shared title bar is reused: the search field and right button are hidden, and the
		// back button and title are shown with this page's text.
		searchEdit.setVisibility(View.GONE);
		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		titleView = (TextView) activity.findViewById(R.id.title_text);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(context.getResources().getString(R.string.menu_5));
		imageRight = (ImageView) activity.findViewById(R.id.btn_right);
		imageRight.setVisibility(View.GONE);

		quitButton = (Button) activity.findViewById(R.id.quit_progress);
		quitButton.setOnClickListener(this);

		// 图片、自动更新和推送开关
		imgCheckBox = (CheckBox) activity.findViewById(R.id.img_on_off);
		updateCheckBox = (CheckBox) activity.findViewById(R.id.update_on_off);
		pushCheckBox = (CheckBox) activity.findViewById(R.id.push_on_off);
		imgCheckBox.setOnCheckedChangeListener(this);
		updateCheckBox.setOnCheckedChangeListener(this);
		pushCheckBox.setOnCheckedChangeListener(this);

		vibrateLineImage = (ImageView) activity
				.findViewById(R.id.vibrate_line_img);
		soundLineImage = (ImageView) activity.findViewById(R.id.sound_line_img);
		vibrateSwitchLayout = (RelativeLayout) activity
				.findViewById(R.id.vibrate_switch_layout);
		soundSwitchLayout = (RelativeLayout) activity
				.findViewById(R.id.sound_switch_layout);
		vibrateCheckBox = (CheckBox) activity.findViewById(R.id.vibrate_on_off);
		soundCheckBox = (CheckBox) activity.findViewById(R.id.sound_on_off);
		vibrateCheckBox.setOnCheckedChangeListener(this);
		soundCheckBox.setOnCheckedChangeListener(this);
		vibrateSwitchLayout.setOnClickListener(this);
		soundSwitchLayout.setOnClickListener(this);

		clearLocationText = (TextView) activity.findViewById(R.id.clear_location);
		clearLocationText.setOnClickListener(this);
		
		clearCacheText = (TextView) activity.findViewById(R.id.clear_cache);
		newGuideText = (TextView) activity.findViewById(R.id.new_guide);
		aboutUsText = (TextView) activity.findViewById(R.id.about_us);
		imageLeft.setOnClickListener(this);
		clearCacheText.setOnClickListener(this);
		newGuideText.setOnClickListener(this);
		aboutUsText.setOnClickListener(this);

		// 设置字体大小拖动监听器
		wordSizeBar.setOnSeekBarChangeListener(new WordSizeListener(context));
		// 初始化版本号检测
		versionDetectLayout = (RelativeLayout) activity
				.findViewById(R.id.version_detect_layout);
		versionDetectLayout.setOnClickListener(this);
		newStrText = (TextView) activity.findViewById(R.id.new_str);
		detectProgress = (ProgressBar) activity.findViewById(R.id.detect_pb);
		feedbackText = (TextView) activity.findViewById(R.id.feedback);
		feedbackText.setOnClickListener(this);
		activity.findViewById(R.id.theme_choice).setOnClickListener(this);
		// Sets the button text from the stored token before the page is first shown.
		updateLoginButton();

		//设置界面换肤
		ThemeResources2.getInstance(context).getSettings().addListener(this);
		
		// Registers for theme changes just above, then calls the inherited onReload.
		onReload();
	}

	/**
	 * An empty stored token counts as logged out: the button reads 登录 and loggedIn is false. Any
	 * other token makes it read 退出登录 and sets loggedIn.
	 */
	private void updateLoginButton() {
		if ("".equals(AppPrefs.getToken(context))) {
			loggedIn = false;
			quitButton.setText("登录");
		} else {
			quitButton.setText("退出登录");
			loggedIn = true;
		}
	}

	/**
	 * Uses the views looked up in showSettings, so it must be called after that method.
	 */
	public void loadSettings() {
		// 初始化开关状态
		restoreSwitches();
		settingsTasks = new UpdateManager(context);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// A tap on the dialog's outer layout dismisses the popup from showQuitDialog, the same as
		// cancel.
		case R.id.dialog_layout:
			popupWindow.dismiss();
			break;
		case R.id.dialog_button_cancle:
			popupWindow.dismiss();
			break;
		case R.id.dialog_button_ok:
			// The token is cleared before updateLoginButton runs, so the button re-reads an empty
			// token and switches back to 登录; the IM logout follows.
			AppPrefs.clearToken(context);
			popupWindow.dismiss();
			updateLoginButton();
			ImManager.getInstance().logout(context);
			break;
		case R.id.btn_left:
			// Returns RESULT_OK to the caller before finishing the activity.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			onBackClick();
			break;
		case R.id.clear_cache:
			// Progress for the cache clear comes back through cacheHandler.
			settingsTasks.clearCache(cacheHandler);
			break;
		case R.id.clear_location:

			// Stores locationVisible as "0" and starts IMInfoService. The toast is shown right
			// away and does not wait for the service.
			AppPrefs.saveDefaultSetting(context, "locationVisible", "0");
            Intent i = new Intent(context, IMInfoService.class);
            context.startService(i);
            showShortToast("已成功清除位置信息");
			break;
		case R.id.push_switch_layout:
			// Row clicks only flip the check box. Saving happens in onCheckedChanged, because
			// setChecked with a changed value fires that listener.
			pushCheckBox.setChecked(pushCheckBox.isChecked() ? false : true);
			break;
		case R.id.sound_switch_layout:
			soundCheckBox.setChecked(soundCheckBox.isChecked() ? false : true);
			break;
		case R.id.vibrate_switch_layout:
			vibrateCheckBox.setChecked(vibrateCheckBox.isChecked() ? false
					: true);
			break;
		case R.id.show_picture:
			imgCheckBox.setChecked(imgCheckBox.isChecked() ? false : true);
            break;
        case R.id.new_guide: {
            intent = new Intent(activity, ShowGuideActivity.class);
            activity.startActivity(intent);
            slideInTransition();
            break;
        }
        case R.id.version_detect_layout: {
            // The result of the check comes back through versionHandler.
            settingsTasks.checkUpdate(versionHandler);
            break;
        }
        case R.id.auto_fresh:
            updateCheckBox.setChecked(updateCheckBox.isChecked() ? false : true);
            break;
        case R.id.about_us: {
            intent = new Intent(activity, AboutActivity.class);
            activity.startActivity(intent);
            slideInTransition();
            break;
        }
        case R.id.feedback: {
            intent = new Intent(activity, FeedBackActivity.class);
            activity.startActivity(intent);
            slideInTransition();
            break;
        }
        case R.id.theme_choice: {
            intent = new Intent(activity, SkinActivity.class);
            activity.startActivity(intent);
            slideInTransition();
            break;
        }
        case R.id.quit_progress:
            // When logged in, this asks to confirm logout. When logged out, it opens LoginActivity
            // with request code 101, which handleResult matches to refresh the button.
            if (loggedIn) {
                showQuitDialog(R.string.sure_to_quit);
            } else {
                intent = new Intent(context, LoginActivity.class);
                ((Activity) context).startActivityForResult(intent, 101);
                slideInTransition();
            }
            break;
        }
	}

	// 处理登陆之后的返回事件
	public void handleResult(int resultCode, int requestCode, Intent data) {

		// Takes the result code first and the request code second. Only RESULT_OK with request
		// 101, the login started from the quit button, refreshes the button; anything else is
		// ignored.
		switch (resultCode) {
		case Activity.RESULT_OK: {
			switch (requestCode) {
			case 101:
				updateLoginButton();
				break;
			}
		}
		}
	}

	/**
	 * The image and update switches change only when the stored value is exactly "true" or
	 * "false"; any other value leaves the check box as it is.
	 */
	private void restoreSwitches() {
		String imgValue = AppPrefs.getSetting(context, "img_on_off");
		if ("true".equals(imgValue)) {
			imgCheckBox.setChecked(true);
		} else if ("false".equals(imgValue)) {
			imgCheckBox.setChecked(false);
		}
		String updateValue = AppPrefs.getSetting(context, "update_on_off");
		if ("true".equals(updateValue)) {
			updateCheckBox.setChecked(true);
		} else if ("false".equals(updateValue)) {
			updateCheckBox.setChecked(false);
		}
        // Sound, vibration and push default to on. Only a stored "false" turns them off, so a
        // missing value gives true.
        boolean hasSound = "false".equals(AppPrefs.getDefaultSetting(context,
                "msg_push_sound")) ? false : true;
        boolean hasVibrate = "false".equals(AppPrefs.getDefaultSetting(context,
                "msg_push_vibrate")) ? false : true;
        boolean hasPush = "false".equals(AppPrefs.getDefaultSetting(context,
                "msg_push")) ? false : true;

		// The listeners are already attached, so a setChecked that changes state also runs
		// onCheckedChanged and saves the same value back. With push off, the sound and vibration
		// rows and both divider lines are hidden: msg_push "false" gives GONE for all four views.
		pushCheckBox.setChecked(hasPush);
		soundCheckBox.setEnabled(hasPush);
		vibrateCheckBox.setEnabled(hasPush);
		soundCheckBox.setChecked(hasSound);
		vibrateCheckBox.setChecked(hasVibrate);
		int visibility = (hasPush ? View.VISIBLE : View.GONE);
		soundSwitchLayout.setVisibility(visibility);
		vibrateSwitchLayout.setVisibility(visibility);
		soundLineImage.setVisibility(visibility);
		vibrateLineImage.setVisibility(visibility);

		// Maps the stored size code onto the seek bar: "h" gives 94, "l" gives 6, and anything
		// else gives 50.
		String textSize = AppPrefs.getTxSize(context);
		if ("h".equals(textSize)) {
			wordSizeBar.setProgress(94);
		} else if ("l".equals(textSize)) {
			wordSizeBar.setProgress(6);
		} else {
			wordSizeBar.setProgress(50);
		}
		// This only ever shows the new-version label; nothing here hides it.
		if ("true".equals(AppPrefs.getUpdateInfo(context).getNeekUpdate())) {
			newStrText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Fires for direct taps and also for the setChecked calls made by row clicks and by
		// restoreSwitches.
		switch (button.getId()) {
		case R.id.push_on_off:
			// Push controls the sub-switches. Turning it off disables sound and vibration and
			// hides their rows and lines, matching what restoreSwitches does on load.
			soundCheckBox.setEnabled(isChecked);
			vibrateCheckBox.setEnabled(isChecked);
			AppPrefs.saveDefaultSetting(context, "msg_push", isChecked ? "true"
					: "false");
			int visibility = (isChecked ? View.VISIBLE : View.GONE);
			soundSwitchLayout.setVisibility(visibility);
			vibrateSwitchLayout.setVisibility(visibility);
			soundLineImage.setVisibility(visibility);
			vibrateLineImage.setVisibility(visibility);
			break;
		case R.id.sound_on_off:
			// Push, sound and vibration go through saveDefaultSetting, while image and update
			// below go through saveSetting. restoreSwitches reads each back with the matching
			// getter, so a new switch must use the same store on both sides.
			AppPrefs.saveDefaultSetting(context, "msg_push_sound",
					isChecked ? "true" : "false");
			break;
		case R.id.vibrate_on_off:
			AppPrefs.saveDefaultSetting(context, "msg_push_vibrate",
					isChecked ? "true" : "false");
			break;
		case R.id.img_on_off:
			if (isChecked) {
				AppPrefs.saveSetting(context, "img_on_off", "true");
			} else {
				AppPrefs.saveSetting(context, "img_on_off", "false");
			}
			break;
		case R.id.update_on_off:
			if (isChecked) {
				AppPrefs.saveSetting(context, "update_on_off", "true");
			} else {
				AppPrefs.saveSetting(context, "update_on_off", "false");
			}
			break;
		}
	}

	/**
	 * Builds a two-button confirm dialog in a full-screen, focusable popup placed on the title
	 * bar. The popup is kept in the inherited popupWindow field, which onClick dismisses for the
	 * outer layout, cancel and OK.
	 */
	private void showQuitDialog(int messageId) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.btn2_dialog_layout, null);
		LinearLayout linear = (LinearLayout) layout
				.findViewById(R.id.dialog_layout);
		linear.setOnClickListener(this);
		TextView sureButton = (TextView) layout
				.findViewById(R.id.dialog_button_ok);
		sureButton.setText(R.string.ok);
		TextView cancleButton = (TextView) layout
				.findViewById(R.id.dialog_button_cancle);
		cancleButton.setText(R.string.cancle);
		TextView messageView = (TextView) layout
				.findViewById(R.id.dialog_content);
		TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);
		titleView.setText(R.string.hint_dialog_title);
		messageView.setText(messageId);

		popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(
				(View) activity.findViewById(R.id.title_bar),
				Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.update();
		sureButton.setOnClickListener(this);
		cancleButton.setOnClickListener(this);
	}

	// 清除缓存进度
	private Handler cacheHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			// For what 1 it shows the progress dialog with the clearing text; 2 and 3 both just
			// dismiss it.
			switch (m.what) {
			case 1: {
				showProgressDialog();
				progressDialog.setMessage(context.getString(R.string.clearing));
				break;
			}
			case 2: {
				dismissProgressDialog();
				break;
			}
			case 3: {
				dismissProgressDialog();
				break;
			}
			}
		}
	};

	// 版本检测结果
	private Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			Intent intent = null;
			// For what 1 it shows the spinner and a checking toast; 2 shows an error toast and
			// hides the spinner; 3 only hides the spinner. For 4 it shows the new-version label
			// and broadcasts to UpdateReceiver with action_id 4097, and 5 shows a no-update toast.
			// Codes 4 and 5 leave the spinner as it is.
			switch (m.what) {
			case 1: {
				detectProgress.setVisibility(View.VISIBLE);
				Toast.makeText(context, R.string.detecting_versioncode,
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 2: {
				Toast.makeText(context, R.string.detect_error,
						Toast.LENGTH_SHORT).show();
				detectProgress.setVisibility(View.GONE);
				break;

			}
			case 3: {
				detectProgress.setVisibility(View.GONE);
				break;
			}
			case 4: {
				newStrText.setVisibility(View.VISIBLE);
				intent = new Intent(context, UpdateReceiver.class);
				intent.putExtra("action_id", 4097);
				context.sendBroadcast(intent);
				break;
			}
			case 5: {
				Toast.makeText(context, R.string.no_new, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			}
		}
	};

}
