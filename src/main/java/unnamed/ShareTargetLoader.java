/*
 * Builds the list of share targets shown to the user by matching installed packages against a
 * fixed list of five package names, then adds a closing entry for more options. The result goes to
 * the caller's Handler as code 4 with the list, or as code 2 when none of the packages is
 * installed. One matched package also gets a fixed label and, depending on a configured id, an
 * extra synthetic timeline entry.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareTargetLoader {

	private Context context;
	/**
	 * Read once when the loader is built; it decides whether the extra timeline entry is added.
	 */
	private String weixinId = ApiPaths.getValue("weiXinID");
	public ShareTargetLoader(final Context context){
		this.context = context;
	}
	
	public void loadShareTargets(final Handler handler){
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> contextTask, Integer[] params)
					throws Exception {
				String[] packageNames = new String[] {
						"com.tencent.WBlog",// 腾讯微博
						"com.sina.weibo",
						"com.tencent.mobileqq",
						"com.qzone",
						"com.tencent.mm",// 微信
						};
				// 用于返回可分享应用集合
				ArrayList<AppInfo> mAppLists = new ArrayList<AppInfo>();
				// 获取应用信息
				PackageManager pManager = context.getPackageManager();
				// 获取已安装应用信息
				List<PackageInfo> packageInfos = pManager
						.getInstalledPackages(0);
				PackageInfo packageInfo;
				// Entries appear in the order the package manager lists installed packages, not in
				// the order of packageNames.
				for (int i = 0; i < packageInfos.size(); i++) {
					packageInfo = packageInfos.get(i);
					String pName = packageInfo.packageName;
					for(int j=0;j<packageNames.length;j++){
						if(pName.equals(packageNames[j])){
							AppInfo appInfo = new AppInfo();
							// This package gets a fixed label instead of its own, and may be
							// followed by a synthetic entry.
							if(packageInfo.packageName.equals("com.tencent.mm")){
								appInfo.appName = "微信好友";
							}else{
								appInfo.appName = packageInfo.applicationInfo.loadLabel(
										pManager).toString();//设置应用名
							}
							appInfo.packageName = packageInfo.packageName;
							appInfo.versionName = packageInfo.versionName;
							appInfo.versionCode = packageInfo.versionCode;
							appInfo.appIcon = packageInfo.applicationInfo
									.loadIcon(pManager);
							mAppLists.add(appInfo);
							if(packageInfo.packageName.equals("com.tencent.mm")){
								// The extra entry is added only when the configured id is
								// non-empty and not the one excluded literal. Its package name is
								// the real one plus a .friends suffix, so it matches no installed
								// package.
								if(weixinId!=null && !"".equals(weixinId) && !"mdby".equals(weixinId)){
									AppInfo timelineTarget = new AppInfo();
									timelineTarget.appIcon = context.getResources().getDrawable(R.drawable.share_to_time_line_icon);
									timelineTarget.packageName = "com.tencent.mm.friends";
									timelineTarget.appName = "朋友圈";
									timelineTarget.versionName = packageInfo.versionName;
									timelineTarget.versionCode = packageInfo.versionCode;
									mAppLists.add(timelineTarget);
								}
							}
							// Stops at the first matching name; each installed package adds at
							// most one entry of its own.
							break;
						}
					}
				}
				// The closing entry is added only when something matched, so an empty result is
				// reported as code 2 instead of as a list holding only that entry.
				if(mAppLists.size() < 1) {
					handler.sendEmptyMessage(2);
					return 0;
				}else{
					AppInfo appInfo = new AppInfo();
					appInfo.appIcon = context.getResources().getDrawable(R.drawable.ic_share_more);
					appInfo.appName = "更多";
					appInfo.packageName = "com.torvivex.client.activiy";
					mAppLists.add(appInfo);
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = mAppLists;
					handler.sendMessage(msg);
					return 0;
				}
			}
		});
		task.execute(new Integer[]{0});
	}
}
