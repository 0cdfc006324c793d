/*
 * Loads images from local files into bitmaps through the shared memory cache. loadBitmap answers a
 * memory hit at once; otherwise it queues work on loadExecutor. That work either loads an existing
 * variant file named from the URL hash and suffix, or treats the URL string as a file path and
 * decodes it. Decoding runs inline or through RequestDispatcher, each outcome reaches the
 * LoadCallback through the handler, and the key is then cleared from loadingKeys.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.SoftReference;

import unnamed.ImageOptions.ImageType;
import unnamed.RequestDispatcher.DecodeCallback;

public class LocalImageLoader extends BaseImageLoader {
	
	private final static LocalImageLoader INSTANCE = new LocalImageLoader();
	
	public static LocalImageLoader getInstance() {
		return INSTANCE;
	}
	
	private LocalImageLoader() {
		DiskCache.getInstance();
	}
	
	public void init(Context context) {
		setContext(context);
	}
	
	public void removeFromCache(Object key) {
		if(key != null) {
			memoryCache.remove(key);
		}
	}
	
	/**
	 * On a memory hit this returns the bitmap and only onLoadStart is called; otherwise it returns
	 * null, and onLoadComplete or onLoadFailed is posted later.
	 */
	public Bitmap loadBitmap(final Object key, final Object mkey, final String url, final ImageType type, final String prefex, 
			final int quality, final int width, final int height, final boolean smooth, final LoadCallback callback) {
		
		callback.onLoadStart(key, url);
		
		SoftReference<Bitmap> tmp = null;
		if(mkey != null) {
			tmp = memoryCache.get(mkey);
		}
		
		if(tmp != null) {
			Bitmap bitmap = tmp.get();

			if(bitmap != null) return bitmap;
		}
		
		// The Thread serves only as a Runnable: the pool calls its run method and it is never
		// started on its own.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A key already marked as loading returns here with no callback, so a repeat
				// request gets only its onLoadStart.
				if(loadingKeys.containsKey(key)) {
					return;
				}
				
				if(TextUtils.isEmpty(url)) {
					deliverResult(key, url, null, callback);
					return;
				}
				
				// The key is marked before any file work, and each branch below removes the mark
				// once it has delivered a result.
				loadingKeys.put(key, null);
				
				// The file name is the URL's String hash code in decimal, so it can be negative,
				// for example "-1534".
				String hash = String.valueOf(url.hashCode());
				String incoming = PathUtil.buildPath("/pic/image", hash);
				if(prefex != null) {
					// prefex names a processed variant file; if it already exists, it is loaded as
					// DEFAULT type without resizing.
					final String cacheFilepath = incoming + prefex;
					if(new File(cacheFilepath).exists()) {
						if(smooth) {
							ImageRequest request = new ImageRequest.Builder().
									setSourcePath(cacheFilepath).setType(ImageType.DEFAULT).
									setContext(context).setListener(new DecodeCallback() {
							
										@Override
										public void onResult(Bitmap bitmap, DownloadRequest task) {
											if(bitmap != null) {
												deliverBitmap(key, mkey, url, bitmap, callback);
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
								deliverBitmap(key, mkey, url, bitmap, callback);
							} else {
								deliverResult(key, url, null, callback);
							}
							loadingKeys.remove(key);
						}
						return;
					}
					
					// With no variant yet, the URL string itself is the source file path, and the
					// variant path is passed as the decode target.
					decodeFile(key, mkey, url, type, url, cacheFilepath, quality, width, height, smooth, callback);
					return;
				}
				
				decodeFile(key, mkey, url, type, url, null, quality, width, height, smooth, callback);
				return;
			}
			
		});
		
		loadExecutor.submit(thread);
		
		return null;
	}
	
	/**
	 * Decodes the file at path on the dispatcher thread when async is set, or inline otherwise. A
	 * missing file is reported as a failure, as is a decode that throws or yields null.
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
			deliverResult(key, url, null, callback);
			
			loadingKeys.remove(key);
		}
	}
	
	private void deliverBitmap(final Object key, final Object memoryKey, final String url, 
			final Bitmap bitmap, final LoadCallback callback) {
		// The bitmap is cached under memoryKey before the callback is posted, so a load that
		// starts after this line can hit memory.
		memoryCache.put(memoryKey, new SoftReference<Bitmap>(bitmap));
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				callback.onLoadComplete(key, url, bitmap);
			}
		});
	}
	
	private void deliverResult(final Object key, final String url, final ImageLoadError error, final LoadCallback callback) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				callback.onLoadFailed(key, url, error);
			}
		});
	}
}
