/*
 * Timer task that, on each run, posts a step to the given handler that moves the gallery selection
 * one position forward with animation. The context, delay, period and scheduler are kept so that,
 * if posting throws, an identical new task can be scheduled in its place with the same delay and
 * period.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.widget.Gallery;

import java.util.TimerTask;

public class AutoScrollTask extends TimerTask {

	private Handler handler;

	private TaskScheduler scheduler = null;
	private long delay;
	private long period;

	private Context context;
	private Gallery gallery;

	public AutoScrollTask(Context context, Handler handler, Gallery gallery, TaskScheduler scheduler, long delay, long period) {
		this.scheduler = scheduler;
		this.delay = delay;
		this.period = period;

		this.context = context;
		this.handler = handler;
		this.gallery = gallery;
	}

	public void run() {
		try {
			handler.post(new Runnable() {
				public void run() {
					gallery.setSelection(gallery.getSelectedItemPosition() + 1, true);
				}
			});
		} catch (Exception e) {
			reschedule();
			e.printStackTrace();
		}
	}

	private void reschedule() {
		AutoScrollTask task = new AutoScrollTask(context, handler, gallery, scheduler, delay, period);
		scheduler.schedule(task, delay, period);
	}

}
