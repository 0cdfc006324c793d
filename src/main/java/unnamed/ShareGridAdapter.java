/*
 * Lists share targets in a grid and, acting as the grid's item click listener, sends the title and
 * URL to the chosen target. Most targets get an ACTION_SEND text intent aimed at a fixed package
 * and activity. The two WeChat entries go through the WeChat Open SDK as a webpage message when an
 * app id is configured. Each path that starts a share then finishes the hosting Activity, so the
 * context passed in must be an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AppInfo;

import java.util.ArrayList;

public class ShareGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private ArrayList<AppInfo> shareApps;
	
	private String shareTitle;
	
	private String shareUrl;

	private Context context;

	/**
	 * Read from ApiPaths under "weiXinID"; when it is null, empty or "mdby", the constructor
	 * creates no SDK client and wxApi stays null.
	 */
	private String weixinAppId = ApiPaths.getValue("weiXinID");
	private IWXAPI wxApi;

	/**
	 * The minimum WeChat API level that allows posting to the timeline; shareToWeixin compares
	 * against it.
	 */
	private final int wxApiLevel = Build.TIMELINE_SUPPORTED_SDK_INT;
	
	public ShareGridAdapter(Context c, GridView gridView, ArrayList<AppInfo> shareApps, String shareTitle, String shareUrl) {
		context = c;
		this.shareTitle = shareTitle;
		this.shareUrl = shareUrl;
		this.shareApps = shareApps;
		
		if(weixinAppId != null && !"".equals(weixinAppId) && !"mdby".equals(weixinAppId)){
			wxApi = WXAPIFactory.createWXAPI(context, weixinAppId, true);
			wxApi.registerApp(weixinAppId);
		}
		// Click handling is tied to the grid passed in here, so that grid must be the one showing
		// this adapter.
		gridView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return shareApps.size();
	}

	@Override
	public Object getItem(int position) {
		return shareApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder = null;
		if (convertView == null) {
			holder = new AppViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.share_grid_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			convertView.setTag(holder);
		} else
			holder = (AppViewHolder) convertView.getTag();
		
		AppInfo app = shareApps.get(position);
		
		// Icon and name come straight from the AppInfo; nothing is loaded asynchronously.
		holder.icon.setImageDrawable(app.appIcon);
		holder.name.setText(app.appName);
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppInfo app = shareApps.get(position);
		String pkg = app.packageName;
		// Dispatch uses exact package-name matches; a package not listed here does nothing when
		// clicked.
		if(pkg.equals("com.tencent.WBlog")){
			shareToComponent("com.tencent.WBlog", "com.tencent.WBlog.intentproxy.TencentWeiboIntent");
		} else if (pkg.equals("com.sina.weibo")) {
			shareToComponent("com.sina.weibo", "com.sina.weibo.EditActivity");
		} else if(pkg.equals("com.tencent.mobileqq")){
			shareToComponent("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		} else if(pkg.equals("com.qzone")){
			shareToComponent("com.qzone", "com.qzone.ui.operation.QZonePublishMoodActivity");
		} else if (pkg.equals("com.tencent.mm")) {
			// A session share uses the SDK only when a usable app id exists. Otherwise it falls
			// back to an explicit intent to that app's share activity.
			if(weixinAppId != null && !"".equals(weixinAppId) && !"mdby".equals(weixinAppId)){
				shareToWeixin(0);
			} else {
				shareToComponent("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
			}
		} else if (pkg.equals("com.tencent.mm.friends")) {
			// 朋友圈
			shareToWeixin(1);
		} else if(pkg.equals("com.torvivex.client.activiy")){
			// This entry opens the system chooser with a subject and the title-newline-URL text
			// instead of a fixed target.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n" + shareUrl);
			context.startActivity(Intent.createChooser(shareIntent, ""));
			
			((Activity)context).finish();
		}
	}
	
	private void shareToComponent(String pkg, String cls) {
		Intent intent = new Intent();
		ComponentName componentName = new ComponentName(pkg, cls);
        //设置ComponentName参数1:packagename参数2:Activity路径
		intent.setComponent(componentName);
		// Uses an explicit component with ACTION_SEND and text/plain, and joins the title and URL
		// with a newline: "News" and "u" give "News\nu". startActivity throws
		// ActivityNotFoundException if that activity is not installed.
		intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n" + shareUrl);
        context.startActivity(intent);     
        
		((Activity)context).finish();
	}
	
	
	private void shareToWeixin(int scene) {
		// 分享到微信
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.bbsicon);
		// The decoded drawable is scaled to 140 by 140 before being JPEG-encoded into thumbData.
		thumb = BitmapUtils.resizeBitmap(thumb, 140, 140);

		WXWebpageObject media = new WXWebpageObject();
		media.webpageUrl = shareUrl;

		WXMediaMessage message = new WXMediaMessage(media);
		message.title = shareTitle;
		message.description = shareTitle + "\n" + shareUrl;
		message.thumbData = BitmapUtils.toJpegBytes(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Each request gets a transaction string of "webpage" followed by the current millisecond
		// time, so repeated shares carry different ids.
		req.transaction = appendTimestamp("webpage");
		req.message = message;
		if (scene == 0) {	// 发送到微信(session)
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else { // 发送到朋友圈(timeline)
			// A timeline post needs the installed app's supported API level to reach wxApiLevel.
			// Below that, a toast is shown and the method returns without sending or finishing the
			// Activity.
			if (wxApi.getWXAppSupportAPI() >= wxApiLevel) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				Toast.makeText(context, R.string.wx_version_too_low, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		LogUtil.logInfo("forumapp","send前");
		wxApi.sendReq(req);
		LogUtil.logInfo("forumapp","send后");
		((Activity)context).finish();
	}
	
	/**
	 * 生成不同的ID
	 */
	private String appendTimestamp(String preString) {
		// With a null prefix, the id is just the millisecond time as text.
		if (preString == null) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			return preString + System.currentTimeMillis();
		}
	}

	final class AppViewHolder {
		public ImageView icon;
		public TextView name;
	}
}
