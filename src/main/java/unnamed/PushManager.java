/*
 * Schedules periodic push checks and shows each new push once as a status-bar notification. init
 * stores the Context and calls start, which replaces any running TaskScheduler with one that runs
 * PushNotifyTask first after 10 s and then every 3,600,000 ms (one hour). fetchPush, when called,
 * queries the push or torvivexPush endpoint, skips payloads whose remark is already cached, and
 * posts the PushBean to the internal Handler. That handler calls showNotification with one fixed
 * id per kind, so a newer push replaces the older one of the same kind.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PushBean;
import com.torvivex.client.bean.PushDataBean;

import java.util.HashMap;

/**
 * 消息推送管理
 * 
 */
public class PushManager {
	private Context context;

	private TaskScheduler timer = null;
	private PushNotifyTask pushTask = null;
	/**
	 * Vibrator pattern in ms: wait 100, vibrate 10, pause 100, vibrate 1000. Because the repeat
	 * index passed is -1, it plays once.
	 */
	private long[] vibratePattern =  {100,10,100,1000};
	/**
	 * Created together with the singleton, so it handles messages on the Looper of the thread that
	 * first loads this class. The fetch can therefore run elsewhere while notifications are built
	 * here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 4: {
				// 普通推送
				showNotification(THREAD_NOTIFY_ID, (PushBean) msg.obj);
				break;
			}
			case 5: {
				showNotification(URL_NOTIFY_ID, (PushBean) msg.obj);
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	private static final PushManager instance = new PushManager();
	private static final int THREAD_NOTIFY_ID = NotificationIds.BASE + 234;
	private static final int URL_NOTIFY_ID = NotificationIds.BASE + 345;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		start();
	}
	
	// 启动定时新消息查询
	public void start()	{		
		// Calling stop first means repeated start or init calls never leave two schedules running.
		stop();
		timer = new TaskScheduler();
		pushTask = new PushNotifyTask(context, handler, timer, 10000, 60*60*1000);
		timer.schedule(pushTask, 10000, 60*60*1000);
	}

	// 停止定时新消息查询
	public void stop() {
		// Both the underlying timer and the task are cancelled and then dropped, so a later start
		// begins from nothing.
		if (timer != null && timer.getTimer() != null) {
			timer.getTimer().cancel();
		}
		if (pushTask != null) {
			pushTask.cancel();
		}
		timer = null;
		pushTask = null;
	}
	
	public void fetchPush(final int type) {
		// 从网络获取推送信息
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("url", ApiPaths.getBaseUrl());
			params.put("uid", ApiPaths.getUid());
			params.put("versionCode", String.valueOf(AppUtil.getVersionCode(context)));
			params.put("isPulg", "1");
			String url = "";
			// Type 0 uses "push". Any other type uses "torvivexPush", but only type 1 maps to message
			// 5.
			if(type==0){
				url = ApiPaths.getUrl("push");
			}else{
				url = ApiPaths.getUrl("torvivexPush");
			}
			PushDataBean pdb = HttpJsonClient.getJson(context, url, PushDataBean.class, params);
			// 解析推送接口数据
			if (pdb != null && pdb.getData() != null) {
				PushBean pb = pdb.getData();
				// A push needs both remark and url to be non-empty. The remark also serves as the
				// cache id that marks the push as already shown.
				if (!TextUtils.isEmpty(pb.getRemark()) && !TextUtils.isEmpty(pb.getUrl())) {
					// 如果缓存中存在 pb.getRemark() 推送，则不进行显示
					CacheBean cb = CacheStore.getCache(context, pb.getRemark());
					if (cb == null) {
						int what = 4;
						if (1 == type) {
							what = 5;
						}
						Message msg = handler.obtainMessage();
						msg.what = what;
						msg.obj = pb;
						handler.sendMessage(msg);
						// The cache entry is saved after the message is queued, with a type
						// matching the endpoint used. While it exists, a push with the same remark
						// is not shown again.
						cb = new CacheBean();
						cb.setCid(pb.getRemark());
						cb.setJsonData(pb.toString());
						cb.setCacheTime(String.valueOf(System.currentTimeMillis()));
						if(type==0){
							cb.setType("push");
						}else{
							cb.setType("torvivexPush");
						}
						CacheStore.saveCache(context, cb);
					}
				}
			}
		} catch (Exception e)	{
			// Any network or parsing failure is only logged; nothing is sent to the handler.
			e.printStackTrace();
		}
	}
	
	// 生成一个通知栏消息
	private void showNotification(int notify_id, PushBean pb) {
		LogUtil.logError("PushService--openUpdateNotification==>",context.toString());
		NotificationManager notificationManager =
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.bbsicon;
		//下面是点击Notification后要启动的activity
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.push_notification);	
		Intent intent = new Intent();
		// pushType "1" opens the thread screen for tid. Any other type views url as a URI, and if
		// building it throws, the intent is left with no action or data.
		if ("1".equals(pb.getPushType())) {
			intent.setClass(context, ThreadDetailActivity.class);
			intent.putExtra("tid", pb.getTid());
			intent.putExtra("titleName", pb.getTitle());
			intent.putExtra("action", "push");
			intent.putExtra("plateName", context.getString(R.string.merge_home_news));
		} else {
			try {
				String url = pb.getUrl();
				Uri uri = Uri.parse(url);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// The intent is launched from outside any activity through the PendingIntent, hence
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.contentIntent = contentIntent;		
		contentView.setTextViewText(io.rong.app.R.id.title, context.getResources().getString(io.rong.app.R.string.app_name));
		contentView.setTextViewText(R.id.content, pb.getTitle());
		notification.contentView = contentView;
		// The settings' sound and vibrate switches: a missing value counts as on.
		if (!"false".equals(AppPrefs.getDefaultSetting(context, "msg_push_sound"))) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		// Sound is attached through defaults before notify, while vibration is started afterwards
		// directly through Vibrator rather than by the notification.
		notificationManager.notify(notify_id, notification);
		if (!"false".equals(AppPrefs.getDefaultSetting(context, "msg_push_vibrate"))) {
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(vibratePattern, -1);
		}

	}

}
