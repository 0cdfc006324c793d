/*
 * Holds a title and body given at construction. It posts them, with the uid and the Android SDK
 * level, to the feedback endpoint on a background task and reports the result through the handler.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.util.HashMap;

/**
 * 反馈提交管理器
 * 负责将用户的反馈提交到服务器
 */
public class FeedbackSender {
    
    private Context context;
    private String title;
    private String content;
    
    public FeedbackSender(Context context, String title, String content) {
        this.context = context;
        this.title = title;
        this.content = content;
    }
    
    /**
     * 提交反馈
     */
    public void submitFeedback(final Handler handler) {
        PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception {
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("uid", ApiPaths.getUid());
                nameValuePairs.put("title", title);
                nameValuePairs.put("content", content);
                // This is the platform SDK level, not the app's version.
                nameValuePairs.put("version", String.valueOf(Build.VERSION.SDK_INT));
                
                String result = HttpUtils2.postForm(context,
                        ApiPaths.getApiPath("feedback"), nameValuePairs);
                
                // Only a body of exactly "1" counts as success and sends what=4; null or any other
                // text sends what=2.
                if ("1".equals(result)) {
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(2);
                }
                
                return 0;
            }
        });
        task.execute(0);
    }
}
