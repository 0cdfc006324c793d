// Stand-in for the iFlytek speech SDK's login listener, under the obfuscated name the code uses (not served).
package unnamed;

import android.os.Bundle;

public interface ef {
	void a(byte[] data);

	void a(int eventType, Bundle params);

	/** completed; null when it worked */
	void a(ee error);
}
