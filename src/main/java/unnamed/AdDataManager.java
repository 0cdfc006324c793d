/*
 * Loads ad lists from the server, keeps them in CacheStore, and reports ad clicks, each network
 * step running inside a ContextTask's doWork. A single shared instance holds one Context, so
 * setContext must be called before any load. loadAds sends its result to the handler as a message.
 * loadAdWithCache instead shows the cached list through AdListCallback on the handler's thread,
 * then always starts fetchAdsAsync. fetchAdsAsync calls requestAdList, which caches what it
 * fetches under the same adPath-plus-adType key that loadAdWithCache reads.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.MDBYMobileInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告数据管理器
 * 负责广告的加载、缓存和统计
 */
public class AdDataManager {
    
    /**
     * Created eagerly; every caller shares this object and its context field.
     */
    private static final AdDataManager instance = new AdDataManager();
    /**
     * Assigned only by setContext and read by every task and request here; it stays null until
     * setContext runs, and the last caller's context wins.
     */
    private Context context;
    
    private AdDataManager() {}
    
    public static AdDataManager getInstance() {
        return instance;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * 加载广告列表
     */
    public void loadAds(final Handler handler) {
        // The work runs in doWork: an empty form is posted to newAdPath and the raw text is passed
        // to parseAdList, which reports only through the handler.
        PreExecuteHandlerTask task = new PreExecuteHandlerTask(context);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception {
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                
                String responseJson = HttpUtils2.postForm(context, 
                        ApiPaths.getApiPath("newAdPath"), nameValuePairs);
                // parseAdList always returns 0, so the task result carries nothing; the outcome
                // travels only as handler messages.
                return parseAdList(responseJson, handler);
            }
        });
        task.execute(0);
    }
    
    /**
     * 解析广告列表
     */
    private int parseAdList(String responseJson, Handler handler) {
        // A null response sends what=5 with no payload.
        if (responseJson == null) {
            handler.sendEmptyMessage(5);
            return 0;
        }
        
        // Obtained before parsing but sent only on success; on a parse failure an empty what=6 is
        // sent instead.
        Message message = handler.obtainMessage();
        
        try {
            JSONObject json = new JSONObject(responseJson);
            JSONArray jsonArray = json.getJSONArray("data");
            
            AdListBean adListBean = new AdListBean();
            List<AdBean> adList = new ArrayList<AdBean>();
            
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is read as a string and re-parsed by JsonUtil into an AdBean; an
                // empty array still yields an AdListBean with an empty list, sent as what=4.
                String jsonString = jsonArray.getString(i);
                AdBean adItem = JsonUtil.fromJson(jsonString, AdBean.class);
                adList.add(adItem);
            }
            
            adListBean.setData(adList);
            
            message.what = 4;
            message.obj = adListBean;
            handler.sendMessage(message);
            
        } catch (Exception e) {
            e.printStackTrace();
            // Any JSON failure lands here: a missing "data" key, a value that is not an array, or
            // a bad element.
            handler.sendEmptyMessage(6);
        }
        
        return 0;
    }
    
    /**
     * 加载广告（带缓存）
     */
    public void loadAdWithCache(final Handler handler, final boolean forceRefresh, 
            final String adType, final AdListCallback callback) {
        DefaultContextTask task = new DefaultContextTask(context);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception {
                // 先使用缓存
                if (!forceRefresh) {
                    // With adPath resolving to P and adType "banner", the key is "Pbanner";
                    // cacheAdList builds its cid the same way, so this read finds what
                    // requestAdList wrote.
                    String cacheKey = ApiPaths.getApiPath("adPath") + adType;
                    CacheBean cacheBean = CacheStore.getCache(context, cacheKey);
                    
                    if (cacheBean != null) {
                        final AdListBean adListBean = JsonUtil.fromJson(
                                cacheBean.getJsonData(), AdListBean.class);
                        
                        // Only a non-empty cached list is delivered; a null bean, null data or
                        // size 0 skips the callback without notice.
                        if (adListBean != null && adListBean.getData() != null 
                                && adListBean.getData().size() > 0) {
                            // Posting moves the callback off the task's worker and onto the
                            // handler's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onAdListLoaded(adListBean);
                                }
                            });
                        }
                    }
                }
                
                // 异步更新
                fetchAdsAsync(handler, callback, adType);
                
                // The network refresh has already been started in its own task, so on a cache hit
                // the callback can fire twice: first with cached data, then with fresh data.
                return 0;
            }
        });
        task.execute(0);
    }
    
    /**
     * 异步获取广告
     */
    public void fetchAdsAsync(final Handler handler, final AdListCallback callback, String adType) {
        // The callback fires only if the server list is non-empty, so an empty or failed fetch
        // leaves whatever the cache already showed.
        DefaultContextTask task = new DefaultContextTask(context);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception {
                // Besides returning the list, requestAdList also writes it to the cache.
                final AdListBean adListBean = requestAdList(adType);
                
                if (adListBean != null && adListBean.getData() != null 
                        && adListBean.getData().size() > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAdListLoaded(adListBean);
                        }
                    });
                }
                
                return 0;
            }
        });
        task.execute(0);
    }
    
    /**
     * 请求广告列表
     */
    public AdListBean requestAdList(String adType) {
        HashMap<String, String> nameValuePairs = new HashMap<String, String>();
        // The request sends base URL, uid, ad type and a fixed "isPulg" of "1", followed by device
        // fields.
        nameValuePairs.put("url", ApiPaths.getBaseUrl());
        nameValuePairs.put("uid", ApiPaths.getUid());
        nameValuePairs.put("type", adType);
        nameValuePairs.put("isPulg", "1");
        
        // Device code, IMSI, model and mobile come from ApiPaths.getDeviceInfo; plat is fixed to
        // "android".
        MDBYMobileInfoBean deviceInfo = ApiPaths.getDeviceInfo(context);
        nameValuePairs.put("deviceCode", deviceInfo.getDeviceCode());
        nameValuePairs.put("imsi", deviceInfo.getImsi());
        nameValuePairs.put("model", deviceInfo.getModel());
        nameValuePairs.put("mobile", deviceInfo.getMobile());
        nameValuePairs.put("plat", "android");
        
        // HttpJsonClient maps the response into an AdListBean; a null result skips caching and is
        // returned as null.
        AdListBean adListBean = HttpJsonClient.getJson(
                context, ApiPaths.getApiPath("adPath"), AdListBean.class, nameValuePairs);
        
        // The list is cached even when its data is empty; loadAdWithCache then skips such entries
        // when reading.
        if (adListBean != null) {
            cacheAdList(adListBean, adType);
        }
        
        return adListBean;
    }
    
    /**
     * 缓存广告列表
     */
    public void cacheAdList(AdListBean adListBean, String adType) {
        CacheBean cacheBean = new CacheBean();
        // This key must stay identical to the one built in loadAdWithCache.
        cacheBean.setCid(ApiPaths.getApiPath("adPath") + adType);
        // loadAdWithCache parses this text back with JsonUtil.fromJson, so AdListBean.toString
        // must produce JSON that parses into the same bean.
        cacheBean.setJsonData(adListBean.toString());
        // The cache time is stored as epoch milliseconds in decimal text.
        cacheBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
        cacheBean.setType("ad");
        CacheStore.saveCache(context, cacheBean);
    }
    
    /**
     * 广告统计上报
     */
    public void reportAdClick(final String adId) {
        // Fire and forget: no handler is involved, the result class is null, and the response is
        // ignored.
        DefaultContextTask task = new DefaultContextTask(context);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception {
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("adid", adId);
                nameValuePairs.put("uid", ApiPaths.getUid());
                
                HttpJsonClient.getJson(context, ApiPaths.getApiPath("adcountPath"),
                        null, nameValuePairs);
                
                return 0;
            }
        });
        task.execute(0);
    }
    
    /**
     * 广告列表回调接口
     */
    public interface AdListCallback {
        /**
         * Runs on the handler's thread, possibly twice for one loadAdWithCache call.
         */
        void onAdListLoaded(AdListBean adListBean);
    }
}
