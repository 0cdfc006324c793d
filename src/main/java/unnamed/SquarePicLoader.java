/*
 * Loads one page of a picture list for fid, from the network or from a cache that is kept for one
 * day. On a non-refresh load, the time last saved for fid in AppPrefs decides the source: today
 * means CacheStore, and any other day or an empty value means the network. Network pages that
 * contain data are cached, and the time for fid is refreshed. The handler gets what 4 with the
 * bean or 5, but only while the cache token passed in still equals
 * SquareImgListPage.requestCounter.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.SquarePicListBean;

import java.util.HashMap;
import java.util.List;

public class SquarePicLoader {
	private Context context;
	private static final SquarePicLoader INSTANCE = new SquarePicLoader();

	private SquarePicLoader() {
	}
	
	public static SquarePicLoader getInstance() {
		return INSTANCE;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void loadSquarePicList(final Handler handler, final String fid, final Integer page,
			final int cache, final boolean isRefresh) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				SquarePicListBean cb = null;
				if (isRefresh) {
					cb = fetchPicListRemote(fid, page);
				} else {
					// 加载缓存中的数据
					String time = AppPrefs.getSetting(context, fid);
					if (!"".equals(time)) {
						if (TimeUtil.isToday(time)) {
							cb = loadPicListFromCache(fid, page);
						} else {
							cb = fetchPicListRemote(fid, page);
						}
					} else {
						cb = fetchPicListRemote(fid, page);
					}
				}

				Message msg = handler.obtainMessage();
				if (cb == null || "".equals(cb.toString())
						|| "null".equals(cb.toString())) {
					msg.what = 5;
				} else {
					msg.what = 4;
					msg.obj = cb;
				}
				// Drops the result of a superseded request. For example, a call made with cache 3
				// stays silent if the counter has moved to 4 by the time it finishes.
				if (cache == SquarePicLoader.this.getRequestFlag()) {
					handler.sendMessage(msg);
				}

				return 0;
			}

		});
		task.execute(0);
	}

	public int getRequestFlag() {
		return SquareImgListPage.requestCounter;
	}

	public SquarePicListBean fetchPicListRemote(String fid, Integer page) {
		SquarePicListBean cb = null;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url", ApiPaths.getBaseUrl());
		map.put("uid", ApiPaths.getUid());
		map.put("aid", ApiPaths.getAid());
		map.put("id", fid);
		map.put("p", String.valueOf(page));
		String result = HttpUtils2
				.postForm(context, ApiPaths.getApiUrl("getPicList"), map);
		if (result != null && !"".equals(result.toString())
				&& !"null".equals(result.toString())) {
			cb = JsonUtil.fromJson(result, SquarePicListBean.class);

			// Loading page 1 from the network first calls CacheStore.trimCache for this fid,
			// before the new page is cached.
			if (page == 1) {
				CacheStore.trimCache(context, 0, new String[] { fid });
			}
			if (cb != null && cb.getData() != null && cb.getData().size() > 0) {
				cachePicList(result, fid,page);
			}
		}
		return cb;
	}
	
	public SquarePicListBean loadPicListFromCache(final String fid, final int page) {
		// Queries entries of type fid with page - 1 and "cacheTime asc" and takes the first
		// result; page 2 passes 1. When nothing is found it falls back to the network.
		List<String> list = CacheStore.query(context, new String[] { fid },
				page - 1, "cacheTime asc");
		if (list != null && list.size() >= 1) {
			return JsonUtil.fromJson(list.get(0), SquarePicListBean.class);
		} else {
			return fetchPicListRemote(fid, page);
		}
	}
	
	public void cachePicList(String jsonData, String fid, int page) {
		String time = String.valueOf(System.currentTimeMillis());
		AppPrefs.saveSetting(context, fid, time);
		CacheBean cb = new CacheBean();
		// cid joins fid and page with no separator, so fid "12" with page 3 gives "123". The type
		// fid is what query and trimCache select on.
		cb.setCid(fid + page);
		cb.setJsonData(jsonData);
		cb.setCacheTime(time);
		cb.setType(fid);
		CacheStore.saveCache(context, cb);
	}
}
