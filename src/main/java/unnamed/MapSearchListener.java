package unnamed;

import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;

/**
 * MKSearchListener with empty results; subclasses take the ones they search for.
 */
public abstract class MapSearchListener implements MKSearchListener {
	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int error) {
	}
}
