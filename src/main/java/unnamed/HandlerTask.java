/*
 * ContextTask with Integer params and result that stores the given Handler in a public field; its
 * success and error hooks are empty and onPreExecute only calls the superclass.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * 集成context和handler，用于传递消息
 */
public class HandlerTask extends ContextTask<Integer, Void, Integer> {
	public Handler handler = null;
	
	public HandlerTask(Context context ,Handler h){
		super(context);
		this.handler = h;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onError(Context ctx, Exception ex) {
	}

	@Override
	protected void onSuccess(Context ctx, Integer result) {
		
	}
}
