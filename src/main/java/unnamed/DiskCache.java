/*
 * Keeps two on-disk caches, one for head icons and one for other images, and trims them in
 * background threads by entry count, age and total size. The singleton constructor creates both
 * directories, loads one CacheEntry per existing child, lowers the size limits when external
 * storage is short, and starts one trim thread per cache. addEntry copies a file in and subtracts
 * its size from a remaining-room counter that the last trim computed; once that counter goes
 * negative, it starts a new trim. Trims remove entries from the front of each list. Static helpers
 * separately empty the app's cache, database, preference and files directories.
 */
package unnamed;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class DiskCache implements Closeable{
	static DiskCache instance = null;
	class CacheEntry
	{
		String path;
		/**
		 * Modification time in whole minutes since the epoch; isExpired converts it to days.
		 */
		long modifiedMinutes;
		long size;
	}
	final int maxEntryCount = 1000;
	long imageCacheLimit = 100 * 1024 * 1024;   //100M
	long headIconCacheLimit = 200 * 1024 * 1024;//200M
	/**
	 * Entries of 500 KB or less are never removed by the age-based pass of a size trim.
	 */
	final long minPurgeSize = 500 * 1024;
	final int maxEntryCountIcons = 1000;  //最大头像数量
	/**
	 * An entry expires when more than three whole days separate its modification day from
	 * todayDays.
	 */
	final int expireDays = 3;
	String headIconDir = null;
	String imageDir = null;
	Vector<CacheEntry> imageEntries = new Vector<CacheEntry>();
	Vector<CacheEntry> headIconEntries = new Vector<CacheEntry>();

	long imageCacheSize = 0;
	long headIconCacheSize = 0;
	Boolean headIconTrimming = false;
	Boolean imageTrimming = false;
	/**
	 * The epoch day number is fixed when the instance is built, so expiry in a long-running
	 * process is measured against that day.
	 */
	long todayDays = System.currentTimeMillis() / 1000 / 60 / 60 / 24;

	private DiskCache() {

		// Without mounted storage, both directory fields stay null, no entries load and no trim
		// thread starts.
		if (!isStorageMounted())
			return;

		headIconDir = PathUtil.buildPath("/pic/headicon");
		imageDir = PathUtil.buildPath("/pic/image");
		File pH = new File(headIconDir);
		if (!pH.exists())
			pH.mkdirs();
		File pI = new File(imageDir);
		if (!pI.exists())
			pI.mkdirs();

		//load entries
		this.loadHeadIconEntries(pH);
		this.loadImageEntries(pI);
		long sdAvailableSize = DiskCache.getAvailableSpace(Environment.getExternalStorageDirectory()) / 1024 / 1024;
		// Example: 250 MB free gives an image limit of 25 MB and a head-icon limit of 50 MB. The
		// megabyte values use integer division, so with under 10 MB free the image limit becomes
		// 0.
		if (sdAvailableSize < 400) {
			this.imageCacheLimit = sdAvailableSize  / 10 * 1024 * 1024; //10%
			this.headIconCacheLimit = sdAvailableSize  / 5 * 1024 * 1024; //20%
		}

		synchronized(this.headIconTrimming) {
			if (!this.headIconTrimming) {
				this.headIconTrimming = true;
				new HeadIconTrimThread().start();
			}
		}
		synchronized(this.imageTrimming) {
			if (!this.imageTrimming) {
				this.imageTrimming = true;
				new ImageTrimThread().start();
			}
		}
	}

	public void close() throws IOException {
		this.imageEntries.clear();
		this.headIconEntries.clear();
		return;
	}

	public static DiskCache getInstance() {
		// The instance is created on the first call, which is when the directories are scanned and
		// trimming first starts.
		if (instance == null) {
			instance = new DiskCache();
		}

		return instance;
	}

	private void loadHeadIconEntries(File ph) {
		if (!ph.exists() || !ph.isDirectory())
			return;

		File[] subdirs = ph.listFiles();
		int filesLen = subdirs != null ? subdirs.length : 0;

		if (filesLen == 0)
			return;

		File first = subdirs[0];
		File last = subdirs[filesLen - 1];

		// listFiles guarantees no order, so the first and last modification times decide the
		// direction; the list is filled so that its front holds the older end, which the trims
		// delete first. Only the two ends are compared, so the middle keeps whatever order
		// listFiles gave.
		if (first.lastModified() <= last.lastModified()) {
			for(int i = 0; i < filesLen; i++) {
				File f = subdirs[i];
				headIconEntries.add(createEntry(f));
			}
		}
		else {
			for(int i = filesLen - 1; i >= 0; i--) {
				File f = subdirs[i];
				headIconEntries.add(createEntry(f));
			}
		}
	}

	private void loadImageEntries(File pi) {
		if (!pi.exists() || !pi.isDirectory())
			return;

		File[] subdirs = pi.listFiles();
		int l = subdirs != null ? subdirs.length : 0;

		if (l == 0)
			return;

		File first = subdirs[0];
		File last = subdirs[l - 1];

		// Uses the same direction rule as loadHeadIconEntries.
		if (first.lastModified() <= last.lastModified()) {
			for(int i = 0; i < l; i++) {
				File f = subdirs[i];
				imageEntries.add(createEntry(f));
			}
		}
		else {
			for(int i = l - 1; i >= 0; i--) {
				File f = subdirs[i];
				imageEntries.add(createEntry(f));
			}
		}
	}

	private CacheEntry createEntry(File f) {
		CacheEntry ret = new CacheEntry();
		ret.path = f.getAbsolutePath();
		ret.modifiedMinutes = f.lastModified() / 1000 / 60;
		// getDirSize handles both a single file and a whole subdirectory, so an entry may stand
		// for either.
		ret.size = getDirSize(f);
		return ret;
	}

	public boolean addEntry(String src, String dest, int type) {
		boolean ok = FileUtil2.copyFile(src, dest);

		if (!ok)
			return false;

		long now = System.currentTimeMillis();
		File destFile = new File(dest);
		CacheEntry ce = createEntry(destFile);
		long entrySize = ce.size;

		// Type 0 goes to the head-icon list and the counter set by trimCacheBySize; type 1 goes to
		// the image list and the counter set by trimIconCacheBySize. Any other type leaves the
		// copied file unrecorded but still returns true.
		switch (type) {
			case 0: { //icon
				headIconEntries.add(ce);
				imageCacheSize -= entrySize;

				synchronized(this.headIconTrimming) {
					// Starts a trim only when the remaining room is used up and no trim of this
					// cache is running; the thread clears the flag when it finishes.
					if (imageCacheSize < 0 && !this.headIconTrimming) {
						this.headIconTrimming = true;
						new HeadIconTrimThread().start();
					}
				}

				break;
			}

			case 1: { //other images
				imageEntries.add(ce);
				headIconCacheSize -= entrySize;

				synchronized(this.imageTrimming) {
					if (headIconCacheSize < 0 && !this.imageTrimming) {
						this.imageTrimming = true;
						new ImageTrimThread().start();
					}
				}

				break;
			}
		}

		return true;
	}

	class ImageTrimThread extends Thread{
        @Override
        public void run() {
        	if (imageDir != null)
        		trimImageDir(new File(imageDir));
        	imageTrimming = false;
        }
	}
	class HeadIconTrimThread extends Thread{
        @Override
        public void run() {
        	if (headIconDir != null)
        		trimHeadIconDir(new File(headIconDir));
        	headIconTrimming = false;
        }
	}

	private void trimHeadIconDir(File pH) {
		this.trimHeadIconCount();
		this.trimCacheBySize(pH);
	}

	private void trimImageDir(File pI) {
		this.trimImageCount();
		this.trimIconCacheBySize(pI);
	}

	private void trimHeadIconCount() {
		int iconCount = this.headIconEntries.size();
		// This is zero or negative while under the limit, so the loop does nothing; otherwise
		// front entries are deleted until 1000 remain.
		int needRemoveCount = iconCount - this.maxEntryCountIcons;

		for(int i = 0; i < needRemoveCount; i++) {
			CacheEntry ce = this.headIconEntries.remove(0);
			File f = new File(ce.path);
			if (f.exists())
				deleteRecursively(f);
		}
	}

	private void trimCacheBySize(File pH) {
		if (!pH.exists())
			return;

		long needReduce = 0;
		long dirSize = getDirSize(pH);
		// Records the room left under the limit, which addEntry reads for type 0 entries; it is
		// negative when the directory is already over.
		imageCacheSize = this.imageCacheLimit - dirSize;
		if (!(dirSize > this.imageCacheLimit))
			return;

		int listSize = headIconEntries.size();
		// The first pass removes only entries that are both larger than minPurgeSize and expired.
		// After a removal, i-- keeps the index on the element that slid into place, and the size
		// check ends the loop when the shrinking list runs out.
		for(int i = 0; i < listSize; i++) {
			if (i >= headIconEntries.size())
				return;

			CacheEntry ce = headIconEntries.get(i);
			if (isLargerThanMinPurge(ce)) {
				if (isExpired(ce)) {
					headIconEntries.remove(ce);
					i--;
					File f = new File(ce.path);
					if (f.exists()) {
						needReduce += ce.size;
						deleteRecursively(f);
					}
				}
			}
		}

		dirSize = getDirSize(pH);
		// The second pass runs only if the directory is still over the limit once the freed bytes
		// are allowed for.
		if (!(dirSize > (this.imageCacheLimit - needReduce)))
			return;

		listSize = headIconEntries.size();
		for(int i = 0; i < listSize; i++) {
			if (i >= headIconEntries.size())
				return;

			CacheEntry ce = headIconEntries.get(i);
			// The second pass deletes from the front regardless of age or size. It stops once more
			// than a tenth of headIconCacheLimit has been freed, for example 20 MB with the
			// default 200 MB, and stores the room that remains.
			if (needReduce > headIconCacheLimit / 10) {
				imageCacheSize = this.imageCacheLimit - dirSize + needReduce;
				return;
			}

			headIconEntries.remove(ce);
			i--;
			File f = new File(ce.path);
			if (f.exists()) {
				deleteRecursively(f);
				needReduce += ce.size;
			}
		}
	}

	private void trimImageCount() {
		int imageCount = this.imageEntries.size();
		int needRemoveCount = imageCount - this.maxEntryCount;

		for(int i = 0; i < needRemoveCount; i++) {
			CacheEntry ce = this.imageEntries.remove(0);
			File f = new File(ce.path);
			if (f.exists())
				deleteRecursively(f);
		}
	}

	private void trimIconCacheBySize(File pI) {
		if (!pI.exists())
			return;

		long needReduce = 0;
		long dirSize = getDirSize(pI);
		// Mirrors trimCacheBySize for the image directory: it measures against headIconCacheLimit
		// and records the result in headIconCacheSize, which addEntry reads for type 1 entries.
		headIconCacheSize = this.headIconCacheLimit - dirSize;
		if (!(dirSize > headIconCacheLimit))
			return;

		int listSize = imageEntries.size();
		for(int i = 0; i < listSize; i++) {
			if (i >= imageEntries.size())
				return;

			CacheEntry ce = imageEntries.get(i);
			if (isLargerThanMinPurge(ce)) {
				if (isExpired(ce)) {
					imageEntries.remove(ce);
					i--;
					File f = new File(ce.path);
					if (f.exists()) {
						needReduce += ce.size;
						deleteRecursively(f);
					}
				}
			}
		}

		dirSize = getDirSize(pI);
		if (!(dirSize > (this.headIconCacheLimit - needReduce)))
			return;

		listSize = imageEntries.size();
		for(int i = 0; i < listSize; i++) {
			if (i >= imageEntries.size())
				return;

			CacheEntry ce = imageEntries.get(i);
			if (needReduce > headIconCacheLimit / 10) {
				headIconCacheSize = this.headIconCacheLimit - dirSize + needReduce;
				return;
			}

			imageEntries.remove(ce);
			i--;
			File f = new File(ce.path);
			if (f.exists()) {
				deleteRecursively(f);
				needReduce += ce.size;
			}
		}
	}

	private boolean isExpired(CacheEntry ce) {
		// Example: with todayDays at 20000, a file from day 19996 gives 4 and is expired, while
		// one from day 19997 gives 3 and is kept.
		long createDays = ce.modifiedMinutes / 60 / 24;
		long diff = this.todayDays - createDays;
		if (diff > this.expireDays)
			return true;
		else
			return false;
	}

	private boolean isLargerThanMinPurge(CacheEntry ce) {
		if (ce.size > minPurgeSize )
			return true;
		else
			return false;
	}

	private boolean deleteRecursively(File obj) {
		if (!obj.isDirectory())
			return obj.delete();

		File[] subdirs = obj.listFiles();
		if (subdirs == null || subdirs.length == 0)
			return obj.delete();

		// The result is true only if every child and then the directory itself were deleted.
		boolean rv = true;
		for(File f : subdirs) {
			// The recursive call is evaluated before rv, so the remaining children are still
			// deleted after one fails.
			if (deleteRecursively(f) && rv)
				rv = true;
			else
				rv = false;
		}

		return rv && obj.delete();
	}

	private boolean isStorageMounted() {
    	String state = Environment.getExternalStorageState();

    	if (state.equals(Environment.MEDIA_MOUNTED)) {
    		return true;
    	} else {
    		return false;
    	}
	}

	@SuppressWarnings("deprecation")
	public static long getAvailableSpace(File f) {
	    final long size;
	    // Newer platforms report usable space directly; older ones multiply available blocks by
	    // block size. Both results are in bytes.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	        size = f.getUsableSpace();
	    } else {
	        StatFs sf = new StatFs(f.getPath());
            long blocks = sf.getAvailableBlocks();
            long blockSize = sf.getBlockSize();
            size = blocks * blockSize;
	    }
	    return size;
	}

	public static long getDirSize(File dir)   {
        long size = 0;
        // Sums file lengths recursively. Directories themselves add nothing, and a missing path
        // reports a length of 0.
        if (dir.isDirectory()) {
        	File [] sub = dir.listFiles();

        	for(File f : sub)
        		size += getDirSize(f);
        } else {
            size = dir.length();
        }
        return size;
    }

	/**
	 * 删除应用的缓存
	 * */
	public static void clearAppCache() {
		DiskCache.clearDirectoryContents(UiUtils.getAppContext().getCacheDir());
	}

	public static void clearDatabases() {
		DiskCache
			.clearDirectoryContents(new File("/data/data/" + UiUtils.getAppContext().getPackageName() + "/databases"));
	}
	public static void clearSharedPrefs() {
		DiskCache
			.clearDirectoryContents(new File("/data/data/" + UiUtils.getAppContext().getPackageName() + "/shared_prefs"));
	}

	public static void clearFilesDir() {
		DiskCache
		.clearDirectoryContents(UiUtils.getAppContext().getFilesDir());
	}

	/**
	 * 删除外部存储的缓存
	 * */
	public static void clearExternalCache() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DiskCache.clearDirectoryContents(UiUtils.getAppContext()
					.getExternalCacheDir());
		}
	}

	public static void clearPath(String path) {
		DiskCache.clearDirectoryContents(new File(path));
	}

	public static void clearAll(String... paths) {
		// Clears in a fixed order: app caches, databases, preferences, files directory, then each
		// extra path. The extra paths get the same one-level deletion.
		DiskCache.clearAppCache();
		DiskCache.clearExternalCache();
		DiskCache.clearDatabases();
		DiskCache.clearSharedPrefs();
		DiskCache.clearFilesDir();
		for (String path : paths) {
			DiskCache.clearPath(path);
		}
	}

	/**
	 * 删除指定路径内的文件
	 * @param path 指定路径
	 */
	private static void clearDirectoryContents(File path) {
		// A null, missing or non-directory path is ignored.
		if( path==null || !path.exists() || !path.isDirectory()){
			return;
		}
		File[] files = path.listFiles();
		for (File file : files) {
			// Deletes only direct children; File.delete fails on a non-empty subdirectory, so such
			// folders and their contents remain.
			file.delete();
		}
	}

}
