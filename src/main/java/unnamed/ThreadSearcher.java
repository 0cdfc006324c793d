/*
 * Runs a keyword search for threads on a background task and delivers one page of results, with
 * its page numbers, to the caller's Handler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.MyThreadDataBean;
import com.torvivex.client.bean.PageInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子搜索
 */
public class ThreadSearcher {

	private Context context;
	
	public ThreadSearcher(final Context context){
		this.context = context;
	}
	
	/**
	 * 搜索帖子
	 */
	public void searchThreads(final Handler handler,final String keyword, final String page){
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> contextTask, Integer[] args)
					throws Exception {
				String path = ApiPaths.getPath("searchThreadPath");
				HashMap<String, String> params = new HashMap<String, String>();
				// Sends the saved token, the keyword and the requested page as given; page is
				// passed through as a string without checks.
				params.put("token", AppPrefs.getToken(context));
				params.put("kw", keyword);
				params.put("page", page);
				String results = HttpUtils2.postForm(context, path,
						params);
				// Outcome codes: a null response sends 5, and erron 0 with data sends 4 and a
				// MyThreadDataBean. erron 0 with an empty data array sends 8, other erron values
				// send 7 with the server's msg, and any parse failure or missing key sends 6.
				if (results == null) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject json = new JSONObject(results);
					if ("0".equals(json.getString("erron"))) {
						JSONArray array = json.getJSONArray("data");
						if (array.length() < 1) {
							handler.sendEmptyMessage(8);
							return 0;
						}
						// The whole body is mapped into the bean; the page numbers are read
						// separately from top-level nowPage and totalPage and attached as a
						// PageInfo.
						MyThreadDataBean threadDatas = JsonUtil.fromJson(results,
								MyThreadDataBean.class);
						PageInfo pageInfo = new PageInfo();
						pageInfo.setNowPage(json.getString("nowPage"));
						pageInfo.setTotalPage(json.getString("totalPage"));
						threadDatas.setPageInfo(pageInfo);
						msg.what = 4;
						msg.obj = threadDatas;
						handler.sendMessage(msg);
						return 0;
					}else{
						msg.what = 7;
						msg.obj = json.getString("msg");
						handler.sendMessage(msg);
						return 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
					return 0;
				}
			}
		});
		task.execute(new Integer[]{0});
	}
	
}
