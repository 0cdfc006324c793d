/*
 * Copies a cached image into /photo as a .jpeg file with a free name, then reloads PicFileLoader's
 * list. The source is found under /pic/image by the hash code of the image's key. Results reach
 * the handler as 4099 with the target path, 4102 when the copy fails, or 4103 when the source is
 * missing. setContext must be called first.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 图片保存器
 * 负责将图片保存到相册
 */
public class ImageSaver {
    
    private static final ImageSaver instance = new ImageSaver();
    private Context context;
    
    private ImageSaver() {}
    
    public static ImageSaver getInstance() {
        return instance;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * 保存图片到相册
     */
    public void saveImageToGallery(final Handler handler, final String imageKey) {
        DefaultContextTask task = new DefaultContextTask(context);
        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void, Integer> task,
                    Integer... params) throws Exception {
                // Stops with 4101 when no storage card is mounted, before any file is touched.
                if (!NetworkChecker.isStorageMounted()) {
                    handler.sendEmptyMessage(4101);
                    return 0;
                }
                
                // 计算文件名
                String hashCode = "" + imageKey.hashCode();
                String sourcePath = PathUtil.buildPath("/pic/image", hashCode);
                
                File sourceFile = new File(sourcePath);
                if (!sourceFile.exists()) {
                    handler.sendEmptyMessage(4103);
                    return 0;
                }
                
                // 生成目标路径
                String targetPath = PathUtil.buildPath("/photo", hashCode) + ".jpeg";
                File targetFile = new File(targetPath);
                // If H.jpeg exists, the loop tries H(1).jpeg, H(2).jpeg and so on, and keeps the
                // first name not taken.
                int counter = 1;
                
                // 如果文件已存在，添加序号
                while (targetFile.exists()) {
                    String numberedName = hashCode + "(" + counter + ")";
                    targetPath = PathUtil.buildPath("/photo", numberedName) + ".jpeg";
                    targetFile = new File(targetPath);
                    counter++;
                }
                
                // 确保目录存在
                File dir = new File(sourcePath);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                
                // 复制文件
                if (FileUtil2.copyFile(sourcePath, targetPath)) {
                    // 重新加载图片文件列表
                    PicFileLoader.getInstance().fetchPicFile(context.getApplicationContext());
                    
                    // The 4099 message carries targetPath as its obj and is sent after
                    // PicFileLoader has been asked to reload.
                    Message msg = handler.obtainMessage(4099, targetPath);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(4102);
                }
                
                return 0;
            }
        });
        task.execute(0);
    }
}
