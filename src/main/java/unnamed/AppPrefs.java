/*
 * Reads and writes the app's persisted settings in several SharedPreferences files: "update",
 * "first_visit", "login_info", "upload_size", "set_up", "auth_code" and the default preferences
 * file. Each setter opens its file, writes under fixed keys and calls commit(), which writes
 * synchronously before returning. Each getter opens the same file and reads the same keys, so a
 * setter and its getter must agree on file name and key. Getters substitute defaults for missing
 * keys, mostly an empty string, so callers receive empty values rather than null when nothing was
 * saved.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bean.UpdateBean;

/**
 * Prefs about the app
 */
public class AppPrefs {

	// 保存是否有更新
	public static void saveUpdateInfo(Context act, UpdateBean up) {

		  // The seven keys written here are the ones getUpdateInfo reads back, so renaming a key
		  // on one side only makes that field come back as an empty string.
		  SharedPreferences settings = act.getSharedPreferences("update", Context.MODE_PRIVATE);
		  SharedPreferences.Editor edit = settings.edit();
		  edit.putString("neekUpdate", up.getNeekUpdate());
		  edit.putString("updateUrl", up.getUpdateUrl());
		  edit.putString("versionCode", up.getVersionCode());
		  edit.putString("versionShow", up.getVersionShow());
		  edit.putString("fileSize",  up.getFileSize());
		  edit.putString("fileName",  up.getFileName());
		  edit.putString("content",  up.getContent());
		  edit.commit();	
	}

	// 获取升级信息
	public static UpdateBean getUpdateInfo(Context act) {
		
		// Each missing key yields "", so if nothing was ever saved the result is a bean of empty
		// strings, not null.
		SharedPreferences prefs = act.getSharedPreferences("update", Context.MODE_PRIVATE);
		UpdateBean up = new UpdateBean();
		up.setNeekUpdate(prefs.getString("neekUpdate", ""));
		up.setUpdateUrl(prefs.getString("updateUrl", ""));
	    up.setVersionCode(prefs.getString("versionCode", ""));
	    up.setVersionShow(prefs.getString("versionShow", ""));
	    up.setFileSize(prefs.getString("fileSize", ""));
	    up.setFileName(prefs.getString("fileName", ""));	   
	    up.setContent(prefs.getString("content", ""));   	    
		return up;
	}
	
