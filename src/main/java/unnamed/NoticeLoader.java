/*
 * Fetches notice data for the logged-in user and reports it to a Handler as message codes. The
 * static loadNoticeNum reads two counters and stays silent on every failure except a token error.
 * The instance methods loadSystemMsgs and loadPersonalNotices each page through a list from their
 * own endpoint and report every outcome they handle. All three post the stored token through
 * HttpUtils2.postForm and dispatch on the reply's erron field. On the two token error codes they
 * clear the stored token before sending message 16.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.MyThreadMsgBean;
import com.torvivex.client.bean.MyThreadsMsgBean;
import com.torvivex.client.bean.NoticeNumBean;
import com.torvivex.client.bean.SystemMsgBean;
import com.torvivex.client.bean.SystemMsgsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeLoader
{
    /**
     * Used only by the instance methods, for the task, the token lookup and the request.
     */
    private Context   context;

    public NoticeLoader(Context context)
    {
        this.context = context;
    }
    
    /**
     * Static so it can run without an instance. The caller's context serves for the task, the
     * token and the request.
     */
    public static void loadNoticeNum(final Context context, final Handler handler)
    {
        PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>()
        {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception
            {
                String url = ApiPaths.getApiPath("noticeNumPath");
                HashMap<String, String> postParams = new HashMap<String, String>();
                // The token is sent as stored. There is no empty check here, unlike the favorites
                // and threads loaders.
                postParams.put("token", AppPrefs.getToken(context));
                String jsonData = HttpUtils2.postForm(context, url, postParams);
                // A null reply sends nothing, so the handler may get no message at all from this
                // run.
                if (null == jsonData)
                {
                    // 不做对外通告
                }
                else
                {
                    // 通知界面已经获取到了数据
                    Message msg = handler.obtainMessage();
                    try
                    {
                        JSONObject dataObject = new JSONObject(jsonData);
                        String erron = dataObject.getString("erron");
                        if ("0".equals(erron))
                        {/* 成功 */
                            // data must be an object holding integer fields mypost and pm. A
                            // missing or non-numeric field throws, and the run ends silently in
                            // the catch.
                            JSONObject someObject = dataObject.getJSONObject("data");
                            NoticeNumBean num = new NoticeNumBean();
                            num.setMypost(someObject.getInt("mypost"));
                            num.setPm(someObject.getInt("pm"));
                            // Message 4 carries a NoticeNumBean holding both counts.
                            msg.obj = num;
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                        else if ("000013".equals(erron) || "00006".equals(erron))
                        {// 000013 token异常 00006 token 过期
                            // Besides sending the message, clearing the token is the only effect
                            // this method has.
                            AppPrefs.clearToken(context);
                            msg.what = 16;
                            handler.sendMessage(msg);
                        }
                        else
                        {/* 失败 */
                            
                        }
                        
                    }
                    catch (Exception e)
                    {
                        // Parse failures are only printed, and no message reaches the handler.
                        e.printStackTrace();
                        // 不做对外通告
                    }
                }
                return 0 ;
            }

        });
        task.execute(0);
    }

    
    /**
     * Requests one page of messages filtered by announcepm. It reports message 4 with a
     * SystemMsgsBean, 8 for an empty page, 5 for no reply, 6 with the server's msg text for other
     * errors, 7 for a parse failure, and 16 after clearing the token.
     */
    public void loadSystemMsgs(final Handler handler, final String page)
    {
        PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>()
        {

            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception
            {
                String path = ApiPaths.getApiPath("personalMsgPath");
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("filter", "announcepm");//System Msg
                postParams.put("page", page);
                // The token is added without an empty check, so an empty token still goes to the
                // server.
                postParams.put("token", AppPrefs.getToken(context));

                String jsonData = HttpUtils2.postForm(context, path, postParams);
                if (null == jsonData)
                {
                    handler.sendEmptyMessage(5);
                }
                else
                {
                    // 通知界面已经获取到了数据
                    Message msg = handler.obtainMessage();
                    try
                    {
                        JSONObject dataObject = new JSONObject(jsonData);
                        String erron = dataObject.getString("erron");
                        if ("0".equals(erron))
                        {
                            // getJSONArray requires data to be an actual JSON array. Unlike the
                            // favorites loader, it is not re-parsed from text, so a string value
                            // here throws and ends as message 7.
                            JSONArray array = dataObject.getJSONArray("data");
                            if (array.length() >= 1)
                            {
                                SystemMsgsBean systemMsgsBean = new SystemMsgsBean();
                                // Paging values are copied from the top level of the reply as
                                // strings.
                                systemMsgsBean.setNowPage(dataObject.getString("nowPage"));
                                systemMsgsBean.setTotalPage(dataObject.getString("totalPage"));
                                List<SystemMsgBean> mythreadsMsgsBean = new ArrayList<SystemMsgBean>();
                                for (int i = 0; i < array.length(); i++)
                                {
                                    mythreadsMsgsBean.add( JsonUtil.fromJson(array.getString(i), SystemMsgBean.class));
                                }
                                // The list keeps the order of the data array.
                                systemMsgsBean.setMyThreadsMsgsBean(mythreadsMsgsBean);
                                msg.obj = systemMsgsBean;
                                msg.what = 4;

                                handler.sendMessage(msg);
                            }
                            else
                            {
                                // 跳转到页面 通知无数据
                                handler.sendEmptyMessage(8);
                            }
                        }
                        else if ("000013".equals(erron) || "00006".equals(erron))
                        {// 000013 token异常 00006 token 过期
                            AppPrefs.clearToken(context);
                            msg.what = 16;
                            handler.sendMessage(msg);
                        }
                        else
                        {/* 失败 */
                            // A missing msg key throws here, and the catch sends message 7 instead
                            // of 6.
                            String errorMsg = dataObject.getString("msg");
                            msg.what = 6;
                            msg.obj = errorMsg;
                            handler.sendMessage(msg);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Any JSON or missing-key failure ends as message 7.
                        handler.sendEmptyMessage(7);
                    }
                }
                return 0 ;
            }
        });
        task.execute(0);
    }

    /**
     * Requests one page of post notices (type post) and reports them as a MyThreadsMsgBean. It
     * uses the same message codes as loadSystemMsgs: 4, 8, 5, 6, 7 and 16.
     */
    public void loadPersonalNotices(final Handler handler,final String page)
    {
        PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>()
        {

            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception
            {
                String path = ApiPaths.getApiPath("personalNoticePath");
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("type", "post");
                postParams.put("page", page);
                postParams.put("token", AppPrefs.getToken(context));

                String jsonData = HttpUtils2.postForm(context, path, postParams);
                if (null == jsonData)
                {
                    handler.sendEmptyMessage(5);
                }
                else
                {
                    // 通知界面已经获取到了数据
                    Message msg = handler.obtainMessage();
                    try
                    {
                        JSONObject dataObject = new JSONObject(jsonData);
                        String erron = dataObject.getString("erron");
                        if ("0".equals(erron))
                        {
                            JSONArray array = dataObject.getJSONArray("data");
                            if (array.length() >= 1)
                            {
                                MyThreadsMsgBean myThreadsMsgBeans = new MyThreadsMsgBean();
                                // Only totalPage is recorded; the current page is not read from
                                // this reply.
                                myThreadsMsgBeans.setTotalPage(dataObject.getString("totalPage"));
                                List<MyThreadMsgBean> mythreadsMsgsBean = new ArrayList<MyThreadMsgBean>();
                                for (int i = 0; i < array.length(); i++)
                                {
                                    // Each array element is mapped from its JSON text to a
                                    // MyThreadMsgBean, in array order.
                                    mythreadsMsgsBean.add( JsonUtil.fromJson(array.getString(i), MyThreadMsgBean.class));
                                }
                                myThreadsMsgBeans.setMyThreadsMsgBean(mythreadsMsgsBean);
                                msg.obj = myThreadsMsgBeans;
                                msg.what = 4;
                                handler.sendMessage(msg);
                            }
                            else
                            {
                                // 跳转到页面 通知无数据
                                handler.sendEmptyMessage(8);
                            }
                        }
                        else if ("000013".equals(erron) || "00006".equals(erron))
                        {// 000013 token异常 00006 token 过期
                            AppPrefs.clearToken(context);
                            msg.what = 16;
                            handler.sendMessage(msg);
                        }
                        else
                        {/* 失败 */
                            // As in loadSystemMsgs, a missing msg key throws and becomes message
                            // 7.
                            String errorMsg = dataObject.getString("msg");
                            msg.what = 6;
                            msg.obj = errorMsg;
                            handler.sendMessage(msg);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Parse failures are reported as message 7, matching loadSystemMsgs.
                        handler.sendEmptyMessage(7);
                    }
                }
                return 0 ;
            }
        });
        task.execute(0);
    }
}
