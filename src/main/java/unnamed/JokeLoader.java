/*
 * Loads one page of jokes, from the local cache or from the server, on a background HandlerTask
 * and gives the result to a Handler as what 4, or what 2 when there is nothing. The cache is used
 * only when the "joke" timestamp setting falls on today. Otherwise, or when the cache has no
 * usable entry, fetchJokesFromNetwork posts the request. It stores non-empty pages through
 * cacheJokesAsync and saveJokeCache, which also moves that timestamp forward.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.JokeDataBean;
import com.torvivex.client.bean.JokeDetailBean;

import java.util.HashMap;
import java.util.List;

public class JokeLoader {

    private Context context;
    /**
     * Set inside the loadJokes worker before either fetch path runs, and read by
     * fetchJokesFromNetwork, so that method depends on loadJokes having set it first.
     */
    private String jokeInfoPath;

    public JokeLoader(Context context) {
        this.context = context;
    }

    public void loadJokes(final Handler handler, final int page, final String id) {
        HandlerTask task = new HandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                jokeInfoPath = ApiPaths.getUrl("getJokeInfoPath");
                JokeDataBean dataBean = null;
                // Holds the time in milliseconds of the last saved page, written by saveJokeCache;
                // an empty value means no page has been cached yet.
                String jokeTime = AppPrefs.getSetting(context, "joke");
                // the cache is only used when it was written today
                if (!"".equals(jokeTime)) {
                    boolean theSameDay = TimeUtil.isToday(jokeTime);
                    if (theSameDay) {
                        dataBean = loadJokesFromCache(page, id);
                    } else {
                        dataBean = fetchJokesFromNetwork(page, id);
                    }
                } else {
                    dataBean = fetchJokesFromNetwork(page, id);
                }

                // A bean whose toString is empty or "null" counts as no data, and so does a null
                // or empty joke list.
                if (dataBean == null || "".equals(dataBean.toString()) || "null".equals(dataBean.toString())) {
                    handler.sendEmptyMessage(2);
                    return 0;
                }
                List<JokeDetailBean> list = dataBean.getData();
                if (list == null || list.size() < 1) {
                    handler.sendEmptyMessage(2);
                    return 0;
                }
                Message message = handler.obtainMessage();
                message.what = 4;
                message.obj = dataBean;
                handler.sendMessage(message);
                return 0;
            }
        });
        task.execute(new Integer[]{0});
    }

    /**
     * Asks for 10 jokes per page, with p as the page number. Returns null when the reply is null,
     * empty or the text "null", and otherwise whatever JsonUtil produces.
     */
    private JokeDataBean fetchJokesFromNetwork(int page, String id) {
        JokeDataBean dataBean = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("p", page + "");
        params.put("limit", "10");
        String json = HttpUtils2.postForm(context, jokeInfoPath, params);
        if (json != null && !"".equals(json.toString()) && !"null".equals(json.toString())) {
            dataBean = JsonUtil.fromJson(json, JokeDataBean.class);
            // For page 1, calls CacheStore.trimCache with 0 and the "joke" type before the new
            // page is handed off for caching.
            if (page == 1) {
                CacheStore.trimCache(context, 0, new String[]{"joke"});
            }
            if (dataBean != null && dataBean.getData().size() > 0) {
                cacheJokesAsync(json, page);
            }
        }
        return dataBean;
    }

    private JokeDataBean loadJokesFromCache(int page, String id) {
        // Asks for "joke" rows at position page - 1 (page 3 gives 2) in ascending cacheTime order
        // and parses the first returned string. An empty result or an entry that does not parse
        // falls back to the network.
        List cacheData = CacheStore.query(context, new String[]{"joke"}, page - 1, "cacheTime asc");
        JokeDataBean dataBean = null;
        if (cacheData != null && cacheData.size() >= 1) {
            JokeDataBean bean = JsonUtil.fromJson((String) cacheData.get(0), JokeDataBean.class);
            if (bean == null) {
                dataBean = fetchJokesFromNetwork(page, id);
            } else {
                dataBean = bean;
            }
        } else {
            dataBean = fetchJokesFromNetwork(page, id);
        }
        return dataBean;
    }

    private void cacheJokesAsync(final String json, final int page) {
        DefaultContextTask task = new DefaultContextTask(context);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                saveJokeCache(json, page);
                return 0;
            }
        });
        task.execute(new Integer[]{0});
    }

    /**
     * Each saved page moves the "joke" timestamp forward, so the same-day check follows the latest
     * write. The cid is "joke" plus the page number, so page 2 is stored as "joke2".
     */
    private void saveJokeCache(String data, int page) {
        String currentTime = String.valueOf(System.currentTimeMillis());
        AppPrefs.saveSetting(context, "joke", currentTime);
        CacheBean cache = new CacheBean();
        cache.setCid("joke" + page);
        cache.setJsonData(data);
        cache.setCacheTime(currentTime);
        cache.setType("joke");
        CacheStore.saveCache(context, cache);
    }
}
