package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;

/**
 * Tells the user when the map service refuses the key.
 */
public class MapKeyListener implements MKGeneralListener {
	private Context context;

	public MapKeyListener(Context context) {
		this.context = context;
	}

	@Override
	public void onGetPermissionState(int error) {
		if (error != 0) {
			Toast.makeText(context, "地图授权失败", Toast.LENGTH_SHORT).show();
		}
	}
}
