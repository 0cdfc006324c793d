/*
 * Loads a paged list of followed threads for a given order value, showing the cached first page
 * before refreshing from the network. loadFocusThreads chooses between cache and network on a
 * background task. fetchFocusThreads posts the request and saves page "1" responses through a
 * separate task. Both paths end in parseFocusList. It builds a PostsDataBean of maps, each holding
 * a "pb" post and an "isClick" read flag, and sends it as what=4: arg2 is 1 for network data and 0
 * for cached data. setContext must be called before loading.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注贴子数据管理器
 * 负责帖子列表的获取和缓存
 */
public class FocusThreadManager {
    
    private static final FocusThreadManager instance = new FocusThreadManager();
    private Context context;
    
    // 缓存键前缀
    private String cachePrefix = "focus_thread";
    
    private FocusThreadManager() {}
    
    public static FocusThreadManager getInstance() {
        return instance;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * 加载帖子列表
     */
    public void loadFocusThreads(final Handler handler, final String order, 
            final String page, final boolean forceRefresh) {
        PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception {
                // fetchFocusThreads sets the referer again, so it is set before every request
                // whatever path is taken.
                AppPrefs.setRequestReferer(context, ApiPaths.getBaseUrl());
                
                // A forced refresh skips the cache read, but a page "1" result is still written to
                // the cache.
                if (forceRefresh) {
                    // 强制刷新，直接从网络获取
                    fetchFocusThreads(handler, order, page);
                } else {
                    // 检查缓存
                    String cachedList = readCachedList(order);
                    
                    // The cache is keyed by order only, not by page, so a cached list is always
                    // the saved first page whatever page was asked for.
                    if (cachedList == null) {
                        // 无缓存，检查网络后获取
                        if (NetworkUtil.isNetworkConnected(context)) {
                            fetchFocusThreads(handler, order, page);
                        } else {
                            // With no cache and no network the handler gets what=7, the same code
                            // a parse failure sends.
                            Message msg = handler.obtainMessage();
                            msg.what = 7;
                            msg.sendToTarget();
                        }
                    } else {
                        // 有缓存，先显示缓存
                        parseFocusList(cachedList, order, handler, false);
                        
                        // 再从网络更新
                        if (NetworkUtil.isNetworkConnected(context)) {
                            // On a cache hit the handler can receive two results, the cached one
                            // first and then the network one.
                            fetchFocusThreads(handler, order, page);
                        }
                    }
                }
                
                return 0;
            }
        });
        task.execute(0);
    }
    
    /**
     * 从网络获取帖子列表
     */
    private void fetchFocusThreads(final Handler handler, final String order, String page) {
        AppPrefs.setRequestReferer(context, ApiPaths.getBaseUrl());
        String responseJson = requestFocusList(order, page);
        
        // A null response sends what=2; any cached result already delivered stands.
        if (responseJson == null) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.sendToTarget();
        } else {
            // 缓存第一页结果
            if ("1".equals(page)) {
                // Saving runs on its own task, so parsing does not wait on the write; only page
                // "1" is ever stored.
                saveFocusListAsync(responseJson, order);
            }
            
            // 解析并显示
            parseFocusList(responseJson, order, handler, true);
        }
    }
    
    /**
     * 异步保存帖子列表
     */
    private void saveFocusListAsync(final String json, final String order) {
        DefaultContextTask task = new DefaultContextTask(context);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception {
                writeCacheEntry(json, order);
                return 0;
            }
        });
        task.execute(0);
    }
    
    /**
     * 解析帖子列表
     */
    private void parseFocusList(String json, String order, Handler handler, boolean isRefresh) {
        try {
            JSONObject jsonObj = null;
            String errorno = "0";
            
            if (json != null) {
                jsonObj = new JSONObject(json);
                // JSON without an "erron" key throws here and ends in what=7 through the catch
                // below.
                errorno = jsonObj.getString("erron");
            }
            
            Message message = handler.obtainMessage();
            
            if ("0".equals(errorno)) {
                JSONObject dataObject = null;
                JSONArray dataArray = null;
                
                if (jsonObj != null && "0".equals(errorno)) {
                    dataObject = jsonObj.getJSONObject("data");
                }
                
                PostsDataBean postsDataBean = new PostsDataBean();
                PageInfo pageinfo = new PageInfo();
                // nowPage and totalPage are read from the top level, not from "data"; if either is
                // missing, an exception is thrown and the handler gets what=7.
                pageinfo.setNowPage(jsonObj.getString("nowPage"));
                pageinfo.setTotalPage(jsonObj.getString("totalPage"));
                postsDataBean.setPageinfo(pageinfo);
                
                int length = 0;
                // A missing "data" object or "forumlist" array counts as zero threads, which leads
                // to what=8 rather than an error code.
                try {
                    dataArray = dataObject.getJSONArray("forumlist");
                    length = dataArray.length();
                } catch (Exception e) {
                    length = 0;
                }
                
                // 构建帖子列表
                List<Map<String, Object>> threadList = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < length; i++) {
                    Map<String, Object> thread = new HashMap<String, Object>();
                    // Each element is re-parsed into a PostsBean and tagged with the order value
                    // it was loaded under.
                    PostsBean post = JsonUtil.fromJson(
                            dataArray.getString(i), PostsBean.class);
                    
                    post.setType(order);
                    
                    // 检查缓存中是否包含
                    if (!ConfigPrefs.isThreadRead(post.getTid())) {
                        // The read flag comes from ConfigPrefs.isThreadRead for the post's tid and
                        // is stored as a Boolean under "isClick".
                        thread.put("isClick", false);
                    } else {
                        thread.put("isClick", true);
                    }
                    
                    thread.put("pb", post);
                    threadList.add(thread);
                }
                
                System.out.println("look这里 thlist" + threadList.size() + "type:" + order);
                
                // An empty list sends what=8 and returns; the message obtained above is never
                // sent.
                if (threadList.size() < 1) {
                    handler.sendEmptyMessage(8);
                    return;
                }
                
                // The subforum list is always empty here.
                ArrayList<String> themes = new ArrayList<String>();
                postsDataBean.setForumlist(threadList);
                postsDataBean.setSubforumlist(themes);
                
                message.what = 4;
                message.obj = postsDataBean;
                // arg2 tells network data (1) from cached data (0).
                message.arg2 = isRefresh ? 1 : 0;
                handler.sendMessage(message);
            } else {
                // Any "erron" other than "0" sends what=5.
                message.what = 5;
                handler.sendMessage(message);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = 7;
            msg.sendToTarget();
        }
    }
    
    /**
     * 请求帖子列表
     */
    private String requestFocusList(String order, String page) {
        String url = ApiPaths.getPath("focusListPath");
        HashMap<String, String> params = new HashMap<String, String>();
        
        params.put("order", order);
        params.put("page", page);
        // The page size is fixed at 20, and the token comes from AppPrefs.
        params.put("pagesize", "20");
        params.put("token", AppPrefs.getToken(context));
        
        String response = HttpUtils2.postForm(context, url, params);
        return response;
    }
    
    /**
     * 读取缓存的帖子列表
     */
    private String readCachedList(String order) {
        String json = null;
        // For order "new" the key is "focus_threadnew", the same key writeCacheEntry writes.
        CacheBean cacheBean = CacheStore.getCache(context, cachePrefix + order);
        if (cacheBean != null) {
            json = cacheBean.getJsonData();
        }
        return json;
    }
    
    /**
     * 写入缓存条目
     */
    private void writeCacheEntry(String json, String order) {
        // The cache time is epoch milliseconds as text, and the type is set to the same string as
        // the cid.
        String entryKey = String.valueOf(System.currentTimeMillis());
        CacheBean cacheBean = new CacheBean();
        cacheBean.setCid(cachePrefix + order);
        cacheBean.setJsonData(json);
        cacheBean.setCacheTime(entryKey);
        cacheBean.setType(cachePrefix + order);
        CacheStore.saveCache(context, cacheBean);
    }
}
