/*
 * Timer task that, on every run, fetches push with argument 1, and also with argument 0 unless the
 * "msg_push" default setting is the string "false".
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.TimerTask;

public class PushNotifyTask extends TimerTask {

	private TaskScheduler target = null;
	private long delay;
	private long period;
	private Context context;
	private Handler handler;

	public PushNotifyTask(Context context, Handler handler, TaskScheduler worker, long delay, long period) {
		this.context = context;
		this.target = worker;
		this.handler = handler;
		this.delay = delay;
		this.period = period;
	}

	@Override
	public void run() {
		PushManager.getInstance().fetchPush(1);
		// A missing setting counts as enabled, because only the exact string "false" turns off the
		// second fetch.
		boolean msgPush = !"false".equals(AppPrefs.getDefaultSetting(context, "msg_push"));
		if (msgPush) {
			PushManager.getInstance().fetchPush(0);
		}
	}

}
