/*
 * Holds app-wide chat state behind a static instance: preferences for the token and user id, a
 * local user table reached through a DAO, an in-memory group map and chat room list, and a login
 * flag. The Context constructor must run first, because it sets the instance, opens preferences,
 * registers the location provider and obtains the DAO. connect hands a token to RongIM and, on
 * success, records the user id and marks the session logged in, while logout clears that flag.
 * Subclasses supply the service API.
 */
package io.rong.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import io.rong.app.common.SvcInfoApi;
import io.rong.app.database.DBManager;
import io.rong.app.database.UserInfosDao;
import io.rong.app.model.ChatRoom;
import io.rong.app.model.IMUserBean;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.List;

public abstract class RongBaseContext {
    /**
     * Points at the object most recently built with the Context constructor, and getInstance
     * returns it.
     */
    public static RongBaseContext mRongBaseContext;
    private HashMap<String, Group> myGroupMap;
    /**
     * Static, so it is shared by every instance. connect and logout set it false, and only
     * connect's onSuccess callback sets it true.
     */
    private static boolean _isLogined = false;
    protected List<ChatRoom> chatLRoomList = null;
    private UserInfosDao mUserInfosDao;
    private SharedPreferences mPreferences;
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;
    public Context mContext;

    public static RongBaseContext getInstance() {
        return mRongBaseContext;
    }

    /**
     * Leaves preferences, the DAO and the context null, so methods that read them need the Context
     * constructor to have run instead.
     */
    public RongBaseContext() {

    }

    public RongBaseContext(Context context) {
        mContext = context;
        mRongBaseContext = this;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 设置位置信息提供者
        RongIM.setLocationProvider(new LocationProvider());
        mUserInfosDao = DBManager.getInstance(mContext).getDaoSession()
                .getUserInfosDao();
    }

