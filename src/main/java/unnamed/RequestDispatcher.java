/*
 * Runs image decode requests one at a time on a single background thread, in the order they are
 * enqueued. Each result is handed to the request's callback on that thread, and a decode that
 * throws still reports to the callback with a null bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestDispatcher {
	
	private final static RequestDispatcher INSTANCE = new RequestDispatcher();
	
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private RequestDispatcher(){
		
	}
	
	public static RequestDispatcher getInstance() {
		return INSTANCE;
	}
	
	public void enqueue(ImageRequest request) {
		executor.execute(new DecodeTask(request));
	}
	
	class DecodeTask implements Runnable {
		
		ImageRequest request = null;
		
		public DecodeTask(ImageRequest req) {
			this.request = req;
		}
		
		@Override
		public void run() {
			Bitmap bitmap = null;
			boolean resultDelivered = false;
			try {
				bitmap = ImageOptions.processFile(request.sourcePath, request.targetPath, request.context, request.width, request.height, request.type);
				// The flag is set before the callback so that an exception thrown by the listener
				// itself does not lead to a second onResult call.
				resultDelivered = true;
				request.listener.onResult(bitmap, request.task);
			} catch(Exception e) {
				if(request != null && !resultDelivered) {
					request.listener.onResult(bitmap, request.task);
				}
				e.printStackTrace();
			}
		}
	}
	
	public interface DecodeCallback {
		public void onResult(Bitmap bitmap, DownloadRequest task);
	}
}
