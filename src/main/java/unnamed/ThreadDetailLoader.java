/*
 * Fetches one thread's posts over HTTP on a background task and flattens each post into an ordered
 * list of typed display rows: header, text, image, gif, table, video, activity and poll. Both load
 * methods build a form request for one of two endpoints and hand the raw response to
 * parseThreadDetail, which reports its outcome through postMessage as a Handler message whose arg1
 * carries the caller's requestId. The handler, task and released fields are shared state, and
 * release cuts off message delivery. Non-gif images from every post are also gathered into one
 * image list kept beside the rows.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;

import com.torvivex.client.bean.ActBean;
import com.torvivex.client.bean.FieldBean;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PollBean;
import com.torvivex.client.bean.PollOptionBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.SheetBean;
import com.torvivex.client.bean.SheetCellBean;
import com.torvivex.client.bean.SheetCellsBean;
import com.torvivex.client.bean.ThreadDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ContextTask.Callback;

public class ThreadDetailLoader {
	private Context context;
	private String tid;
	/**
	 * Receiver of every result message; release sets it to null, which stops all further posting.
	 */
	private Handler handler = null;
	/**
	 * Holds only the most recently started task; each load call replaces it and release drops it.
	 */
	private PreExecuteHandlerTask task = null;
	/**
	 * Once true, postMessage sends nothing even while a handler is still set.
	 */
	private boolean released = false;
	

	public ThreadDetailLoader(Context ctx,String tid,Handler handler){
		this.context = ctx;
		this.tid = tid;
		this.handler = handler;
	}
	

	/**
	 * 获取作者贴
	 * @param requestId
	 * @param page
	 */
	public void loadAuthorReplies(final int requestId, final String page) {
		// Each call overwrites the task field without stopping an earlier task, so replies from
		// several requests can reach the handler and are told apart by requestId.
		task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String path = ApiPaths.getPath("checkAuthorReplyPath");
				HashMap<String, String> property = new HashMap<String, String>();
				property.put("tid", tid);
				property.put("token", AppPrefs.getToken(context));
				property.put("page", page);
				property.put("pagesize", "10");
				String statusJson = HttpUtils2.postForm(context, path, property);
				// parseThreadDetail always returns 0; the real outcome travels only as a handler
				// message.
				return parseThreadDetail(statusJson, requestId);
			}
			
		});
		task.execute(0);
	}
	

	/**
	 * 加载帖子列表数据
	 * @param requestId
	 * @param page
	 */
	public void loadThread(final int requestId, final String page) {
		task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// Stores the API base URL as the request referer before posting, which together
				// with the endpoint is all that differs from loadAuthorReplies.
				String referer = ApiPaths.getBaseUrl();
				AppPrefs.setRequestReferer(context, referer);
				String path = ApiPaths.getPath("viewThreadPath");
				HashMap<String, String> property = new HashMap<String, String>();
				property.put("tid", tid);
				property.put("token", AppPrefs.getToken(context));
				property.put("page", page);
				property.put("pagesize", "10");
				String statusJson = HttpUtils2.postForm(context, path, property);
				return parseThreadDetail(statusJson, requestId);
			}
			
		});
		task.execute(0);
	}
	
	/**
	 * 解析数据
	 * @param statusJson 封装数据
	 * @param requestId 请求编号
	 * @return
	 */
	private int parseThreadDetail(String statusJson,int requestId){
		// A null response is reported as 5 with no payload. Otherwise the JSON decides: 4 with the
		// built bean, 2 when forummsginfo is empty, 16 after clearing the token, 6 with the
		// server's msg, or 7 when any step throws, including a missing required key, since
		// getString, getInt and getJSONArray throw on absent fields.
		if (statusJson == null) { //1.判断网络异常
			postMessage(5, null, requestId); //5文件传输异常
		} else {  
			try {
				PostDetialListBean postDetialListBean = null;//帖子详细信息对象数据
				JSONObject jsonObject = new JSONObject(statusJson);//json 对象
				String erron = jsonObject.getString("erron");//异常判断
				if ("0".equals(erron)) { //2.先判断是否成功
					JSONObject mJsonObject = jsonObject.getJSONObject("data");
					JSONArray array = mJsonObject.getJSONArray("forummsginfo");
					if (array != null && array.length() >= 1) { 
				 		postDetialListBean = new PostDetialListBean();
				 		
						// navigation is required; if it is absent getJSONArray throws and the
						// whole page is reported as 7.
						JSONArray navigationArr = mJsonObject.getJSONArray("navigation");
						List<String> list = new ArrayList<String>();
						for (int j = 0; j < navigationArr.length(); j++) {
							list.add(navigationArr.getString(j));
						}
						postDetialListBean.setNavigation(list);
						
				 		List<ThreadDetailBean> threadDetailList = new ArrayList<ThreadDetailBean>();
						// imgList gathers every non-gif image from the blocks, messages and
						// attachments of all posts, in row order, and ends up inside the bean's
						// ImgListBean.
						ImgListBean imgListBean = new ImgListBean();
						List<PostDetailTypeBean> imgList = new ArrayList<PostDetailTypeBean>();
					    for (int i = 0; i < array.length(); i++) {
						    JSONObject obj = array.getJSONObject(i);
						    //往bean添加数据
						    ThreadDetailBean b = new ThreadDetailBean();
						    // Each post opens with a header row of type 0; its blocks, messages,
						    // attachments and videos follow it as separate rows.
						    b.setItemType(0);//用户信息0
						    b.setTid(obj.getString("tid"));// 帖子ID
						    b.setPid(obj.getString("pid"));// 主题ID
						    b.setAuthor(obj.getString("author"));// 作者
						    b.setAuthorid(obj.getString("authorid"));// 作者ID
						    b.setAvatarUrl(obj.getString("avatarUrl"));// 作者头像
						    b.setTitle(obj.getString("title"));// 标题
						    b.setUrls(obj.getString("urls"));//题图
						    b.setDateline(obj.getString("dateline"));// 时间
						    b.setNofollowUrl(obj.getString("nofollowUrl"));//个人信息URL
						    b.setFloor(obj.getInt("floor"));// 楼层
						    threadDetailList.add(b);
					    	
							//block数据,特殊信息封装,可以是文字、图片、签名
							//通过mType区别msgType= 0文字1图片, imgType=0 文字1 图片，
							JSONArray blockArr = obj.getJSONArray("block");
							// Block rows use types 4 (text), 5 (image) and 6 (gif), kept distinct
							// from message rows 1, 2 and 3; block text is only trimmed, not passed
							// through normalizeNewlines.
							for (int j = 0; j < blockArr.length(); j++) {
								ThreadDetailBean createBean = new ThreadDetailBean();
								JSONObject blockObn = blockArr.getJSONObject(j);
								PostDetailTypeBean postDetailTypeBean = new PostDetailTypeBean();
								if (blockObn != null && blockObn.getInt("msgType") == 0) {//文字
									createBean.setItemType(4);//文字封装
									Spanned sp = Html.fromHtml(blockObn.getString("msg"));
									//bean添加
									postDetailTypeBean.setImgType(blockObn.getInt("imgType"));
									postDetailTypeBean.setMsg(sp.toString().trim());
									postDetailTypeBean.setMsgType(blockObn.getInt("msgType"));//0标识
								} else if (blockObn != null && blockObn.getInt("msgType") == 1) { //图片属性
									postDetailTypeBean.setImgType(blockObn.getInt("imgType"));
									postDetailTypeBean.setMsg(blockObn.getString("msg"));
									postDetailTypeBean.setMsgType(blockObn.getInt("msgType"));//1标识
									
									// The gif test is a case-sensitive suffix check, so a URL
									// ending in "GIF" counts as a plain image and joins imgList;
									// gifs never enter imgList.
									if (blockObn.getString("msg") != null && blockObn.getString("msg").endsWith("gif")) {//gif
										createBean.setItemType(6);//gif属性
										
									} else { //图片
										createBean.setItemType(5);//图片添加
										imgList.add(postDetailTypeBean);
									}
								}
								createBean.setPdTypeBean(postDetailTypeBean);
								threadDetailList.add(createBean);
							}
							
							
							
							// message数据
							JSONArray messArr = obj.getJSONArray("message");
							for (int j = 0; j < messArr.length(); j++) {
								ThreadDetailBean createBean = new ThreadDetailBean();
								JSONObject messObj = messArr.getJSONObject(j); 
								PostDetailTypeBean postDetailTypeBean = new PostDetailTypeBean();
								if (messObj != null && messObj.getInt("msgType") == 0) {//文字
									createBean.setItemType(1);//文字
									Spanned sp = Html.fromHtml(messObj.getString("msg"));
									//数据转换
									postDetailTypeBean.setImgType(messObj.getInt("imgType"));
									// A message whose text is empty after collapsing newlines,
									// such as a lone "\n", is skipped, so no empty text row is
									// added.
									String msgBody = normalizeNewlines(sp.toString());
									if("".equals(msgBody)) {//空过滤
										continue;
									}
									
									postDetailTypeBean.setMsg(msgBody);
									postDetailTypeBean.setMsgType(messObj.getInt("msgType"));//0标识
									createBean.setPdTypeBean(postDetailTypeBean);// 信息
								} else if (messObj != null && messObj.getInt("msgType") == 1) {//图片
									postDetailTypeBean.setImgType(messObj.getInt("imgType"));
									postDetailTypeBean.setMsg(messObj.getString("msg"));
									postDetailTypeBean.setMsgType(messObj.getInt("msgType"));//1标识
									
									if (messObj.getString("msg") != null && messObj.getString("msg").endsWith("gif")) {//gif类型
										createBean.setItemType(3);//gif属性
										
									} else {//普通图片
										createBean.setItemType(2);//图片标识
										imgList.add(postDetailTypeBean);
									}
									createBean.setPdTypeBean(postDetailTypeBean);
								} else if (messObj != null
										&& messObj.getInt("msgType") == 2) {
									// sheet格式
									createBean.setItemType(7);//表格属性

									// msgType 2 is a table whose layout arrives as a JSON string
									// that is parsed again; each cell is then placed on a grid of
									// maxColumn columns, honouring rowSpan and colSpan.
									String layout = messObj
											.getString("layout");
									JSONObject layoutObj = new JSONObject(
											layout);

									SheetBean sheet = new SheetBean();
									sheet.setMaxColumn(layoutObj
											.getInt("maxColumn"));//最大列数
									sheet.setMaxRow(layoutObj.getInt("maxRow"));//最大行数
									JSONArray rows = new JSONArray(
											layoutObj.getString("rows")); //表格行数组添加
									List<SheetCellsBean> sheetRowList = new ArrayList<SheetCellsBean>();
									// mark[c] counts how many rows below the current one column c
									// is still covered by an earlier cell with rowSpan above 1.
									// Spanned columns must stay within maxColumn, or the array
									// write throws and the page is reported as 7.
									int[] mark = new int[sheet.getMaxColumn()];//最大列数定义
									int id = 0;
									for (int m = 0; m < rows.length(); m++) {
										JSONObject rowsInfo = rows
												.getJSONObject(m);
										JSONArray cells = rowsInfo
												.getJSONArray("cells");
										SheetCellsBean cellsBean = new SheetCellsBean();//表格的行Bean
										List<SheetCellBean> cellList = new ArrayList<SheetCellBean>();
										// count is the column from which the row's next cell may
										// start; it moves past covered columns and past each
										// cell's colSpan.
										int count = 0; // 标记点
										for (int o = 0; o < cells.length(); o++) {
											JSONObject cellObj = cells
													.getJSONObject(o);
											
											SheetCellBean cellBean = new SheetCellBean();
											
											// 当前单元格所占列数和行数
											int cSep = cellObj
													.getInt("colSpan");
											int rSep = cellObj
													.getInt("rowSpan");
											
											// 记录当前所解析单元格的列宽和行宽
											cellBean.setColSpan(cSep);//列
											cellBean.setRowSpan(rSep);//行
											cellBean.setRSpecstart(m);//行起始点
											
											int startIndex = count; // 用来记录当前所解析的列的索引
											int curColIndex = startIndex;
											// Walks right from count: a covered column uses up one
											// of its rows (mark drops by one) and is skipped, and
											// the first free column becomes the cell's start.
											// Example with 3 columns: row 0 holds A(colSpan 1,
											// rowSpan 2) and B(colSpan 2, rowSpan 1); A starts at
											// 0 and sets mark[0]=1, B starts at 1, count ends at
											// 3. In row 1, C(colSpan 2) finds mark[0]=1, drops it
											// to 0, and starts at column 1.
											while (curColIndex < mark.length) {
												if (mark[curColIndex] >= 1) { // 当前索引位置在之前的行中单元格出现跨行
													mark[curColIndex] = mark[curColIndex] - 1;//跨行剩余数减1
													count = count + 1;//位置加1
													curColIndex = curColIndex + 1;//下一个移动
												} else {
													// 遇到空闲，将当前遇到的空闲索引值“放进”当前的单元格信息里
													cellBean.setCSpecStart(curColIndex);// 列索引
													// 遇到无主之地，就需要从那片地儿开始插上我们的大旗喽~
													// 同时，还需要根据rowSpan&colSpan来更新标记数组的内容
													if (rSep > 1) { // 当前列有子行
														// A cell spanning several rows reserves rowSpan
														// minus 1 further rows on each of its colSpan
														// columns; a single-row cell leaves mark unchanged.
														if (cSep > 1) { // 当前列有子列
															for (int p = 0; p < cSep; p++) {
																mark[curColIndex
																		+ p] = mark[curColIndex
																		+ p]
																		+ (rSep - 1);//当前列和列，加行减1
																
															}
														} else { // 当前列无子列
															mark[curColIndex] = mark[curColIndex]
																	+ rSep - 1;//当前列加
														}
													}
													break;
												}
											}
											// count already includes skipped columns; adding
											// colSpan moves it past this cell, so start 1 with
											// colSpan 2 gives 3.
											count = count + cSep;//下次执行加上列数
											JSONArray contentArr = cellObj
													.getJSONArray("content");
											List<PostDetailTypeBean> contentBeanList = new ArrayList<PostDetailTypeBean>();
											for (int n = 0; n < contentArr
													.length(); n++) {
												JSONObject subObj = contentArr
														.getJSONObject(n);
												PostDetailTypeBean subBean = new PostDetailTypeBean();
												subBean.setImgType(subObj
														.getInt("imgType"));//0文字1图片
												subBean.setMsgType(subObj
														.getInt("msgType"));//0文字1图片
												Spanned sp = Html.fromHtml(subObj
														.getString("msg"));
												subBean.setMsg(sp.toString());//消息
												contentBeanList.add(subBean);
											}
											cellBean.setContents(contentBeanList);//内容添加
											cellBean.setBeanID(id); // 为bean 设置id
											
											cellList.add(cellBean);
											// ids start at 0 for each table and run across all its
											// rows, so every cell of one sheet gets a distinct id.
											id = id + 1; // id自增，这样就实现了对每个sheetCell的标识
										}
										// Columns past the last cell of this row are still covered from above.
										for (int c = count; c < mark.length; c++) {
											// Columns this row's cells never reached still use up
											// one covered row. Example with 2 columns: row 0 puts
											// B at column 1 with rowSpan 3, so mark[1]=2; a next
											// row holding one single-column cell ends at count 1,
											// and this loop lowers mark[1] to 1, then to 0 on the
											// row after.
											if (mark[c] >= 1) {
												mark[c] = mark[c] - 1;
											}
										}
										cellsBean.setCells(cellList);
										sheetRowList.add(cellsBean);
									}
									sheet.setRows(sheetRowList); //最终结果存进去
									createBean.setSheet(sheet);
								}
								threadDetailList.add(createBean);
							}
							
							//附件，有些附件传到message里所以可能为空
							JSONArray attArr = obj
									.getJSONArray("attachments");
							// Attachments always become plain image rows of type 2 with imgType
							// and msgType 1 and join imgList, without the gif check used for
							// messages.
							for (int j = 0; j < attArr.length(); j++) {
								ThreadDetailBean createBean = new ThreadDetailBean();
								PostDetailTypeBean typeBean = new PostDetailTypeBean();
								JSONObject imgObj = attArr.getJSONObject(j);
								
								typeBean.setImgType(1);
								typeBean.setMsg(imgObj.getString("url"));
								typeBean.setMsgType(1);
								imgList.add(typeBean);
								
								createBean.setPdTypeBean(typeBean);
								createBean.setItemType(2);//附件操作
								threadDetailList.add(createBean);
							}
							
							//视频
							JSONArray videoUrls = obj
									.getJSONArray("videoUrls");
							List<String> videoList = new ArrayList<String>();
							for (int j = 0; j < videoUrls.length(); j++) {
								ThreadDetailBean thr = new ThreadDetailBean();
								thr.setItemType(8);//视频操作
								thr.setVideoUrl(videoUrls.getString(j));
								threadDetailList.add(thr);
							}
							
							//活动
							if(obj.getJSONObject("act").has("tid")){
								JSONObject act = obj.getJSONObject("act");
								ThreadDetailBean actRow = new ThreadDetailBean();
								ActBean actBean = new ActBean();
								actBean.setAid(act.getString("aid"));
								actBean.setTitle(obj.getString("title"));
								actBean.setApplynumber(act.getString("applynumber"));
								actBean.setClass_type(act.getString("class_type"));
								actBean.setCost(act.getString("cost"));
								actBean.setCredit(act.getString("credit"));
								actBean.setExpiration(act.getString("expiration"));
								actBean.setGender(act.getString("gender"));
								actBean.setNumber(act.getString("number"));
								actBean.setPlace(act.getString("place"));
								actBean.setStarttimefrom(act.getString("starttimefrom"));
								actBean.setStarttimeto(act.getString("starttimeto"));
								actBean.setTid(act.getString("tid"));
								actBean.setUid(act.getString("uid"));
								FieldBean fieldBean = new FieldBean();
								JSONObject ufield = act.getJSONObject("ufield");
								fieldBean.setMobile(ufield.getString("mobile"));
								fieldBean.setQq(ufield.getString("qq"));
								fieldBean.setRealname(ufield.getString("realname"));
								actBean.setUfield(fieldBean);
								
								actRow.setAct(actBean);
								actRow.setItemType(9);
								// Inserting at index 1 places the row right after the first post's
								// header in the whole list, whichever post the activity belongs
								// to.
								threadDetailList.add(1, actRow);
							}
							
							//投票
							if(obj.getJSONObject("poll").has("tid")){
								JSONObject poll = obj.getJSONObject("poll");
								ThreadDetailBean pollRow = new ThreadDetailBean();
								PollBean pollBean = new PollBean();
								pollBean.setTitle(obj.getString("title"));
								pollBean.setExpiration(poll.getString("expiration"));
								pollBean.setIsimage(poll.getString("isimage"));
								pollBean.setMaxchoices(poll.getString("maxchoices"));
								pollBean.setMultiple(poll.getString("multiple"));
								pollBean.setOvert(poll.getString("overt"));
								pollBean.setPollpreview(poll.getString("pollpreview"));
								pollBean.setTid(poll.getString("tid"));
								pollBean.setVisible(poll.getString("visible"));
								pollBean.setVoters(poll.getString("voters"));
								List<PollOptionBean> poll_option = new ArrayList<PollOptionBean>();
								JSONArray option = poll.getJSONArray("poll_option");
								for (int j = 0; j < option.length(); j++) {
									PollOptionBean optionBean = new PollOptionBean();
									optionBean.setDisplayorder(option.getJSONObject(j).getString("displayorder"));
									optionBean.setPolloption(option.getJSONObject(j).getString("polloption"));
									optionBean.setPolloptionid(option.getJSONObject(j).getString("polloptionid"));
									optionBean.setTid(option.getJSONObject(j).getString("tid"));
									optionBean.setVoterids(option.getJSONObject(j).getString("voterids"));
									optionBean.setVotes(option.getJSONObject(j).getString("votes"));
									poll_option.add(optionBean);
								}
								System.out.println(pollBean.toString());
								pollBean.setPoll_option(poll_option);
								pollRow.setPoll(pollBean);
								pollRow.setItemType(10);
								// Added after the activity, so when a post has both, the poll
								// takes index 1 and the activity moves to index 2.
								threadDetailList.add(1, pollRow);
							}
					    }
					    
					    // 往文章上面添加
					    imgListBean.setImgList(imgList);
					    postDetialListBean.setImgList(imgListBean);
					    
					    postDetialListBean.setForummsginfo(threadDetailList);//文件数据
					    PageInfo pageInfo = new PageInfo();
					    // Page numbers are read from the top level of the response, not from data.
					    pageInfo.setNowPage(jsonObject.getString("nowPage"));
					    pageInfo.setTotalPage(jsonObject.getString("totalPage"));
					    postDetialListBean.setPageinfo(pageInfo);
					    //通知成功
					    postMessage(4, postDetialListBean, requestId);
					} else {//数组异常
						//无有效数据
						postMessage(2, null, requestId); //2无有效数据
					}
				} else if ("000013".equals(erron) || "00006".equals(erron)) {  //token过期和session过期
					// The two session-expiry codes clear the stored token before reporting 16.
					AppPrefs.clearToken(context);// 清空token
					postMessage(16, null, requestId);//重新登录
				} else {
					postMessage(6, jsonObject.getString("msg"), requestId);
				}
			} catch (Exception e) { 
				e.printStackTrace();
				postMessage(7, null, requestId);//转换异常
			}
		}
		return 0;
	}
	
	/**
	 * Replaces "\n\n" with "\n" and recurses until no double newline is left, then drops one
	 * leading newline when the length exceeds 2 and one trailing newline. Example: "\n\nab\n\n\n"
	 * becomes "\nab\n\n", then "\nab\n", then "ab\n", and finally "ab".
	 */
	private String normalizeNewlines(String msgBody ){
		if (msgBody.contains("\n\n")) {
			msgBody = msgBody.replace("\n\n", "\n");
			msgBody = normalizeNewlines(msgBody);
		} else {
			//不含有"\n\n"情况下对于开头和结尾的"\n"进行处理
			if (msgBody.startsWith("\n") && msgBody.length() > 2) {
				msgBody = msgBody.substring(1); //去掉开头的\n
			}
			if (msgBody.endsWith("\n")) {//如果以\n结尾的话
				msgBody = msgBody.substring(0, msgBody.lastIndexOf("\n"));
			}
		}
		return msgBody;
	}
	
	/**
	 * 通知消息
	 * @param what 消息类型
	 * @param obj 数据
	 * @param arg1 请求编号
	 */
	private void postMessage(int what,Object obj,int arg1){
		// The field is read once, so the null check and the send use the same reference even if
		// release clears the field in between.
		Handler h = handler;
		if(!released&&h!=null){
			Message msg = h.obtainMessage();
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = arg1;
			h.sendMessage(msg);
		}
		
	}
	/**
	 * 关闭回调
	 * @param flag
	 */
	public void release(boolean flag){
		// Passing true blocks later messages, and in either case dropping the handler also stops
		// delivery. The task reference is only discarded, with no cancel call, and System.gc is
		// merely a request to the collector.
		this.released = flag;
		this.handler = null;
		task = null;
		System.gc();
	}
}
