/*
 * Runs a unit of work on a shared thread pool as a one-shot task that moves through PENDING,
 * RUNNING and FINISHED, then reports the outcome through a handler. execute stores the parameters
 * in the worker callable and submits the wrapping FutureTask. The worker calls runInBackground,
 * which delegates to the Callback set with setCallback and records any thrown exception instead of
 * rethrowing it. When the future completes, done() posts a result or cancel message to the static
 * InternalHandler. That handler calls finishTask, which routes to onError when an exception was
 * recorded and to onSuccess otherwise.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个简单的任务处理类
 * <p>
 * 定义了任务实际需要后台执行的过程，以及前台的UI消息回调.
 * 
 *
 */
public abstract class ContextTask<Params, Progress, Result> {
	/**
	 * Holds at most 100 waiting tasks. With a core size of 10 and a maximum of 100, extra threads
	 * start only once this queue is full, and any further submission is rejected by the executor.
	 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(100);

	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCount = new AtomicInteger(1);

		public Thread newThread(Runnable runnable) {
			// Threads are numbered from 1 upward, so the first pool thread is named "UserTask #1".
			return new Thread(runnable, "UserTask #" + threadCount.getAndIncrement());
		}
	};
	/**
	 * Shared by every task of every subclass; idle threads above the core count of 10 end after 15
	 * seconds.
	 */
	public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(10, 100, 15, TimeUnit.SECONDS, workQueue, threadFactory);

	/**
	 * One handler serves every task, because each message carries its task inside a TaskResult. It
	 * is built without a looper argument, so it is bound to the looper of the thread that first
	 * initializes this class, and the callbacks run there.
	 */
	private static final InternalHandler messageHandler = new InternalHandler();

	/**
	 * The status of a {@link ContextTask}.
	 */
	public static enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that {@link ContextTask#onPostExecute} has finished.
		 */
		FINISHED,
	}

	public void setCallback(Callback<Params, Progress, Result> callback) {
		this.callback = callback;
	}

	/**
	 * Runs on a pool thread. A thrown exception is stored and null is returned, so the future
	 * completes normally and onPostExecute later picks onError.
	 */
	protected Result runInBackground(Params... params) {
		Result result = null;
		try {
			result = invokeCallback(params);
		} catch (Exception e) {
			e.printStackTrace();
			this.exception = e;
		}
		return result;
	}

	protected Result invokeCallback(Params... params) throws Exception {
		// setCallback must be called before execute; with no callback this call throws, and
		// runInBackground records that as the task's error.
		return callback.doWork(this, params);
	}

	public interface Callback<Params, Progress, Result> {
		Result doWork(ContextTask<Params, Progress, Result> task, Params[] params) throws Exception;
	}

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
		if (hasError()) {
			this.onError(context, exception);
		} else {
			this.onSuccess(context, result);
		}
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected abstract void onError(Context context, Exception exception);

	protected abstract void onSuccess(Context context, Result result);

	protected Exception exception;

	protected boolean hasError() {
		return exception != null;
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return future.isCancelled();
	}

