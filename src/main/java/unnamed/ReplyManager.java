/*
 * Builds and posts a forum reply on a background task, reporting each outcome to the caller's
 * Handler as a message code. The reply text is put together in order: an optional quote block from
 * the thread being answered, the user's content, image tags for uploaded pictures, then an
 * optional tail and network-type line. Pictures are uploaded through PicUploader before the post
 * when needed. After a successful post, the local upload folder and its size preference are
 * cleared on a second task. The single shared instance keeps one Context, set through setContext,
 * which every task here uses.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.TailBean;
import com.torvivex.client.bean.ThreadDetailBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 回帖管理类
 */
public class ReplyManager {
	/*单例ReplyManager*/
	private static final ReplyManager instance = new ReplyManager();
	/**
	 * Null until setContext is called; replyThread and clearUploadPhotos pass it straight to their
	 * tasks and preference calls.
	 */
	private Context context;
	private ReplyManager(){}
	public void setContext(Context context){this.context=context;}
	public static ReplyManager getInstance(){
		return instance;
	}
	
	/**
	 * 回复帖子
	 */
	public void replyThread(final Handler handler,final ThreadDetailBean thread, final String threadId, final String content, 
			final UploadListener uploadListener,final HashMap<String, AddPicItemBean> picItems, final CharSequence netType){
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> contextTask, Integer[] args)
					throws Exception {
				//添加回复引用内容
				StringBuilder replyContent = new StringBuilder();
				// The quote block is added only when a thread is given; otherwise the message
				// starts with the content itself.
				if(thread!=null){
					replyContent.append("[quote][size=2][color=#999999]");
					replyContent.append(thread.getAuthor()+"发表于"+thread.getDateline());
					replyContent.append("[/color]");
					replyContent.append("[/size]");
					replyContent.append(thread.getQuote());
					replyContent.append("[/quote]");
				}
				replyContent.append(content);
				
				// A map with one entry skips the picture section entirely. The last slot of the
				// ordered list is never uploaded or posted, so with n entries only slots 0 to n-2
				// can become images.
				if(picItems!=null&&picItems.size()>1){
					
					// Fills a list with n blank placeholders so items can be dropped into their
					// slots by index; remove-then-add at one index keeps the size at n.
					List<AddPicItemBean> pics = new ArrayList<AddPicItemBean>();
					pics.clear();
					for(int i=0;i<picItems.size();i++){
						AddPicItemBean pic = new AddPicItemBean();
						pics.add(pic);
					}
					Iterator<Map.Entry<String,AddPicItemBean>>iterator=picItems.entrySet().iterator(); 
					while(iterator.hasNext()){
						Map.Entry<String,AddPicItemBean> entry=iterator.next();
						String key=entry.getKey();
						AddPicItemBean item=picItems.get(key);
						int po = item.getPosition();
						// Position -1 sends the item to the last slot. Example: three entries at
						// positions 0, 1 and -1 give [item0, item1, item-1]; any slot no item
						// claims stays a blank bean.
						if(-1!=po){
							pics.remove(po);
							pics.add(po, item);
						}else{
							pics.remove(picItems.size()-1);
							pics.add(picItems.size()-1, item);
						}
					}
					// The slot just before the last (index n-2) stands for the whole batch. If it
					// is not in status 1, pending picture slots are marked with status 3 and the
					// uploader runs over the list.
					if(pics.get(pics.size()-2).getUploadStatus()!=1){
						for(int i=0;i<pics.size()-1;i++){
							AddPicItemBean pic = pics.get(i);
							
							if(pic.isAddPic()){
								
								// Only isAddPic slots whose status is neither 1 nor 2 are set to
								// 3; the others keep their status.
								if(pic.getUploadStatus()!=1 && pic.getUploadStatus()!=2){
									pic.setUploadStatus(3);
								}
								
							}
						}
						// Code 8 goes out before the upload starts; a failed upload sends code 2
						// and ends the task without posting.
						Message uploading = handler.obtainMessage();
						uploading.what = 8;
						handler.sendMessage(uploading);
						
						PicUploader uploader = new PicUploader(context, pics, uploadListener);
						if(!uploader.uploadAllPics()){
							handler.sendEmptyMessage(2);
							return 0;
						}
						
					}
					// Image tags are appended only if slot n-2 reached status 1. They cover slots
					// 0 to n-2, and each is followed by its description on its own line when that
					// description is non-empty.
					if(pics!=null&& pics.get(pics.size()-2).getUploadStatus()==1){
	        			for(int j=0;j<pics.size()-1;j++){
	        				replyContent.append("\n[img]");
	        				replyContent.append(pics.get(j).getImgUrl());
	        				replyContent.append("[/img]");
	        				replyContent.append("\n");
	        				if(pics.get(j).getImgDesc()!=null&&!"".equals(pics.get(j).getImgDesc())){
	        					replyContent.append(pics.get(j).getImgDesc());
	        					replyContent.append("\n");
	        				}
	        			}
	        		}
				}
				
				/**是否设置尾巴---开始*/
				TailBean tail = TailAdManager.getInstance().loadTail();
				// With a tail, the network type follows on the next line; without one it gets a
				// blank line before it, as the tail would.
				if(tail!=null&&!"".equals(tail.toString())){
					
					String url = tail.getAdurl();
					if(!"".equals(url)&& !"null".equals(url)){
						replyContent.append("\n\n[size=1][url=");
						replyContent.append(url);
						replyContent.append("]");
						replyContent.append(tail.getAdname());
						replyContent.append("[/url][/size]");
					}else{
						replyContent.append("\n\n[size=1]" + tail.getAdname() + "[/size]");
					}
					if(netType!=null){
						replyContent.append("\n[size=1][color=#898989]" + netType + "[/color][/size]");
					}
				}else{
					
					if(netType!=null){
						replyContent.append("\n\n[size=1][color=#898989]" + netType + "[/color][/size]");
					}
				}
				/**是否设置尾巴---结束*/
				
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("message", replyContent.toString());
				params.put("token", AppPrefs.getToken(context));
				params.put("tid", threadId);		
				String path = ApiPaths.getPath("replyThreadPath");
				// A null response sends code 6. For a JSON body, erron 0 sends 4 and clears
				// uploads, and 000013 or 00006 drops the saved token and sends 16. Other values
				// send 5 with the server's msg, and a parse or missing-key failure sends 7.
				String results = HttpUtils2.postForm(context, path, params);
				if (results == null) {
					handler.sendEmptyMessage(6);
					return 0;
				}
				Message message = handler.obtainMessage();
				try {
					JSONObject json = new JSONObject(results);
					String erron = json.getString("erron");
					if ("0".equals(erron)) {
						handler.sendEmptyMessage(4);
						ReplyManager.this.clearUploadPhotos();
						return 0;
					} else if ("000013".equals(erron) || "00006".equals(erron)) {
						AppPrefs.clearToken(context);
						message.what = 16;
						handler.sendMessage(message);
						return 0;
					} else {
						message.what = 5;
						message.obj = json.getString("msg");
						handler.sendMessage(message);
						return 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(7);
					return 0;
				}
			}

		});
		task.execute(new Integer[]{0});
	}
	
	/**
	 * Called only after code 4 has been sent; the clean-up runs on its own task.
	 */
	private void clearUploadPhotos(){
		DefaultContextTask task = new DefaultContextTask(context);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> contextTask, Integer[] params)
					throws Exception {
				AppPrefs.clearUploadSize(context);
				// The upload size pref is always cleared, but the directory is deleted only when
				// a storage card is mounted.
				if(!NetworkChecker.isStorageMounted()){
					return 0;
				}
				// Deletes the upload_pho folder under the path PathUtil builds, together with its
				// contents.
				File file = new File(PathUtil.buildPath("/upload_pho"));
				FileUtil2.deleteRecursively(file.getPath());
				return 0;
			}
		});
		task.execute(new Integer[]{0});
	}
}
