/*
 * Fetches one page of the current user's own threads from the myThreadPath endpoint and reports
 * the outcome to a Handler as a message code. It uses the same token check and erron dispatch as
 * the favorites loader, but it sends no page size. It maps the whole reply onto MyThreadDataBean
 * and records nowPage and nextPage. Its failure codes differ: a server error is message 6 with the
 * msg text, and a parse failure is message 2.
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

public class MyThreadsLoader
{
    private Context context;
    
    public MyThreadsLoader(Context context)
    {
        this.context = context;
    }
    
    
    public void loadMyThreads(final Handler handler, final String page)
    {
        PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>()
        {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception
            {
                // This Message is shared by the branches that set msg.what. The others send empty
                // messages, so each handled outcome sends one message.
                Message msg = handler.obtainMessage();
                String token = AppPrefs.getToken(context);
                // Without a stored token the run stops with message 16 before any request is made.
                if ("".equals(token))
                {
                    msg.what = 16;                   
                    handler.sendMessage(msg);
                }
                else
                {
                    String apiPath = ApiPaths.getApiPath("myThreadPath");

                    HashMap<String, String> postParams = new HashMap<String, String>();
                    postParams.put("token", token);
                    postParams.put("page", page);
                    String jsonData = HttpUtils2.postForm(context, apiPath, postParams);
                    if (null == jsonData)
                    {
                        // A null reply from postForm becomes message 5.
                        handler.sendEmptyMessage(5);
                    }
                    else
                    {
                        // 通知界面已经获取到了数据
                        try
                        {
                            JSONObject dataObject = new JSONObject(jsonData);
                            String erron = dataObject.getString("erron");
                            if ("0".equals(erron))
                            {
                                // data is parsed here only to test whether it is empty. The bean
                                // itself is built from the full reply text below.
                                JSONArray array = new JSONArray(dataObject.getString("data"));
                                if (array.length() >= 1)
                                {
                                    // JsonUtil maps the whole reply text, not just data, onto
                                    // MyThreadDataBean. Page info is then set on it separately.
                                    MyThreadDataBean myThreadsDataBean = JsonUtil.fromJson(jsonData, MyThreadDataBean.class);
                                    PageInfo pageInfo = new PageInfo();
                                    pageInfo.setNowPage(dataObject.getString("nowPage"));
                                    // Unlike the favorites loader, this records nextPage rather
                                    // than totalPage.
                                    pageInfo.setNextPage(dataObject.getString("nextPage"));
                                    myThreadsDataBean.setPageInfo(pageInfo);
                                    msg.what = 4;
                                    msg.obj = myThreadsDataBean;
                                    handler.sendMessage(msg);
                                }
                                else
                                {
                                    // 跳转到页面 通知无数据
                                    handler.sendEmptyMessage(7);
                                }
                            }
                            else if ("000013".equals(erron) || "00006".equals(erron))
                            {// 000013 token异常 00006 token 过期
                                AppPrefs.clearToken(context);
                                msg.what = 16;                                
                                handler.sendMessage(msg);
                            }
                            else
                            {// 更新失败
                                // Message 6 here carries the server's msg text. A missing msg key
                                // throws instead and ends as message 2.
                                msg.what = 6;
                                msg.obj = dataObject.getString("msg");

                                handler.sendMessage(msg);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // Any parse or missing-key failure is reported as message 2.
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
                return 0 ;
            }
        });
        task.execute(0);
    }
    
}
