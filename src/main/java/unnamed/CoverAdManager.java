/*
 * Picks one cover ad from the ad list and keeps its image on disk for later display. refreshCover
 * increments a launch counter in the default settings and asks AdDataManager for the ad list with
 * type "2". It keeps only ads of type "4", stores the chosen ad's link and title, and calls
 * downloadCoverImage. That method writes the image to the ad_cover file under the motancover
 * directory on a background task. loadCoverBitmap reads the same file back and keeps the decoded
 * bitmap in the shared single instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CoverAdManager {

    /**
     * Holds the counter value read from settings before the increment; it is 0 on the first run.
     */
    private int coverCount;
    private Bitmap coverBitmap = null;

    /**
     * Eagerly built singleton; with the constructor private, getInstance is the only way to reach
     * it.
     */
    private static final CoverAdManager instance = new CoverAdManager();

    private CoverAdManager() {

    }

    public static CoverAdManager getInstance() {
        return instance;
    }

    public void refreshCover(final Context context) {
        coverCount = 0;
        // An empty counter is saved as "1" and leaves coverCount at 0; a stored "3" sets
        // coverCount to 3 and saves "4".
        if (AppPrefs.getDefaultSetting(context, "torvivex_cover_cont").equals("")) {
            AppPrefs.saveDefaultSetting(context, "torvivex_cover_cont", "1");
        } else {
            coverCount = Integer.parseInt(AppPrefs.getDefaultSetting(context, "torvivex_cover_cont"));
            AppPrefs.saveDefaultSetting(context, "torvivex_cover_cont", (coverCount + 1) + "");
        }

        // Drawn once per refresh in the range 0 to 99, then reduced modulo the cover ad count: 57
        // with 3 cover ads picks index 0.
        final int randomIndex = new Random(System.currentTimeMillis()).nextInt(100);
        AdDataManager adDataManager = AdDataManager.getInstance();
        adDataManager.setContext(context);
        // new Handler() binds to the calling thread's Looper, so refreshCover has to be called
        // from a thread that has one.
        adDataManager.loadAdWithCache(new Handler(), false, "2", new AdDataManager.AdListCallback() {
            @Override
            public void onAdListLoaded(AdListBean bean) {
                // A null bean, missing data or an empty list returns early and leaves every stored
                // cover setting as it was.
                if (bean == null || bean.getData() == null || bean.getData().size() < 1) {
                    return;
                }
                List<AdBean> glst = bean.getData();
                List<AdBean> coverAdList = new ArrayList<AdBean>();
                // only ads of type "4" are cover ads
                for (AdBean adBean : glst) {
                    if (adBean.getAdType().equals("4")) {
                        coverAdList.add(adBean);
                    }
                }

                if (coverAdList != null && coverAdList.size() > 0) {
                    AdBean adBean = coverAdList.get(randomIndex % coverAdList.size());
                    // The status flag is reset to "0" whenever a new cover ad is chosen, before
                    // its image is fetched.
                    AppPrefs.saveDefaultSetting(context, "torvivex_cover_status", "0");
                    AppPrefs.saveDefaultSetting(context, "torvivex_cover_ad", adBean.getWebUrl());
                    AppPrefs.saveDefaultSetting(context, "torvivex_cover_ad_title", adBean.getAdTitle());

                    downloadCoverImage(adBean, context);
                } else {
                    AppPrefs.saveDefaultSetting(context, "ad_time", "ad_close_flyisme_state");
                }
            }
        });
    }

    public void downloadCoverImage(final AdBean adBean, final Context context) {
        DefaultContextTask task = new DefaultContextTask(context);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                // Every path returns 0, so the task result does not say whether an image was
                // fetched.
                if (!NetworkChecker.isStorageMounted()) {
                    return 0;
                }
                String path = PathUtil.buildPath("/motancover");
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String coverUrl = adBean.getImgUrl();
                if (InputUtil.isEmpty((CharSequence) coverUrl)) {
                    return 0;
                }
                // The old image is deleted before the new one is requested, so loadCoverBitmap
                // finds no file until the download writes it.
                path = path + "/ad_cover";
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                // The ad ID is recorded under "ad_time" before the download starts, whatever its
                // outcome.
                AppPrefs.saveDefaultSetting(context, "ad_time", adBean.getAdID());
                DownloadRequest downloadRequest = new DownloadRequest.Builder()
                        .setContext(context).setUrl(coverUrl).setFilePath(path)
                        .setUrl(coverUrl)
                        .build();
                CacheFileResolver.download(context, downloadRequest);
                return 0;
            }
        });
        task.execute(new Integer[]{0});
    }

    /**
     * Decodes the file only when it exists. Otherwise it returns the bitmap kept from an earlier
     * call, which is null if nothing was ever loaded.
     */
    public Bitmap loadCoverBitmap(Context context) {
        String path = PathUtil.buildPath("/motancover");
        path = path + "/ad_cover";
        File file = new File(path);
        if (file.exists()) {
            coverBitmap = BitmapUtils.loadBitmap(path);
        }
        return coverBitmap;
    }
}
