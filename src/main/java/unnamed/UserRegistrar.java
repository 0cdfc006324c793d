/*
 * Registers an account on a background task and, on success, stores the returned session locally
 * before telling the caller's Handler. The reply's token, raw user data, avatar URL and login
 * details are saved in that order, and then message 4 is sent. A refusal from the server sends 5
 * with the server's msg, and an empty reply or any parse failure sends 7.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.LoginData;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册用户
 *
 */
public class UserRegistrar {
	private Context context;
	
	public UserRegistrar(Context context) {
		this.context = context;
	}
	
	public void register(final Handler handler, final String username, 
			final String password, final String password2, final String email) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
					Integer... params) throws Exception {
				// 注册用户
				HashMap<String, String> map = new HashMap<String, String>();
                map.put("password", password);
                map.put("password2",password2);
                map.put("username", username);
                map.put("email", email);
                String url = ApiPaths.getPath("registerPath");
                String result = HttpUtils2.postForm(context, url, map);
                // A reply that is only whitespace counts as empty and is reported as 7.
                if (result != null && !"".equals(result.trim())) {
                	try {
                		JSONObject json = new JSONObject(result);
                		String erron = json.getString("erron");
                		if ("0".equals(erron)) {
                			// 注册成功，获取新的token
                			String newToken = json.getString("token");
                			AppPrefs.saveToken(context, newToken);
                			// 将个人信息保存到DB中
                			String userInfo = json.getString("data");
                    		saveUserInfo(userInfo);
                    		// data is used twice: once kept raw through saveUserInfo, and once
                    		// parsed for avtUrl and uid. If either key is missing, the exception
                    		// sends 7 even though the token and user info are already saved.
                    		JSONObject js = new JSONObject(json.getString("data"));
                    		String avthUrl = js.getString("avtUrl");
                    		// 将用户的头像信息保存到share preference
                    		AppPrefs.saveSetting(context, "userinfo_avtUrl", avthUrl);
                    		// The saved login uses the username and password as typed, with the
                    		// uid taken from the reply.
                    		LoginData data = new LoginData();
                    		data.setPassword(password);
                    		data.setUsername(username);
                    		data.setUid(js.getString("uid"));
                    		AppPrefs.saveLoginInfo(context, data);
                    		handler.sendEmptyMessage(4);
                    	} else {
                    		Message msg = handler.obtainMessage();
							msg.what = 5;
							msg.obj = json.getString("msg");
							handler.sendMessage(msg);
                    	}
                	} catch(Exception e) {
                		e.printStackTrace();
                		handler.sendEmptyMessage(7);
                	}
                } else {
                	handler.sendEmptyMessage(7);
                }
				return 0;
			}
		});
		task.execute(0);
	}
	
	/**
	 * 将个人信息添加到DB中
	 */
	private void saveUserInfo(String obj) {
		long time = System.currentTimeMillis();
		String cacheTime = String.valueOf(time);
		CacheBean cb = new CacheBean();
		// The cid is fixed at "user_info", so each successful registration writes the same entry,
		// stamped with the current time.
		cb.setCid("user_info");
		cb.setJsonData(obj);
		cb.setCacheTime(cacheTime);
		cb.setType("user_info");
		CacheStore.saveCache(context, cb);
	}
}
