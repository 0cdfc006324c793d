package unnamed;

import android.support.v4.util.LruCache;

/**
 * Memory cache that drops the least recently used entries beyond maxSize (entries count 1 unless
 * sizeOf is overridden).
 */
public class LruMemoryCache<K, V> extends LruCache<K, V> {
	public LruMemoryCache(int maxSize) {
		super(maxSize);
	}
}
