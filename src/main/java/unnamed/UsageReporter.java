/*
 * Sends a one-time report of device and app details to the usercountPath endpoint. The constructor
 * reads the WebView user agent and the report URL. reportUsageOnce checks an "isSend" flag in the
 * activity's private preferences and builds the report with collectMobileInfo. When
 * JsonHttpClient.post returns true, it sets the flag to "true", so later calls return early.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.torvivex.client.bean.MDBYMobileInfoBean;

public class UsageReporter {

    private Activity activity;
    private Context appContext;
    private String usageReportPath;
    private String userAgent;

    /**
     * A WebView is created only to read its default user agent; WebView has to be built on the UI
     * thread, so this constructor must run there as well.
     */
    public UsageReporter(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
        WebView webView = new WebView(appContext);
        userAgent = webView.getSettings().getUserAgentString();
        usageReportPath = ApiPaths.getUrl("usercountPath");
    }

    /**
     * A failed post leaves the flag unset, so the next call sends the report again.
     */
    public void reportUsageOnce() {
        DefaultContextTask task = new DefaultContextTask(appContext);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                // getPreferences ties the file to this activity, so a reporter built from another
                // activity reads a separate flag.
                SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                String isSend = prefs.getString("isSend", "false");
                if ("true".equals(isSend)) {
                    return 0;
                }
                MDBYMobileInfoBean info = collectMobileInfo();
                boolean success = JsonHttpClient.post(appContext, usageReportPath, info);
                if (success) {
                    SharedPreferences.Editor editor = prefs.edit();
                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putString("isSend", "true");
                    editor2.commit();
                }
                return 0;
            }
        });
        task.execute(new Integer[]{0});
    }

    /**
     * Only NameNotFoundException is caught. It returns the fields set before getPackageInfo and
     * leaves version, screen, brand, SDK, user agent and language unset. Any other exception
     * propagates to the caller.
     */
    public MDBYMobileInfoBean collectMobileInfo() {
        MDBYMobileInfoBean info = new MDBYMobileInfoBean();
        try {
            info.setUid(ApiPaths.getUid());
            info.setUrl(ApiPaths.getBaseUrl());

            WifiManager manager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            info.setMac(manager.getConnectionInfo().getMacAddress());

            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            info.setDeviceCode(telephonyManager.getDeviceId());

            info.setImsi(telephonyManager.getSubscriberId());
            info.setMobile(telephonyManager.getLine1Number());
            info.setModel(android.os.Build.MODEL);
            info.setPlat("android");

            PackageManager pm = appContext.getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
            info.setVersionCode(packInfo.versionCode + "");
            info.setVersionName(packInfo.versionName);

            DisplayMetrics dm = new DisplayMetrics();

            // Reads the activity's window display, giving width and height in pixels and density
            // as densityDpi.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            info.setDensity(dm.densityDpi + "");
            info.setScreenWidth(dm.widthPixels + "");
            info.setScreenHeight(dm.heightPixels + "");

            info.setBrand(android.os.Build.BRAND);
            info.setSdkVersionId(android.os.Build.VERSION.SDK_INT + "");
            info.setUserAgent(userAgent);

            info.setLanguage(appContext.getResources().getConfiguration().locale.getLanguage());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("getMobileInfo", e.getMessage());
        }
        return info;
    }
}
