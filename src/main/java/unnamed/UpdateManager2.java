/*
 * Runs three jobs as background work on a DefaultContextTask and reports each through the
 * UpdateCallback given at construction. checkUpdate reads the saved update status and, when it is
 * "error", asks the server again and saves a positive answer. downloadUpdate fetches the file
 * described by whatever update info AppPrefs holds, resuming a partial file when one exists.
 * reportCrash writes a log of app, device and stack details and uploads it. The update info saved
 * in AppPrefs is the state the check and the download share.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.bean.UpdateDataBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateManager2 {

	private UpdateCallback listener = null;
	private Context context;

	public UpdateManager2(Context context, UpdateCallback listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	public void checkUpdate() {

		DefaultContextTask task = new DefaultContextTask(context);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> paramContextTask,
					Integer[] paramArrayOfParams) throws Exception {
				String status = AppPrefs.getUpdateInfo(context).getNeekUpdate();
				LogUtil.logError("Torvivex", "CheckUpdateStatus=>" + status);
				// An empty status does nothing; "true" notifies at once, "error" asks the server
				// again, and any other value does nothing. The task result is 0 in every case.
				if (InputUtil.isEmpty(status)) {
					return 0;
				}
				if ("true".equals(status)) {
					listener.onUpdateNeeded();
				} else if ("error".equals(status)) {
					// These parameter values are sent exactly as written; only the version code is
					// taken from the running app.
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", ApiPaths.getUid());
					params.put("versionCode", String.valueOf(AppUtil.getVersionCode(context)));
					params.put("type", "2");
					params.put("aid", ApiPaths.getAid());
					params.put("fixVersion", ApiPaths.getFixVersion());
					params.put("isPulg", "1");
					UpdateDataBean dataBean = HttpJsonClient.getJson(context,
							ApiPaths.getUrl("updatePath"), UpdateDataBean.class, params);
					// Only an answer whose neekUpdate is "true" is saved and notified, so any
					// other answer leaves the stored "error" status in place for the next check.
					if (dataBean != null && dataBean.getData() != null
							&& "true".equals(dataBean.getData().getNeekUpdate())) {
						AppPrefs.saveUpdateInfo(context, dataBean.getData());
						listener.onUpdateNeeded();
					}
				}
				return 0;
			}
		});

		task.execute(0);
	}

	public void downloadUpdate() {
		DefaultContextTask task = new DefaultContextTask(context);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> paramContextTask,
					Integer[] paramArrayOfParams) {

				RandomAccessFile randomAccessFile = null;
				BufferedInputStream bis = null;
				HttpClient client = null;
				try {
					UpdateBean updateBean = AppPrefs.getUpdateInfo(context);
					// A file size that is not a number throws NumberFormatException, which the
					// outer catch turns into onDownloadFailed.
					long contentLength = Long.valueOf(updateBean.getFileSize());
					listener.onDownloadStart();
					long downloadSizeLong = 0l;
					String filePath = "";
					// The file goes to external storage when it is mounted and to the app data
					// path otherwise.
					if (NetworkChecker.isStorageMounted()) {
						filePath = PathUtil.buildPath("/apk", updateBean.getFileName());
					} else {
						filePath = PathUtil.getDataPath("/apk", updateBean.getFileName());
					}
					long fileSize = contentLength;
					long startPos = 0;
					// endPos is the index of the last byte: for a 1000-byte file the header is
					// bytes=0-999, and with 400 bytes already on disk it becomes bytes=400-999.
					long endPos = fileSize - 1;
					File tempFile = new File(filePath);

					// Resume from a partially downloaded file
					if (tempFile.exists()) {
						// A file already at the full size counts as complete and is reported
						// without any network request.
						if (tempFile.length() == contentLength) {
							listener.onDownloadFinished(tempFile);
							return 0;
						}
						startPos = tempFile.length();
						downloadSizeLong = tempFile.length();
						listener.onDownloadProgress(fileSize, downloadSizeLong);

					}

					client = new DefaultHttpClient();
					HttpGet request = new HttpGet(new String(updateBean.getUpdateUrl().getBytes(
							"utf-8")));
					request.setHeader("Range", "bytes=" + startPos + "-" + endPos);
					HttpResponse response = null;
					boolean isExecuteSuccess = false;
					// Up to five attempts are made, with the proxy set again before each one. A
					// status other than 200 or 206 is retried, while an exception from execute
					// ends the loop and goes to the catch.
					for (int i = 0; i < 5; i++) {
						client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
								HttpUtils2.getProxyHost(context));
						response = client.execute(request);
						int responseCode = response.getStatusLine().getStatusCode();
						if (responseCode == HttpStatus.SC_PARTIAL_CONTENT
								|| responseCode == HttpStatus.SC_OK) {
							isExecuteSuccess = true;
							break;
						}
					}
					if (isExecuteSuccess) {
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							// Server sent the whole file, so write it from the beginning
							startPos = 0;
							downloadSizeLong = 0;
						}
						randomAccessFile = new RandomAccessFile(filePath, "rwd");
						// Seeking to startPos writes the new bytes after those already on disk;
						// "rwd" mode makes each write of file content go to storage synchronously.
						randomAccessFile.seek(startPos);
						bis = new BufferedInputStream(response.getEntity().getContent());
						byte[] buf = new byte[8192];
						int len = 0;
						while ((len = bis.read(buf)) > 0) {
							randomAccessFile.write(buf, 0, len);
							downloadSizeLong += len;
							// Progress is reported after every chunk of at most 8192 bytes, as the
							// total written so far against the expected size.
							listener.onDownloadProgress(fileSize, downloadSizeLong);
						}
						// Completion is reported when the stream ends, without comparing the bytes
						// received to fileSize.
						listener.onDownloadFinished(tempFile);
					} else {
						listener.onDownloadFailed();
					}
				} catch (Exception e) {
					listener.onDownloadFailed();
					e.printStackTrace();
				} finally {
					// Cleanup runs on success, failure and the early return alike; each close
					// error is printed and does not stop the remaining closes.
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (randomAccessFile != null) {
						try {
							randomAccessFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				return 0;
			}

		});
		task.execute(0);
	}

	public void reportCrash(final Throwable throwable) {
		DefaultContextTask task = new DefaultContextTask(context);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> paramContextTask,
					Integer[] paramArrayOfParams) throws Exception {
				listener.onReportStart();
				Map<String, String> appErrInfo = new HashMap<String, String>();
				appErrInfo.put("torvivex_url", ApiPaths.getBaseUrl());
				appErrInfo.put("torvivex_uid", ApiPaths.getUid());
				try {
					PackageInfo pi = context.getPackageManager().getPackageInfo(
							context.getPackageName(), PackageManager.GET_ACTIVITIES);
					if (pi != null) {
						String versionName = pi.versionName == null ? "null" : pi.versionName;
						String versionCode = pi.versionCode + "";
						appErrInfo.put("versionName", versionName);
						appErrInfo.put("versionCode", versionCode);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// Every declared field of Build is read by reflection; a field whose value is null
				// makes toString throw, and that field is skipped through the catch.
				Field[] fields = Build.class.getDeclaredFields();
				for (Field field : fields) {
					try {
						field.setAccessible(true);
						appErrInfo.put(field.getName(), field.get(null).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				StringBuffer sb = new StringBuffer();
				// A fixed first line is followed by key=value lines ending in CRLF, in the
				// HashMap's unspecified order.
				sb.append("CoreVer=2015102309\r\n");
				for (Map.Entry<String, String> entry : appErrInfo.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					sb.append(key + "=" + value + "\r\n");
				}
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				// The full trace is printed first, and the loop then prints each cause again as
				// its own trace.
				throwable.printStackTrace(printWriter);
				Throwable cause = throwable.getCause();
				while (cause != null) {
					cause.printStackTrace(printWriter);
					cause = cause.getCause();
				}
				printWriter.close();
				String result = writer.toString();
				sb.append(result);

				DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				long timestamp = System.currentTimeMillis();
				// The name combines the local time in yyyy-MM-dd-HH-mm-ss with the epoch
				// milliseconds, so two reports in the same second still get different names unless
				// they fall in the same millisecond.
				String fileName = "crash-" + simpleDateFormat.format(new Date()) + "-" + timestamp
						+ ".log";
				String directory = PathUtil.buildPath("/log");
				File dir = new File(directory);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(directory + "/" + fileName);
				FileOutputStream fos = null;
				try {
					file.createNewFile();
					fos = new FileOutputStream(file);
					// getBytes with no argument encodes the report in the platform's default
					// charset.
					fos.write(sb.toString().getBytes());
					fos.flush();
					fos.close();
					LogUtil.logError("openNewApplication---filePath", file.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The upload is tried even if writing the file failed. The file is deleted only
				// when the server answers "true", so logs from failed uploads stay in the log
				// directory.
				String status = HttpUtils2.uploadFile(context, ApiPaths.getUrl("uploadLogPath"),
						file.getPath());
				if ("true".equals(status)) {
					file.delete();
				}
				return 0;
			}
		});

		task.execute(0);

	}
}
