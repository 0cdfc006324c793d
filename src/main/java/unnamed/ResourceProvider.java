package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A source of theme drawables and colors, looked up by resource name.
 */
public interface ResourceProvider {
	boolean hasDrawable(Context context, String resName);

	Drawable getDrawable(Context context, String resName);

	boolean hasColor(Context context, String resName);

	int getColor(Context context, String resName);

	void clear();
}