    public String getMyUserId() {
        // Returns the id stored by connect's success callback, or the fixed default when nothing
        // has been saved yet.
        return mPreferences.getString("RY_USERID", "?????");
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    public String getSharedKey(String key) {
        return mPreferences.getString(key, "");
    }


    public void saveSharedKey(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.commit();
        editor.apply();
    }

    public void setMyGroupMap(HashMap<String, Group> myGroupMap) {
        this.myGroupMap = myGroupMap;
    }

    public HashMap<String, Group> getMyGroupMap() {
        // Creates the map lazily so callers of this getter never receive null, though
        // getGroupNameById reads the field directly and does not create it.
        if (myGroupMap == null) {
            myGroupMap = new HashMap<String, Group>();
        }
        return myGroupMap;
    }

    class LocationProvider implements RongIM.LocationProvider {

        // 来实现:开发者定位实现代码和逻辑
        @Override
        public void onStartLocation(Context context, LocationCallback locationCallback) {

            Log.i("Torvivex", "LocationProvider onStartLocation");

        }
    }

    /**
     * 删除所有好友列表
     */
    public void deleteUserInfos() {
        mUserInfosDao.deleteAll();
    }

    /**
     * 更新好友列表
     *
     * @param userId
     * @param status
     */
    public void updateUserInfos(String userId, String status) {
        // Matches the row by its Userid column, and unique() yields null when no row matches. Only
        // an existing row is updated, so an unknown id is ignored rather than inserted.
        IMUserBean userInfos = mUserInfosDao.queryBuilder().where(UserInfosDao.Properties.Userid.eq(userId)).unique();
        if (userInfos != null) {
            userInfos.setStatus(status);
            mUserInfosDao.update(userInfos);
        }
    }

    /**
     * 插入或替换单个用户信息
     *
     * @param userInfo
     * @param status
     */
    public void insertOrReplaceUserInfo(UserInfo userInfo, String status) {
        // The RongIM user id goes into the ImName field, which the Userid queries elsewhere
        // compare against.
        IMUserBean im_userBean = new IMUserBean();


        im_userBean.setStatus(status);
        im_userBean.setNickname(userInfo.getName());
        im_userBean.setIcon(String.valueOf(userInfo.getPortraitUri()));
        im_userBean.setImName(userInfo.getUserId());
        mUserInfosDao.insertOrReplace(im_userBean);
    }

    /**
     * 保存好友列表
     *
     * @param userInfos
     * @param status
     */
    public void saveUserInfo(List<IMUserBean> userInfos, String status) {
        // Gets a fresh DAO from DBManager instead of using the field, but it reaches the same
        // table.
        UserInfosDao userInfosDao = DBManager.getInstance(mContext)
                .getDaoSession().getUserInfosDao();

        for (IMUserBean userInfo : userInfos) {
            userInfo.setStatus(status);
            IMUserBean users = userInfosDao.queryBuilder().where(UserInfosDao.Properties.Userid.eq(userInfo.getImName())).unique();
            if (users == null) {
                userInfosDao.insert(userInfo);
            } else {
                // Incoming status "1" always wins, and any other incoming status keeps the stored
                // one. For example, stored "3" with incoming "1" becomes "1", while stored "3"
                // with incoming "2" stays "3". All other fields come from the incoming bean.
                if ("1".equals(status)) {
                    users.setStatus("1");
                }
                // Copying the stored id makes update overwrite the existing row instead of
                // targeting a new one.
                userInfo.setId(users.getId());
                userInfo.setStatus(users.getStatus());
                userInfosDao.update(userInfo);

            }
        }
    }

    /**
     * 查找 userId 是否为好友
     *
     * @param userId
     */
    public boolean searcheUserInfosById(String userId) {
        if (userId != null) {
            IMUserBean users = mUserInfosDao.queryBuilder().where(UserInfosDao.Properties.Userid.eq(userId)).unique();
            if (users != null) {
                // Statuses "1", "3" and "5" count as a friend. Any other status, an unknown id or
                // a null id gives false.
                if (users.getStatus().equals("1")
                        || users.getStatus().equals("3")
                        || users.getStatus().equals("5")) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 根据 userId 获取本地保存的用户信息
     *
     * @param userId
     */
    public IMUserBean getUserInfoById(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        IMUserBean users = mUserInfosDao.queryBuilder().where(UserInfosDao.Properties.Userid.eq(userId)).unique();
        if (users != null) {
            return users;
        } else {
            return null;
        }
    }


    /**
     * 查找本地是否保存了该 userId，userId 为 null 时视为存在
     *
     * @param userId
     */
    public boolean hasUserId(String userId) {
        if (userId == null) {
            return true;
        }
        IMUserBean  users = mUserInfosDao.queryBuilder().where(UserInfosDao.Properties.Userid.eq(userId)).unique();
        if (users != null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取好友列表
     */
    public List<IMUserBean> getFriendList() {
        // Lists only status "1" rows, which is narrower than searcheUserInfosById, where "3" and
        // "5" also count.
        List<IMUserBean> friendUsers = mUserInfosDao.queryBuilder().where(UserInfosDao.Properties.Status.eq("1")).list();
        return friendUsers;
    }

    /**
     * 获取群名称,仅能获取已经在群内的群
     *
     * @param groupId
     */
    public String getGroupNameById(String groupId) {
        Group group = null;

        // An empty id, or a map that was never set or fetched, falls through to null.
        if (!TextUtils.isEmpty(groupId) && myGroupMap != null) {

            if (!myGroupMap.containsKey(groupId)) {

                return null;
            }

            group = myGroupMap.get(groupId);

        }

        if (group != null) {
            return group.getName();
        }

        return null;
    }

    /**
     * Stores the callback for other code, and nothing in this class invokes it.
     */
    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(
            RongIM.LocationProvider.LocationCallback lastLocationCallback) {
        this.mLastLocationCallback = lastLocationCallback;
    }

    public boolean isLogined() {
        return _isLogined;
    }

    public abstract SvcInfoApi getSvcInfoApi();

    public void logout(Context context) {
        _isLogined = false;
        RongIM.getInstance().logout();
    }

    public List<ChatRoom> getChatLRoomList() {
        return chatLRoomList;
    }

    public void setChatLRoomList(List<ChatRoom> chatLRoomList) {
        this.chatLRoomList = chatLRoomList;
    }

    public void connect(final Context context, String token) {

        _isLogined = false;

        // The callbacks run later, so the login flag stays false until onSuccess fires.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.e("Torvivex", "RongIM onTokenIncorrect userId");
                // Clears the saved token under "ry_token" so the rejected token is not used again.
                RongBaseContext.getInstance().saveSharedKey("ry_token", "");
                Toast.makeText(context, "聊天token无效，请重新登录", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(String userId) {
                Log.e("Torvivex", "RongIM onSuccess userId:" + userId);
                _isLogined = true;

                // Saves the id that getMyUserId reads, and only then are the extra event listeners
                // attached through RongCloudEvent.
                RongBaseContext.getInstance().saveSharedKey("RY_USERID", userId);
                RongCloudEvent.getInstance().setOtherListener();

            }

            @Override
            public void onError(RongIMClient.ErrorCode erroCode) {
                // On error the flag stays false and the saved token is kept, unlike the
                // incorrect-token case.
                Toast.makeText(context, "聊天登录失败:" + erroCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
