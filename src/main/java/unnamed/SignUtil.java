package unnamed;

import java.security.MessageDigest;

public class SignUtil {

	// md5 of the UTF-8 text as 32 lower-case hex digits; null if md5 is unavailable
	public static String hash(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
