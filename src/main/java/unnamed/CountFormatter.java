package unnamed;

public class CountFormatter {
	public static String formatCount(String count) {
		String ret = "";
		try {
			float c = Float.parseFloat(count);
			float Hundred_million = 100000000.0f;
			float Ten_million = 10000000.0f;
			float Ten_thousand = 10000f;
			// Math.round yields an int, so dividing by 10 truncates: 123456 gives "12万".
			// Unparsable input returns an empty string.
			if (c >= Hundred_million)
				ret += (Math.round(c / Hundred_million * 10) / 10) + "亿";
			else if (c >= Ten_million)
				ret += (Math.round(c / Ten_million * 10) / 10) + "千万";
			else if (c >= Ten_thousand)
				ret += (Math.round(c / Ten_thousand * 10) / 10) + "万";
			else
				ret += (int) c;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
