/*
 * Collects user names from start intents and looks them up in batches, so several requests close
 * together become one signed form POST. Each new name restarts an 800 ms delay on message 100, and
 * the handler then drains the queue into a local list. A background thread sends that list, saves
 * the returned user info and sends an update broadcast. queryQueue and queriedUsers are shared
 * between the main thread and the worker, and every access to them locks on queryHandler. After a
 * broadcast or an exception, message 100 is posted again after 3 seconds. If the queue is empty
 * when it runs, the chain stops.
 */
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

import io.rong.app.RongBaseContext;
import io.rong.app.model.Friends;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ApiPaths;
import unnamed.AppPrefs;
import unnamed.HttpUtils2;
import unnamed.ImManager;
import unnamed.JsonUtil;
import unnamed.SignUtil;
import unnamed.TimeUtil;

/**
 * 批量查询后台用户用服务
 * 
 */
public class IMasyncQueryUserService extends Service {
	
	PowerManager.WakeLock wakeLock = null;
	/**
	 * Names are added only after a "200" reply. A name from a failed batch is in neither list, so
	 * a later intent can queue it again.
	 */
	ArrayList<String>queriedUsers=new ArrayList<String>();
	ArrayList<String>queryQueue=new ArrayList<String>();
	
	

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("Torvivex", "IMasyncQueryUserService onCreate");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(intent==null){
			return ;
		}
		String username=intent.getStringExtra("username");
		
		Log.e("Torvivex", "Service asyncQuery:"+username);
		if(username!=null){
			// Both lists are guarded by the handler object, the same lock the worker thread takes.
			synchronized (queryHandler) {
				if(queryQueue.contains(username)){
					Log.e("Torvivex", "    已在查询队列:"+username);
				}else if(queriedUsers.contains(username)){
					Log.e("Torvivex", "    已查询过:"+username);
				}else{
					// Cancelling and re-posting restarts the 800 ms wait. With names arriving
					// every 500 ms, the drain runs only 800 ms after the last one.
					if(queryHandler.hasMessages(100)){
						queryHandler.removeMessages(100);
					}
					queryQueue.add(username);
					Message msg=queryHandler.obtainMessage(100);
					queryHandler.sendMessageDelayed(msg, 800);
				}
			}// sync
		}
		
	}//onStart

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("Torvivex", "IMasyncQueryUserService destroy");
	}
	
	Handler queryHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				Log.e("Torvivex", "asyncQueryUserHandler ....");
				final ArrayList<String>queries=new ArrayList<String>();
				synchronized (queryHandler) {
					queries.addAll(queryQueue);
					queryQueue.clear();
				}
				
				// With nothing queued, the handler returns without posting again, which ends the
				// 3-second polling.
				if(queries.size()==0){
					return ;
				}
				
				// 在后台线程中查询
				Thread thread=new Thread(){
					@Override
					public void run() {
						try{
							Context context=IMasyncQueryUserService.this;
							String uName= AppPrefs.getDefaultSetting(context,"im_name");
							String token=AppPrefs.getDefaultSetting(context,"im_token");
							
							// 拼接待查询的用户名
							String querys=queries.get(0);
							for(int i=1;i<queries.size();i++){
								querys+=","+queries.get(i);
							}
							
							MDBYMobileInfoBean deviceInfo=ApiPaths.getDeviceInfo(context);
							HashMap<String,Object> data=new HashMap<String, Object>();
							data.put("uid", ApiPaths.getUid());
							data.put("aid", ApiPaths.getAid());
							data.put("im_name", uName);
							data.put("im_token", token);
							data.put("queryUsers",querys );
							data.put("mode","im_names");
							data.put("deviceCode", deviceInfo.getDeviceCode());
							data.put("imsi", deviceInfo.getImsi());
							data.put("model", deviceInfo.getModel());
							data.put("mobile", deviceInfo.getMobile());
							data.put("plat", "android");
							data.put("versionCode", deviceInfo.getVersionCode());
							
							long timestamps=TimeUtil.currentTimeSeconds();
							// The hash covers uid, aid, im_name, im_token, deviceCode, queryUsers,
							// the timestamp and the sign key, in that order. The same timestamp is
							// then sent as "timestamps".
							String authCode=SignUtil.hash(""+
									data.get("uid")+
									data.get("aid")+
									data.get("im_name")+
									data.get("im_token")+
									data.get("deviceCode")+
									data.get("queryUsers")+
									timestamps+
									ImManager.SIGN_KEY);
							data.put("timestamps", ""+timestamps);
							data.put("authCode", authCode);
							
							String url=ApiPaths.getApiUrl("getImUsers");
							String json=HttpUtils2.postForm(context, url, data);
							Friends res=JsonUtil.fromJson(json, Friends.class);
							// This return leaves run() entirely, so a non-200 reply also skips the
							// re-post below.
							if(!"200".equals(res.getCode())){
								return ;
							}
							// 查询结束
							synchronized (queryHandler) {
								queriedUsers.addAll(queries);
								queries.addAll(queryQueue);
							}
							
							// 保存结果
							if(res.getResult()==null){
								return ;
							}
							RongBaseContext.getInstance().saveUserInfo(res.getResult(),"0");
							String action=(context.getPackageName())+".MoChat.UpdateUserInfo";
							Intent intent=new Intent();
							intent.setAction(action);
							context.sendBroadcast(intent);
						}catch (Exception e) {
							e.printStackTrace();
							Log.e("Torvivex", "asyncQueryUser Thread异常:"+e.getMessage());
						}
						// Reached after the broadcast or after an exception. The early returns
						// above do not get here.
						Message queryMsg=queryHandler.obtainMessage(100);
						queryHandler.sendMessageDelayed(queryMsg, 3*1000);
						
					}
				};
				
				thread.start();
				
				
			}catch (Exception e) {
				e.printStackTrace();
				Log.e("Torvivex", "asyncQueryUserHandler异常:"+e.getMessage());
			}
		}
	};
	
	
}
