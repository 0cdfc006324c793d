/*
 * Downloads a skin or theme zip by name and reports progress and outcome to the Handler. Each
 * method builds the URL from the skinPath or themePath base plus the name and a fixed suffix. It
 * then makes sure the target directory under /theme exists and submits an overwriting
 * DownloadRequest with a listener to CacheFileResolver. The listener sends what 4097 with the
 * percentage in arg1, 4098 on completion and 4099 on error, each with the name in obj, while its
 * other callbacks send nothing. doWork returns as soon as the request is submitted, so these
 * messages arrive later.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class ThemeDownloader {
	private Context context;

	public ThemeDownloader(Context context) {
		this.context = context;
	}

	/**
	 * 下载皮肤
	 * @param name 皮肤名称
	 */
	public void downloadSkin(final Handler handler, final String name) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
                                  Integer[] params) throws Exception {
				String url = ApiPaths.getApiUrl("skinPath");
				// The name "blue" gives skinPath + "blue_android.zip", saved as blue.zip under
				// /theme/skin.
				url = url + name + "_android.zip";
				if (url == null || "".equals(url)) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				
				String filePath = PathUtil.buildPath("/theme/skin", name + ".zip");
				
				File f = new File(filePath);
				// Creates any missing parent directories so the download has somewhere to write
				// the file.
				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdirs();
				}
				
				DownloadListener2 dl = new DownloadListener2() {
					// Highest percentage reported so far. Each request gets its own listener, so
					// each download tracks its own progress.
					int progress = 0;
					
					@Override
					public void onFileExists(String uri, File file) {
					}
					
					@Override
					public void onCancel(String uri) {
					}
					
					@Override
					public void onProgress(String uri, long total, long current) {
						int percent = 0;
						if (total > 0) {
							// current * 100 is computed in long before dividing: 500 of 2000 bytes
							// gives 25. A total of zero or less leaves percent at 0.
							percent = (int) (((current) * 100) / (total));
						}
						// Only increases are sent, so many callbacks within the same percent
						// produce a single message.
						if (percent > progress) {
							progress = percent;
							// 更新主页面下载进度
							Message msg = handler.obtainMessage();
							msg.what = 4097;
							msg.obj = name;
							msg.arg1 = progress;
							msg.sendToTarget();
						}
					}

					@Override
					public void onError(String uri, ImageLoadError error) {
						// 更新主页面下载状态
						Message msg = handler.obtainMessage();
						msg.what = 4099;
						msg.obj = name;
						msg.sendToTarget();
					}

					@Override
					public void onComplete(String uri, File file) {
						// 更新主页面下载状态
						Message msg = handler.obtainMessage();
						msg.what = 4098;
						msg.obj = name;
						msg.sendToTarget();
					}

					@Override
					public void onStart(String uri) {
					}

					@Override
					public void onPause(String uri) {
					}
					
				};

				DownloadRequest request = new DownloadRequest.Builder().setContext(context).setUrl(url)
						.setFilePath(filePath).setOverwrite(true).build();
				// The listener is registered under the same url the request downloads.
				request.addListener(url, dl);
				CacheFileResolver.submit(context, request);
				return 0;
			}

		});	
		task.execute(0);
	}

	/**
	 * 下载主题
	 */
	public void downloadTheme(final Handler handler, final String name) {
		// Same flow as downloadSkin but with themePath, the "_style.zip" suffix and /theme/style.
		// It sends the same message codes, so a handler serving both can tell them apart only by
		// the name in obj.
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
                                  Integer[] params) throws Exception {
				String url = ApiPaths.getApiUrl("themePath");
				// The name "blue" gives themePath + "blue_style.zip", saved as blue.zip under
				// /theme/style.
				url = url + name + "_style.zip";
				if (url == null || "".equals(url)) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				String filePath = PathUtil.buildPath("/theme/style", name + ".zip");
				
				File f = new File(filePath);
				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdirs();
				}
				
				DownloadListener2 dl = new DownloadListener2() {
					int progress = 0;
					
					@Override
					public void onFileExists(String uri, File file) {
					}
					
					@Override
					public void onCancel(String uri) {
					}
					
					@Override
					public void onProgress(String uri, long total, long current) {
						int percent = 0;
						if (total > 0) {
							percent = (int) (((current) * 100) / (total));
						}
						if (percent > progress) {
							progress = percent;
							// 更新主页面下载进度
							Message msg = handler.obtainMessage();
							msg.what = 4097;
							msg.obj = name;
							msg.arg1 = progress;
							msg.sendToTarget();
						}
					}

					@Override
					public void onError(String uri, ImageLoadError error) {
						// 更新主页面下载状态
						Message msg = handler.obtainMessage();
						msg.what = 4099;
						msg.obj = name;
						msg.sendToTarget();
					}

					@Override
					public void onComplete(String uri, File file) {
						// 更新主页面下载状态
						Message msg = handler.obtainMessage();
						msg.what = 4098;
						msg.obj = name;
						msg.sendToTarget();
					}

					@Override
					public void onStart(String uri) {
					}

					@Override
					public void onPause(String uri) {
					}
					
				};

				DownloadRequest request = new DownloadRequest.Builder().setContext(context).setUrl(url)
						.setFilePath(filePath).setOverwrite(true).build();
				request.addListener(url, dl);
				CacheFileResolver.submit(context, request);
				return 0;
			}

		});	
		task.execute(0);
	}
}
