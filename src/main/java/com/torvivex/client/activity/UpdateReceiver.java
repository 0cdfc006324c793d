package com.torvivex.client.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import unnamed.LogUtil;

public class UpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.logError("UpdateReceiver", "onReceive");
		switch (intent.getIntExtra("action_id", 0)) {
		// 4097 comes from UpdateService.onUpdateNeeded. If this app's task is in front, the
		// dialog opens from this same intent, which has no "message" extra, so it shows the update
		// info. Otherwise a notification is posted through op 3.
		case 4097: {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			String packageName = context.getPackageName();
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
			if (list != null && list.size() > 0) {
				if (packageName.equals(list.get(0).baseActivity.getPackageName())) {
					// Starting an activity from a receiver's context needs a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, UpdateDialogActivity.class);
					context.startActivity(intent);
				} else {
					/**
					 * 开启后台下载服务
					 */
					startUpdateService(context);
				}
			} else {
				/**
				 * 开启后台下载服务
				 */
				startUpdateService(context);
			}
		}
			break;
		case 4098: {
			// 4098 comes from UpdateService.onReportStart and is passed on to MainActivity.
			Intent mainIntent = new Intent(context, MainActivity.class);
			mainIntent.putExtra("action_id", 4098);
			LogUtil.logError("UpdateReceiver--action_id", "action_id=0x1002");
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainIntent);
		}
			break;
		}
	}

	public void startUpdateService(Context context) {
		Intent updateIntent = new Intent(context, UpdateService.class);
		updateIntent.putExtra("op", 3);
		context.startService(updateIntent);
	}

}
