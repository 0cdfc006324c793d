package unnamed;

import android.graphics.Bitmap;

/**
 * Progress of one image load; key is the caller's tag and progress is in percent.
 */
public interface LoadCallback {
	void onLoadStart(Object key, String url);

	void onLoadProgress(Object key, String url, long total, long progress);

	void onLoadComplete(Object key, String url, Bitmap bitmap);

	void onLoadFailed(Object key, String url, ImageLoadError error);
}
