package unnamed;

import java.io.File;

/**
 * Steps of a download, told by DownloadRequest.notifyEvent.
 */
public abstract class DownloadListener2 {
	public abstract void onStart(String url);

	public abstract void onProgress(String url, long total, long current);

	public abstract void onComplete(String url, File file);

	public abstract void onError(String url, ImageLoadError error);

	public abstract void onFileExists(String url, File file);

	public abstract void onCancel(String url);

	public abstract void onPause(String url);

	/**
	 * The loader has decoded the downloaded file.
	 */
	public void onDecodeComplete(String url, File file) {
	}
}
