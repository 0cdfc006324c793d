package unnamed;

import android.content.Context;

public class JsonHttpClient {

	// posts the bean's fields as a form; true once the server answers 200
	public static boolean post(Context context, String url, Object bean) {
		return HttpUtils2.postWithRetry(context, url, bean) != null;
	}
}
