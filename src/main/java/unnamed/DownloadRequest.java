/*
 * Holds one fetch, fixed once Builder builds it, along with listeners keyed by caller objects.
 * notifyEvent records the latest event, and the total on progress events, then forwards the event
 * to each listener's matching method.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.CacheFileResolver.TaskEvent;

/**
 * One file to fetch from url into path, with the listeners that follow it.
 */
public class DownloadRequest {
	final Context context;
	final String url, path;
	final boolean overwrite;
	/**
	 * The map is synchronized and keeps insertion order, so listeners hear events in the order
	 * they were first added, and concurrent adds stay consistent.
	 */
	private final Map<Object, DownloadListener2> listeners = Collections.synchronizedMap(new LinkedHashMap<Object, DownloadListener2>());
	private volatile TaskEvent state;
	private volatile long total;

	private DownloadRequest(Builder builder) {
		context = builder.context;
		url = builder.url;
		path = builder.path;
		overwrite = builder.overwrite;
	}

	/**
	 * A listener added under the same key replaces the earlier one.
	 */
	public void addListener(Object key, DownloadListener2 listener) {
		listeners.put(key, listener);
	}

	public String getPath() {
		return path;
	}

	/**
	 * The size being fetched, as last reported.
	 */
	public long getProgress() {
		// This returns the total size, not the bytes done, and only ONPROGRESS events update it.
		return total;
	}

	public TaskEvent getState() {
		return state;
	}

	public void notifyEvent(TaskEvent event, String url, File file, long total, long current, ImageLoadError error) {
		state = event;
		if (event == TaskEvent.ONPROGRESS) {
			this.total = total;
		}
		// Iterating over a copy lets a listener add listeners during a callback without a
		// ConcurrentModificationException; listeners added then hear only later events.
		for (DownloadListener2 l : new ArrayList<DownloadListener2>(listeners.values())) {
			switch (event) {
			case ONSTART:
				l.onStart(url);
				break;
			case ONPROGRESS:
				l.onProgress(url, total, current);
				break;
			case ONCOMPLETE:
				l.onComplete(url, file);
				break;
			case ONFILEEXISTS:
				l.onFileExists(url, file);
				break;
			case ONFAIL:
				// The error may be null, as it is on the ONFAIL sent by CacheFileResolver.submit.
				l.onError(url, error);
				break;
			case ONDECODECOMPLETE:
				l.onDecodeComplete(url, file);
				break;
			}
		}
	}

	public static class Builder {
		private Context context;
		private String url, path;
		private boolean overwrite = false;

		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setFilePath(String path) {
			this.path = path;
			return this;
		}

		/**
		 * When false, an existing file is kept and reported instead of fetched.
		 */
		public Builder setOverwrite(boolean overwrite) {
			this.overwrite = overwrite;
			return this;
		}

		public DownloadRequest build() {
			return new DownloadRequest(this);
		}
	}
}
