package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Decodes and sizes pictures for each kind of image view.
 */
public final class ImageOptions {

	/**
	 * DEFAULT: as stored; TYPE_0: icons and avatars, alpha kept; TYPE_1: previews and uploads, at
	 * most 960 px wide; TYPE_2: list thumbnails, a quarter of the screen wide; TYPE_3: cropped to
	 * the given width and height.
	 */
	public enum ImageType {
		DEFAULT, TYPE_0, TYPE_1, TYPE_2, TYPE_3
	}

	/**
	 * Decodes src for type and, when targetPath is given, saves the result there.
	 */
	public static Bitmap processFile(String src, String targetPath, Context context, int width, int height, ImageType type) {
		Bitmap bitmap;
		if (type == ImageType.DEFAULT) {
			bitmap = BitmapUtils.loadBitmap(src);
		} else {
			// a size of 0 is bounded by the screen width
			int edge = context.getResources().getDisplayMetrics().widthPixels;
			bitmap = BitmapUtils.decodeSampledFile(src, width > 0 ? width : edge, height > 0 ? height : edge,
					type == ImageType.TYPE_0 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			if (bitmap == null) {
				return null;
			}
			int rotation = BitmapUtils.readExifRotation(src);
			if (rotation != 0) {
				bitmap = BitmapUtils.rotateBitmapByDegrees(rotation, bitmap);
			}
			bitmap = processBitmap(bitmap, context, width, height, type);
		}
		if (bitmap != null && targetPath != null) {
			BitmapUtils.saveBitmap(bitmap, type == ImageType.TYPE_0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, targetPath);
		}
		return bitmap;
	}

	public static Bitmap processBitmap(Bitmap bitmap, Context context, int width, int height, ImageType type) {
		switch (type) {
		case TYPE_1:
			return BitmapUtils.shrinkToMaxWidth(bitmap);
		case TYPE_2:
			int w = context.getResources().getDisplayMetrics().widthPixels / 4;
			return bitmap.getWidth() > w ? BitmapUtils.resizeBitmap(bitmap, w, bitmap.getHeight() * w / bitmap.getWidth()) : bitmap;
		case TYPE_3:
			// scale to cover width x height, then cut the middle
			float s = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			int cw = Math.min(bitmap.getWidth(), (int) (width / s)), ch = Math.min(bitmap.getHeight(), (int) (height / s));
			Matrix m = new Matrix();
			m.postScale(s, s);
			return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cw) / 2, (bitmap.getHeight() - ch) / 2, cw, ch, m, true);
		default:
			return bitmap;
		}
	}

	/**
	 * A preview of src, saved to thumbPath.
	 */
	public static Bitmap createThumbnail(String src, Context context, int width, int height, String thumbPath) {
		return processFile(src, thumbPath, context, width, height, ImageType.TYPE_1);
	}
}
