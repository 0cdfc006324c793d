package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.HomeChildren;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ContextTask.Callback;

/**
 * Loads the forum tree, reading the cache first. It goes to the network only when the cache is
 * missing, empty or yields no forums.
 */
public class ForumListLoader2 {
	private Context context;
	private String forumListPath;
	public ForumListLoader2(Context context){
		this.context = context;
		//论坛数据Api地址
		forumListPath = ApiPaths.getPath("forumListTreePath");
	}
	
	/**
	 * 开启异步任务
	 * @param handler
	 */
	public void loadForumList(final Handler handler){
		PreExecuteHandlerTask task = new  PreExecuteHandlerTask(context, handler);
		task.setCallback(new Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				CacheBean cacheBean = CacheStore.getCache(context, forumListPath);//获取论坛数据
				if(cacheBean!=null){
					String data = cacheBean.getJsonData();//获取数据
					if(data==null||"".equals(data)||"null".equals(data)){
						if (NetworkUtil.isNetworkConnected(context)) { //数据异常
							fetchForumListFromNetwork(handler);
						} else {
							handler.sendEmptyMessage(5);// 网络异常发出消息
						}
					}else{//有数据
						// A cached body that fails to parse or yields no forums falls back to
						// the network.
						List<HomeChildren> list = parseForumList(data, handler); //解析数据
						if(list!=null&&list.size()>0){//判断数据大小
							//有数据消息传递
							Message msg = handler.obtainMessage();
							msg.what = 4;
							msg.obj = list;
							handler.sendMessage(msg);
						}else if (NetworkUtil.isNetworkConnected(context)) {
							fetchForumListFromNetwork(handler);
						} else {
							handler.sendEmptyMessage(5);// 网络异常发出消息
						}
					}
				}else{
					if (NetworkUtil.isNetworkConnected(context)) { //无网络异常数据返回 传递消息
						fetchForumListFromNetwork(handler); //从网络拿数据
					} else {
						handler.sendEmptyMessage(5);// 网络异常发出消息
					}
				}
				
				return 0;
			}
			
		});
		task.execute(0);
	}
	
	/**
	 * 获取网络数据
	 * @param handler
	 */
	private void fetchForumListFromNetwork(Handler handler){
		
		HashMap<String ,String> property = new HashMap<String, String>();
		property.put("token", AppPrefs.getToken(context));
		String forumJson = HttpUtils2.postForm(context, forumListPath, property);
		if(forumJson==null){
			// 网络异常
			handler.sendEmptyMessage(5);//网络异常
		}else{
			try{
				JSONObject jsonObject = new JSONObject(forumJson); //json 转换异常
				String erron = jsonObject.getString("erron");
				if ("0".equals(erron)) { //2.判断正确否
					//json状态码对的上
					String data = jsonObject.getString("data");//获取数据
					// The cache is saved after a successful parse, on its own task.
					List<HomeChildren> list = parseForumList(data,handler); //解析论坛数据
					// null means parsing failed (6). An empty list means no forums (4104).
					if(list!=null){
						cacheForumList(data); //缓存论坛数据
						if (list.size() < 1) {
							handler.sendEmptyMessage(4104);// 没数据
						} else {
							//正常加载处理
							Message msg = handler.obtainMessage();
							msg.what = 4;
							msg.obj = list;
							handler.sendMessage(msg);
						}
					}else{
						//json异常，等于解析结构过程异常
						handler.sendEmptyMessage(6);//文件转换异常
					}
				}else{
					// A server-side error is sent as 5 with msg attached, the same code as a
					// network failure.
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.obj = jsonObject.getString("msg");
					handler.sendMessage(msg);
				}
			}catch(Exception e){
				e.printStackTrace();
				handler.sendEmptyMessage(6);//文件转换异常
			}
		}
	}
	
	/**
	 * 解析论坛列表
	 * @param data
	 * @return
	 */
	private List<HomeChildren> parseForumList(String data,Handler handler){
		List<HomeChildren> result = new ArrayList<HomeChildren>();
		try {
			JSONObject jsonObject = new JSONObject(data);//json 转换
			JSONObject dataObj = jsonObject.optJSONObject("data");
			if(dataObj==null){
				dataObj = jsonObject;
			}
			JSONArray array = dataObj.getJSONArray("forumlist");
			for(int i=0;i<array.length();i++){
				JSONObject forumObj = array.getJSONObject(i);
				addForumNode(result, null, forumObj, 0);//NODE为0
			}
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	/***
	 *  添加树的节点
	 * @param result
	 * @param pPath
	 * @param forum
	 * @param node
	 */
	private void addForumNode(List<HomeChildren> result,String pPath,JSONObject forum,int node){
		String title = null;// 当前节点的名称，title或者name
		HomeChildren child = new HomeChildren();//子对象
		child.setFid(forum.optString("fid"));//分类ID
		child.setFup(forum.optString("fup"));// 父ID
		child.setType(forum.optString("type"));// 类型
		child.setTypeid(forum.optString("typeid"));
		child.setNode(node);//树的层数，0表示祖宗
		// mixed data property
		if("".equals(forum.optString("title"))){
			title = forum.optString("name");
		}else{
			title = forum.optString("title");
		}
		
		String path;
		if(pPath!=null){
			// Path joins ancestor titles, e.g. "A>B>C".
			path = pPath+">"+title;
		}else{
			path = title;
		}
		child.setPath(path);
		child.setTitle(title);
		node +=1;
		
		JSONArray childArray = forum.optJSONArray("childrens");
		JSONArray thArray = forum.optJSONArray("threadclass");
		if((childArray!= null && childArray.length() != 0) || (thArray!=null&&thArray.length()!=0)){// 有子节点
			child.setHasChild(true);
	    }else{// 没有子节点
	    	child.setHasChild(false);
	    }
		
		result.add(child);
		//子节点
		if (childArray!=null) {
			for(int j=0;j<childArray.length();j++){
				// A non-object entry gives null here. The recursive call then throws, and
				// parseForumList returns null.
				JSONObject childObj = childArray.optJSONObject(j);
				addForumNode(result, path, childObj, node);
			}
		}
		
		//子节点
		if(thArray!=null){
			for (int i = 0; i < thArray.length(); i++) {
				JSONObject te = thArray.optJSONObject(i);
				addForumNode(result, path, te, node);
			}
		}
		
	}
	
	/**
	 * 异步任务缓存论坛
	 * @param data
	 */
	private void cacheForumList(final String data){
		DefaultContextTask task = new DefaultContextTask(context);
		task.setCallback(new Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				saveCache(data, forumListPath);
				return 0;
			}
		});
		task.execute(0);
	}
	
	/**
	 * 论坛的数据保存
	 */
	private void saveCache(String jsonBody ,String cid){
		CacheBean cacheBean = new CacheBean();//缓存数据
		cacheBean.setCid(cid);
		cacheBean.setJsonData(jsonBody);//论坛列表
		cacheBean.setCacheTime(String.valueOf(System.currentTimeMillis()));//现在的时间
		cacheBean.setType("home");//标识，表示论坛
		CacheStore.saveCache(context, cacheBean); //保存数据
		
	}
}
