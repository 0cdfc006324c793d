package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches a DownloadRequest's url over HTTP into its file, telling its listeners each step.
 */
public class CacheFileResolver {

	public enum TaskEvent {
		ONSTART, ONPROGRESS, ONCOMPLETE, ONFILEEXISTS, ONFAIL, ONDECODECOMPLETE
	}

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Runs on the calling thread. Returns the file, or null when the fetch failed (the caller
	 * reports that; no partial file is left).
	 */
	public static File download(Context context, DownloadRequest req) {
		File file = new File(req.path);
		if (file.exists() && !req.overwrite) {
			req.notifyEvent(TaskEvent.ONFILEEXISTS, req.url, file, 0, 0, null);
			return file;
		}
		req.notifyEvent(TaskEvent.ONSTART, req.url, file, 0, 0, null);
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(req.url).openConnection();
			conn.setRequestProperty("Referer", AppPrefs.getRequestReferer(req.context));
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + req.url);
			}
			long total = conn.getContentLength(), done = 0;
			file.getParentFile().mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8 * 1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				done += n;
				req.notifyEvent(TaskEvent.ONPROGRESS, req.url, file, total, done, null);
			}
			out.close();
			req.notifyEvent(TaskEvent.ONCOMPLETE, req.url, file, total, done, null);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil2.closeQuietly(out);
			file.delete();
			return null;
		} finally {
			FileUtil2.closeQuietly(in);
		}
	}

	/**
	 * Downloads in the background; a failure reaches the listeners' onError.
	 */
	public static void submit(final Context context, final DownloadRequest req) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (download(context, req) == null) {
					req.notifyEvent(TaskEvent.ONFAIL, req.url, null, 0, 0, null);
				}
			}
		});
	}
}
