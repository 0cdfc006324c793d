package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.torvivex.client.activity.UpdateService;

/**
 * App-wide switches and the work started at launch.
 */
public class AppConfig {
	private static final AppConfig instance = new AppConfig();

	// server switches from the startup reply's sdk_config, kept in the prefs rongEnable / youmiEnable
	public static boolean imEnabled, youmiEnabled;
	// the first-use tips over the home page
	public static boolean tipsEnabled = true;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static AppConfig getInstance() {
		return instance;
	}

	// reads back the switches the last startup reply stored
	public void init() {
		imEnabled = "1".equals(AppPrefs.getDefaultSetting(UiUtils.getAppContext(), "rongEnable"));
		youmiEnabled = "1".equals(AppPrefs.getDefaultSetting(UiUtils.getAppContext(), "youmiEnable"));
	}

	// launch: the switches, the startup request, the version check and the one-time usage report
	public void init(Context context) {
		this.context = context.getApplicationContext();
		init();
		StartupManager.getInstance().startUp(this.context);
		new VersionChecker((Activity) context).checkVersionUpdate();
		new UsageReporter((Activity) context).reportUsageOnce();
	}

	public void exit(Activity activity) {
		ActivityRegistry.getInstance().finishAll();
	}

	// UpdateService op 1 offers the update the startup reply announced
	public void checkUpdate(Context context) {
		context.startService(new Intent(context, UpdateService.class).putExtra("op", 1));
	}

	// while the update service runs, a crash goes to it (op 4 writes and uploads the crash log)
	public void onServiceCreate(final Service service) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				service.startService(new Intent(service, UpdateService.class).putExtra("op", 4).putExtra("Throwable", e));
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	public void onServiceDestroy() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}
}
