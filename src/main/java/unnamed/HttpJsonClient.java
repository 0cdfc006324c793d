package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpJsonClient {

	// posts the form and parses the whole reply into the given bean (none without a class); null on failure
	public static <T> T getJson(Context context, String url, Class<T> clazz, Map<String, String> params) {
		String reply = HttpUtils2.postForm(context, url, new HashMap<String, String>(params));
		return clazz == null ? null : JsonUtil.fromJson(reply, clazz);
	}
}
