/*
 * Holds the state every image loader shares: two fixed pools of 50 threads, a memory cache of soft
 * bitmap references, and maps of in-flight keys and pending downloads. All of it is static, so
 * each subclass instance uses the same pools and caches.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseImageLoader {
	
	public static ExecutorService loadExecutor = Executors.newFixedThreadPool(50);
	protected static ExecutorService decodeExecutor = Executors.newFixedThreadPool(50);
	
	protected static LruMemoryCache<Object,SoftReference<Bitmap>> memoryCache = new LruMemoryCache<Object,SoftReference<Bitmap>>(10);
	protected static Map<Object, Object> loadingKeys = new HashMap<Object, Object>();
	protected static Map<Object, Object> pendingRequests = new HashMap<Object, Object>();
	
	protected Context context;
	protected Handler handler = new Handler();
	
	protected int bufferSize = 8*1024;
	
	protected BitmapCache diskCache = new LruBitmapCache(500);
	protected boolean enabled = false;
	
	protected void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Drops all cached bitmaps and in-flight key marks for every loader, then asks the VM to
	 * collect the released bitmaps.
	 */
	public static void clearAll() {
		memoryCache.evictAll();
		loadingKeys.clear();
		System.gc();
	}
}
