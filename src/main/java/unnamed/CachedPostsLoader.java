/*
 * Loads cached posts from local storage and reports them to a Handler. The task callback queries
 * CacheStore for the read column, newest cacheTime first, and turns each row's JSON text into a
 * PostsBean. The list is sent as message 4. An empty or null result sends message 6 instead.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PostsBean;

import java.util.ArrayList;
import java.util.List;

public class CachedPostsLoader
{
    private Context context;
    
    public CachedPostsLoader(Context context)
    {
        this.context = context;
    }

    public void loadCachedPosts(final Handler handler)
    {
        PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>()
        {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception
            {
                // Each returned element is expected to be a JSON String, since it is cast below
                // without a check. The -1 is passed to CacheStore.query as given.
                List<?> posts = CacheStore.query(context, new String[] {"read"}, -1, "cacheTime desc");

                if (null != posts && posts.size() >= 1)
                {
                    List<PostsBean> postsBeans = new ArrayList<PostsBean>();
                    for (int i = 0; i < posts.size(); i++)
                    {
                        PostsBean post = JsonUtil.fromJson((String) posts.get(i), PostsBean.class);
                        postsBeans.add(post);
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = postsBeans;
                    handler.sendMessage(msg);
                }
                else
                {
                    Message msg = handler.obtainMessage();
                    msg.what = 6;
                    handler.sendMessage(msg);
                }
                // The return value is always 0, so results reach the caller only through the
                // handler messages.
                return 0 ;
            }
        });
        task.execute(0);
    }
}
