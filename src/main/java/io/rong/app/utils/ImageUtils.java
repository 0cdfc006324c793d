package io.rong.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageUtils {
	/**
	 * Shows defaultRes at once and the picture at url once it has loaded. The view's tag holds the
	 * url, so a recycled row only takes the picture it asked for last.
	 */
	public static void setImageToView(final ImageView view, final String url, int defaultRes) {
		view.setImageResource(defaultRes);
		view.setTag(url);
		if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					view.post(new Runnable() {
						public void run() {
							if (bitmap != null && url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// the default picture stays
				}
			}
		}.start();
	}
}
