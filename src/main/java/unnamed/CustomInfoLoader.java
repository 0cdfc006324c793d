/*
 * Fetches custom info at most once a day. The time of the last successful fetch is stored in
 * AppPrefs under the API path itself, and a call that is not a reload returns early when that time
 * falls today. A response whose "erron" is "0" stores the new time and the "data" text. Any other
 * code or failure leaves the earlier state as it was.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 自定义信息加载器
 * 负责加载和更新自定义信息
 */
public class CustomInfoLoader {
    
    /**
     * 加载自定义信息
     */
    public static void loadCustomInfo(final Context activity, final boolean isReLoad) {
        DefaultContextTask task = new DefaultContextTask(activity);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception {
                String apiPath = ApiPaths.getPath("custominfoPath");
                
                // A reload clears both values first; if the fetch then fails, both stay empty, so
                // the next normal call fetches again.
                if (isReLoad) {
                    // 重新加载，清空缓存
                    AppPrefs.saveSetting(activity, apiPath, "");
                    AppPrefs.setCustomInfo(activity, "");
                } else {
                    // 检查今天是否已更新过
                    String lastUpdateTime = AppPrefs.getSetting(activity, apiPath);
                    // An empty or "null" setting means there is no recorded fetch.
                    if (!"".equals(lastUpdateTime) && !"null".equals(lastUpdateTime)
                            && TimeUtil.isToday(lastUpdateTime)) {
                        return 0;
                    }
                }
                
                // The null map posts no form fields.
                String responseJson = HttpUtils2.postForm(activity, apiPath, (HashMap<String, String>) null);
                if (responseJson != null) {
                    try {
                        JSONObject json = new JSONObject(responseJson);
                        if ("0".equals(json.getString("erron"))) {
                            // 保存更新时间
                            String updateTime = String.valueOf(System.currentTimeMillis());
                            AppPrefs.saveSetting(activity, apiPath, updateTime);
                            AppPrefs.setCustomInfo(activity, json.getString("data"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                return 0;
            }
        });
        task.execute(0);
    }
}
