// Stand-in for the iFlytek speech SDK's recognizer listener, under the obfuscated name the code uses (not served).
package unnamed;

import com.iflytek.cloud.speech.RecognizerResult;

public interface ed {
	/** begin of speech */
	void a();

	/** end of speech */
	void b();

	void a(ee error);

	void a(int event, int arg1, int arg2, String msg);

	void a(RecognizerResult result, boolean isLast);

	/** volume */
	void a(int volume);
}
