/*
 * Fetches the detail of one private message by posting its pmid with the stored token on a
 * background task. It parses the reply into a SystemMsgBean for the Handler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.SystemMsgBean;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 私信消息详情
 */
public class MsgDetailLoader {

	/**
	 * Held for the life of the loader and used for the task, the token lookup and the post.
	 */
	private Context context;
	
	public MsgDetailLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * Fetches one private message by pmid. Replies go to the handler: 4 with a SystemMsgBean, 5 when
	 * there is no response, 7 with the server's msg text, and 6 when the body can't be parsed.
	 */
	public void loadMessageDetail(final Handler handler, final String pmid) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String url = ApiPaths.getPath("personalMsgDetailPath");
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("pmid", pmid);
				// The token is read when the task runs.
				paramsMap.put("token", AppPrefs.getToken(context));
				
				String json = HttpUtils2.postForm(context, url, paramsMap);
				if (json == null) {
					handler.sendEmptyMessage(5);
				} else {
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJson = new JSONObject(json);
						// A missing erron key throws here and lands in the catch, so it is
						// reported as 6 rather than 7.
						if ("0".equals(resJson.getString("erron"))) {
							String detailStr = resJson.getString("data");
							// The data field is read as text and passed to JsonUtil; an exception
							// from that parse is also reported as 6.
							SystemMsgBean noticeBean = JsonUtil.fromJson(detailStr, SystemMsgBean.class);
							msg.what = 4;
							msg.obj = noticeBean;
							handler.sendMessage(msg);
						} else {
							String errorMsg = resJson.getString("msg");
							msg.what = 7;
							msg.obj = errorMsg;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(6);
					}
				}
				
				return 0;
			}
		});
		task.execute(0);
	}
	
}
