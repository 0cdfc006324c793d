/*
 * Saves and reads one cached tail ad entry, stored in CacheStore under the tailPath id.
 */
package unnamed;

import android.content.Context;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.TailBean;
import com.torvivex.client.bean.TailDataBean;

public class TailAdManager {
	private static final TailAdManager instance=new TailAdManager();
	private Context context=null;
	
	private TailAdManager(){
		
	}
	
	public static TailAdManager getInstance(){
		return instance;
	}
	
	/**
	 * Returns null when nothing is cached or when the cached adname is empty or the literal
	 * "null", the same rule StartupManager applies before saving.
	 */
	public TailBean loadTail(){
		TailBean bean=null;
		CacheBean cacheBean=CacheStore.getCache(context,ApiPaths.getPath("tailPath"));
		if(cacheBean==null) 
			return null;
		TailDataBean dataBean=JsonUtil.fromJson(cacheBean.getJsonData(), TailDataBean.class);
		if(dataBean!=null&&dataBean.getData()!=null&&dataBean.getData().getAdname()!=null&&!"".equals(dataBean.getData().getAdname())&&!"null".equals(dataBean.getData().getAdname())){
			bean=dataBean.getData();
		}
		return bean;
	}
	
	/**
	 * Stores bean.toString() as the JSON payload, so loadTail works only if that text parses back
	 * through fromJson.
	 */
	public void saveTail(TailDataBean bean){
		CacheBean cachebean=new CacheBean();
		// Uses the same cid that loadTail reads, so a new save takes that cached slot.
		cachebean.setCid(ApiPaths.getPath("tailPath"));
		cachebean.setJsonData(bean.toString());
		// Records the save time as a millisecond timestamp in string form.
		cachebean.setCacheTime(System.currentTimeMillis()+"");
		cachebean.setType("tail");
		CacheStore.saveCache(context,cachebean);
	}

}
