/*
 * Rotates an image file in place on a background task: it loads the file, rotates it by the given
 * angle and overwrites the same path as PNG. The rotated Bitmap is sent to the Handler as message
 * 5, and any exception in loading, rotating or saving sends 4098 instead.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * 封装保存图片到文件的类
 */
public class ImageSaver2 {

	private static final ImageSaver2 instance = new ImageSaver2();
	
	private ImageSaver2() {
	}
	
	public static ImageSaver2 getInstance() {
		return instance;
	}
	
	/**
	 * 保存 图片到文件
	 * @param context
	 * @param handler
	 * @param path 要保存的图片的路径
	 * @param rotateAngle 要旋转图片的角度
	 */
	public void saveBitmap(Context context, final Handler handler, final String path, final int rotateAngle) {
		
		DefaultContextTask task = new DefaultContextTask(context);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				Bitmap rotateBmp = null;
				Bitmap bmp = null;
				try {
					bmp = BitmapUtils.loadBitmapRotated(path, 1);
					rotateBmp = BitmapUtils.rotateBitmap(bmp, rotateAngle);
					BitmapUtils.saveBitmap(rotateBmp, Bitmap.CompressFormat.PNG, path);
					// The rotated bitmap is handed to the receiver in obj, so it is not recycled
					// here.
					Message msg = handler.obtainMessage(5);
					msg.obj = rotateBmp;
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4098);
					
				} finally {
					// Only the loaded source bitmap is recycled, whether or not the steps
					// succeeded; it stays null if loading threw.
					if (bmp != null) {
						bmp.recycle();
					}
				}
				
				return 0;
			}
			
		});
		task.execute(0);
		
	}
	
}
