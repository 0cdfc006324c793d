/*
 * Checks the server for an app update in two steps and clears the app's caches, each on a
 * background task tied to the caller's Handler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.bean.UpdateDataBean;

import java.util.HashMap;

/**
 * 检查更新
 */
public class UpdateManager {
	
	private Context context;
	
	public UpdateManager(final Context context){
		this.context = context;
	}

	
	/**
	 * Empties the cache store, three folders under the PathUtil base path, the config preferences
	 * and the disk cache, in that order; doWork itself sends the Handler no message.
	 */
	public void clearCache(final Handler handler){
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> contextTask, Integer[] params)
					throws Exception {
				CacheStore.clearCache(context);
				FileUtil2.deleteRecursively(PathUtil.buildPath("/pic/image"));
				FileUtil2.deleteRecursively(PathUtil.buildPath("/pho"));
				FileUtil2.deleteRecursively(PathUtil.buildPath("/tmp"));
				ConfigPrefs.clearConfig();
				DiskCache.clearAll(new String[]{""});
				return 0;
			}
		});
		task.execute(new Integer[]{0});
	}
	/**
	 * 检查更新
	 */
	public void checkUpdate(Handler handler){

		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> contextTask, Integer[] params)
					throws Exception {
				// The same form, with uid, the installed versionCode, a fixed type of 2, aid and
				// fixVersion, is sent to both endpoints.
				HashMap<String, String> form = new HashMap<String, String>();
				form.put("uid", ApiPaths.getUid());
				form.put("versionCode", String.valueOf(AppUtil.getVersionCode(context)));
				form.put("type", "2");
				form.put("aid", ApiPaths.getAid());
				form.put("fixVersion", ApiPaths.getFixVersion());
				UpdateDataBean bean = HttpJsonClient.getJson(context,
						ApiPaths.getUrl("updatePath"), UpdateDataBean.class, form);
				// An update is reported only when data.neekUpdate is the string true; the data is
				// then saved and code 4 sent. Otherwise the fix-version endpoint is asked the same
				// way, and if it also says no, or either reply is null, code 5 follows.
				if (bean != null && bean.getData() != null && "true".equals(bean.getData().getNeekUpdate())) {
					AppPrefs.saveUpdateInfo(context, bean.getData());
					handler.sendEmptyMessage(4);
					return 0;
				}else{
					bean = HttpJsonClient.getJson(context,
							ApiPaths.getUrl("getFixVersion"), UpdateDataBean.class, form);
					if (bean != null && bean.getData() != null && "true".equals(bean.getData().getNeekUpdate())) {
						AppPrefs.saveUpdateInfo(context, bean.getData());
						handler.sendEmptyMessage(4);
						return 0;
					}else{
						handler.sendEmptyMessage(5);
						return 0;
					}
				}
			}
		});
		task.execute(new Integer[]{0});
		
	}
}
