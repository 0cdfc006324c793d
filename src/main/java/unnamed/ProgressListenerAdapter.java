/*
 * Implements every DownloadListener2 step as an empty method, so a subclass overrides only the
 * steps it cares about. Being abstract, it is used only through subclasses.
 */
package unnamed;

import java.io.File;

/**
 * DownloadListener2 with empty steps.
 */
public abstract class ProgressListenerAdapter extends DownloadListener2 {
	@Override
	public void onStart(String url) {
	}

	@Override
	public void onProgress(String url, long total, long current) {
	}

	@Override
	public void onComplete(String url, File file) {
	}

	@Override
	public void onError(String url, ImageLoadError error) {
	}

	@Override
	public void onFileExists(String url, File file) {
	}

	@Override
	public void onCancel(String url) {
	}

	@Override
	public void onPause(String url) {
	}
}
