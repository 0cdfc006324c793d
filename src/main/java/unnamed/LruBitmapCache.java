/*
 * Implements BitmapCache by drawing images into an ImageView. Bitmaps fade in from transparent
 * over duration milliseconds, while resource ids are set at once with no fade.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * Fades a bitmap in over the given number of milliseconds.
 */
public class LruBitmapCache implements BitmapCache {
	private final int duration;

	public LruBitmapCache(int duration) {
		this.duration = duration;
	}

	@Override
	public void display(Bitmap bitmap, ImageView view) {
		// Layer 0 is transparent and layer 1 is the bitmap. startTransition fades in layer 1, so a
		// duration of 500 gives a half-second fade.
		TransitionDrawable td = new TransitionDrawable(new Drawable[] {
				new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(view.getResources(), bitmap) });
		view.setImageDrawable(td);
		td.startTransition(duration);
	}

	@Override
	public void display(int resId, ImageView view) {
		view.setImageResource(resId);
	}
}
