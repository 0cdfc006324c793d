/*
 * Submits a report about a thread on a background task and signals the caller's Handler with one
 * message code per outcome. The POST carries the thread id, the saved token and the report text.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 举报
 */
public class ReportManager {

	public void report(final Handler handler, final Context context, final String tid, final String message){
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> contextTask, Integer[] params)
					throws Exception {
				String path = ApiPaths.getPath("reportPath");
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("tid", tid);
				data.put("token", AppPrefs.getToken(context));
				data.put("message", message);
				// Codes differ from the reply flow. A null response sends 5, and erron 0 sends 4
				// with the server's msg. 000013 or 00006 clears the token and sends 16, other
				// erron values send 7 with msg, and a parse or missing-key failure sends 6.
				String results = HttpUtils2.postForm(context, path, data);
				if(results==null){
					handler.sendEmptyMessage(5);
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject json = new JSONObject(results);
					String erron = json.getString("erron");
					if("0".equals(erron)){
						msg.what = 4;
						msg.obj = json.getString("msg");
						handler.sendMessage(msg);
						return 0;
					}else if("000013".equals(erron) || "00006".equals(erron)){
						AppPrefs.clearToken(context);
						msg.what = 16;
						handler.sendMessage(msg);
						return 0;
					} else {
						msg.what = 7;
						msg.obj = json.getString("msg");
						handler.sendMessage(msg);
						return 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
					return 0;
				}
			}
		});
		task.execute(new Integer[]{0});
	}
}
