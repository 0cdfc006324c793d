/*
 * Keeps a cached snapshot of the device's picture-file query in the cache store under the key
 * get_pic_file_path. fetchPicFile runs the query in the background and overwrites that entry
 * without notifying anyone. loadPicFile reads the entry, falls back to a fresh query when it is
 * absent, and sends the result as message 4. The fallback does not write the cache, so only
 * fetchPicFile fills it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PicFileBean;

/**
 * 封装查询图片文件的类
 */
public class PicFileLoader {

	/**
	 * Stateless; the single instance only spares callers from building one.
	 */
	private static final PicFileLoader instance = new PicFileLoader();
	
	private PicFileLoader() {
	}
	
	public static PicFileLoader getInstance() {
		return instance;
	}
	
	/**
	 * 获取图片文件，在后台查询，并缓存到数据库。
	 * @param context
	 */
	public void fetchPicFile(Context context) {
		DefaultContextTask task = new DefaultContextTask(context);
		final Context ctx = context;
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				// The bean is stored through toString(), and loadPicFile parses that back with
				// JsonUtil.fromJson, so the toString output has to stay JSON.
				PicFileBean picFileBean = FileUtil2.queryPicFiles(ctx);
				//缓存到db
				cachePicFile(ctx, picFileBean.toString(), "get_pic_file_path");
				
				return 0;
			}
		});
		task.execute(0);
	}
	
	/**
	 * 将查询到的图片文件，缓存到数据库
	 * @param context
	 * @param str
	 */
	private void cachePicFile(Context context, String str, String cacheID) {
		CacheBean cb = new CacheBean();
		cb.setCid(cacheID);
		cb.setJsonData(str);
		// The time is stored as a millisecond string; nothing in this class reads it back.
		cb.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cb.setType("");
		CacheStore.saveCache(context, cb);
	}
	
	/**
	 * 加载图片文件。先从数据库缓存中查询，如果没有缓存，则重新查询。
	 * @param context
	 * @param handler 用来传递消息，图片文件查询结果
	 */
	public void loadPicFile(Context context, final Handler handler) {
		final Context ctx = context;
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				//从缓存读图片文件
				CacheBean cb = CacheStore.getCache(ctx, "get_pic_file_path");
				PicFileBean picFileBean = null;
				// The entry's age is never checked, so any stored entry is used however old it is.
				if (cb == null) {
					picFileBean = FileUtil2.queryPicFiles(ctx);
				} else {
					picFileBean = JsonUtil.fromJson(cb.getJsonData(), PicFileBean.class);
				}
				
				// Whatever bean came from the cache or the query is sent as 4; this method sends
				// no failure code.
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = picFileBean;
				handler.sendMessage(msg);
				
				return 0;
			}
		});
		task.execute(0);
	}
	
}
