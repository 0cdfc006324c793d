/*
 * Loads a user's profile from the server or from the cache store entry user_info. loadUserInfo
 * posts the uid and token, and on success parses data into a UserBean, saves the raw data string
 * as the cached copy and sends 4. loadCachedUser reads that entry back and sends it as 4100, or
 * 4099 when nothing is cached. The cache has one slot, so each successful loadUserInfo overwrites
 * it, whichever uid was asked for.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.UserBean;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户信息加载器
 */
public class UserInfoLoader {

	/**
	 * 从缓存读取用户资料
	 * @param handler
	 * @param context
	 */
	public void loadCachedUser(final Handler handler, Context context) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		final Context ctx = context;
		
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				Message msg = handler.obtainMessage();
				CacheBean cBean = CacheStore.getCache(ctx, "user_info");
				UserBean userBean = null;
				// Without an entry, 4099 is sent and the method returns before the obtained
				// message is used.
				if (cBean != null) {
					userBean = JsonUtil.fromJson(cBean.getJsonData(), UserBean.class);
				} else {
					handler.sendEmptyMessage(4099);
					return 0;
				}
				// If the stored JSON yields a null bean, no message is sent at all.
				if (userBean != null) {
					msg.what = 4100;
					msg.obj = userBean;
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		task.execute(0);
	}
	
	/**
	 * 获取用户信息
	 * @param handler
	 * @param context
	 * @param uid 要查询的用户id
	 */
	public void loadUserInfo(final Handler handler, Context context, final String uid) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		final Context ctx = context;
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				Message msg = handler.obtainMessage();
				String url = ApiPaths.getPath("userInfoPath");
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("uid", uid);
				paramsMap.put("token", AppPrefs.getToken(ctx));
				
				String json = HttpUtils2.postForm(ctx, url, paramsMap);
				// An empty body or the literal text "null" is treated like no reply and sends 5.
				if (json == null || "".equals(json) || "null".equals(json)) {
					handler.sendEmptyMessage(5);
				} else {
					try {
						JSONObject resJson = new JSONObject(json);
						if ("0".equals(resJson.getString("erron"))) {
							String userJsonStr = resJson.getString("data");
							final UserBean userBean = JsonUtil.fromJson(userJsonStr, UserBean.class);
							// The cache is written only after the same "data" string has parsed.
							// If fromJson throws, the previous entry is left as it was.
							saveUserCache(ctx, resJson.getString("data"));
							msg.what = 4;
							msg.obj = userBean;
							handler.sendMessage(msg);
						} else {
							String errorMsg = resJson.getString("msg");
							msg.what = 7;
							msg.obj = errorMsg;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Bad JSON, a missing key, or a failing fromJson all send 6, and the cache
						// is left as it was.
						handler.sendEmptyMessage(6);
					}
				}
				return 0;
			}
		});
		task.execute(0);
	}
	
	/**
	 * 保存用户信息json
	 * @param context
	 * @param userInfoJson
	 */
	private void saveUserCache(Context context, String userInfoJson) {
		// cid and type are both user_info; the timestamp is stored but never read by this class.
		String cacheTime = String.valueOf(System.currentTimeMillis());
		CacheBean cacheBean = new CacheBean();
		cacheBean.setCid("user_info");
		cacheBean.setJsonData(userInfoJson);
		cacheBean.setCacheTime(cacheTime);
		cacheBean.setType("user_info");
		CacheStore.saveCache(context, cacheBean);
	}
	
}
