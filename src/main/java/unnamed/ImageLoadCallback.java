package unnamed;

import android.graphics.Bitmap;

/**
 * LoadCallback with empty steps, so a caller overrides only the ones it needs.
 */
public abstract class ImageLoadCallback implements LoadCallback {
	@Override
	public void onLoadStart(Object key, String url) {
	}

	@Override
	public void onLoadProgress(Object key, String url, long total, long progress) {
	}

	@Override
	public void onLoadComplete(Object key, String url, Bitmap bitmap) {
	}

	@Override
	public void onLoadFailed(Object key, String url, ImageLoadError error) {
	}
}
