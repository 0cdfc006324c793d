/*
 * Loads a page of plaza items and runs searches, each as a background post with uid, aid and id.
 * loadPlazaList marks each item read or unread by looking up a cache entry keyed by the list url
 * plus the item id, which PlazaContentLoader writes when an item is opened. It sends the bean as
 * 261, or 2 when there is no reply or no items. searchPlaza sends the parsed bean unchanged as
 * 517, or 514 on no reply, without read marks.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PlazaItemBean;
import com.torvivex.client.bean.PlazaListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 示例首页、搜索列表读取
 *
 */

public class PlazaListLoader {

	private Context context;
	public PlazaListLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取page url.
	 * @return
	 */
	private String getPlazaListUrl() {
		return ApiPaths.getPlazaPath("plazaListPath");
	}
	
	/**
	 * 加载示例首页
	 * @param handler 传进来的Handler对象，在UI线程接收此handler的消息。
	 */
	
	public void loadPlazaList(final Handler handler, final String id) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String url = getPlazaListUrl();
				// This url is reused below as the prefix of each item's read-mark key, so it has
				// to match the path PlazaContentLoader uses.
				LogUtil.logDebug("API", url);
				
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("uid", ApiPaths.getUid());
				paramsMap.put("aid", ApiPaths.getAid());
				paramsMap.put("id", id);
				
				String jsonData = HttpUtils2.postForm(context, url, paramsMap);
				System.out.println("Plaza response = " + jsonData);
				
				if (jsonData == null) {
					handler.sendEmptyMessage(2);
				} else {
					PlazaListBean plazaListBean = JsonUtil.fromJson(jsonData, PlazaListBean.class);
					List<PlazaItemBean> items = plazaListBean.getData();
					
					// A null list and an empty list both send 2, the same code as no reply, and
					// stop here.
					if (items == null || items.size() < 1) {
						handler.sendEmptyMessage(2);
						return 0;
					}
					
					// 判断item是否已经被阅读过
					List<PlazaItemBean> list = new ArrayList<PlazaItemBean>();
					for (int i = 0; i < items.size(); i++) {
						PlazaItemBean item = items.get(i);
						// One cache lookup per item; any stored entry under url plus id counts as
						// read, whatever its content.
						if (CacheStore.getCache(context, url + item.getId()) != null) {
							item.setIsRead(true);
						} else {
							item.setIsRead(false);
						}
						list.add(item);
					}
					
					// The new list holds the same item objects in the same order, now with isRead
					// set on each.
					plazaListBean.setData(list);
					
					Message msg = handler.obtainMessage();
					msg.what = 261;
					msg.obj = plazaListBean;
					handler.sendMessage(msg);
				}
				
				return 0;
			}
		});
		task.execute(0);
	}
	
	/**
	 * 搜索示例
	 * @param handler 传进来的Handler对象，在UI线程接收此handler的消息。
	 */
	
	public void searchPlaza(final Handler handler, final String id,final String keyword) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String url = ApiPaths.getPlazaPath("plazaSearch");
				LogUtil.logDebug("API", url);
				
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("uid", ApiPaths.getUid());
				paramsMap.put("aid", ApiPaths.getAid());
				paramsMap.put("id", id);
				paramsMap.put("keyword", keyword);
				
				String jsonData = HttpUtils2.postForm(context, url, paramsMap);
				System.out.println("Plaza response = " + jsonData);
				
				if (jsonData == null) {
					handler.sendEmptyMessage(514);
				} else {
					// Search results are sent even when their data list is empty or null; the
					// receiver has to handle that.
					PlazaListBean plazaListBean = JsonUtil.fromJson(jsonData, PlazaListBean.class);
				
					Message msg = handler.obtainMessage();
					msg.what = 517;
					msg.obj = plazaListBean;
					handler.sendMessage(msg);
				}
				
				return 0;
			}
		});
		task.execute(0);
	}
	
	
}
