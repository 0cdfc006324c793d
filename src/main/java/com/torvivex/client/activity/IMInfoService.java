package com.torvivex.client.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.torvivex.client.bean.MDBYMobileInfoBean;

import java.util.HashMap;

import unnamed.ApiPaths;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.ContextTask;
import unnamed.DefaultContextTask;
import unnamed.HttpUtils2;
import unnamed.ImManager;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.SignUtil;
import unnamed.TimeUtil;

/**
 * Handler loop: every heartbeat checks canPostImInfo. If that passes, the location is refreshed
 * and IM info is posted 5 s later, then heartbeats resume.
 */
public class IMInfoService extends Service{
	PowerManager.WakeLock wakeLock = null;
	long lastUpdateTime = 0l;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.logError("Torvivex", "IMInfoService onCreate------");
		PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, IMInfoService.class.getName());
		// The partial wake lock keeps the CPU awake from creation until onDestroy.
		wakeLock.acquire();
		Message msg = messageHandler.obtainMessage(HANDLER_MSG_HEART_BEAT);
		// The first heartbeat comes 10 s after creation.
		messageHandler.sendMessageDelayed(msg, DEFAULT_DELAY);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A pending upload is left alone. Otherwise any queued heartbeat is replaced by one 5 s
		// away, so repeated starts never stack heartbeats.
		if (!messageHandler.hasMessages(HANDLER_MSG_POST_IM_INFO)){
			if (messageHandler.hasMessages(HANDLER_MSG_HEART_BEAT)){
				messageHandler.removeMessages(HANDLER_MSG_HEART_BEAT);
			}
			Message msg = messageHandler.obtainMessage(HANDLER_MSG_HEART_BEAT);
			messageHandler.sendMessageDelayed(msg, 5000);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		messageHandler.removeCallbacksAndMessages(null);
		if (wakeLock != null){
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	/**
	 * 循环调用，检查是否需要上传坐标
	 */
	void scheduleHeartbeat() {
		Message msg = messageHandler.obtainMessage();
		msg.what = HANDLER_MSG_HEART_BEAT;
		// 5 * 60000 ms = 5 minutes between checks.
		messageHandler.sendMessageDelayed(msg, 5 * 60000);
	}
	
	/**
	 * 准备上传坐标
	 * 5s后执行上传
	 */
	void scheduleImUpload(){
		Message msg = messageHandler.obtainMessage();
		msg.what = HANDLER_MSG_POST_IM_INFO;
		messageHandler.sendMessageDelayed(msg, 5000);
	}
	

	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				Log.i("Torvivex", "IMInfoService Handler...");
				switch (msg.what) {
				case HANDLER_MSG_POST_IM_INFO:
					doPostImInfo();
					// The next heartbeat is queued as soon as the task starts, not when the post
					// finishes.
					scheduleHeartbeat();
					break;
				// Heartbeats and any other unknown message take this path.
				default:
					if (canPostImInfo()){
						ImManager.getInstance().startLocation(IMInfoService.this);
						scheduleImUpload();
					}else{
						scheduleHeartbeat();
					}
					break;
				}
			}catch(Exception ex){
				Log.e("Torvivex","IMInfoService Handler异常:"+ex.getMessage());
				scheduleHeartbeat();
			}
		}
	};
	
	private boolean canPostImInfo(){
		boolean canPost = true;
		if (!AppConfig.imEnabled 
				|| "".equals(AppPrefs.getToken(this)) 
				|| !NetworkUtil.isNetworkConnected(this) ){ //未开启im,未登录,无网络,不上传坐标
			canPost = false;
		}else{
			String imName = AppPrefs.getDefaultSetting(this, "im_name");
			String imToken = AppPrefs.getDefaultSetting(this, "im_token");
			if ("".equals(imName) || "".equals(imToken)){ //未登录im,不上传坐标
				canPost = false;
			}else{ //距最后一次上传不足60,不上传坐标
				long t = TimeUtil.currentTimeSeconds();
				// At most one upload per 60 s. The initial lastUpdateTime of 0 lets the first one
				// pass.
				if (t - lastUpdateTime < 60){
					canPost = false;
				}
			}
		}
		return canPost;
	}
	
	private void doPostImInfo(){
		Log.i("Torvivex", "doPostImInfo...");
		DefaultContextTask task = new DefaultContextTask(this);
		final Context ctx = this;
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(
					ContextTask<Integer, Void, Integer> task,
					Integer[] arguments) throws Exception {
				ImManager.sign = "torvivex";
				ImManager.sign += 2015;
				String imName = AppPrefs.getDefaultSetting(IMInfoService.this, "im_name");
				String imToken = AppPrefs.getDefaultSetting(IMInfoService.this, "im_token");
				MDBYMobileInfoBean mobileInfo = ApiPaths.getDeviceInfo(ctx);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", ApiPaths.getUid());
				params.put("aid", ApiPaths.getAid());
				params.put("im_name", imName);
				params.put("im_token", imToken);
				params.put("deviceCode", mobileInfo.getDeviceCode() );
				params.put("imsi", mobileInfo.getImsi()  );
				params.put("model", mobileInfo.getModel() );
				params.put("mobile", mobileInfo.getMobile()  );
				params.put("plat",   "android" );
				params.put("versionCode",  mobileInfo.getVersionCode() );
				double longitude = ImManager.longitude;
				double latitude = ImManager.latitude;
				String visible = AppPrefs.getDefaultSetting(ctx, "locationVisible");
				// Only "0" hides the location. Any other stored value, empty included, is sent as
				// "1".
				if ("0".equals(visible)){ //visible=0时经纬度置0.0
					longitude = 0.0;
					latitude = 0.0;
				}else{
					visible = "1";
				}
				
				params.put("longitude", longitude+"");
				params.put("latitude", latitude+"");
				params.put("visible", visible);
				params.put("locationTm", ImManager.locationTime+"");
				long t = TimeUtil.currentTimeSeconds();

				// Field order and the int truncation both feed authCode, e.g. 116.9 becomes 116
				// and -0.5 becomes 0. Changing either changes the signature.
				String srcString =
					params.get("uid")+
					params.get("aid")+
					params.get("im_name")+
					params.get("im_token")+
					params.get("deviceCode")+
					(int)(longitude)+
					(int)(latitude)+
					t+
					ImManager.sign;
				
				String authCode = SignUtil.hash(srcString);
				// The timestamp sent is the same t that was signed.
				params.put("timestamps", t+"");
				params.put("authCode", authCode);
				
				String updateUrl = ApiPaths.buildUrl("updateImLocation");
				String postResponse = HttpUtils2.postForm(ctx, updateUrl, params);
				// Set only once postForm has returned, so the 60 s gap counts from the last
				// completed post.
				lastUpdateTime = TimeUtil.currentTimeSeconds();
				Log.i("Torvivex", "updateImLocation response:"+postResponse);
				return 0;
			}
		});
		task.execute(new Integer[]{Integer.valueOf(0)});
	}
	
	private static final int HANDLER_MSG_POST_IM_INFO = 200;
	private static final int HANDLER_MSG_HEART_BEAT = 100;
	private static final int DEFAULT_DELAY = 10000;
	
}
