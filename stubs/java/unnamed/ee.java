// Stand-in for the iFlytek speech SDK's speech error, under the obfuscated name the code uses (not served).
package unnamed;

public class ee extends Exception {
	public ee(String message) {
		super(message);
	}
}
