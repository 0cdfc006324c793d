package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvivex.client.bean.CommunityConfigBean;

import java.util.List;

/**
 * Community and home settings from the startup reply. plazaTitles lists the read, life and
 * resource tab titles in that order; an empty title hides its tab. Without settings all three show.
 */
public class CityUtils {

	private static final String[] TABS = { "read", "life", "resource" };
	private static final String[] NAMES = { "阅读", "生活", "资源" };

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("community", Context.MODE_PRIVATE);
	}

	private static String tabName(Context context, int i) {
		return prefs(context).getString(TABS[i], NAMES[i]);
	}

	public static String getCommunityTitle(Context context) {
		return prefs(context).getString("title", "社区");
	}

	public static int getDefaultTab(Context context) {
		return prefs(context).getInt("home", 0);
	}

	public static boolean hasReadTab(Context context) {
		return tabName(context, 0).length() > 0;
	}

	public static boolean hasLifeTab(Context context) {
		return tabName(context, 1).length() > 0;
	}

	public static boolean hasResourceTab(Context context) {
		return tabName(context, 2).length() > 0;
	}

	public static String getReadTabName(Context context) {
		return tabName(context, 0);
	}

	public static String getLifeTabName(Context context) {
		return tabName(context, 1);
	}

	public static String getResourceTabName(Context context) {
		return tabName(context, 2);
	}

	public static void saveCommunityConfig(Context context, CommunityConfigBean config) {
		List<?> titles = config.getData();
		SharedPreferences.Editor editor = prefs(context).edit();
		for (int i = 0; i < TABS.length; i++) {
			editor.putString(TABS[i], i < titles.size() ? String.valueOf(titles.get(i)) : "");
		}
		editor.commit();
	}

	public static void clearCommunityConfig(Context context) {
		prefs(context).edit().remove(TABS[0]).remove(TABS[1]).remove(TABS[2]).commit();
	}

	// the home reply's name titles the community page; its index is the tab shown first
	public static void saveHomeConfig(Context context, String title, int homeIndex) {
		prefs(context).edit().putString("title", title).putInt("home", homeIndex).commit();
	}
}
