/*
 * Fetches one page of a forum's thread list and hands it to a Handler as a PostsDataBean. init
 * sets the shared Context and forum id used by every later loadThreadList call. That call posts
 * the query form on a background task, then turns the reply into posts flagged by whether they are
 * cached locally, plus thread types, subforum strings and page info. An expired token clears the
 * stored token, and every other outcome maps to its own message code.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.bean.ThreadType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子列表
 * 
 */
public class ThreadListLoader {
	private Context context;
	private static final ThreadListLoader instance = new ThreadListLoader();

	private ThreadListLoader() {

	}

	public static ThreadListLoader getInstance() {
		return instance;
	}

	/**
	 * Set only by init and sent as fid by loadThreadList, so init must run first.
	 */
	private String fid;

	public void init(Context context, String fid) {
		this.context = context;
		this.fid = fid;
	}

	public void loadThreadList(final Handler handler, final String page,
			final String typeId) {
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String url = ApiPaths.getPath("viewThreadListPath");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("fid", fid);
				map.put("page", page);
				// 版块下的帖子列表
				if (typeId == null || "".equals(typeId)) {

				} else {
					map.put("typeid", typeId);
				}
				// The page size is fixed at 20 per request, whatever the caller passes as page.
				map.put("pagesize", "20");
				map.put("token", AppPrefs.getToken(context));
				String result = HttpUtils2.postForm(context, url, map);
				// Only a null reply is reported as 5. An empty reply reaches the JSON parser,
				// throws, and is reported as 6.
				if (result == null) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				Message message = handler.obtainMessage();
				try {
					JSONObject json = new JSONObject(result);
					String erron = json.getString("erron");
					if ("0".equals(erron)) {
						JSONObject data = json.getJSONObject("data");
						PostsDataBean bean = new PostsDataBean();
						String baseUrl = ApiPaths.getBaseUrl();
						// 帖子信息
						JSONArray forumList = data.getJSONArray("forumlist");
						// 子版块信息
						JSONArray subforumlist = data.getJSONArray("subforumlist");
						// 版块下的主题分类
						JSONArray threadClassList = data.getJSONArray("threadclass");
						// 处理分页
						PageInfo pageinfo = new PageInfo();
						// The paging fields are read from the top-level object, not from data.
						pageinfo.setNowPage(json.getString("nowPage"));
						pageinfo.setTotalPage(json.getString("totalPage"));
						List<Map<String, Object>> postList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < forumList.length(); i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							String postStr = forumList.getString(i);
							PostsBean post = JsonUtil.fromJson(postStr,PostsBean.class);
							// 如果在缓存中存在
							CacheBean pcb = CacheStore.getCache(context, baseUrl + "tid=" + post.getTid());
							// A post counts as clicked when the cache has an entry under the base
							// URL + "tid=" + tid.
							if (pcb != null) {
								item.put("isClick", true);
							} else {
								item.put("isClick", false);
							}
							item.put("pb", post);
							postList.add(item);
						}
						
						List<ThreadType> threadList = new ArrayList<ThreadType>();
						if (threadClassList.length() > 0) {
							for (int i = 0; i < threadClassList.length(); i++) {
								String eachforum = threadClassList.getString(i);
								ThreadType forum = JsonUtil.fromJson(eachforum,ThreadType.class);
								threadList.add(forum);
							}
						}
						
						List<String> subforums = new ArrayList<String>();
						if (subforumlist.length() > 0) {
							for (int i = 0; i < subforumlist.length(); i++) {
								String eachforum = subforumlist.getString(i);
								subforums.add(eachforum);
							}
						}
					
						bean.setForumlist(postList);
						bean.setPageinfo(pageinfo);
						bean.setThreadtypes(threadList);
						bean.setSubforumlist(subforums);
						
						message.what = 4;
						message.obj = bean;
						handler.sendMessage(message);
					} else if ("000013".equals(erron) || "00006".equals(erron)) {
						// token过期的处理
						// 将记录的token清除
						AppPrefs.clearToken(context);
						// The token codes are compared as exact strings, so "000013" and "00006"
						// match only with their leading zeros.
						message.what = 16;
						handler.sendMessage(message);
					} else {
						// Any other erron passes the server's msg text to the handler with code 7.
						message.what = 7;
						message.obj = json.getString("msg");
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A missing key or a malformed item, whether from getJSONArray, getString or
					// fromJson, ends up here as code 6.
					handler.sendEmptyMessage(6);
				}
				return 0;
			}

		});
		task.execute(0);
	}
}
