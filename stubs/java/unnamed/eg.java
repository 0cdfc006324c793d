// Stand-in for the iFlytek speech SDK's recognizer, under the obfuscated name the code uses (not served): its microphone "hears" a fixed test phrase in the set language.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.speech.RecognizerResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

public class eg {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, String> params = new HashMap<String, String>();
	private ed listener;

	/** create */
	public static eg a(Context context) {
		return new eg();
	}

	/** setParameter */
	public void a(String key, String value) {
		params.put(key, value);
	}

	/** startListening: begin now, the phrase when it has been said (3 s) or at stop */
	public void a(ed l) {
		d();
		listener = l;
		handler.post(new Runnable() {
			public void run() {
				listener.a();
			}
		});
		handler.postDelayed(finish, 3000);
	}

	/** stopListening */
	public void g() {
		if (h()) {
			handler.removeCallbacks(finish);
			handler.post(finish);
		}
	}

	/** isListening */
	public boolean h() {
		return listener != null;
	}

	/** cancel */
	public void d() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	/** resume: a cancelled session stays cancelled */
	public void e() {
	}

	private final Runnable finish = new Runnable() {
		public void run() {
			ed l = listener;
			if (l == null) {
				return;
			}
			listener = null;
			String[] words = "en_us".equals(params.get("language")) ? new String[] {"testing ", "one"} : new String[] {"测试", "一下"};
			try {
				JSONArray ws = new JSONArray();
				for (String w : words) {
					ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", w))));
				}
				l.a(new RecognizerResult(new JSONObject().put("ls", true).put("ws", ws).toString()), true);
			} catch (Exception e) {
				l.a(new ee(e.getMessage()));
			}
			l.b();
		}
	};
}
