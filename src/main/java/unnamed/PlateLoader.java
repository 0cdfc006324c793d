/*
 * Fetches plaza data from two endpoints in the background; each request carries uid, aid, a fixed
 * plat value and the installed versionCode. loadFeed forwards the raw feed field of the reply as
 * message 262. loadPlate parses the plaze array into PlateBean objects and flattens them into a
 * PlateGroup of parent rows and matching child rows, sent as 261. Both send 258 when the post
 * returns null, and loadPlate sends 260 when plaze is empty. JSON exceptions are not caught here,
 * so they leave doWork without any message from this class.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PlateBean;
import com.torvivex.client.bean.PlateChildBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 板块数据读取
 *
 */
public class PlateLoader {

	private final String feedKey = "feed";
	private final String plazeKey = "plaze";
	private final String resourceKey = "resource";
	
	private final String cacheKey = "flazacentercache";
	
	private Context context;
	public PlateLoader(Context context) {
		this.context = context;
	}
	
	private String getReadUrl() {
		return ApiPaths.getPlazaPath("getRead");
	}
	private String getLifeUrl() {
		return ApiPaths.getPlazaPath("getLife");
	}
	
	/**
	 * 加载板块的feed数据
	 * @param handler 传进来的Handler对象，在UI线程接收此handler的消息。
	 */
	public void loadFeed(final Handler handler) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				// The app's own installed versionCode is sent so the server can see which build is
				// asking.
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				int code = pinfo.versionCode;
				
				String url = getReadUrl();
				LogUtil.logDebug("API", url);
				
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("uid", ApiPaths.getUid());
				paramsMap.put("aid", ApiPaths.getAid());
				paramsMap.put("plat", "apk");
				paramsMap.put("versionCode", String.valueOf(code));
				
				String jsonData = HttpUtils2.postForm(context, url, paramsMap);
				if (jsonData != null) {
					JSONObject json = new JSONObject(jsonData);
					System.out.println("-------------- response = " + json);
					// The feed field is passed on as text without being parsed; a missing key
					// throws here.
					String feedData = json.getString(feedKey);
					Message msg = handler.obtainMessage();
					msg.what = 262;
					msg.obj = feedData;
					// sendToTarget delivers to the handler that obtained the message.
					msg.sendToTarget();
				} else {
					handler.sendEmptyMessage(258);
				}
				return 0;
			}
		});
		
		task.execute(0);
	}
	
	/**
	 * 加载板块数据
	 * @param handler 传进来的Handler对象，在UI线程接收此handler的消息。
	 */
	public void loadPlate(final Handler handler) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				PlateGroup group = null;
				
				//从网络获取
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				int code = pinfo.versionCode;
				
				String url = getLifeUrl();
				LogUtil.logDebug("API", url);
				
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("uid", ApiPaths.getUid());
				paramsMap.put("aid", ApiPaths.getAid());
				paramsMap.put("plat", "apk");
				paramsMap.put("versionCode", String.valueOf(code));
				
				String jsonData = HttpUtils2.postForm(context, url, paramsMap);
				if (jsonData != null) {
					JSONObject json = new JSONObject(jsonData);
					String plazeStr = json.getString(plazeKey);
					
					// Only an empty string reaches the 260 branch; a missing plaze key has already
					// thrown from getString above.
					if (plazeStr != null && plazeStr.length() > 0) {
						JSONArray array = new JSONArray(plazeStr);
						ArrayList<PlateBean> list = new ArrayList<PlateBean>();
						int len = array.length();
						for (int i = 0; i < len; i++) {
							// Each element is turned back into text because JsonUtil.fromJson
							// takes a string.
							PlateBean plate = JsonUtil.fromJson(array.get(i).toString(), PlateBean.class);
							list.add(plate);
						}
						
						// The beans are flattened into plain maps only after every element has
						// parsed.
						group = buildPlateGroup(list);

						Message msg = handler.obtainMessage();
						msg.what = 261;
						msg.obj = group;
						handler.sendMessage(msg);
					} else {	// data数据为空
						handler.sendEmptyMessage(260);
					}
				} else {	// 无网络
					handler.sendEmptyMessage(258);
				}
				
				return 0;
			}
			
			// Builds two parallel lists where names.get(i) is parent i and children.get(i) holds
			// its children. A parent with null childs still gets an empty list, so the indexes
			// stay aligned; for two parents, the first with 3 children and the second with null,
			// this gives names of size 2 and children [[3 maps], []].
			private PlateGroup buildPlateGroup(ArrayList<PlateBean> list) {
				List<Map<String, String>> nameList = new ArrayList<Map<String, String>>();
				List<List<Map<String, String>>> childsList = new ArrayList<List<Map<String, String>>>();

				int parentLen = list.size();
				
				for (int i = 0; i < parentLen; i++) {
					PlateBean item = list.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", item.getId());
					map.put("parentid", item.getParentid());
					map.put("name", item.getName());
					nameList.add(map);
					
					List<PlateChildBean> childsBeanList = item.getChilds();
					List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
					// A null child list counts as zero children.
					int childLen = (childsBeanList == null) ? 0 : childsBeanList.size();
					for (int j = 0; j < childLen; j++) {
						PlateChildBean child = childsBeanList.get(j);
						Map<String, String> m = new HashMap<String, String>();
						m.put("id", child.getId());
						m.put("parentid", child.getParentid());
						m.put("name", child.getName());
						m.put("image", child.getImage());
						m.put("desc", child.getDesc());
						childList.add(m);
					}
					childsList.add(childList);
				}
				
				PlateGroup plateGroup = new PlateGroup(nameList, childsList);
				return plateGroup;
			}
		});
		
		task.execute(0);
	}
	
	/**
	 * Holds the very lists built by buildPlateGroup; the getters return them as they are, so
	 * changes made by a receiver show through both getters.
	 */
	public class PlateGroup {

		private List<Map<String, String>> names;
		private List<List<Map<String, String>>> children;
		
		public PlateGroup(List<Map<String, String>> names, List<List<Map<String, String>>> children) {
			this.names = names;
			this.children = children;
		}
		
		public List<Map<String, String>> getNames() {
			return this.names;
		}
		
		public List<List<Map<String, String>>> getChildren() {
			return this.children;
		}
	}
}