	/**
	 * Only a PENDING task may start; a second call throws IllegalStateException whether the first
	 * run is still going or has finished.
	 */
	public final ContextTask<Params, Progress, Result> execute(Params... params) {
		if (status != Status.PENDING) {
			switch (status) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
				case FINISHED:
					throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
							+ "(a task can be executed only once)");
			}
		}

		status = Status.RUNNING;

		// onPreExecute runs on the caller's thread before the work is submitted.
		onPreExecute();

		// The parameters must be stored before submission, because call() reads them from the
		// worker when it runs on the pool thread.
		worker.params = params;

		try {
			// A rejected submit is printed and reported through onError; the task then finishes.
			EXECUTOR.execute(future);
		} catch (Exception e) {
			e.printStackTrace();
			this.exception = e;
			finishTask(null);
		}

		return this;
	}

	/**
	 * The worker and future are created once per object, which ties each task object to a single
	 * execution.
	 */
	public ContextTask(Context context) {
		this.context = context;
		worker = new WorkerCallable<Params, Result>() {
			public Result call() throws Exception {
				// Lowers the pool thread to background priority before running the work.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				return runInBackground(params);
			}
		};

		future = new FutureTask<Result>(worker) {
			@Override
			protected void done() {
				Message message;
				Result result = null;

				try {
					// get() does not block here, because done() runs only after the future has
					// completed. An interruption leaves result null, and null is still posted as a
					// normal result.
					result = get();
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
					// Reached only when the work throws something that runInBackground does not
					// catch, such as an Error; no message is posted in that case.
					throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
				} catch (CancellationException e) {
					// Cancellation posts MESSAGE_CANCEL with no data, so onCancelled runs instead
					// of onPostExecute and finishTask is never called.
					message = messageHandler.obtainMessage(MESSAGE_CANCEL, new TaskResult<Result>(ContextTask.this, (Result[]) null));
					message.sendToTarget();
					return;
				} catch (Throwable t) {
					throw new RuntimeException("An error occured while executing doInBackground()", t);
				}

				// The single result is wrapped as a one-element array, and InternalHandler reads
				// element 0.
				message = messageHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskResult<Result>(ContextTask.this, result));
				message.sendToTarget();
			}
		};
	}

	/**
	 * Same wiring as the constructor that takes a context, but context stays null, so onError and
	 * onSuccess receive null.
	 */
	public ContextTask() {
		worker = new WorkerCallable<Params, Result>() {
			public Result call() throws Exception {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				return runInBackground(params);
			}
		};

		future = new FutureTask<Result>(worker) {
			@Override
			protected void done() {
				Message message;
				Result result = null;

				try {
					result = get();
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
					throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
				} catch (CancellationException e) {
					message = messageHandler.obtainMessage(MESSAGE_CANCEL, new TaskResult<Result>(ContextTask.this, (Result[]) null));
					message.sendToTarget();
					return;
				} catch (Throwable t) {
					throw new RuntimeException("An error occured while executing doInBackground()", t);
				}

				message = messageHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskResult<Result>(ContextTask.this, result));
				message.sendToTarget();
			}
		};
	}

	private void finishTask(Result result) {
		// A cancelled task passes null in place of its result; status becomes FINISHED after
		// onPostExecute returns.
		onPostExecute(isCancelled() ? null : result);
		status = Status.FINISHED;
	}

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_CANCEL = 0x3;

	static class InternalHandler extends Handler {
		private InternalHandler() {
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		public void handleMessage(Message msg) {

			// Every message's obj is a TaskResult naming its own task, so each callback reaches
			// the right instance.
			TaskResult<?> result = (TaskResult<?>) msg.obj;
			switch (msg.what) {
				case MESSAGE_POST_RESULT:
					// There is only one result
					result.task.finishTask(result.data[0]);
					break;
				case MESSAGE_POST_PROGRESS:
					result.task.onProgressUpdate(result.data);
					break;
				case MESSAGE_CANCEL:
					result.task.onCancelled();
					break;
			}
		}
	}

	/**
	 * 以下包装工作任务类
	 */
	private final WorkerCallable<Params, Result> worker;

	private final FutureTask<Result> future;

	/**
	 * Volatile: execute reads it on the caller's thread, while finishTask writes it on the
	 * handler's thread.
	 */
	private volatile Status status = Status.PENDING;

	/**
	 * Pairs a task with its data so the shared handler can tell which task a message belongs to;
	 * data is null for cancel messages.
	 */
	static class TaskResult<Data> {
		final ContextTask task;
		final Data[] data;

		TaskResult(ContextTask task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

	private Callback<Params, Progress, Result> callback;

	private Context context;

	/**
	 * params is filled by execute before submission and read by call() on the pool thread.
	 */
	abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
		Params[] params;

		private WorkerCallable() {
		}
	}
}
