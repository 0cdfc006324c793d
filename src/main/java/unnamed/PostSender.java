/*
 * Posts a new thread in the background. sendPost builds a BBCode message from the thread text,
 * uploaded picture tags, an optional tail ad and a user footer, then posts it as a form and
 * reports each outcome to the caller's Handler as a message code. Pictures that are not yet
 * uploaded go through PicUploader first. A successful post triggers clearUploadCache, which clears
 * the stored upload size and the upload_pho folder on a second task. The singleton holds one
 * shared Context, so setContext must be called before sendPost.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.PostDetailDataInfo;
import com.torvivex.client.bean.PostThreadBean;
import com.torvivex.client.bean.TailBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 发送新帖
 * 
 */
public class PostSender {
	/**
	 * Set only by setContext and read by both background tasks, so it must be assigned before
	 * sendPost runs.
	 */
	private Context context;
	private static final PostSender instance = new PostSender();

	private PostSender() {

	}

	public void setContext(Context context) {
		this.context = context;
	}

	public static PostSender getInstance() {
		return instance;
	}

	/**
	 * 发帖
	 * 
	 * @param handler
	 * @param threadBean
	 */
	public void sendPost(final Handler handler,
			final PostThreadBean threadBean, PostDetailDataInfo hasAttAccessInfo,final UploadListener listener ,
			final HashMap<String, AddPicItemBean> picItems, final CharSequence footer) {
		/**
		 在子线程发送新帖
		 **/
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		// doWork runs off the UI thread and reports every result to the handler as a message code;
		// the returned 0 carries no meaning.
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(final ContextTask<Integer, Void, Integer> task,
					Integer... args) throws Exception {

				//首先设置bbs所含有的帖子的内容
				StringBuilder message = new StringBuilder();
				message.append(threadBean.getMessage());
				//1.判断图片是否都上传成功了.
				if (picItems.size() > 1) {// 除了最后一项标签按钮
					


					// picItems is unordered, so this list starts as picItems.size() placeholders
					// and is filled by position. For example, three entries at positions 0, 1 and
					// -1 land at indexes 0, 1 and 2, and the -1 entry (the add button) always
					// takes the last slot. A position outside 0..size-1 throws
					// IndexOutOfBoundsException.
					List<AddPicItemBean> list=new ArrayList<AddPicItemBean>();

				    if(list.size()>0){
				    	list.clear();
				    }
				    
				    for(int i=0;i<picItems.size();i++){
				    	AddPicItemBean pic=new AddPicItemBean();
				    	list.add(pic);
				    }
				    Set s=picItems.entrySet();
				    Iterator it=s.iterator();
				    while(it.hasNext()){
				    	Map.Entry entry=(Map.Entry) it.next();
				    	String key=(String)entry.getKey();
				    	AddPicItemBean pic=picItems.get(key);
				    	
				    	int index=pic.getPosition();
				    	if(-1!=index){
				    		// Removing and then adding at the same index keeps the list length
				    		// fixed, so if two entries share a position, only the one iterated
				    		// last remains.
				    		list.remove(index);
				    		list.add(index, pic);
				    	}
				    	else{
				    		list.remove(picItems.size()-1);
				    		list.add(picItems.size()-1, pic);
				    	}
				    }
				      
				    // Index size-2 is the last real picture. If it is not at status 1, every
				    // add-pic item not at status 1 or 2 is set to 3, message 8 is sent, and
				    // PicUploader uploads the whole list.
				    if((list.get(list.size()-2).getUploadStatus())!=1){
				    	for(int i=0;i<list.size()-1;i++){
				    		AddPicItemBean item = list.get(i);
				    		if(item.isAddPic() && item.getUploadStatus()!=1 && item.getUploadStatus()!=2){
				    			item.setUploadStatus(3);
				    		}
				    	}
						Message msg = handler.obtainMessage();
						msg.what = 8;
						handler.sendMessage(msg);
				    	//2.将所有图片上传到服务器.
				    	PicUploader pu=new PicUploader(context, list,listener);
				    	//如果上传失败
				    	if(!pu.uploadAllPics()){
							// An upload failure ends the post here: message 2 is sent and nothing
							// is posted.
							handler.sendEmptyMessage(2);
				    		return 0;
				    	}	
					}	    		    
				    //否则的话,直接下面的过程
				    if(list.get(list.size()-2).getUploadStatus()==1){
				    	//3.将图片代码添加到帖子上.
				    	//遍历图片列表.
				    	for(int i=0;i<list.size()-1;i++){
					    		// The status is read again after the upload, so tags are added
					    		// only if the last picture now reports 1. Each of the size-1
					    		// pictures gets an [img] tag, followed by its description on the
					    		// next line when it has one.
					    		message.append("\n[img]");
					    		message.append(list.get(i).getImgUrl());
					    		message.append("[/img]");
					    		message.append("\n");
					    	
					    		if(list.get(i).getImgDesc()!=null && !"".equals(list.get(i).getImgDesc())){
					    			message.append((list.get(i).getImgDesc()));
					    			message.append("\n");
					    		}
				    		}
				    	
				    }
				}
				// 添加小尾巴
				TailBean tb = TailAdManager.getInstance().loadTail();
				// A tail whose toString is empty counts as no tail. Its name is wrapped in a [url]
				// link only when adurl is neither empty nor the text "null".
				if (tb != null && !"".equals(tb.toString())) {
					String tailUrl = tb.getAdurl();
					if (!"".equals(tailUrl) && !"null".equals(tailUrl)) {
						message.append("\n\n[size=1][url=");
						message.append(tailUrl);
						message.append("]");
						message.append(tb.getAdname());
						message.append("[/url][/size]");
					} else {
						message.append("\n\n[size=1]" + tb.getAdname()
								+ "[/size]");
					}

					// 添加自定义小尾巴
					if (footer != null && footer.length() > 0) {
						// After a tail, the footer follows a single newline; with no tail it gets
						// the blank line the tail would otherwise have provided.
						message.append("\n[size=1][color=#898989]" + footer
								+ "[/color][/size]");
					}
				} else {
					// 添加自定义小尾巴
					if (footer != null && footer.length() > 0) {
						message.append("\n\n[size=1][color=#898989]" + footer
								+ "[/color][/size]");
					}
				}
				// 发帖
				String url = ApiPaths.getPath("newThreadPath");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("fid", threadBean.getFid());
				params.put("token", AppPrefs.getToken(context));
				params.put("typeid", threadBean.getTypeid());
				params.put("subject", threadBean.getSubject());
				params.put("message", message.toString());
				// The form carries fid, token, typeid, subject and the assembled message. A null,
				// empty or "null" reply is reported as 5 without being parsed.
				String result = HttpUtils2.postForm(context, url, params);
				System.out.println("sendpost result = " + result);
				if (result == null || "".equals(result)
						|| "null".equals(result)) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				JSONObject json = new JSONObject(result);
				int erron = json.getInt("erron");
				String msg = json.getString("msg");
				// Only erron 0 counts as success: the new tid is sent as obj of message 9 and the
				// upload cache is cleared. Any other erron sends the server's msg with code 5. A
				// reply that is not JSON, or lacks erron or msg, throws out of doWork.
				if (erron == 0) {
					JSONObject data = json.getJSONObject("data");
					// 成功发帖,获取新帖的tid
					String tid = data.getString("tid");

					Message resultMsg = handler.obtainMessage();
					resultMsg.obj = tid;
					resultMsg.what = 9;
					handler.sendMessage(resultMsg);
					// 发帖成功移除缓存.
					clearUploadCache();
				}
				else {
					Message resultMsg = handler.obtainMessage();
					resultMsg.obj = msg;
					resultMsg.what = 5;
					handler.sendMessage(resultMsg);
				}
				return 0;
			}
		});
		task.execute(0);
	}
	
	private void clearUploadCache() {
		DefaultContextTask task = new DefaultContextTask(context);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
					Integer... params) throws Exception {
				//清空缓存.
				AppPrefs.clearUploadSize(context);
				// The stored upload size is always cleared, but the upload_pho folder is deleted
				// only when storage is mounted.
				if (NetworkChecker.isStorageMounted()) {
					FileUtil2.deleteFile(new File(PathUtil
										.buildPath("/upload_pho"))); // 删除原来的缓存文件
				}
				return 0;
			}
		});
		task.execute(0);
	}
}
