/*
 * Keeps a single cover image for the app. downloadCover fetches the first entry's image into the
 * cover directory. It saves the cover metadata to CacheStore only when the file size equals
 * imgLength, then deletes every other file in that directory. loadCoverThumbnail later reads that
 * metadata back and checks the file against the same length. It then loads or builds a
 * "_gallery_thumb" bitmap into the shared cachedBitmap field. Both methods name the file by
 * SignUtil.hash of the image URL, so their naming must stay in step.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.CoverBean;
import com.torvivex.client.bean.CoverDataBean;

import java.io.File;

/**
 * 封面管理器
 * 负责封面图片的缓存和管理
 */
public class CoverManager {
    
    /**
     * One shared instance, so cachedBitmap is shared by all callers.
     */
    private static final CoverManager instance = new CoverManager();
    
    // 缓存的封面图片
    private Bitmap cachedBitmap = null;
    
    private CoverManager() {}
    
    public static CoverManager getInstance() {
        return instance;
    }
    
    /**
     * 加载封面缩略图
     */
    public void loadCoverThumbnail(final Handler handler, final Context context) {
        PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception {
                // Cleared first so that any failed check below leaves null rather than an older
                // cover's bitmap.
                setCachedBitmap(null);
                
                CacheBean cacheBean = CacheStore.getCache(
                        context, ApiPaths.getApiPath("coverPath"));
                
                if (cacheBean == null) {
                    return 0;
                }
                
                CoverDataBean coverDataBean = JsonUtil.fromJson(
                        cacheBean.getJsonData(), CoverDataBean.class);
                
                if (coverDataBean == null) {
                    return 0;
                }
                
                // Work continues only when the status is "0" and there is at least one data entry,
                // and only entry 0 is used.
                if ("0".equals(coverDataBean.getStatus())) {
                    if (coverDataBean.getData() != null && coverDataBean.getData().size() > 0) {
                        String imgUrl = coverDataBean.getData().get(0).getImgUrl();
                        
                        if (InputUtil.isEmpty((CharSequence) imgUrl)) {
                            return 0;
                        }
                        
                        // The file is named by the URL's hash inside /cover, as downloadCover
                        // names it.
                        String hash = SignUtil.hash(imgUrl);
                        String filePath = PathUtil.buildPath("/cover", hash);
                        File coverFile = new File(filePath);
                        // Long.valueOf throws on a null or non-numeric imgLength, and that
                        // exception leaves doWork through its throws clause.
                        long imgLength = Long.valueOf(coverDataBean.getData().get(0).getImgLength());
                        
                        // Exact size equality is the completeness test: with imgLength 20480, a
                        // 20480-byte file passes and a partial 10000-byte file is skipped.
                        if (coverFile.exists() && coverFile.length() > 0 
                                && coverFile.length() == imgLength) {
                            // 检查是否有缩略图
                            String thumbPath = filePath + "_gallery_thumb";
                            Bitmap bitmap = null;
                            
                            File thumbFile = new File(thumbPath);
                            // An existing thumbnail beside the image is reused; otherwise
                            // ImageOptions.createThumbnail builds one from the full file, with
                            // thumbPath passed to it.
                            if (thumbFile.exists()) {
                                bitmap = BitmapUtils.loadBitmap(thumbPath);
                            } else {
                                bitmap = ImageOptions.createThumbnail(filePath, context, 0, 0, thumbPath);
                            }
                            
                            if (bitmap != null) {
                                setCachedBitmap(bitmap);
                            }
                        }
                    }
                }
                
                return 0;
            }
        });
        task.execute(0);
    }
    
    /**
     * 缓存封面数据
     */
    public void cacheCoverData(Context context, CoverDataBean coverDataBean) {
        // The key is coverPath alone, with no type suffix, and it is the key loadCoverThumbnail
        // reads.
        CacheBean cacheBean = new CacheBean();
        cacheBean.setCid(ApiPaths.getApiPath("coverPath"));
        // loadCoverThumbnail parses this toString text back with JsonUtil, so it must round-trip
        // into a CoverDataBean.
        cacheBean.setJsonData(coverDataBean.toString());
        cacheBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
        cacheBean.setType("cover");
        CacheStore.saveCache(context, cacheBean);
    }
    
    /**
     * 下载封面图片
     */
    public void downloadCover(final CoverDataBean coverDataBean, final Context context) {
        DefaultContextTask task = new DefaultContextTask(context);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception {
                // Without a storage card, this returns before touching the cover directory, so old
                // files are kept.
                if (!NetworkChecker.isStorageMounted()) {
                    return 0;
                }
                
                // 确保目录存在
                String dirPath = PathUtil.buildPath("/cover");
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                
                // As in loadCoverThumbnail, only the first entry's URL and length are used.
                String imgUrl = coverDataBean.getData().get(0).getImgUrl();
                if (InputUtil.isEmpty((CharSequence) imgUrl)) {
                    return 0;
                }
                
                String filePath = dirPath + "/" + SignUtil.hash(imgUrl);
                File coverFile = new File(filePath);
                // A download happens only when the file is missing or shorter than imgLength. A
                // longer file is not fetched again, and it then fails the equality check below, so
                // no metadata is saved.
                long imgLength = Long.valueOf(coverDataBean.getData().get(0).getImgLength());
                
                // 如果文件不存在或大小不足，下载文件
                if (!coverFile.exists() || coverFile.length() < imgLength) {
                    DownloadRequest downloadRequest = new DownloadRequest.Builder()
                            .setContext(context)
                            .setUrl(imgUrl)
                            .setFilePath(filePath)
                            .setUrl(imgUrl)
                            .build();
                    
                    // The File returned by the download replaces coverFile; a null result skips
                    // the metadata save.
                    coverFile = CacheFileResolver.download(context, downloadRequest);
                }
                
                // 如果下载成功，缓存数据
                if (coverFile != null && coverFile.exists() 
                        && coverFile.length() > 0 && coverFile.length() == imgLength) {
                    // Metadata is saved only after the same size test that loadCoverThumbnail
                    // applies.
                    cacheCoverData(context, coverDataBean);
                }
                
                // 清理旧封面文件
                String thumbPath = filePath + "_gallery_thumb";
                // Cleanup runs whether or not the download succeeded. It deletes every entry whose
                // path differs from the current image and its thumbnail. This compares path
                // strings, so filePath must be built exactly as listFiles reports it.
                for (File file : dir.listFiles()) {
                    if (!filePath.equals(file.getPath()) && !thumbPath.equals(file.getPath())) {
                        file.delete();
                    }
                }
                
                return 0;
            }
        });
        task.execute(0);
    }
    
    /**
     * Holds the last thumbnail loaded by loadCoverThumbnail, or null after a run that found no
     * usable cover.
     */
    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }
    
    public void setCachedBitmap(Bitmap bitmap) {
        this.cachedBitmap = bitmap;
    }
}
