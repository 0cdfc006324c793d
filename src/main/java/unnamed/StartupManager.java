/*
 * Sends one startup request that reports app and device details to the server and then spreads the
 * reply over local settings and the app's managers. startUp builds the form fields, posts them
 * inside a task callback, and parses the reply as a JSON object with one key per feature: SDK
 * switches, CDN path, cover screen, ads, version and fix updates, tail ad, home tab, community
 * titles and two switches. Each key is handled in its own try block, so a missing or malformed key
 * only skips that feature. Results land in AppConfig static flags, AppPrefs, AppPrefsWriter,
 * CityUtils and the manager singletons.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CDNDataBean;
import com.torvivex.client.bean.CommunityConfigBean;
import com.torvivex.client.bean.CoverDataBean;
import com.torvivex.client.bean.HomeConfigBean;
import com.torvivex.client.bean.MDBYMobileInfoBean;
import com.torvivex.client.bean.TailDataBean;
import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.bean.UpdateDataBean;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Singleton created eagerly when the class loads; callers reach it only through getInstance.
 */
public class StartupManager {
    private static final StartupManager instance = new StartupManager();

    private StartupManager() {

    }

    public static StartupManager getInstance() {
        return instance;
    }

    public void startUp(final Context context){
        DefaultContextTask contextTask=new DefaultContextTask(context);
        contextTask.setCallback(new ContextTask.Callback<Integer,Void,Integer>(){

            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                                  Integer... ps) throws Exception {

                // Stores an empty UpdateBean before the request, so update info from an earlier
                // launch does not survive unless the server reports an update again.
                AppPrefs.saveUpdateInfo(context, new UpdateBean());
                HashMap<String, String> datas = new HashMap<String, String>();
                datas.put("cdnkey", "newcdn");
                datas.put("url", ApiPaths.getBaseUrl());
                datas.put("uid", ApiPaths.getUid());
                datas.put("aid", ApiPaths.getAid());

                // Form values must be strings, so the numeric version code is turned into text by
                // concatenation.
                datas.put("versionCode", AppUtil.getVersionCode(context)+"");
                datas.put("fixVersion", ApiPaths.getFixVersion());

                datas.put("isPulg", "1");

                MDBYMobileInfoBean mobile = ApiPaths.getDeviceInfo(context);
                datas.put("deviceCode", mobile.getDeviceCode());
                datas.put("imsi", mobile.getImsi());
                datas.put("model", mobile.getModel());
                datas.put("mobile", mobile.getMobile());
                datas.put("plat", "android");
                // The reply may be null; the length check below handles that and skips all
                // parsing.
                String response = HttpUtils2.postForm(context,ApiPaths.getPath("startUpPath"), datas);
                Log.i("Torvivex", "startUp response...");
                // Replies of ten characters or fewer are ignored, which leaves every cached
                // setting as it was; the task returns 0 in both cases.
                if (response != null && response.length() > 10) {
                    JSONObject mainBody=new JSONObject(response);
                    if(mainBody!=null){
                        try{
                            // getJSONObject and getBoolean throw when the key is missing or has
                            // the wrong type; the catch then keeps the previous AppConfig flags
                            // and skips the preference writes.
                            JSONObject sdkConfig = mainBody.getJSONObject("sdk_config");
                            Log.i("Torvivex", "startUp sdk_config:" + sdkConfig.toString());
                            AppConfig.youmiEnabled = sdkConfig.getBoolean("youmi");
                            AppConfig.imEnabled     = sdkConfig.getBoolean("im");

                            // Flags are saved as "1" or "0" so a later launch can read them back.
                            AppPrefs.saveDefaultSetting(context, "youmiEnable", AppConfig.youmiEnabled ? "1" : "0");
                            AppPrefs.saveDefaultSetting(context, "rongEnable", AppConfig.imEnabled ? "1" : "0");

                            // The IM connection is shut down as soon as the server turns IM off,
                            // rather than waiting for the next launch.
                            if (!AppConfig.imEnabled) {
                                ImManager.getInstance().disconnect(context);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }


                        //缓存cdn
                        CDNDataBean cdnBean=null;
                        try {
                            cdnBean=JsonUtil.fromJson(mainBody.getString("cdn"), CDNDataBean.class);
                            // A CDN path of six characters or fewer, or a null path, is not
                            // cached, and the previously stored path stays in use.
                            if(cdnBean!=null&&cdnBean.getData()!=null&&cdnBean.getData().getCdn()!=null&&cdnBean.getData().getCdn().length()>6){
                                AppPrefsWriter.write(context, "cdn_path","cdn",cdnBean.getData().getCdn());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        //缓存启动页数据
                        CoverDataBean coverBean=null;
                        try {
                            coverBean=JsonUtil.fromJson(mainBody.getString("cover"), CoverDataBean.class);
                            // Status "1" caches the cover data as given; status "0" downloads the
                            // cover only when the data list is non-empty; any other status, or "0"
                            // with an empty list, changes nothing.
                            if(coverBean!=null&&"1".equals(coverBean.getStatus())){
                                CoverManager.getInstance().cacheCoverData(context,coverBean);
                            }else if(coverBean!=null&&"0".equals(coverBean.getStatus())&&coverBean.getData()!=null&&coverBean.getData().size() >0){
                                CoverManager.getInstance().downloadCover(coverBean,context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //缓存推送广告
                        AdListBean pushAdBean=null;
                        try {
                            pushAdBean=JsonUtil.fromJson(mainBody.getString("push_ad"), AdListBean.class);
                            if(pushAdBean!=null){
                                // Push ads and ordinary ads share cacheAdList and are told apart
                                // only by the type string, "2" for push and "1" for ordinary.
                                AdDataManager.getInstance().cacheAdList(pushAdBean,"2");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //缓存广告
                        AdListBean adBean=null;
                        try {
                            adBean=JsonUtil.fromJson(mainBody.getString("ad"), AdListBean.class);
                            if(adBean!=null){
                                AdDataManager.getInstance().cacheAdList(adBean,"1");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //判断更新
                        UpdateDataBean updateBean=null;
                        try {
                            updateBean=JsonUtil.fromJson(mainBody.getString("version"), UpdateDataBean.class);
                            // An update is recognised only by the exact string "true" in
                            // neekUpdate.
                            if(updateBean!=null&&updateBean.getData()!=null&&"true".equals(updateBean.getData().getNeekUpdate())){
                                AppPrefs.saveUpdateInfo(context, updateBean.getData());
                                // The update check runs unless the user setting is exactly
                                // "false", so a missing setting still checks.
                                if(!"false".equals(AppPrefs.getSetting(context, "update_on_off")))
                                    AppConfig.getInstance().checkUpdate(context);
                            }else{
                                // Writing "false" marks that no update is pending; a parse failure
                                // writes "error" instead, so readers can tell the two cases apart.
                                AppPrefsWriter.write(context, "update","neekUpdate","false");
                            }
                        } catch (Exception e) {
                            AppPrefsWriter.write(context, "update","neekUpdate","error");
                            e.printStackTrace();
                        }

                        //判断fix更新
                        UpdateDataBean fixUpdateBean=null;
                        try {
                            fixUpdateBean=JsonUtil.fromJson(mainBody.getString("getFixVersion"), UpdateDataBean.class);
                            // The fix update goes through the same saveUpdateInfo call after the
                            // version update, so when both report "true" the fix data is saved
                            // last.
                            if(fixUpdateBean!=null&&fixUpdateBean.getData()!=null&&"true".equals(fixUpdateBean.getData().getNeekUpdate())){
                                AppPrefs.saveUpdateInfo(context, fixUpdateBean.getData());
                            }
                        } catch (Exception e) {
                            // A failure here writes "error" over the neekUpdate value set by the
                            // version block above.
                            AppPrefsWriter.write(context, "update","neekUpdate","error");
                            e.printStackTrace();
                        }

                        //缓存尾巴
                        TailDataBean tailBean=null;
                        try {
                            tailBean=JsonUtil.fromJson(mainBody.getString("tail"), TailDataBean.class);
                            // A tail is saved only when its adname is non-null, non-empty and not
                            // the literal text "null"; otherwise the old tail stays cached.
                            if(tailBean!=null&&tailBean.getData()!=null&&tailBean.getData().getAdname()!=null&&!"".equals(tailBean.getData().getAdname())&&!"null".equals(tailBean.getData().getAdname()))
                                TailAdManager.getInstance().saveTail(tailBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }




                        //首页设置接口
                        HomeConfigBean homeBean=null;
                        try {
                            homeBean=JsonUtil.fromJson(mainBody.getString("home"), HomeConfigBean.class);
                            if(homeBean!=null){
                                applyHomeConfig(context, homeBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //社区标题等配置
                        try {
                            String json=mainBody.getString("plazaTitles");
                            // A present but empty string leaves the stored community config
                            // untouched; a missing key throws and reaches the catch, which clears
                            // it.
                            if(json!=null&&!"".equals(json)){
                                CommunityConfigBean communityConfig=null;
                                communityConfig=JsonUtil.fromJson(json, CommunityConfigBean.class);
                                // An empty data list clears the stored config instead of saving an
                                // empty one.
                                if(communityConfig!=null&&communityConfig.getData()!=null&&communityConfig.getData().size()!=0){
                                    CityUtils.saveCommunityConfig(context,communityConfig);
                                }else{
                                    CityUtils.clearCommunityConfig(context);
                                }
                            }
                        } catch (Exception e) {
                            CityUtils.clearCommunityConfig(context);
                        }



                        //全站搜索开关
                        try {
                            // The switch value is stored as raw text; when the key is missing,
                            // getString throws and the old value is kept.
                            String siteSearchStatus=mainBody.getString("getSiteSearchSwitch");
                            AppPrefsWriter.write(context, "torvivex_app", "getSiteSearchSwitch", siteSearchStatus);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        //图片开关
                        try {
                            String picNoneStatus=mainBody.getString("getPicSwitch");
                            AppPrefsWriter.write(context, "torvivex_app", "getPicSwitch", picNoneStatus);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return 0;
            }
        });
        contextTask.execute(new Integer[]{0});
    }

    /**
     * Maps the server's home code to a local tab index and saves it together with the swipe text
     * from getName.
     */
    private void applyHomeConfig(Context context,HomeConfigBean homeBean) {

        String swipeText=homeBean.getName();
        int homeIndex=0;
        // Codes 1, 3 and 4 map to indexes 4, 1 and 3; any other code, such as 2, keeps the default
        // index 0.
        switch(homeBean.getHome()){
            case 1:
                homeIndex=4;
                break;
            case 3:
                homeIndex=1;
                break;
            case 4:
                homeIndex=3;
                break;
        }
        CityUtils.saveHomeConfig(context, swipeText, homeIndex);
    }
}
