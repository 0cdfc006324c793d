/*
 * Loads the forum category tree and the user's favourite forums on background HandlerTasks and
 * reports the results to a caller's Handler as message codes. loadForumList first sends any cached
 * tree and then, when the network is up, runs fetchForumList. fetchForumList posts the token form,
 * rebuilds the tree and writes the raw data JSON back to the cache under the same forumTreePath
 * key. refreshForumList skips the cache and goes straight to fetchForumList. Both the tree and the
 * favourites list go through buildForumGroups, which turns the beans into parallel group and child
 * map lists held in a CatAndForumList.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.HomeDataBean;
import com.torvivex.client.bean.HomeListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumListLoader {

    private Context context;
    /**
     * Resolved once in the constructor. It is the request URL, and also the cache ID that
     * saveForumCache writes and loadForumList reads.
     */
    private String forumTreePath;

    public ForumListLoader(Context context) {
        this.context = context;
        forumTreePath = ApiPaths.getPath("forumListTreePath");
    }

    /**
     * One call can deliver what 4 twice: first the cached tree, then the fresh one. what 2 means
     * there is no network or the server did not reply.
     */
    public void loadForumList(final Handler handler) {
        HandlerTask task = new HandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                // show the cached forum tree first, then refresh it from the server
                CacheBean cache = CacheStore.getCache(context, forumTreePath);
                if (cache != null) {
                    String cacheJson = cache.getJsonData();
                    // The literal "null" is treated like an empty entry, as is JSON that gives no
                    // bean or an empty forum list; none of these sends a message.
                    if (cacheJson != null && !"".equals(cacheJson) && !"null".equals(cacheJson)) {
                        HomeDataBean dataBean = JsonUtil.fromJson(cacheJson, HomeDataBean.class);
                        List<HomeListBean> list = dataBean == null ? null : dataBean.getForumlist();
                        if (list != null && list.size() > 0) {
                            CatAndForumList bean = buildForumGroups(list);
                            Message message = handler.obtainMessage();
                            message.what = 4;
                            message.obj = bean;
                            handler.sendMessage(message);
                        }
                    }
                }
                // The network step runs on this same worker after the cached message is sent, so
                // the cached tree is queued ahead of the fresh one.
                if (NetworkUtil.isNetworkConnected(context)) {
                    fetchForumList(handler);
                } else {
                    handler.sendEmptyMessage(2);
                }
                return 0;
            }
        });
        task.execute(new Integer[]{0});
    }

    /**
     * Same network step as loadForumList, but without the cache read or the connectivity check; a
     * missing reply still sends what 2.
     */
    public void refreshForumList(final Handler handler) {
        HandlerTask task = new HandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                fetchForumList(handler);
                return 0;
            }
        });
        task.execute(new Integer[]{0});
    }

    /**
     * Sends 4 with the tree, 4104 when the tree has no groups, 5 with the server's msg when erron
     * is not "0", 2 when there is no reply, and 6 for any exception while parsing.
     */
    private void fetchForumList(Handler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", AppPrefs.getToken(context));

        String jsonData = HttpUtils2.postForm(context, forumTreePath, params);
        if (jsonData == null) {
            handler.sendEmptyMessage(2);
            return;
        }

        try {
            JSONObject object = new JSONObject(jsonData);
            String errorCode = object.getString("erron");
            if ("0".equals(errorCode)) {
                // A null bean or a null forum list makes the calls that follow throw, which ends
                // in what 6.
                HomeDataBean dataBean = JsonUtil.fromJson(object.getString("data"), HomeDataBean.class);
                CatAndForumList bean = buildForumGroups(dataBean.getForumlist());
                if (bean != null) {
                    // The data JSON is cached before the empty check, so an empty tree still goes
                    // to the cache. The cache read in loadForumList then sends nothing for it.
                    cacheForumJson(object.getString("data"));
                    if (bean.getGroup().size() < 1) {
                        handler.sendEmptyMessage(4104);
                        return;
                    }
                    Message message = handler.obtainMessage();
                    message.what = 4;
                    message.obj = bean;
                    handler.sendMessage(message);
                }
            } else {
                Message message = handler.obtainMessage();
                message.what = 5;
                message.obj = object.getString("msg");
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Builds two lists with matching indexes. groups.get(i) has the keys "g" and "urls", and
     * groupChildren.get(i) has one map per child with title, urls, todayposts, imgurl and fid. A
     * group without children still gets an empty child list, so the indexes stay aligned: two
     * groups with 3 and 0 children give sizes 2 and [3, 0]. A null list throws.
     */
    private CatAndForumList buildForumGroups(List<HomeListBean> list) {
        List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> groupChildren = new ArrayList<List<Map<String, String>>>();

        CatAndForumList bean = new CatAndForumList(groups, groupChildren);
        for (int i = 0; i < list.size(); i++) {
            HomeListBean item = list.get(i);
            Map<String, String> group = new HashMap<String, String>();
            group.put("g", item.getTitle());
            group.put("urls", item.getUrls());
            groups.add(group);

            List<HomeChildren> children = item.getChildrens();
            List<Map<String, String>> child = new ArrayList<Map<String, String>>();
            if (children != null && children.size() > 0) {
                for (int j = 0; j < children.size(); j++) {
                    HomeChildren homenc = children.get(j);
                    Map<String, String> m = new HashMap<String, String>();
                    m.put("title", homenc.getTitle());
                    m.put("urls", homenc.getUrls());
                    m.put("todayposts", homenc.getTodayposts());
                    m.put("imgurl", homenc.getImgurl());
                    m.put("fid", homenc.getFid());
                    child.add(m);
                }
            }
            groupChildren.add(child);
        }
        bean.setGroups(groups);
        bean.setChilds(groupChildren);

        return bean;
    }

    /**
     * The cache write is handed to its own DefaultContextTask instead of running inline in
     * fetchForumList.
     */
    private void cacheForumJson(final String json) {
        DefaultContextTask task = new DefaultContextTask(context);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                saveForumCache(json, forumTreePath);
                return 0;
            }
        });
        task.execute(new Integer[]{0});
    }

    /**
     * Entries get the type "home" and the current time in milliseconds; cid is the forumTreePath
     * passed in by cacheForumJson.
     */
    private void saveForumCache(String data, String cid) {
        CacheBean cache = new CacheBean();
        cache.setCid(cid);
        cache.setJsonData(data);
        cache.setCacheTime(String.valueOf(System.currentTimeMillis()));
        cache.setType("home");
        CacheStore.saveCache(context, cache);
    }

    /**
     * Sends 4 with a one-group tree, 7 when the favourite list is empty, and 16 after clearing the
     * token when erron is "000013" or "00006". It sends 8 with msg for other errors, 5 when there
     * is no reply, and 6 on any parsing exception. page is sent to the server as given, with 20
     * items per page.
     */
    public void loadFavoriteForums(final Handler handler, final String page) {
        HandlerTask task = new HandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                String url = ApiPaths.getPath("myFavForumPath");
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("token", AppPrefs.getToken(context));
                paramsMap.put("page", page);
                paramsMap.put("pagesize", "20");
                String jsonData = HttpUtils2.postForm(context, url, paramsMap);
                if (jsonData == null) {
                    handler.sendEmptyMessage(5);
                    return 0;
                }

                // One Message object serves the 4, 16 and 8 branches; the early returns use
                // sendEmptyMessage instead.
                Message message = handler.obtainMessage();
                try {
                    JSONObject object = new JSONObject(jsonData);
                    String errorCode = object.getString("erron");
                    if ("0".equals(errorCode)) {
                        JSONObject dataObj = new JSONObject(object.getString("data"));
                        JSONArray forumArray = new JSONArray(dataObj.getString("favoriteList"));
                        if (forumArray.length() < 1) {
                            handler.sendEmptyMessage(7);
                            return 0;
                        }
                        // The favourites become a single group with a fixed title. Its children
                        // carry only fid, forumname as title and icon as imgurl, and go through
                        // buildForumGroups so the handler gets the same shape as the full tree.
                        HomeListBean homequery = new HomeListBean();
                        homequery.setTitle("我收藏的版块");
                        List<HomeChildren> children = new ArrayList<HomeChildren>();
                        for (int j = 0; j < forumArray.length(); j++) {
                            JSONObject childobj = forumArray.getJSONObject(j);
                            HomeChildren homeChildren = new HomeChildren();
                            homeChildren.setFid(childobj.getString("fid"));
                            homeChildren.setTitle(childobj.getString("forumname"));
                            homeChildren.setImgurl(childobj.getString("icon"));
                            children.add(homeChildren);
                        }
                        homequery.setChildrens(children);

                        List<HomeListBean> list = new ArrayList<HomeListBean>();
                        list.add(homequery);
                        CatAndForumList bean = buildForumGroups(list);
                        message.what = 4;
                        message.obj = bean;
                        handler.sendMessage(message);
                    } else if ("000013".equals(errorCode) || "00006".equals(errorCode)) {
                        // the token is no longer valid
                        AppPrefs.clearToken(context);
                        message.what = 16;
                        handler.sendMessage(message);
                    } else {
                        message.what = 8;
                        message.obj = object.getString("msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                }
                return 0;
            }
        });

        task.execute(new Integer[]{0});
    }
}
