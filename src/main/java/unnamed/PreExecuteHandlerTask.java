/*
 * Task that reports its lifecycle to an optional handler as empty messages: what 1 before
 * submission, 3 on success and 2 on error. Without a handler it behaves like a task whose
 * callbacks do nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * 自动发送"任务开始，任务成功，任务失败"
 * 消息。
 *
 */
public class PreExecuteHandlerTask extends ContextTask<Integer, Void, Integer> {

	public Handler handler = null;

	public PreExecuteHandlerTask(Context context) {
		super(context);
	}

	public PreExecuteHandlerTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
		super.onPreExecute();
	}

	@Override
	protected void onError(Context context, Exception exception) {
		if (handler != null) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onSuccess(Context context, Integer result) {
		if (handler != null) {
			handler.sendEmptyMessage(3);
		}
	}

}
