/*
 * Task whose success and error handlers do nothing and whose onPreExecute is the base version;
 * running it only performs the callback's work and discards the Integer result.
 */
package unnamed;

import android.content.Context;

/**
 * 空实现的任务，默认情况下的任务实现
 *
 */
public class DefaultContextTask extends ContextTask<Integer, Void, Integer> {

	public DefaultContextTask(Context context) {
		super(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onError(Context context, Exception exception) {
		
	}

	@Override
	protected void onSuccess(Context context, Integer result) {
		
	}

}
