/*
 * Sends requests to favorite a thread or a forum, or to delete a list of favorites. Each request
 * runs as a background task that posts form data with the stored token and reports the result to
 * the caller's Handler as a Message. Every task, token lookup and post reads the one Context held
 * by the shared instance, so setContext has to be called before the first request. All three
 * methods read the same reply shape: a JSON object whose erron field picks success, token
 * clearing, or an error that carries the server's msg text.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 封装收藏的类
 */
public class FavoriteManager {

	/**
	 * Created eagerly when the class loads; every caller gets this same object, so they all share
	 * its context.
	 */
	private static final FavoriteManager instance = new FavoriteManager();
	/**
	 * The last setContext call wins for all later requests, including tasks already built but not
	 * yet run, because doWork reads this field when it runs.
	 */
	private Context context;
	
	private FavoriteManager() {
		
	}
	
	public static FavoriteManager getInstance() {
		return instance;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * 收藏文章
	 * @param handler 用来传递消息
	 * @param id 文章的id
	 */
	public void favThread(final Handler handler, final String id) {
		// The task is given both the context and the handler; the outcome itself is sent from
		// doWork below, not through the task's return value.
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String url = ApiPaths.getPath("saveFavThreadPath");
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("id", id);
				// The token is read when the work runs, not when favThread is called, so a token
				// cleared in between is the one sent.
				paramsMap.put("token", AppPrefs.getToken(context));
				String json = HttpUtils2.postForm(context, url, paramsMap);
				// A null body from postForm sends 5 with no obj, and no parsing is tried.
				if (json == null) {
					handler.sendEmptyMessage(5);
				} else {
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJson = new JSONObject(json);
						String erron = resJson.getString("erron");
						// erron is compared as a string, so a reply of "0" counts as success; the
						// server's msg text travels in obj with what 4.
						if ("0".equals(erron)) {
							String successStr = resJson.getString("msg");
							msg.what = 4;
							msg.obj = successStr;
							handler.sendMessage(msg);
						} else if("000013".equals(erron) || "00006".equals(erron)) {
							AppPrefs.clearToken(context);
							msg.what = 16;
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
				// The return value carries no outcome; callers learn the result only from handler
				// messages.
				return 0;
			}
		});
		task.execute(0);
	}
	
	/**
	 * 收藏版块
	 * @param handler 用来传递消息
	 * @param id 版块的id
	 */
	public void favForum(final Handler handler, final String id) {
		// Same flow and message codes as favThread; only the path key differs, so a receiver can't
		// tell the two requests apart by what alone.
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String url = ApiPaths.getPath("saveFavForumPath");
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("id", id);
				paramsMap.put("token", AppPrefs.getToken(context));
				String json = HttpUtils2.postForm(context, url, paramsMap);
				if (json == null) {
					handler.sendEmptyMessage(5);
				} else {
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJson = new JSONObject(json);
						String erron = resJson.getString("erron");
						if ("0".equals(erron)) {
							String successStr = resJson.getString("msg");
							msg.what = 4;
							msg.obj = successStr;
							handler.sendMessage(msg);
						} else if ("000013".equals(erron) || "00006".equals(erron)) {
							AppPrefs.clearToken(context);
							msg.what = 16;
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
	
	/**
	 * 删除收藏
	 * @param handler 用来传递消息
	 * @param favoriteIDList 待删除的id的列表
	 */
	public void deleteFavorites(final Handler handler, final List<String> favoriteIDList) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String url = ApiPaths.getPath("deleFavPath");
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				StringBuilder idsBuffer = new StringBuilder();
				// Joins the ids with commas and no trailing comma, e.g. ["3","8","12"] gives
				// "3,8,12"; an empty list sends an empty string.
				for (int i = 0; i < favoriteIDList.size(); i++) {
					idsBuffer.append(favoriteIDList.get(i));
					if (i != favoriteIDList.size() - 1) {
						idsBuffer.append(",");
					}
				}
				// checkall is always sent as "1" with the joined ids.
				paramsMap.put("checkall", "1");
				paramsMap.put("favorite", idsBuffer.toString());
				paramsMap.put("token", AppPrefs.getToken(context));
				String json = HttpUtils2.postForm(context, url, paramsMap);
				// This method uses its own codes: 4101 for no reply, 4100 for success, 4103 for a
				// server error and 4102 for a parse failure; only the token-clearing case shares
				// 16 with the other methods.
				if (json == null) {
					handler.sendEmptyMessage(4101);
				} else {
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJson = new JSONObject(json);
						String erron = resJson.getString("erron");
						if ("0".equals(erron)) {
							String successStr = resJson.getString("msg");
							msg.what = 4100;
							msg.obj = successStr;
							handler.sendMessage(msg);
						} else if("000013".equals(erron) || "00006".equals(erron)) {
							AppPrefs.clearToken(context);
							msg.what = 16;
							handler.sendMessage(msg);
							
						} else {
							String errorMsg = resJson.getString("msg");
							msg.what = 4103;
							msg.obj = errorMsg;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(4102);
					}
				}
				return 0;
			}
		});
		task.execute(0);
	}
}
