/*
 * Switches the app's skin or style when the user picks one. It shows a progress dialog while a
 * background thread prepares the files, then applies the change on the handler's thread. For type
 * 1 skins and for the "blue" style, the thread unpacks a zip from the external theme directory
 * into the app's files directory. Outcomes come back as handler messages 257 to 262, and the
 * change is saved through the settings object of ThemeResources2.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

public class ThemeSwitcher {

	public static ThemeSwitcher INSTANCE = null;

	public static ThemeSwitcher getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ThemeSwitcher();
		}
		return INSTANCE;
	}

	protected static ThemeResources2 themeManager = null;

	final String configFileName = "config.xml";
	Context context = null;
	ProgressDialog progressDialog = null;

	private void showProgress() {
		progressDialog = ProgressDialog.show(context, "", "努力切换中...");
		progressDialog.show();
	}
	
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Message codes: 257 shows the dialog and 258 hides it. 259 applies the skin named in obj with
	 * the type in arg1, and 260 applies the style named in obj. 261 and 262 hide the dialog and
	 * show a failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String name = null;
			int type = 0;
			switch (msg.what) {
				case 257:
					showProgress();
					break;
				case 258:
					dismissProgress();
					break;
				case 259:
					name = (String) msg.obj;// theme name
					type = msg.arg1;// theme type
					// Runs on the handler's thread, so the listener calls made by setTheme happen
					// there; 258 is then queued to close the dialog.
					themeManager.getSettings().setTheme(context, type, name);
					handler.sendEmptyMessage(258);
					break;
				case 260:
					name = (String) msg.obj;
					themeManager.getSettings().setStyle(name);
					handler.sendEmptyMessage(258);
					break;
				case 261:
					dismissProgress();
					Toast.makeText(context, "主题版本过低,使用失败,请下载最新版本主题", Toast.LENGTH_SHORT).show();
					break;
				case 262:
					dismissProgress();
					Toast.makeText(context, "使用主题失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	public void switchSkin(final Context context, final int type, final String skinName) {

		if (themeManager == null) {
			themeManager = ThemeResources2.getInstance(context);
		}
		String currentSkin = themeManager.getSettings().getThemeFileName();

		// A null current skin counts as "yellow", so choosing "yellow" when no file name is saved
		// changes nothing. A null skinName throws here.
		if (skinName.equals(currentSkin) || (skinName.equals("yellow") && currentSkin == null)) {
			Toast.makeText(context, "不需要切换主题", Toast.LENGTH_SHORT).show();
			return;
		}

		// Stored before 257 is posted, because showProgress and the worker thread both read this
		// field.
		this.context = context;

		handler.sendEmptyMessage(257);

		new Thread() {
			@Override
			public void run() {
				try {
					sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Only type 1 needs files; every other type goes straight to message 259.
				if (type == 1) {
					String externalPath = PathUtil.buildPath("/theme/skin");
					//主题包的路径
					String skinPath = externalPath + File.separator + skinName + ".zip";

					PathUtil.buildPath("/theme/skin");
					// The zip is read from the external theme directory and unpacked under the
					// app's files directory, where ThemeConfig.getSkinPath looks for type 1 skins.
					String basePath = ThemeSwitcher.this.context.getFilesDir().getAbsolutePath() + "/theme/skin";
					// 解压的位置
					String fileBasePath = basePath + File.separator + skinName;

					// 先删除原文件
					FileUtil2.deleteRecursively(fileBasePath);

					// A failed unzip posts 262 and leaves the saved theme unchanged.
					if (!FileUtil2.unzip(skinPath, basePath)) {
						handler.sendEmptyMessage(262);
						return;
					}

					String configFilePath = fileBasePath + File.separator + configFileName;
					File file = new File(configFilePath);
					// A package without config.xml is removed together with its zip and reported
					// with 261, so the theme is not applied.
					if (!file.exists()) {
						FileUtil2.deleteRecursively(fileBasePath);
						// 删除zip文件
						FileUtil2.deleteRecursively(skinPath);
						handler.sendEmptyMessage(261);
						return;
					}
				}
				// obtainMessage binds the message to handler, so sendToTarget delivers it there.
				Message msg = handler.obtainMessage();
				msg.what = 259;
				msg.obj = skinName;
				msg.arg1 = type;
				msg.sendToTarget();

			}
		}.start();
	}

	public void switchStyle(final Context context, final String styleName) {
		if (themeManager == null) {
			themeManager = ThemeResources2.getInstance(context);
		}
		String currentStyle = themeManager.getSettings().getStyleFile();

		// Same rule as in switchSkin: a null current style counts as "yellow".
		if (styleName.equals(currentStyle) || (styleName.equals("yellow") && currentStyle == null)) {
			Toast.makeText(context, "不需要切换样式", Toast.LENGTH_SHORT).show();
			return;
		}

		this.context = context;

		handler.sendEmptyMessage(257);

		new Thread() {
			@Override
			public void run() {
				try {
					sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// Only "blue" is unpacked, into <files dir>/theme/style/blue, which matches
				// ThemeConfig.getStylePath; any other name is applied without touching files.
				if ("blue".equals(styleName)) {
					String externalPath = PathUtil.buildPath("/theme/style");
					String skinPath = externalPath + File.separator + styleName + ".zip";

					PathUtil.buildPath("/theme/style");
					String basePath = ThemeSwitcher.this.context.getFilesDir().getAbsolutePath() + "/theme/style";
					String fileBasePath = basePath + File.separator + styleName;

					// 先删除原文件
					FileUtil2.deleteRecursively(fileBasePath);

					// On unzip failure the current style stays.
					if (!FileUtil2.unzip(skinPath, basePath)) {
						handler.sendEmptyMessage(262);
						return;
					}
				}

				Message msg = handler.obtainMessage();
				msg.what = 260;
				msg.obj = styleName;
				msg.sendToTarget();

			}
		}.start();
	}
	
}
