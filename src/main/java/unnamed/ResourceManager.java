/*
 * Loads a list of resource groups from the server or from a local JSON cache, flattens it into
 * display rows and hands it, with the installed apps, to the caller's Handler. A fresh response is
 * cached on a separate task only after it has parsed into at least one row, so a failed or empty
 * reply leaves the old cache in place. setResource sends a selected id to the server and ignores
 * the reply.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AppInfo;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.ResourceBean;
import com.torvivex.client.bean.ResourceDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager {

	private Context context;
	
	public ResourceManager(final Context context){
		this.context = context;
	}
	
	/**
	 * 获取专区资源
	 */
	public void loadResources(final Handler handler, final boolean refresh){
		// Every failure path, from no data to a JSON error, sends the same code 2; success sends 4
		// with a ResourceBean.
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> contextTask, Integer[] params)
					throws Exception {
				String results = null;
				// refresh chooses the network; otherwise the last cached response is used, and a
				// missing cache gives null and so code 2.
				if(refresh){
					results = requestWithUid(ApiPaths.getUrl("getResource"));
				}else{
					results = getCachedJson("getResource");
				}
				if (results != null && !"".equals(results)) {
					try {
						JSONObject json = new JSONObject(results);
						JSONArray array = json.getJSONArray("resource");
						if (array.length() < 1) {
							handler.sendEmptyMessage(2);
							return 0;
						}
						ResourceBean resourceBean = new ResourceBean();
						List<ResourceDataBean> resourceDatas = new ArrayList<ResourceDataBean>();
						JSONObject obj;
						JSONArray objs;
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							objs = obj.getJSONArray("list");
							// Groups with an empty list add no rows, but their index still counts,
							// so group ids can skip numbers.
							if(objs.length() > 0){
								String category = obj.getString("category");
								// A category of "0" adds no header row; otherwise a header row
								// comes before the group's items. Example: groups {A, [x, y]} and
								// {0, [z]} give header A (group 0), then x and y (group 0), then z
								// (group 1).
								if (!"0".equals(category)) {
									ResourceDataBean data = new ResourceDataBean();
									data.setIsCategory(true);
									data.setGroupId(i);
									data.setCategory(category);
									resourceDatas.add(data);
								}
								for (int j = 0; j < objs.length(); j++) {
									ResourceDataBean data = JsonUtil.fromJson(objs.getString(j), ResourceDataBean.class);
									data.setCategory(category);
									data.setGroupId(i);
									data.setIsCategory(false);
									resourceDatas.add(data);
								}
							}
						}
						// Covers the case where every group's list was empty.
						if (resourceDatas.size() < 1) {
							handler.sendEmptyMessage(2);
							return 0;
						}
						
						if(refresh){
							cacheJsonAsync(results, "getResource");
						}
						
						ArrayList<AppInfo> apps = AppUtil.getInstalledApps(context);
						resourceBean.setResource(resourceDatas);
						resourceBean.setAppInfos(apps);
						Message msg = handler.obtainMessage();
						msg.what = 4;
						msg.obj = resourceBean;
						handler.sendMessage(msg);
						return 0;
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					return 0;
					}
				}else{
					handler.sendEmptyMessage(2);
					return 0;
				}
			}
		});
		task.execute(new Integer[]{0});
	}
	
	/**
	 * Posts only the uid to the given url and returns postForm's result unchanged.
	 */
	private String requestWithUid(String url){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", ApiPaths.getUid());
		return HttpUtils2.postForm(context, url, params);
	}
	
	/**
	 * 设置资源
	 */
	public void setResource(final String id){
		// Fire-and-forget: the response is discarded and no Handler is told of the outcome.
		DefaultContextTask task = new DefaultContextTask(context);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> contextTask, Integer[] params)
					throws Exception {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("uid", ApiPaths.getUid());
				data.put("id", id);
				HttpUtils2.postForm(context, ApiPaths.getUrl("setResource"), data);
				return 0;
			}
		});
		task.execute(new Integer[]{0});
	}
	
	
	
	private String getCachedJson(String cid){
		CacheBean cache = CacheStore.getCache(context, cid);
		if(cache!=null){
			return cache.getJsonData();
		}
		return null;
	}
	
	private void cacheJsonAsync(final String json, final String cid){
		DefaultContextTask task = new DefaultContextTask(context);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> contextTask, Integer[] params)
					throws Exception {
				saveCache(json, cid);
				return 0;
			}
		});
		task.execute(new Integer[]{0});
	}
	
	/**
	 * The cache id doubles as the type, and the time is stored as a millisecond string from
	 * System.currentTimeMillis.
	 */
	private void saveCache(String json, String cid){
		String time = String.valueOf(System.currentTimeMillis());
		CacheBean cache = new CacheBean();
		cache.setCid(cid);
		cache.setJsonData(json);
		cache.setCacheTime(time);
		cache.setType(cid);
		CacheStore.saveCache(context, cache);
	}
}
