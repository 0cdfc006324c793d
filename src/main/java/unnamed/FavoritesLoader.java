/*
 * Fetches one page of the user's favorites from a server path the caller supplies and reports the
 * result to a Handler as a message code. The callback first requires a stored token. It then posts
 * token, page and a fixed page size of 20 through HttpUtils2.postForm and reads the erron field of
 * the JSON reply to pick an outcome. Only erron "0" with a non-empty list yields a FavDataBean.
 * The token error codes also clear the stored token, so later calls stop early with message 16.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.FavDataBean;
import com.torvivex.client.bean.FavsBean;
import com.torvivex.client.bean.PageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesLoader
{
    private Context context;
    
    public FavoritesLoader(Context context)
    {
        this.context = context;
    }

    /**
     * page is sent as text exactly as given, and path goes straight to postForm, so the caller
     * chooses the endpoint.
     */
    public void loadFavorites(final Handler handler,final String page,final String path)
    {
        PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>()
        {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception
            {
                // This one Message is used by every branch that sets msg.what. The other branches
                // use sendEmptyMessage, so each outcome handled below sends a single message.
                Message msg = handler.obtainMessage();
                String token = AppPrefs.getToken(context);
                // An empty token ends the run with message 16 and makes no network call. A null
                // token is not equal to "" and goes on to the request.
                if ("".equals(token))
                {
                    msg.what = 16;                   
                    handler.sendMessage(msg);                    
                }
                else
                {
                    HashMap<String, String> postParams = new HashMap<String, String>();
                    postParams.put("token", token);
                    postParams.put("page", page);
                    postParams.put("pagesize", "20");
                    String jsonData = HttpUtils2.postForm(context, path, postParams);
                    // A null reply from postForm is reported as message 5 before any parsing.
                    if (null == jsonData)
                    {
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
                                // data and favoriteList are each read as text and parsed again.
                                // Each list element is then turned into a FavsBean from its own
                                // JSON text, keeping array order.
                                JSONObject someObject = new JSONObject(dataObject.getString("data"));
                                JSONArray array = new JSONArray(someObject.getString("favoriteList"));
                                if (array.length() >= 1)
                                {
                                    List<FavsBean> favoritesList = new ArrayList<FavsBean>();
                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        favoritesList.add( JsonUtil.fromJson(array.getString(i), FavsBean.class));
                                    }
                                    FavDataBean favoritesDataBean = new FavDataBean();
                                    favoritesDataBean.setData(favoritesList);
                                    PageInfo pageInfo = new PageInfo();
                                    // Page numbers come from the top level of the reply, not from
                                    // data, and are kept as strings.
                                    pageInfo.setNowPage(dataObject.getString("nowPage"));
                                    pageInfo.setTotalPage(dataObject.getString("totalPage"));
                                    favoritesDataBean.setPageInfo(pageInfo);
                                    msg.what = 4;
                                    msg.obj = favoritesDataBean;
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
                                // Any other erron sends message 8 carrying the server's msg text.
                                // If msg is absent, getString throws and the catch sends 6
                                // instead.
                                msg.what = 8;
                                msg.obj = dataObject.getString("msg");                                
                                handler.sendMessage(msg);
                            }
                        }
                        catch (Exception e)
                        {
                            // The run ends here when the reply is not the expected JSON shape or a
                            // required key is missing, and it reports message 6.
                            e.printStackTrace();
                            handler.sendEmptyMessage(6);
                        }
                    }
                }
                return 0 ;
            }
        });
        task.execute(0);
    }
}
