/*
 * Loads one plaza item's detail and reports views for it. loadPlazaContent first records the item
 * as read by saving an empty cache entry, typed read_deals, keyed by the plaza list path plus the
 * id; this is the key shape that PlazaListLoader checks to set isRead. It then posts for the
 * detail and sends 261 with a PlazaContentBean, or 2 when the reply or its data is empty.
 * reportView posts the view update and ignores the reply.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PlazaContentBean;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 示例详情
 */
public class PlazaContentLoader {
	private Context context;
	
	public PlazaContentLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取page url.
	 * @return
	 */
	private String getPlazaContentUrl() {
		return ApiPaths.getPlazaPath("plazaContent");
	}
	
	/**
	 * 加载示例详情
	 * @param handler
	 * @param id
	 */
	public void loadPlazaContent(final Handler handler, final String id) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				// 标记为已读
				CacheBean cb = new CacheBean();
				// The item is marked read before the request, so it counts as read even if the
				// load below fails.
				cb.setCid(ApiPaths.getPlazaPath("plazaListPath") + id);
				cb.setJsonData("");
				cb.setCacheTime(String.valueOf(System.currentTimeMillis()));
				cb.setType("read_deals");
				CacheStore.saveCache(context, cb);
				
				String url = getPlazaContentUrl();
				System.out.println("Plaza url = " + url);
				LogUtil.logDebug("API", url);
				
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				// The endpoint url is also sent as a form field, and the token travels under the
				// name cookie.
				paramsMap.put("url", url);
				paramsMap.put("uid", ApiPaths.getUid());
				paramsMap.put("aid", ApiPaths.getAid());
				paramsMap.put("id", id);
				paramsMap.put("cookie", AppPrefs.getToken(context));
				
				String jsonData = HttpUtils2.postForm(context, url, paramsMap);
				if (jsonData == null) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					// arg1 carries the id as an int so the receiver can match the reply to its
					// request; a non-numeric id throws NumberFormatException here.
					msg.arg1 = Integer.valueOf(id);
					handler.sendMessage(msg);
				} else {
					JSONObject json = new JSONObject(jsonData);
					String htmlData = json.getString("data");
					// trim makes whitespace-only data count as empty, which is reported the same
					// way as no reply.
					if (htmlData == null || htmlData.trim().length() == 0) {	// 数据为空
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.arg1 = Integer.valueOf(id);
						handler.sendMessage(msg);
					} else {
						PlazaContentBean content = JsonUtil.fromJson(htmlData, PlazaContentBean.class);
						Message msg = handler.obtainMessage();
						msg.what = 261;
						msg.obj = content;
						msg.arg1 = Integer.valueOf(id);
						handler.sendMessage(msg);
					}
				}
				return 0;
			}
		});
		
		task.execute(0);
	}
	
	/**
	 * 用于报告某帖被阅读了，这样浏览次数会增加。不需要管返回结果。
	 * @param id
	 */
	public void reportView(final String id) {
		DefaultContextTask task = new DefaultContextTask(context);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> t, Integer... params) throws Exception {
				String url = ApiPaths.getPlazaPath("updateView");
				LogUtil.logDebug("API", url);
				
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("uid", ApiPaths.getUid());
				paramsMap.put("aid", ApiPaths.getAid());
				paramsMap.put("id", id);
			
				// No handler is involved, and neither failure nor success is reported.
				HttpUtils2.postForm(context, url, paramsMap);
				
				return 0;
			}
		});
		task.execute(0);
	}
	
}
