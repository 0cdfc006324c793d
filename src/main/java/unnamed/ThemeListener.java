package unnamed;

/**
 * Told by ThemeConfig when the skin or style changes.
 */
public interface ThemeListener {
	void onThemeChanged();
}
