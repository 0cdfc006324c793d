/*
 * A background service that acts on the "op" extra: 1 checks for an update, 2 downloads it, 3
 * posts a tap-to-update notification, 4 reports a crash and 5 starts push again. It is the
 * UpdateCallback of each UpdateManager2 it creates, so download start, progress, finish and
 * failure all redraw one notification under NOTIFICATION_ID. The static isDownloading flag is 1
 * from download start or progress until finish, failure, or service creation or destruction; ops 1
 * and 3 are skipped while it is 1. onUpdateNeeded and onReportStart send action ids 4097 and 4098
 * to UpdateReceiver.
 */
package com.torvivex.client.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.torvivex.client.activity7561.R;

import java.io.File;

import unnamed.AppConfig;
import unnamed.LogUtil;
import unnamed.NotificationIds;
import unnamed.PushManager;
import unnamed.UpdateCallback;
import unnamed.UpdateManager2;

public class UpdateService extends Service implements UpdateCallback {

	/**
	 * Public and static, so one value is shared by every instance and can be read outside the
	 * class.
	 */
	public static int isDownloading = 0;

	/**
	 * One id for every update notification, so each notify replaces the previous one.
	 */
	private static final int NOTIFICATION_ID = NotificationIds.BASE + 123;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	/**
	 * These fields are shared by onDownloadStart and the later download callbacks, which reuse
	 * them.
	 */
	private RemoteViews remoteViews = null;
	private PendingIntent pendingIntent = null;
	private Intent intent = null;
	private int progress = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isDownloading = 0;
		LogUtil.logError("Torvivex", "UpdateService onCreate------");
		AppConfig.getInstance().onServiceCreate(this);
		PushManager.getInstance().init(this);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// getInt returns 0 when "op" is missing, and 0 matches no case.
				int op = bundle.getInt("op");
				switch (op) {
				case 0x001:
					LogUtil.logError("Torvivex", "UpdateService--------0x001--------------------------");
					// Skips starting a new check while a download is running.
					if (isDownloading != 1) {
						UpdateManager2 updateManager = new UpdateManager2(this, this);
						updateManager.checkUpdate();
					}

					break;
				case 0x002:
					LogUtil.logError("Torvivex", "UpdateService-------0x002--------------------------");
					UpdateManager2 updateManager2 = new UpdateManager2(this, this);
					updateManager2.downloadUpdate();
					break;
				case 0x003:
					LogUtil.logError("Torvivex", "UpdateService-------0x003--------------------------");
					if (isDownloading != 1) {
						showNotification();
					}
					break;
				case 0x004:
					LogUtil.logError("Torvivex", "UpdateService-------0x004--------------------------");
					// The crash arrives as a Serializable extra under the key "Throwable".
					Throwable throwable = (Throwable) bundle.getSerializable("Throwable");
					UpdateManager2 updateManager3 = new UpdateManager2(this, this);
					updateManager3.reportCrash(throwable);
					break;
				case 0x005:
					LogUtil.logError("Torvivex", "------------------0x005--------------------------");
					PushManager.getInstance().init(this);
					break;

				}
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDownloading = 0;
		PushManager.getInstance().stop();
		AppConfig.getInstance().onServiceDestroy();
	}

	private void showNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.bbsicon;
		remoteViews = new RemoteViews(getPackageName(), R.layout.update_notification);
		intent = new Intent(UpdateService.this, UpdateService.class);
		intent.putExtra("op", 0x002);
		// Tapping the notification starts this service with op 2, which begins the download.
		// FLAG_UPDATE_CURRENT keeps the matching pending intent with request code 0 and replaces
		// its extras.
		pendingIntent = PendingIntent.getService(UpdateService.this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Hides the progress bar and shows only the tap hint.
		remoteViews.setViewVisibility(R.id.load_pb, View.GONE);
		remoteViews.setViewVisibility(R.id.load_hint, View.VISIBLE);
		remoteViews.setTextViewText(R.id.load_hint, this.getString(R.string.update_tis_click_to_update));
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Requires remoteViews, notification and pendingIntent from onDownloadStart.
	 */
	private void updateProgress(int pro) {
		remoteViews.setProgressBar(R.id.load_pb, 100 /* max_value */,
				pro/* current_value */, false);
		// For example, 37 shows "37%".
		remoteViews.setTextViewText(R.id.load_tv, new StringBuilder().append(pro).append("%").toString());

		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	public void onDownloadStart() {

		// Marks a download as running, so ops 1 and 3 are skipped until it ends.
		isDownloading = 1;
		progress = 0;

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.bbsicon;
		remoteViews = new RemoteViews(getPackageName(), R.layout.update_notification);
		intent = new Intent(UpdateService.this, UpdateService.class);
		// This tap intent has no extras, so onStart ignores it while the download runs.
		pendingIntent = PendingIntent.getService(UpdateService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateProgress(0);
	}

	@Override
	public void onDownloadProgress(long total, long current) {
		isDownloading = 1;
		// Multiplying before dividing keeps the percent: total 2,000,000 and current 500,000 give
		// 50,000,000 / 2,000,000 = 25, while current / total alone would be 0 in long division.
		int pro = (int) (100 * current / total);
		// The notification is posted only when the whole percent changes, so many callbacks inside
		// one percent post once.
		if (pro != progress) {
			updateProgress(pro);
		}
		progress = pro;
	}

	@Override
	public void onDownloadFinished(File file) {
		isDownloading = 0;
		progress = 0;
		// Relies on the notification built in onDownloadStart. Tapping opens the package installer
		// on the downloaded file. FLAG_CANCEL_CURRENT replaces a matching earlier pending intent.
		remoteViews.setViewVisibility(R.id.load_pb, View.GONE);
		remoteViews.setViewVisibility(R.id.load_hint, View.VISIBLE);
		remoteViews.setTextViewText(R.id.load_tv, "100%");
		remoteViews.setTextViewText(R.id.load_hint, this.getString(R.string.load_apk_success));
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	public void onDownloadFailed() {
		isDownloading = 0;
		progress = 0;
		// Like onDownloadFinished, this relies on the notification built in onDownloadStart.
		remoteViews.setViewVisibility(R.id.load_pb, View.GONE);
		remoteViews.setViewVisibility(R.id.load_hint, View.VISIBLE);
		remoteViews.setTextViewText(R.id.load_hint, this.getString(R.string.load_apk_error));
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The tap action is rebuilt from the intent field as last assigned, which after
		// onDownloadStart is the service intent with no op.
		pendingIntent = PendingIntent.getService(UpdateService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	public void onUpdateNeeded() {
		// The receiver opens UpdateDialogActivity when this app's task is in front, and otherwise
		// starts op 3.
		Intent intent = new Intent(this, UpdateReceiver.class);
		intent.putExtra("action_id", 4097);
		sendBroadcast(intent);
	}

	@Override
	public void onReportStart() {
		LogUtil.logError("UpdateService---onOpenNewApplication", "--------------onOpenNewApplication------------------");
		Intent intent = new Intent(this, UpdateReceiver.class);
		// The receiver passes action id 4098 on to MainActivity.
		intent.putExtra("action_id", 4098);
		sendBroadcast(intent);

	}

}
