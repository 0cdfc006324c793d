/*
 * Loads network images into bitmaps through three layers: the shared memory cache, files on
 * mounted storage, and, when storage is absent, a direct stream decode. A load checks memory
 * first, then on loadExecutor looks for a cached file and passes it to decodeFile. A missing file
 * goes to downloadAndDecode on decodeExecutor, which shares one DownloadRequest per URL through
 * pendingRequests and fires a decode-complete event that each joined listener turns into a result.
 * Results reach the LoadCallback through the handler, and loadingKeys makes a load return early
 * when its key is already marked.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;

import unnamed.CacheFileResolver.TaskEvent;
import unnamed.ImageOptions.ImageType;
import unnamed.RequestDispatcher.DecodeCallback;

public class NetImageLoader extends BaseImageLoader {
	
	private final static NetImageLoader INSTANCE = new NetImageLoader();
	
	public static NetImageLoader getInstance() {
		return INSTANCE;
	}
	
	private NetImageLoader() {
		DiskCache.getInstance();
	}
	
	public void init(Context context) {
		setContext(context);
	}
	
	public Bitmap loadBitmap(final Object key, final Object mkey, final String url, final ImageType type, final String prefex, 
			final int width, final int height, final boolean smooth, final LoadCallback callback) {
		// Quality 1 sends the file cache to /pic/image.
		return loadBitmapKeyed(key, mkey, url, type, prefex, 1, width, height, smooth, callback);
	}
	
	public Bitmap loadBitmapByUrl(final Object key, final String url, final ImageType type, final String prefex, 
			final int width, final int height, final boolean smooth, final LoadCallback callback) {
		// The URL doubles as the memory-cache key.
		return loadBitmapKeyed(key, url, url, type, prefex, 1, width, height, smooth, callback);
	}
	
	public Bitmap loadBitmapWithQuality(final Object key, final String url, final ImageType type, final String prefex, 
			final int quality, final int width, final int height, final boolean smooth, final LoadCallback callback) {
		// Quality 0 selects the /pic/headicon folder; any other value selects /pic/image.
		return loadBitmapKeyed(key, url, url, type, prefex, quality, width, height, smooth, callback);
	}
	
	/**
	 * Returns the bitmap at once on a memory hit, with only onLoadStart called. Otherwise it
	 * returns null, and the outcome is posted later to the callback.
	 */
	public Bitmap loadBitmapKeyed(final Object key, final Object memoryKey, final String url, final ImageType type, final String postfix,
			final int quality, final int width, final int height, final boolean smooth, final LoadCallback callback) {
		
		callback.onLoadStart(key, url);
		
		SoftReference<Bitmap> tmp = null;
		if(memoryKey != null) {
			tmp = memoryCache.get(memoryKey);
		}
		
		if(tmp != null) {
			Bitmap bitmap = tmp.get();

			if(bitmap != null) {
				return bitmap;
			}
		}
		
		loadExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				// A key that is already marked returns with no callback, so the repeat caller sees
				// only onLoadStart.
				if(loadingKeys.containsKey(key)) {
					return;
				}
				
				if(TextUtils.isEmpty(url)) {
					deliverResult(key, url, null, callback);
					return;
				}
				
				// The key is marked here; every branch below, including the finally of the direct
				// download, clears it again.
				loadingKeys.put(key, null);
				
				// The file name is the URL's String hash code in decimal and may be negative, for
				// example "-1534".
				String hash = String.valueOf(url.hashCode());
				if(NetworkChecker.isStorageMounted()) {
					String destFilepath = null;
					
					if(quality == 0) {
						destFilepath = PathUtil.buildPath("/pic/headicon", hash);
					} else {
						destFilepath = PathUtil.buildPath("/pic/image", hash);
					}
					
					// postfix names a processed variant. If that file exists, it is loaded as
					// DEFAULT type with no resizing, and nothing is downloaded.
					if(postfix != null) {
						final String cacheFilepath = destFilepath + postfix;
						if(new File(cacheFilepath).exists()) {
							if(smooth) {
								ImageRequest request = new ImageRequest.Builder().
										setSourcePath(cacheFilepath).setType(ImageType.DEFAULT).
										setContext(context).setListener(new DecodeCallback() {
								
											@Override
											public void onResult(Bitmap bitmap, DownloadRequest task) {
												if(bitmap != null) {
													deliverBitmap(key, memoryKey, url, bitmap, callback);
												} else {
													deliverResult(key, url, null, callback);
												}
												
												loadingKeys.remove(key);
											}
										}).build();
								
								RequestDispatcher.getInstance().enqueue(request);
							} else {
								Bitmap bitmap = BitmapUtils.loadBitmap(cacheFilepath);
								if(bitmap != null) {
									deliverBitmap(key, memoryKey, url, bitmap, callback);
								} else {
									deliverResult(key, url, null, callback);
								}
								loadingKeys.remove(key);
							}
							return;
						}
						
						// Without the variant, the base file is decoded and the variant path is
						// passed as the target.
						decodeFile(key, memoryKey, url, type, destFilepath, cacheFilepath, quality, width, height, smooth, callback);
						return;
					}
					
					decodeFile(key, memoryKey, url, type, destFilepath, null, quality, width, height, smooth, callback);
					return;
				} else {
					// With no storage mounted, the image is streamed from the URL and decoded in
					// memory; no file is cached.
					URLConnection conn;
					InputStream in = null;
					try {
						// getProxy gives null for a direct connection, which openConnection(Proxy) rejects
						java.net.Proxy proxy = HttpUtils2.getProxy(context);
						// The proxy is resolved from the context on each request.
						conn = proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(proxy);
						
						conn.setRequestProperty("Referer", AppPrefs.getRequestReferer(context));
						
						in = conn.getInputStream();
						if(in != null) {
							Bitmap bitmap = BitmapUtils.decodeStreamSampled(in);
							if(bitmap != null) {
								// The sampled bitmap is then adjusted to the requested size and
								// type.
								bitmap = ImageOptions.processBitmap(bitmap, context, width, height, type);
								if(bitmap != null) {
									deliverBitmap(key, memoryKey, url, bitmap, callback);
									return;
								}
							}
						}
						
						// This point is reached when there is no stream or when decoding or
						// processing yields null.
						deliverResult(key, url, null, callback);
					} catch (Exception e) {
						deliverResult(key, url, null, callback);
						e.printStackTrace();
					} finally {
						FileUtil2.closeQuietly(in);
						loadingKeys.remove(key);
					}
				}
			}
			
		});
		
		return null;
	}
	
	/**
	 * Same as the local decode, except that a missing file starts a download instead of failing.
	 */
	private void decodeFile(final Object key, final Object memoryKey, final String url, final ImageType type, final String path,
			final String keyToMemoryCache, final int quality, final int width, final int height, final boolean async, final LoadCallback callback) {
		final File cache = new File(path);
		
		if(cache.exists()) {
			if(async) {
				ImageRequest request = new ImageRequest.Builder().
						setSourcePath(path).setTargetPath(keyToMemoryCache).setContext(context).
						setWidth(width).setHeight(height).setType(type).
						setListener(new DecodeCallback() {
				
							@Override
							public void onResult(Bitmap bitmap, DownloadRequest task) {
								if(bitmap != null) {
									deliverBitmap(key, memoryKey, url, bitmap, callback);
								} else {
									deliverResult(key, url, null, callback);
								}
								
								loadingKeys.remove(key);
							}
						}).build();
				
				RequestDispatcher.getInstance().enqueue(request);
			} else {
				Bitmap bitmap = null;
				
				try {
					bitmap = ImageOptions.processFile(path, keyToMemoryCache, context, width, height, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(bitmap != null) {
					deliverBitmap(key, memoryKey, url, bitmap, callback);
				} else {
					deliverResult(key, url, null, callback);
				}
				
				loadingKeys.remove(key);
			}
		} else {
			downloadAndDecode(key, memoryKey, url, cache, keyToMemoryCache, type, quality, width, height, async, callback);
			
			// downloadAndDecode only submits work and returns, so the key is cleared before the
			// download ends; from then on pendingRequests is what merges loads of the same URL.
			loadingKeys.remove(key);
		}
	}
	
	/**
	 * Runs on decodeExecutor. It either joins an existing download for the URL or starts one, and
	 * its listener turns the task's events into LoadCallback calls.
	 */
	private void downloadAndDecode(final Object key, final Object memoryKey, final String url, 
			final File dest, final String keyToMemoryCache, final ImageType type, final int quality, 
			final int width, final int height, final boolean async, final LoadCallback callback) {
		decodeExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				DownloadListener2 progressListener = new ProgressListenerAdapter() {
					
					int lastProgress = 0;
					
					@Override
					public void onComplete(String key, File file) {

					}
					
					// The task owner caches the decoded bitmap before firing this event, so a
					// joined listener usually finds it in memory and skips a second decode.
					@Override
					public void onDecodeComplete(String completedUrl, File file) {
						
						System.out.println("onDecodeComplete==>" + completedUrl);
						// try to retrieve result from memory cache
						SoftReference<Bitmap> tmp = memoryCache.get(memoryKey);
						if(tmp != null) {
							Bitmap bitmap = tmp.get();
							
							if(bitmap != null) {
								deliverBitmap(key, memoryKey, url, bitmap, callback);
								return;
							}
						}
						
						// If memory has no bitmap, for example when the owner's decode returned
						// null or threw, this listener decodes the file itself.
						try {
							// decode file that had been downloaded
							if(file.exists()) {
								if(async) {
									ImageRequest request = new ImageRequest.Builder().
											setSourcePath(file.getPath()).setTargetPath(keyToMemoryCache).setContext(context).
											setWidth(width).setHeight(height).setType(type).
											setListener(new DecodeCallback() {
									
												@Override
												public void onResult(Bitmap bitmap, DownloadRequest task) {
													if(bitmap != null) {
														deliverBitmap(key, memoryKey, url, bitmap, callback);
													} else {
														deliverResult(key, url, null, callback);
													}
												}
											}).build();
									
									RequestDispatcher.getInstance().enqueue(request);
								} else {
									Bitmap bitmap = ImageOptions.processFile(file.getPath(), keyToMemoryCache, context, width, height, type);
									
									if(bitmap != null) {
										deliverBitmap(key, memoryKey, url, bitmap, callback);
									} else {
										deliverResult(key, url, null, callback);
									}
								}
							} else {
								deliverResult(key, url, null, callback);
							}
						} catch(Exception e) {
							deliverResult(key, url, null, callback);
							
							e.printStackTrace();
						}
					}
					
					@Override
					public void onStart(String url) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								callback.onLoadStart(key, url);
							}
						});
					}
					
					@Override
					public void onProgress(final String url, final long total, final long done) {
						int progress = 0;
						// The total == 0 guard avoids dividing by zero. Example: total 2000 and
						// done 500 give (100*500)/2000 = 25.
						if(total != 0) {
							progress = (int) ((100L*done)/total);
						}
						
						// A callback is posted only when the whole percentage changes, not on
						// every chunk.
						if(progress != lastProgress) {
							lastProgress = progress;
							
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									callback.onLoadProgress(key, url, total, lastProgress);
								}
							});
						}
					}
					
					@Override
					public void onError(String url, ImageLoadError error) {
						deliverResult(key, url, error, callback);
					}
				};
				
				// A download already running for this URL is joined rather than started again.
				Object tmp = pendingRequests.get(url);
				DownloadRequest task = null;
				if(tmp != null && tmp instanceof DownloadRequest) {
					task = (DownloadRequest)tmp;
				}
				
				if(task != null) {
					task.addListener(key, progressListener);
					File downloadFile = new File(task.getPath());
					// The new listener is brought up to date: onStart if the task is still
					// starting, otherwise one progress call built from the task's progress value
					// and the partial file's size.
					if(task.getState() == TaskEvent.ONSTART) {
						progressListener.onStart(url);
					} else {
						progressListener.onProgress(url, task.getProgress(), downloadFile.length());
					}
				} else {
					// The download goes to a /tmp file named like dest. Decoding proceeds only if
					// addEntry returns true and dest then exists with the same length as the
					// downloaded file.
					String destStr = PathUtil.buildPath("/tmp", dest.getName());
					task = new DownloadRequest.Builder().setContext(context).setUrl(url).setFilePath(destStr).build();
					task.addListener(key, progressListener);
					
					// The task is registered before downloading so that concurrent loads of the
					// URL can join it; the finally unregisters it.
					pendingRequests.put(url, task);
		            try {
						File fullFile = CacheFileResolver.download(context, task);
						if(fullFile != null && fullFile.exists()) {
						    if(DiskCache.getInstance().addEntry(destStr, dest.getPath(), quality)){
						        if (dest.exists() && (dest.length() == fullFile.length())) {
						        	if(async) {
						        		ImageRequest request = new ImageRequest.Builder().
												setSourcePath(dest.getPath()).setTargetPath(keyToMemoryCache).setContext(context).
												setWidth(width).setHeight(height).setType(type).setTask(task).
												setListener(new DecodeCallback() {
										
													// The decode-complete event is fired even when the
													// bitmap is null, so each listener then falls back
													// to decoding the file itself.
													@Override
													public void onResult(Bitmap bitmap, DownloadRequest task) {
														if(bitmap != null) {
															memoryCache.put(memoryKey, new SoftReference<Bitmap>(bitmap));
														}
														if(task != null) {
															task.notifyEvent(TaskEvent.ONDECODECOMPLETE, url, dest, 0, 0, null);
														}
													}
												}).build();
								
													RequestDispatcher.getInstance().enqueue(request);
								} else {
									Bitmap bitmap = ImageOptions.processFile(dest.getPath(), keyToMemoryCache, context, width, height, type);
									
									if(bitmap != null) {
										memoryCache.put(memoryKey, new SoftReference<Bitmap>(bitmap));
									}
									task.notifyEvent(TaskEvent.ONDECODECOMPLETE, url, dest, 0, 0, null);
								}
							    
								// The /tmp copy is deleted after the decode is queued or done; the
								// decode reads dest, not this file.
								fullFile.delete();
						        }
						    }
						} else {
							// With no downloaded file, the ONFAIL event goes to every listener on
							// the task.
							task.notifyEvent(TaskEvent.ONFAIL, url, null, 0, 0, null);
						}
					} catch (Exception e) {
						// On an exception, the decode-complete event still fires, so listeners
						// check memory and then the file, and report failure if neither yields a
						// bitmap.
						task.notifyEvent(TaskEvent.ONDECODECOMPLETE, url, dest, 0, 0, null);
						e.printStackTrace();
					} finally {
						pendingRequests.remove(url);
					}
				}
			}

		});
	}
	
	/**
	 * The bitmap is cached before the callback is posted, so loads that start after this line hit
	 * memory.
	 */
	private void deliverBitmap(final Object key, final Object memoryKey, final String url, 
			final Bitmap bitmap, final LoadCallback callback) {
		memoryCache.put(memoryKey, new SoftReference<Bitmap>(bitmap));
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				callback.onLoadComplete(key, url, bitmap);
			}
		});
	}
	
	/**
	 * Failures are posted through the handler, like successes; error is null except when it comes
	 * from the download listener's onError.
	 */
	private void deliverResult(final Object key, final String url, final ImageLoadError error, final LoadCallback callback) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				callback.onLoadFailed(key, url, error);
			}
		});
	}

	public void removeFromCache(Object key) {
		if(key != null && memoryCache.get(key) != null) {
			memoryCache.remove(key);
		}
	}
}