	/**
	 * Stores the current version code so that isFirstVisit returns false until the app's version
	 * code rises above it.
	 */
	public static void markFirstVisitDone(Context context) {  
		SharedPreferences pref = context.getSharedPreferences("first_visit", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("firstVisit", false);
	    edit.putInt("previousVersion", AppUtil.getVersionCode(context));
	    edit.commit();
	}
	
	public static boolean isFirstVisit(Context context) {
		SharedPreferences pref = context.getSharedPreferences("first_visit", Context.MODE_PRIVATE);
	    boolean firstVisit = pref.getBoolean("firstVisit", true);
	    int previousVersion = pref.getInt("previousVersion", -1);
	    int currentVersion = AppUtil.getVersionCode(context);
	    // Example: with nothing saved, firstVisit defaults to true and the result is true; after
	    // markFirstVisitDone at version 5 it is false, and it turns true again once the version
	    // code reaches 6, until markFirstVisitDone runs again.
	    return firstVisit || currentVersion > previousVersion;
	}
	
	//save user info after login
	public static void saveLoginInfo(Context context, LoginData loginData){
		// These three keys are what getLoginInfo reads; any key that was never saved comes back as
		// "".
		SharedPreferences pref = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("username", loginData.getUsername());
		edit.putString("password", loginData.getPassword());
		edit.putString("uid", loginData.getUid());
		edit.commit();
	}
	
	public static LoginData getLoginInfo(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
	    LoginData loginData = new LoginData();	    
	    loginData.setUsername(prefs.getString("username", ""));
	    loginData.setPassword(prefs.getString("password", ""));
	    loginData.setUid(prefs.getString("uid", ""));
	    return loginData;
	}
	
	/**
	 * <h4>
	 *    Save the upload file size which maps the file path.
	 *    
	 *    @param filePath file path
	 * */
	public static void saveUploadSize(Context context,String filePath, long filesize){
		// The file path itself is the key, so each path has one entry and saving the same path
		// again overwrites the earlier size.
		SharedPreferences prefs = context.getSharedPreferences("upload_size",  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();	
		editor.putLong(filePath, filesize);
		editor.commit();
	}
	
	public static long getUploadSize(Context context, String filePath) {
		SharedPreferences prefs = context.getSharedPreferences("upload_size",   Context.MODE_PRIVATE);
		long size = 0;
		// getLong throws ClassCastException when the key holds a non-long value; that case, like a
		// missing key, returns 0.
		try {
			size =  prefs.getLong(filePath, 0);
		} catch (ClassCastException e) {
		    e.printStackTrace();	
		}
		return size;
	}
	
	/**
	 * Removes the sizes of every path at once, not of a single file.
	 */
	public static void clearUploadSize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("upload_size",  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();	
		editor.clear();
		editor.commit();
	}

	
	/**
	 * <h4>
	 *    Save the check value for the setting items.
	 * */
	public static void saveSetting(Context context, String setting, String value) {
		// Shares the "set_up" file with setTxSize, so saving the setting "tx_size" here changes
		// the value getTxSize returns.
		SharedPreferences prefs = context.getSharedPreferences("set_up",  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();	
		editor.putString(setting, value);
		editor.commit();
	}
	
	public static String getSetting(Context context, String setting) {
		SharedPreferences prefs = context.getSharedPreferences("set_up",  Context.MODE_PRIVATE);
		return prefs.getString(setting, "");	
	}
	
	/**
	 * <h4> 
	 *    Tx字体大小
	 */
	public static void setTxSize(Context ctx, String value) { 
		SharedPreferences prefs = ctx.getSharedPreferences("set_up",  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();	
		editor.putString("tx_size", value);
		editor.commit();
	}
	
	public static String getTxSize(Context ctx) { 
		SharedPreferences prefs = ctx.getSharedPreferences("set_up",  Context.MODE_PRIVATE);
		// Falls back to "m" when no text size was ever saved.
		return prefs.getString("tx_size", "m");	
	}
	
	/**
	 * <h4>
	 *    Custom Info
	 * */
	public static void setCustomInfo(Context context,String customInfo){
		// The "auth_code" file also holds the token and the request referer; clearToken removes
		// only the token key.
		SharedPreferences prefs = context.getSharedPreferences("auth_code",  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("customInfo", customInfo);
		editor.commit();
	}
	
	public static String getCustomInfo(Context context){
		SharedPreferences prefs = context.getSharedPreferences("auth_code",  Context.MODE_PRIVATE);
		return prefs.getString("customInfo", "");
	}
	

	/**  
	 * <h4> 
	 * 	save token
	 * @param context
	 * @param token
	 */
	public static void saveToken(Context context, String token){
		// Null, empty and the literal text "null" are ignored, leaving any stored token in place.
		if(token == null || "".equals(token) || "null".equals(token))
			return;
		SharedPreferences prefs = context.getSharedPreferences("auth_code",  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("token", token);
		editor.commit();
	}
	/**  
	 *<h4> 
	 * get token
	 * @param context
	 * @return
	 */
	public static String getToken(Context context){  
		SharedPreferences prefs = context.getSharedPreferences("auth_code",  Context.MODE_PRIVATE);
		return prefs.getString("token", ""); 
	}

	/**       
	 *<h4> 
	 * clear the saved token
	 * @param context
	 * @return
	 */
	public static boolean clearToken(Context context){
		SharedPreferences prefs = context.getSharedPreferences("auth_code",  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("token");
		// Returns commit()'s result, which is true when the removal was written.
		return editor.commit();
	}
	
	public static String getDefaultSetting(Context context, String setting){
		// Uses the default preferences file, which is separate from "set_up", so the same key can
		// hold different values in getSetting and getDefaultSetting.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(setting, "");
	}
	
	public static void saveDefaultSetting(Context context, String setting, String value){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(setting, value);
		editor.commit();
	}
	
	public static void setRequestReferer(Context context, String refer){
		SharedPreferences prefs = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("requestReferer", refer);
		editor.commit();
	}
	
	public static String getRequestReferer(Context context){
		SharedPreferences prefs = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
		// When no referer was saved, the base URL from ApiPaths is returned.
		return prefs.getString("requestReferer", ApiPaths.getBaseUrl());
	}
}
