/*
 * Loads horoscope data from getHoroscopePath, using a cache that is kept for one day and keyed by
 * the URL itself. The AppPrefs setting under that URL holds the time of the last cached fetch. If
 * that time is today the cached JSON is used; otherwise, or when the setting is empty, a POST with
 * no parameters is made. The reply is cached only when its data list is non-empty. The handler
 * then gets what 4 with the bean, or 2 when nothing usable came back.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.StartDataBean;

import java.util.HashMap;

public class StartDataLoader {
	private Context context;

	public StartDataLoader(Context context) {
		this.context = context;
	}

	/**
	 * 加载星座运势数据
	 */
	public void loadStartData(final Handler handler) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
                                  Integer[] params) throws Exception {
				String jxurl = ApiPaths.getApiUrl("getHoroscopePath");

				StartDataBean starVo = null;
				// 加载缓存中的数据
				String time = AppPrefs.getSetting(context, jxurl);
				if (!"".equals(time)) {
					if (TimeUtil.isToday(time)) {
						starVo = loadCachedStartData(jxurl);
					}else {
						starVo = fetchStartData(jxurl);
					}
				} else {
					starVo = fetchStartData(jxurl);
				}

				Message msg = handler.obtainMessage();
				// A list with zero entries counts as failure, so what 2 covers both a failed
				// request and an empty result.
				if (starVo == null || "".equals(starVo.toString())
						|| "null".equals(starVo.toString())
						|| starVo.getData().size() < 1) {
					msg.what = 2;
					handler.sendMessage(msg);
				} else {
					msg.what = 4;
					msg.obj = starVo;
					handler.sendMessage(msg);
				}

				return 0;
			}

		});
		task.execute(0);
	}

	private StartDataBean fetchStartData(String jxurl) {
		StartDataBean starVo = null;
		HashMap<String, String> map2 = new HashMap<String, String>();
		String reply = HttpUtils2.postForm(context, jxurl, map2);
		if (reply != null && !"".equals(reply.toString())
				&& !"null".equals(reply.toString())) {
			starVo = JsonUtil.fromJson(reply, StartDataBean.class);
			if (starVo != null && starVo.getData() != null
					&& starVo.getData().size() > 0) {
				cacheStartData(reply, jxurl);
			}
		}
		return starVo;
	}
	
	private StartDataBean loadCachedStartData(final String jxurl) {
		StartDataBean starVo;
		CacheBean cb = CacheStore.getCache(context, jxurl);
		// A today's timestamp with no cache row still goes to the network.
		if (cb == null) {
			starVo = fetchStartData(jxurl);
		} else {
			starVo = JsonUtil.fromJson(cb.getJsonData(),
					StartDataBean.class);
		}
		return starVo;
	}
	
	/**
	 * The AppPrefs time and the cache row share the URL as their key, and the time is written
	 * first; loadStartData reads both back.
	 */
	private void cacheStartData(String jsonData, String jxurl) {
		String time = String.valueOf(System.currentTimeMillis());
		AppPrefs.saveSetting(context, jxurl, time);
		CacheBean cb = new CacheBean();
		cb.setCid(jxurl);
		cb.setJsonData(jsonData);
		cb.setCacheTime(time);
		cb.setType("star_fortune");
		CacheStore.saveCache(context, cb);
	}
}
