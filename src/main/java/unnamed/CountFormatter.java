/*
 * Abbreviates a numeric string with Chinese magnitude units to one decimal: "123456" gives "12.3万"
 * and "25000000" gives "2.5千万", while values under 10000 are truncated to an integer.
 */
package unnamed;

public class CountFormatter {
	public static String formatCount(String count) {
		String ret = "";
		try {
			float c = Float.parseFloat(count);
			float Hundred_million = 100000000.0f;
			float Ten_million = 10000000.0f;
			float Ten_thousand = 10000f;
			// Unparsable input returns an empty string.
			if (c >= Hundred_million)
				ret += (Math.round(c / Hundred_million * 10) / 10f) + "亿";
			else if (c >= Ten_million)
				ret += (Math.round(c / Ten_million * 10) / 10f) + "千万";
			else if (c >= Ten_thousand)
				ret += (Math.round(c / Ten_thousand * 10) / 10f) + "万";
			else
				ret += (int) c;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
