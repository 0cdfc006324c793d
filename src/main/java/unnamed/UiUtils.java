/*
 * Static helpers built on the application-wide context: debug logging to standard output, colour
 * lookup, dp and sp to pixel conversion, view inflation, and launching the splash-ad screen with a
 * slide animation.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvivex.client.activity.SplashAdActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.config.TorvivexApplication;

public class UiUtils {
	/**
	 * 得到当前的应用程序上下文
	 * 
	 * @return
	 */
	public static Context getAppContext() {
		// 全局都有的
		return TorvivexApplication.getAppContext();
	}

	/**
	 * 打印日志
	 * 
	 * @param msg
	 */
	public static void logDebug(String msg) {
		System.out.println("flyisme---" + msg);
	}

	/**
	 * 获取颜色
	 * 
	 * @param id
	 * @return
	 */
	public static int getColor(int id) {
		return getAppContext().getResources().getColor(id);
	}

	/**
	 * 把dp值转换成px值
	 * 
	 * @param dp
	 * @return
	 */
	public static int dpToPx(float dp) {
		// 获取了手机的屏幕密度
		float density = getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel instead of truncating: density 2.75 and 10 dp
		// give 27.5 + 0.5 = 28 px.
		int px = (int) (density * dp + 0.5f);
		return px;
	}

	/**
	 * 更据布局编号，生成一个view对象
	 * 
	 * @param layoutId
	 * @return
	 */
	public static View inflateView(int layoutId) {
		// With a null parent, the root view's layout parameters from the XML are not applied.
		return View.inflate(getAppContext(), layoutId, null);
	}

	/**
	 * 把sp值转换成px值
	 * 
	 * @param sp
	 * @return
	 */
	public static int spToPx(float sp) {
		// scaledDensity also includes the user's font-size setting, so sp values follow it.
		float density = getAppContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * density + 0.5f);

	}

	// 打开广告
	public static void openSplashAd(Activity activity, String url, String title, String id) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		bundle.putString("id", id);
		// id must be non-null; the value "not_ad" sets isAd to "no", and any other id sets "yes".
		if(id.equals("not_ad")){
			bundle.putString("isAd", "no");	
		}else{
			bundle.putString("isAd", "yes");
		}
		intent.putExtras(bundle);
		intent.setClass(activity, SplashAdActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
	}
	
	
}
