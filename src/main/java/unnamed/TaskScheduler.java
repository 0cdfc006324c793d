/*
 * Runs at most one repeating TimerTask at a time: each schedule call cancels the previous Timer
 * and its tasks, then starts a new Timer with the given delay and period in milliseconds.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

// 定时任务
public class TaskScheduler {
	private Timer timer;
	private TimerTask task;

	public TaskScheduler() {
	}

	public void schedule(TimerTask task, long delay, long period) {
		if (timer != null) timer.cancel();
		timer = new Timer();
		setTask(task);
		timer.schedule(task, delay, period);
	}

	public Timer getTimer() {
		return this.timer;
	}

	public void setTask(TimerTask task) {
		this.task = task;
	}

}
