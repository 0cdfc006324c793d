/*
 * Hosts the app's main tab screen and leaves its views, tab selection, red dots and notices to a
 * MainPage instance kept in tabManager. At creation it initialises the chat manager, handles
 * launch action 4098 by opening an update dialog activity and exiting, and registers three
 * package-scoped broadcast receivers. One second later it connects the chat client if saved chat
 * credentials exist and it is not already logged in. The receivers refresh red dots on new
 * messages, react to chat login results, and clear the session when the account is kicked offline.
 * Back first closes an open forum search; after that, two presses within two seconds are needed to
 * exit.
 */
package com.torvivex.client.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.torvivex.client.activity7561.R;

import io.rong.app.RongBaseContext;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.ImManager;
import unnamed.MainPage;

public class MainActivity extends BaseActivity {
	MainPage tabManager = null;
	private boolean exitArmed = false; //是否完成两次点击返回的标记
	private int currentTab = 0; //当前tab
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Torvivex", "MainActivity start...");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The chat manager is initialised before MainPage is built and before the delayed connect
		// below checks isLoggedIn.
		ImManager.getInstance().init(this);

		tabManager = new MainPage(this);
		tabManager.initViews();
		refreshTabContent();

		// 已登录
		if(!"".equals(AppPrefs.getToken(this))){
			// Notices are refreshed only when the stored token differs from the empty string.
			tabManager.refreshNotice();
		}
		
		Intent intent = getIntent();
		// action_id defaults to 0, which matches no case, so a normal launch does nothing in this
		// switch.
		int action_id = intent.getIntExtra("action_id",0);
		
		switch(action_id){
		case 4098:
			// For action 4098, an UpdateDialogActivity is started in a new task with a message
			// resource id, and then AppConfig.exit is called with this activity.
			Intent it = new Intent(this, UpdateDialogActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("message", R.string.uncaught_exception_tis);
			startActivity(it);
			
			AppConfig.getInstance().exit(this);
			break;
		}
		
		//注册广播
        registerAppReceiver(newMsgReceiver, getPackageName()+".MoChat.NewMsg");
        registerAppReceiver(imLoginReceiver, getPackageName()+".MoChat.Login");
        registerAppReceiver(kickedOfflineReceiver, getPackageName()+".MoChat.KICKED_OFFLINE");
        
        // Posted on the main thread with a 1000 ms delay. The connect happens only when im_name,
        // im_token and ry_token are all non-empty and the chat manager reports that it is not
        // logged in; ry_token is what gets passed to connect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String username = AppPrefs.getDefaultSetting(MainActivity.this, "im_name");
                String userPwd = AppPrefs.getDefaultSetting(MainActivity.this, "im_token");
                String token = AppPrefs.getDefaultSetting(MainActivity.this, "ry_token");
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userPwd) && !TextUtils.isEmpty(token)) {
                	//已登录，启动程序时登录即时聊天
                    if (!ImManager.getInstance().isLoggedIn()) //未登录
                        RongBaseContext.getInstance().connect(MainActivity.this,token);
                }
            }
        }, 1000);
        
		Intent mIntent = new Intent(this, IMInfoService.class);
		// IMInfoService is started each time this activity is created.
		startService(mIntent);
	}
	
	private void refreshTabContent(){
		// Does nothing once onDestroy has set tabManager to null.
		if(tabManager != null){
			tabManager.refreshRedDot();
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, String action){
		IntentFilter filter = new IntentFilter(action);
		// On Android 13 (TIRAMISU) and later, receivers are registered with the not-exported flag;
		// older versions use the two-argument call, which has no such flag.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also forwarded to MainPage, after base handling, so that its pages can
		// react.
		tabManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle saveState) {
		if(tabManager != null){
			// Takes the tab index from MainPage when it is present, otherwise the last known
			// currentTab. It is stored under currentItem and selected again in
			// onRestoreInstanceState.
			currentTab = tabManager.getCurrentTab();
		}
		saveState.putInt("currentItem", currentTab);
		super.onSaveInstanceState(saveState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0, the first tab, when the key is absent.
		currentTab = savedInstanceState.getInt("currentItem");
		if(tabManager != null){
			tabManager.selectTab(currentTab);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//取消广播
        unregisterReceiver(imLoginReceiver);
        unregisterReceiver(newMsgReceiver);
        unregisterReceiver(kickedOfflineReceiver);

		if (tabManager != null) {
			tabManager.onDestroyPage();
			// tabManager is set to null after onDestroyPage, so later refreshTabContent or
			// onSaveInstanceState calls skip it.
			tabManager = null;
		}

		//清除内存垃圾
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		// On tab index 1 with the forum search open, any key closes the search and is reported as
		// handled. Otherwise Back goes to the double-press exit and other keys go to the base
		// class.
		if(tabManager != null && tabManager.getForumPage() != null 
				&& tabManager.getCurrentTab() == 1 
				&& tabManager.getForumPage().isSearching()){
			tabManager.getForumPage().hideSearch();
		}else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				r = handleBackPressed(keyCode, event);
			} else {
				r = super.onKeyDown(keyCode, event);
			}			
		}
		return r;
	}
	
	/**
	 * 返回键处理
	 * @param keyCode 键值
	 * @param event
	 * @return 是否处理
	 */
	private boolean handleBackPressed(int keyCode, KeyEvent event) {
		boolean r = true;
		// The first press only arms the flag and shows a toast, and a Timer disarms it after 2000
		// ms. A second press within that window reaches the base onKeyDown: presses at 0 s and 1.5
		// s exit, while presses at 0 s and 2.5 s just show the toast again.
		if(!exitArmed){
			exitArmed = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			new Timer().schedule(new TimerTask() {
				public void run() {
					exitArmed = false;
				}
			}, 2000);
		}else{
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}
	
    private BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                refreshTabContent();
        }
    };

    private BroadcastReceiver kickedOfflineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Clears the stored token and logs out of chat, then brings MainActivity to the top
            // with CLEAR_TOP, which closes activities above it, and shows a notice dialog whose
            // button only dismisses it.
            AppPrefs.clearToken(context);
            ImManager.getInstance().logout(context);

            Intent mIntent = new Intent();
            mIntent.setClass(context, MainActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mIntent);

            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("您的帐号在别的设备上登录，您被迫下线！")
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();

        }
    };

    private BroadcastReceiver imLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras used: logined (boolean, default false); msg, the text shown in the failure
            // toast; and afterLoginData, whose mere presence (non-null) opens the chat main screen
            // after a success.
            Boolean isSuccess = intent.getBooleanExtra("logined", false); //是否即时聊天成功
            String data = intent.getStringExtra("msg");
            String toGo = intent.getStringExtra("afterLoginData");//是否立即进入即时聊天

            Log.i("Torvivex", "IM Login:"+isSuccess+","+data);

            if(!isSuccess){//即时聊天连接失败
                // On failure, the chat client is logged out before the toast is shown.
                RongBaseContext.getInstance().logout(context);
                Toast.makeText(getApplicationContext(), "在线聊天登录失败:"+data, Toast.LENGTH_SHORT).show();
            }else{//即时聊天连接成功
                Toast.makeText(getApplicationContext(), "在线聊天登录成功", Toast.LENGTH_SHORT).show();
                if (toGo != null) {// 进入即时聊天界面
                    Intent it = new Intent(MainActivity.this, io.rong.app.activity.MainActivity.class);
                    startActivity(it);
                }
            }

        }
    };
}
