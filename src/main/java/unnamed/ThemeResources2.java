/*
 * Resolves drawables and colors by key through up to three layers in turn: an optional style
 * provider, the skin provider, then the app's own resources looked up by name. The single instance
 * reads its settings from ThemeConfig when first created. refresh clears the current skin provider
 * and builds a new one from the settings, and also rebuilds the style provider when the style
 * setting differs from the stored path.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ThemeResources2 {

	static ThemeResources2 instance = null;
	ResourceProvider skinSource = null;
	ResourceProvider styleSource = null;
	ThemeConfig settings = null;
	String loadedStylePath = null;
	private ThemeResources2(Context context) {
		settings = ThemeConfig.getInstance(context);
		reload();
	}

	/**
	 * Created lazily; only the context given on the first call is used to obtain the settings, and
	 * later contexts are ignored here.
	 */
	public static ThemeResources2 getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeResources2(context);
		}

		return instance;
	}

	public ThemeConfig getSettings() {
		return settings;
	}

	public Drawable getDrawable(Context context, String key) {
		if (styleSource != null && styleSource.hasDrawable(context, key)) {
			return styleSource.getDrawable(context, key);
		}

		// skinSource needs no null check, because reload always assigns it a provider built by
		// SkinSourceFactory.create(int, String).
		if (skinSource.hasDrawable(context, key)) {
			return skinSource.getDrawable(context, key);
		}
		return getDrawableFallback(context, key);
	}
	public int getColor(Context context, String key) {
		if (styleSource != null && styleSource.hasColor(context, key)) {
			return styleSource.getColor(context, key);
		}

		if (skinSource.hasColor(context, key)) {
			return skinSource.getColor(context, key);
		}
		return getColorFallback(context, key);
	}

	int getColorFallback(Context context, String key) {
		int resId = getResourceId(context, key, "color");
		// getIdentifier returns 0 when no resource of that name and type exists; the fallback then
		// returns 0, the same int as a fully transparent color.
		if (resId != 0) {
			return context.getResources().getColor(resId);
		}
		return 0;
	}

	Drawable getDrawableFallback(Context context, String key) {
		int resId = getResourceId(context, key, "drawable");
		if (resId != 0) {
			return context.getResources().getDrawable(resId);
		}
		return null;
	}

	int getResourceId(Context context, String key, String type) {
		int resId = context.getResources().getIdentifier(key, type,
				context.getPackageName());
		return resId;
	}

	public void refresh() {
		if (skinSource != null) {
			skinSource.clear();
		}
		reload();
	}

	private void reload() {
		skinSource = SkinSourceFactory.create(settings.getThemeType(),
				settings.getSkinPath());

		// The "yellow" style has no extra style source
		String styleFile = settings.getStyleFile();
		// loadedStylePath stores the path given to the factory, not the style file name. With
		// style "yellow" it becomes null, so on the next reload "yellow".equals(null) is false and
		// the null style provider is built again.
		if (!styleFile.equals(loadedStylePath)) {
			String stylePath = styleFile.equals("yellow") ? null : settings
					.getStylePath();
			styleSource = SkinSourceFactory.create(stylePath);
			loadedStylePath = stylePath;
		}
	}

	static class SkinSourceFactory {
		/**
		 * Type 1 selects ThemeResources; any other value selects ExternalResourceProvider.
		 */
		public static ResourceProvider create(int type, String skinPath) {
			ResourceProvider provider;
			switch (type) {
			case 1:
				provider = new ThemeResources(skinPath);
				break;
			default:
				provider = new ExternalResourceProvider(skinPath);
				break;
			}
			return provider;
		}

		public static ResourceProvider create(String stylePath) {
			ResourceProvider provider = null;
			// A null path gives a null provider, which getDrawable and getColor check before using
			// the style layer.
			if (stylePath != null) {
				provider = new ThemeResources(stylePath);
			}
			return provider;
		}
	}
}
