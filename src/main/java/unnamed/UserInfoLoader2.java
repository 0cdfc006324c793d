/*
 * Requests one user's profile by uid on a background task and reports through the given Handler: 4
 * with the parsed UserBean, 7 with the server's msg when erron is not "0", 5 when the response is
 * null, empty or the text "null", and 6 when parsing throws.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.UserBean;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ContextTask.Callback;

public class UserInfoLoader2 {
	public UserInfoLoader2(){
		
	}
	
	public void loadUserInfo(final Handler handler,final Context context,final String uid){
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// Obtained before the request but sent only for outcomes 4 and 7; the other
				// outcomes use sendEmptyMessage.
				Message msg = handler.obtainMessage();
				String path = ApiPaths.getPath("userInfoPath"); //获取地址
				HashMap<String,String> property = new HashMap<String,String>();
				property.put("uid", uid);
				property.put("token", AppPrefs.getToken(context));
				String statusJson = HttpUtils2.postForm(context, path, property); //请求用户信息数据
				if (statusJson == null || "".equals(statusJson) || "null".equals(statusJson)) { //网络异常
					handler.sendEmptyMessage(5);
				}else{
					try{
						JSONObject jsonObject = new JSONObject(statusJson);
						String erron = jsonObject.getString("erron");//错误码
						if("0".equals(erron)){
							UserBean obj = JsonUtil.fromJson(jsonObject.getString("data"),UserBean.class);
							msg.what = 4;
							msg.obj = obj;
							handler.sendMessage(msg); //传送消息
						}else{
							// Here 7 carries a server error text, while ThreadDetailLoader uses 7
							// for a parse failure.
							msg.what = 7;
							msg.obj = jsonObject.getString("msg");
							handler.sendMessage(msg);
						}
					}catch(Exception e){
						e.printStackTrace();
						//这里的访问到了然后json解析出现出问题的着手调用，通知消息
						handler.sendEmptyMessage(6); //文件解析异常
					}
				}
				return 0;
			}
		});
		task.execute(0);
	}
	
	
}
