package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows loaded pictures on image views.
 */
public interface BitmapCache {
	void display(Bitmap bitmap, ImageView view);

	void display(int resId, ImageView view);
}
