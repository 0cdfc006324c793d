/*
 * Loads RSS lists and single RSS entries on background tasks and reports them to a Handler. Both
 * methods send url, uid, id and mark as request parameters. loadRssList also flags each item as
 * read or unread from the local cache, while loadRssDetail tags its reply with the numeric id.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.RSSDetailDataBean;
import com.torvivex.client.bean.RSSListBean;
import com.torvivex.client.bean.RSSListDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RssLoader {
	private Context context;

	public RssLoader(Context context) {
		this.context = context;
	}

	public void loadRssList(final Handler handler, final String id,String mark) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
					Integer... params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", ApiPaths.getBaseUrl());
				map.put("uid", ApiPaths.getUid());
				map.put("id", id);
				map.put("mark", mark);
				RSSListDataBean rssListData = HttpJsonClient.getJson(context, ApiPaths.getUrl("rssList"), RSSListDataBean.class, map);
				// A null or empty list sends 5, and 2 comes only when there is no reply at all.
				if (rssListData != null && rssListData.getData() != null && rssListData.getData().size() > 0) {
					List<RSSListBean> rssList = rssListData.getData();
					List<RSSListBean> listItems = new ArrayList<RSSListBean>();
					for (int i = 0; i < rssList.size(); i++) {
						RSSListBean item = rssList.get(i);
						// Read state comes from a cache lookup keyed by mark followed by the item
						// id; for example, mark "a" and id "12" give key "a12". Items keep the
						// server's order.
						CacheBean cb = CacheStore.getCache(context, mark + item.getId());
						if (cb != null) {
							item.setIsRead(true);
						} else {
							item.setIsRead(false);
						}
						listItems.add(item);
					}
					// The handler receives a new list that holds the same item objects, now with
					// isRead set.
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = listItems;
					handler.sendMessage(msg);
				}
				else if (rssListData != null && (rssListData.getData() == null || rssListData.getData().size() == 0)) {
					handler.sendEmptyMessage(5);
				} 
				else {
					handler.sendEmptyMessage(2);
				}
				return 0;
			}
		});
		task.execute(0);
	}

	public void loadRssDetail(final Handler handler, final String id,String mark) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", ApiPaths.getBaseUrl());
				map.put("uid", ApiPaths.getUid());
				map.put("id", id);
				map.put("mark", mark);
				RSSDetailDataBean data = HttpJsonClient.getJson(context, ApiPaths.getUrl("rssDetail"), RSSDetailDataBean.class, map);
				if ((data != null) && (data.getData() != null)) {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = data.getData();
					// id must parse as an int. arg1 carries it on both success (4) and failure (2)
					// so the handler can match the reply to the entry it asked for. A non-numeric
					// id throws here, after the request has already been made.
					msg.arg1 = Integer.valueOf(id);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.arg1 = Integer.valueOf(id);
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		task.execute(0);
	}

}
