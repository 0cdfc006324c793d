/*
 * Decodes, scales, rotates, crops and encodes Android bitmaps through static helpers that hand
 * results to each other. Most decoding goes through createDecodeOptions, so loaded bitmaps usually
 * come back as RGB_565 with a chosen subsampling factor. loadBitmapRotated chains readExifRotation
 * and rotateBitmapByDegrees, and resampleBitmap re-decodes a bitmap through toJpegStream. Sizing
 * is done in one of two ways: an existing bitmap is scaled with a Matrix, or a sample size is
 * picked before decoding, as decodeSampledFile does by reading the bounds first and then calling
 * calculateSampleSize. Some methods recycle the bitmaps they replace, so callers must check each
 * one before reusing an argument.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Builds options for a full decode. RGB_565 keeps two bytes per pixel and drops alpha, and a
	 * sampleSize of 2 yields about half the width and height, which is a quarter of the pixels.
	 */
	public static BitmapFactory.Options createDecodeOptions(int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inSampleSize = sampleSize;
		return opts;
	}

	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path, createDecodeOptions(1));
	}

	public static Bitmap loadBitmapRotated(String path, int sampleSize) {
		int rotation = readExifRotation(path);
		if (rotation == 0)
			return BitmapFactory.decodeFile(path, createDecodeOptions(sampleSize));

		// The unrotated decode is recycled once the rotated copy exists, because createBitmap with
		// a nonzero rotation returns a new bitmap.
		Bitmap cachedBitmap = BitmapFactory.decodeFile(path, createDecodeOptions(sampleSize));
		Bitmap rotatedBitmap = rotateBitmapByDegrees(rotation, cachedBitmap);
		cachedBitmap.recycle();
		return rotatedBitmap;
	}
	public static Bitmap resampleBitmap(Bitmap bitmap, int sampleSize) {
		// Round-trips through a quality-100 JPEG held in memory, so the result loses alpha and
		// picks up compression artifacts before subsampling.
		return BitmapFactory.decodeStream(
				toJpegStream(bitmap), null, createDecodeOptions(sampleSize));
	}

	/**
	 * The whole encoded image is held in memory twice: once in the output buffer and once in the
	 * copied byte array.
	 */
	public static InputStream toJpegStream(Bitmap bitmap) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		return new ByteArrayInputStream(outStream.toByteArray());
	}

	//自动调整大小解码图片
	public static Bitmap decodeStreamSampled(InputStream is) {
		Bitmap bitmap = null;
		try {
			long size = is.available();
			int sampleSize = 1;
			if(size >= (100 * 1024)) {
				// Integer division happens first. For 409600 bytes, 409600 / 102400 = 4, sqrt(4.5)
				// ≈ 2.12, and adding 0.5 rounds to a sample size of 3; exactly 100 KB gives 2, and
				// smaller streams decode at full size.
				sampleSize = (int) Math.round(Math.sqrt(size / (100 * 1024) + 0.5) + 0.5);
			}

			bitmap = BitmapFactory.decodeStream(is, null, createDecodeOptions(sampleSize));
		} catch (Exception e) {
			// Any failure here, including a decode error, leaves null as the result.
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, Context context, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// 计算缩放比例
		float scaleWidth =  ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// The x and y factors are independent, so the output is exactly newWidth by newHeight and
		// the aspect ratio may change.
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap scaledBitmap = null;
		try {
		    scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		} catch (IllegalArgumentException e) {
		    e.printStackTrace();
		}
		if (scaledBitmap != null) {
			// Converts to an immutable RGB_565 copy; if the copy fails, the scaled bitmap is
			// returned as it is.
			Bitmap tmp = scaledBitmap.copy(Bitmap.Config.RGB_565, false);
			if (tmp != null) {
				// createBitmap can hand back the source object itself, so this identity check
				// keeps the caller's bitmap from being recycled.
				if (scaledBitmap != bitmap)
					scaledBitmap.recycle();
				return tmp;
			} else {
				return scaledBitmap;
			}
		}

		// Reached only when createBitmap threw IllegalArgumentException, so the caller gets its
		// original bitmap back unscaled.
		return bitmap;
	}

	public static Bitmap scaleAndSave(Bitmap bitmap, Context context,String fileName, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// 计算缩放比例
		float scaleWidth =  ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap scaledBitmap = null;
		try {
		    scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		} catch (IllegalArgumentException e) {
		    e.printStackTrace();
		}
		if (scaledBitmap != null) {
			Bitmap tmp = scaledBitmap.copy(Bitmap.Config.RGB_565, false);
			if (tmp != null) {
				File file = new File(fileName);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// If the file could not be opened, nothing is written, but the RGB_565 copy is
				// still returned.
				if (fos != null)
					tmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				try {
					if (fos != null)
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}

				FileUtil2.closeQuietly(fos);
				scaledBitmap.recycle();
				return tmp;
			} else {
				return scaledBitmap;
			}
		}

		return bitmap;
	}

	/**
	 * Only outWidth, outHeight and outMimeType are filled; with inJustDecodeBounds no pixels are
	 * decoded, so callers read the sizes from the returned options.
	 */
	public static BitmapFactory.Options decodeBounds(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts;
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// 计算缩放比例
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// On failure the input is returned unchanged; on success the input is not recycled, so
			// the caller owns both bitmaps.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap shrinkToMaxWidth(Bitmap bitmap) {
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			final int MAX_WIDTH = 960;
			// Only wider images shrink, by one uniform factor: 1920x1080 becomes 960x540, while an
			// image 960 or narrower comes back as the same object.
			if (width > MAX_WIDTH) {
				float scale = ((float) MAX_WIDTH) / width;
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int oritation) {
		Matrix imgMatrix = new Matrix();
		// An orientation value of 1 turns the image 90 degrees counterclockwise; any other value
		// turns it 90 degrees clockwise.
		imgMatrix.postRotate(oritation == 1 ? -90 : 90);
		try {

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), imgMatrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static Bitmap decodeFileWithConfig(String path, Bitmap.Config config) {
		// Integer.MAX_VALUE bounds can never be exceeded, so calculateSampleSize returns 1 and
		// only the pixel config changes.
		return decodeSampledFile(path,
								 Integer.MAX_VALUE,
								 Integer.MAX_VALUE,
								 config);
	}

	public static Bitmap decodeSampledFile(String path, int reqWidth,
			int reqHeight, Bitmap.Config config) {
		final BitmapFactory.Options options = new BitmapFactory.Options();

		options.inPreferredConfig = config;
		options.inJustDecodeBounds = true;
		// The first pass reads just the dimensions into options; the second pass reuses the same
		// options with the sample size filled in.
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static int calculateSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int sampleSize = 1;

		// An image no larger than the request in both dimensions keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = Math.round((float) height / (float) reqHeight);
			final int halfWidth = Math.round((float) width / (float) reqWidth);
			// Example: a 4000x3000 image with a 1000x1000 request gives ratios of 4 and 3, so the
			// search starts at 3. Then 12,000,000 / 9 ≈ 1.33 million pixels is within 2,000,000,
			// so 3 is returned.
			sampleSize = Math.min(halfHeight, halfWidth);

			// grow the sample size until the decoded pixels fit twice the requested area
			while (true) {
				final float sampledPixels = 1f
						* (width * height)
						/ (sampleSize * sampleSize)
						;
				final float scaledPixels = (float) (reqWidth * reqHeight * 2);
				if (sampledPixels <= scaledPixels) {
					break;
				}
				++sampleSize;
			}
		}
		return sampleSize;
	}

	public static byte[] toJpegBytes(Bitmap bitmap, boolean recycleOriginal) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Compression happens before recycling, so the bytes are captured while the bitmap is
		// still valid.
		if (recycleOriginal) {
			bitmap.recycle();
		}
		byte[] rv = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	public static int readExifRotation(String path) {
		int rotation = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int o = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotation tags map to degrees. Normal, flipped, transposed or
			// missing orientation, and any file ExifInterface cannot read, all give 0.
			switch (o) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return rotation;
	}


	public static Bitmap rotateBitmapByDegrees(int degrees, Bitmap bitmap) {
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.postRotate(degrees);  //顺时针旋转degrees
		// Makes a filtered rotation into a new bitmap; for 90 or 270 degrees the width and height
		// swap. The input is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	//保存Bitmap的到指定格式的文件
	public static void saveBitmap(Bitmap bm, Bitmap.CompressFormat format, String path) {
		File f = new File(path);
		// The old file is deleted first so the new encoding replaces it entirely. Quality is 80,
		// which PNG ignores.
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bm.compress(format, 80, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtil2.closeQuietly(out);
		}
	}



    public static Bitmap createCircleAvatar(Context context, Bitmap source,int reserved) {
        int width;
        int height;
        // Takes the side of the largest square anchored at the top-left corner; the drawBitmap
        // below maps that square, not a centered one, onto the circle.
        if(source.getWidth()>source.getHeight())
        {
        	width =	source.getHeight();
        	height = source.getHeight();
        }
        else
        {
        	width =	source.getWidth();
        	height = source.getWidth();
        }
        // 85dp diameter in pixels, kept even
        int r = (int) (85 * context.getResources().getDisplayMetrics().density);
        // Example: density 3 gives 255 pixels, which is trimmed to 254, so the center r/2 = 127
        // falls on a whole pixel.
        if(r%2==1)
        {
        	r--;
        }
        Bitmap clipBitmap = Bitmap.createBitmap(r,r,Bitmap.Config.ARGB_8888);
        Canvas canvasForClip = new Canvas(clipBitmap);

        Rect rect = new Rect(0,0,r,r);
        Paint paint =  new Paint();
        paint.setColor(Color.WHITE);
        Rect rectOriginal = new Rect(0,0,width,height);
        RectF rectFShadow = new RectF(rect);
        paint.setAntiAlias(true);
        canvasForClip.drawCircle(r/2, r/2, r/2-1, paint);
        // SRC_IN keeps source pixels only where the white circle was painted, so everything
        // outside the circle stays transparent in the ARGB_8888 result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvasForClip.drawBitmap(source, rectOriginal, rect, paint);

        int b = (int)(4 * context.getResources().getDisplayMetrics().density);
        Paint paintStroke = new Paint();
        paintStroke.setColor(Color.parseColor("#99c9e5"));
        paintStroke.setStrokeWidth(b);
        paintStroke.setAntiAlias(true);
        paintStroke.setStyle(Paint.Style.STROKE);
        // The stroke is centered on its path, so a radius of r/2 - b/2 keeps the whole ring inside
        // the bitmap. At density 3, b = 12 and the ring spans radii 115 to 127.
        canvasForClip.drawCircle(r/2, r/2, r/2-b/2, paintStroke);
        return clipBitmap;
    }

}
