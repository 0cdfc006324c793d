/*
 * Signs a user in on a background HandlerTask and, when IM is enabled, registers the session with
 * the IM service before reporting success. login posts the credentials; on erron "0", keepSession
 * stores the token, login info, cached user data and avatar URL. fetchImInfo then sends a signed
 * request with device details and location, decrypts the returned ry_token, saves the IM name and
 * tokens and connects the RongBaseContext client. All results reach the caller's Handler as
 * message codes, and what 4 means signed in whether or not the IM step got a reply.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bean.MDBYMobileInfoBean;

import io.rong.app.RongBaseContext;
import io.rong.app.model.IMUserBean;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LoginManager {

    private Context context;

    public LoginManager(Context context) {
        this.context = context;
    }

    /**
     * Sends 6 when there is no reply, 5 with the server's msg when erron is not "0", and 7 for any
     * exception while parsing or saving. Success is what 4, sent here or by fetchImInfo.
     */
    public void login(final Handler handler, final String username, final String password) {
        HandlerTask task = new HandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("password", password);
                paramsMap.put("username", username);

                String url = ApiPaths.getPath("loginPath");

                String jsonData = HttpUtils2.postForm(context, url, paramsMap);
                if (jsonData == null) {
                    handler.sendEmptyMessage(6);
                    return 0;
                }

                try {
                    JSONObject obj = new JSONObject(jsonData);
                    String errorCode = obj.getString("erron");
                    if ("0".equals(errorCode)) {
                        // The session is saved before the IM step, so a failed IM request still
                        // leaves the user signed in locally.
                        JSONObject userObj = keepSession(obj, username, password);

                        if (AppConfig.imEnabled) {
                            fetchImInfo(handler, username, password, userObj);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = obj.getString("msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(7);
                }
                return 0;
            }
        });
        task.execute(new Integer[]{0});
    }

    // keeps a signed-in reply's session: token, login info, the user_info cache and the avatar URL
    public JSONObject keepSession(JSONObject obj, String username, String password) throws Exception {
        // token comes from the top level of the reply and uid from its data object. A missing
        // field throws out of this public method, and login turns that into what 7.
        String token = obj.getString("token");
        String uid = obj.getJSONObject("data").getString("uid");

        AppPrefs.saveToken(context, token);
        LoginData data = new LoginData();
        data.setPassword(password);
        data.setUsername(username);
        data.setUid(uid);
        AppPrefs.saveLoginInfo(context, data);

        // The raw data JSON is cached with the fixed cid and type "user_info" and the current time
        // in milliseconds.
        cacheUserInfo(obj.getString("data"));

        JSONObject userObj = new JSONObject(obj.getString("data"));
        String avtUrl = userObj.getString("avtUrl");
        AppPrefs.saveSetting(context, "userinfo_avtUrl", avtUrl);
        // Returned so that fetchImInfo can read uid, email and avtUrl without parsing data again.
        return userObj;
    }

    private void cacheUserInfo(String json) {
        String currentTime = String.valueOf(System.currentTimeMillis());
        CacheBean cache = new CacheBean();
        cache.setCid("user_info");
        cache.setJsonData(json);
        cache.setCacheTime(currentTime);
        cache.setType("user_info");
        CacheStore.saveCache(context, cache);
    }

    /**
     * Runs on login's worker thread. Sends 4 when there is no reply or when code is "200", and
     * 8197 with resultMsg for other codes. It sends 8197 with a fixed text when Gson cannot parse
     * the friend list, and 8199 for any other exception.
     */
    private void fetchImInfo(Handler handler, String username, String password, JSONObject userObj) {
        try {
            ImManager.getInstance().startLocation(context);
            MDBYMobileInfoBean info = ApiPaths.getDeviceInfo(context);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", ApiPaths.getUid());
            params.put("aid", ApiPaths.getAid());
            params.put("uname", username);
            params.put("pwd", password);
            params.put("user_id", userObj.getString("uid"));
            params.put("token", AppPrefs.getToken(context));
            params.put("deviceCode", info.getDeviceCode());
            params.put("imsi", info.getImsi());
            params.put("model", info.getModel());
            params.put("mobile", info.getMobile());
            params.put("plat", "android");
            params.put("versionCode", info.getVersionCode());
            params.put("email", userObj.getString("email"));
            params.put("nickName", username);
            params.put("userIcon", userObj.getString("avtUrl"));

            // A locationVisible of "0" sends zero coordinates; locationTm is taken from ImManager
            // in both cases.
            String locationVisible = AppPrefs.getDefaultSetting(context, "locationVisible");
            if ("0".equals(locationVisible)) {
                params.put("longitude", "0");
                params.put("latitude", "0");
            } else {
                params.put("longitude", ImManager.longitude + "");
                params.put("latitude", ImManager.latitude + "");
            }
            params.put("locationTm", ImManager.locationTime + "");

            // sign the request with the hashed parameters, the timestamp and the app key
            long timestamps = TimeUtil.currentTimeSeconds();
            // The server has to build the same string, so the order must not change: uid, aid,
            // deviceCode, uname, pwd, user_id, token, the timestamp in seconds, then appKey. The
            // same timestamp is sent as timestamps.
            String authCode = params.get("uid") + params.get("aid")
                    + params.get("deviceCode") + params.get("uname")
                    + params.get("pwd") + params.get("user_id")
                    + params.get("token") + timestamps + ImManager.appKey;
            authCode = SignUtil.hash(authCode);
            params.put("timestamps", timestamps + "");
            params.put("authCode", authCode);

            String url = ApiPaths.getUrl("getImInfo");

            String jsonData = HttpUtils2.postForm(context, url, params);
            if (jsonData == null) {
                handler.sendEmptyMessage(4);
                return;
            }

            JSONObject jsonObject = new JSONObject(jsonData);
            if ("200".equals(jsonObject.getString("code"))) {
                JSONObject resultObject = jsonObject.getJSONObject("result");
                String imName = resultObject.getString("im_name");
                String ryToken = resultObject.getString("ry_token");
                String imToken = resultObject.getString("im_token");
                // ry_token arrives encoded and encrypted with the hashed app key
                byte[] decodeData = AesCrypto.decrypt(SignUtil.hash(ImManager.appKey), Base64.decode(ryToken, 0));
                // The decrypted bytes are read as UTF-8; this plain token, not the received text,
                // is what gets saved and passed to connect.
                ryToken = new String(decodeData, 0, decodeData.length, "utf-8");

                String myFriend = resultObject.getString("my_friend");
                if (!TextUtils.isEmpty(myFriend)) {
                    // The friend list is saved only when my_friend is non-empty; a malformed list
                    // throws JsonParseException and ends in what 8197.
                    List<IMUserBean> userBeans = (List<IMUserBean>) JsonUtil.fromJson(myFriend, new TypeToken<List<IMUserBean>>(){}.getType());
                    RongBaseContext.getInstance().saveUserInfo(userBeans, "1");
                }
                AppPrefs.saveDefaultSetting(context, "im_name", imName);
                AppPrefs.saveDefaultSetting(context, "ry_token", ryToken);
                AppPrefs.saveDefaultSetting(context, "im_token", imToken);

                // Connects only after all three IM settings have been saved.
                RongBaseContext.getInstance().connect(context, ryToken);
                Log.i("Torvivex", imName + " get ImInfo ok");
                handler.sendEmptyMessage(4);
            } else {
                Message message = handler.obtainMessage();
                message.what = 8197;
                message.obj = jsonObject.getString("resultMsg");
                handler.sendMessage(message);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.what = 8197;
            message.obj = "网络数据异常";
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(8199);
        }
    }
}
