/*
 * Clears CacheStore once after an app upgrade. On a background task it compares the package
 * versionCode and the ApiPaths fix version with values saved in the activity's preferences. When
 * either is higher, it clears the cache and saves both new values. Any exception, such as a
 * non-numeric fix version, also clears the cache but saves nothing, so the clearing repeats on the
 * next run.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 版本检查器
 * 负责检测应用版本变化并清理缓存
 */
public class VersionChecker {
    
    private Activity activity;
    private Context appContext;
    
    public VersionChecker(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }
    
    /**
     * 检查版本更新
     */
    public void checkVersionUpdate() {
        DefaultContextTask task = new DefaultContextTask(appContext);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception {
                // Activity.getPreferences uses a file named after the activity class, so the saved
                // values belong to that activity.
                SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
                PackageManager packageManager = appContext.getPackageManager();
                
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(
                            appContext.getPackageName(), 0);
                    
                    int currentVersionCode = packageInfo.versionCode;
                    int currentFixVersion = Integer.parseInt(ApiPaths.getFixVersion());
                    // Defaults of 0 and "0" mean the first run clears the cache: saved 0 against
                    // current 12 clears and saves 12.
                    int savedVersionCode = preferences.getInt("versionCode", 0);
                    int savedFixVersion = Integer.parseInt(preferences.getString("fixVersion", "0"));
                    
                    if (currentVersionCode > savedVersionCode) {
                        // 版本号增加，清理缓存
                        CacheStore.clearCache(appContext);
                        
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("versionCode", currentVersionCode);
                        editor.putString("fixVersion", String.valueOf(currentFixVersion));
                        editor.commit();
                        
                    } else if (currentFixVersion > savedFixVersion) {
                        // 修复版本号增加，清理缓存
                        CacheStore.clearCache(appContext);
                        
                        // The fix version is compared only when versionCode did not rise: saved 12
                        // and "3" against current 12 and 4 clears the cache and saves 4.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("versionCode", currentVersionCode);
                        editor.putString("fixVersion", String.valueOf(currentFixVersion));
                        editor.commit();
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    CacheStore.clearCache(appContext);
                }
                
                return 0;
            }
        });
        task.execute(0);
    }
}
