/*
 * Loads one picture's detail as a flat, typed list for display, and records the user's dig or bury
 * vote. loadSquareImgDetail fetches getPicVeiw through HttpJsonClient and builds its items in a
 * fixed order: title (type 0), optional content (1), image (2), source with dig and bury counts
 * plus any cached vote (3), then one item per comment (4). cacheDigBury stores the vote in
 * CacheStore under the setDigBury URL + "_" + id, which is the same key the loader reads back, and
 * then posts the vote to the server. setContext must be called on the singleton before either
 * method is used.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.SquareImgDetailBean;
import com.torvivex.client.bean.SquareImgDetailComBean;
import com.torvivex.client.bean.SquareImgDetailDataBean;
import com.torvivex.client.bean.SquareImgDetailListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SquareImgDetailLoader {
	/**
	 * Both methods read this field through the shared instance. It stays null until setContext is
	 * called, and each later call replaces it for every user of the singleton.
	 */
	private Context context;
	private static final SquareImgDetailLoader INSTANCE = new SquareImgDetailLoader();

	private SquareImgDetailLoader() {
	}
	
	public static SquareImgDetailLoader getInstance() {
		return INSTANCE;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void loadSquareImgDetail(final Handler handler, final String picId) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
                                  Integer[] params) throws Exception {
				// Parameters this API expects: base url, uid, aid, and the picture id.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", ApiPaths.getBaseUrl());
				map.put("uid", ApiPaths.getUid());
				map.put("aid", ApiPaths.getAid());
				map.put("id", picId);

				SquareImgDetailDataBean bean = null;
				bean = HttpJsonClient
						.getJson(context, ApiPaths.getApiUrl("getPicVeiw"),
								SquareImgDetailDataBean.class, map);

				// A null bean and a bean with null data both count as failure, which sends what 5
				// with the id in arg1.
				if (bean != null && bean.getData() != null) {
					SquareImgDetailListBean data = bean.getData();
					List<SquareImgDetailBean> list = new ArrayList<SquareImgDetailBean>();
					SquareImgDetailBean demo = new SquareImgDetailBean();
					demo.setItemType(0);
					demo.setTitle(data.getTitle());
					list.add(demo);
					// The content item is skipped when content is null, empty or the literal text
					// "null". In that case the list is title, image, source and then comments, so
					// positions shift by one.
					if (data.getContent() != null
							&& !"".equals(data.getContent())
							&& !"null".equals(data.getContent())) {
						SquareImgDetailBean contentItem = new SquareImgDetailBean();
						contentItem.setItemType(1);
						contentItem.setContent(data.getContent());
						list.add(contentItem);
					}

					SquareImgDetailBean imageItem = new SquareImgDetailBean();
					imageItem.setItemType(2);
					imageItem.setImgUrl(data.getImgUrl());
					list.add(imageItem);

					SquareImgDetailBean sourceItem = new SquareImgDetailBean();
					sourceItem.setItemType(3);
					sourceItem.setTitle(data.getSourceFrom());
					sourceItem.setBury(data.getBury());
					sourceItem.setDigg(data.getDigg());
					// Puts any cached vote under the key "setDigBury" so the source row can show
					// the earlier choice. With no cached vote the map stays empty but is still
					// set.
					HashMap<String, Object> cache = new HashMap<String, Object>();
					CacheBean cacheBean = CacheStore.getCache(context,
							ApiPaths.getApiUrl("setDigBury") + "_" + picId);
					if (cacheBean != null) {
						cache.put("setDigBury", cacheBean.getJsonData());
					}
					sourceItem.setMap(cache);
					list.add(sourceItem);

					// Comments are appended in the order the server returned them, after the four
					// header items.
					if (data.getCommentList() != null
							&& data.getCommentList().size() > 0) {
						for (int i = 0; i < data.getCommentList().size(); i++) {
							SquareImgDetailComBean com = data.getCommentList()
									.get(i);
							SquareImgDetailBean commentItem = new SquareImgDetailBean();
							commentItem.setItemType(4);
							commentItem.setTitle(com.getUserName());
							commentItem.setTime(com.getCommentTime());
							commentItem.setContent(com.getCommentContent());
							commentItem.setImgUrl(com.getUserAvatar());
							list.add(commentItem);
						}
					}
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = list;
					// picId must be a decimal integer string, because Integer.valueOf parses it
					// here to carry the id in arg1.
					msg.arg1 = Integer.valueOf(picId);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.arg1 = Integer.valueOf(picId);
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		task.execute(0);
	}

	public void cacheDigBury(final String id, final String digBury) {
		// Runs on a DefaultContextTask with no handler, so the caller gets no result message.
		DefaultContextTask task = new DefaultContextTask(context);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
                                  Integer[] params) throws Exception {
				// The cache entry is written before the server is told, and the postForm result is
				// not checked, so the vote shows on the next detail load either way.
				CacheBean cb = new CacheBean();
				cb.setCid(ApiPaths.getApiUrl("setDigBury") + "_" + id);
				cb.setJsonData(digBury);
				cb.setCacheTime(String.valueOf(System.currentTimeMillis()));
				cb.setType("setDigBury");
				CacheStore.saveCache(context, cb);

				// 通知服务器

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", ApiPaths.getBaseUrl());
				map.put("uid", ApiPaths.getUid());
				map.put("aid", ApiPaths.getAid());
				map.put("id", id);
				// The same digBury string is sent as the "type" parameter and is stored unchanged
				// as the cache's JSON data.
				map.put("type", digBury);
				HttpUtils2.postForm(context,
						ApiPaths.getApiUrl("setDigBury"), map);

				return 0;
			}
		});
		task.execute(0);
	}
}
