package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torvivex.client.activity.MapActivity;

/**
 * Baidu location for one listener: a fix with its address after start(), nearby places on
 * searchPoi().
 */
public class LocationHelper {
	private LocationClient client;

	public LocationHelper(Context context, BDLocationListener listener) {
		client = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setPoiNumber(10);
		client.setLocOption(option);
		client.registerLocationListener(listener);
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}

	public void searchPoi() {
		client.requestPoi();
	}

	/**
	 * Shows the point on MapActivity, which reads it from a "geo:lat,lng" Uri.
	 */
	public static void showLocation(Activity activity, String lat, String lng) {
		activity.startActivity(new Intent(activity, MapActivity.class).setData(Uri.parse("geo:" + lat + "," + lng)));
	}
}
