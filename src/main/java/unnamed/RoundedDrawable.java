/*
 * Draws a bitmap through a BitmapShader so the picture fills a rounded rectangle, then strokes an
 * optional border inside that rectangle. The constructor builds the shader once. onBoundsChange
 * turns the bounds and scale type into the shader matrix and the clipped destination rect, and
 * draw paints only that rect. Changing the scale type recomputes the matrix for the current
 * bounds. Radius, border width and color only invalidate, because draw reads them each time. Until
 * bounds that differ from the initial empty ones are set, rect stays empty and nothing is painted.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap placed by a scale type, with rounded corners and an optional border.
 */
public class RoundedDrawable extends Drawable {
	private final Bitmap bitmap;
	/**
	 * CLAMP repeats the edge pixels outside the bitmap, but draw stays inside rect, which is cut
	 * to where the bitmap is mapped.
	 */
	private final BitmapShader shader;
	/**
	 * This paint fills with the shader, so the alpha and color filter set on it change the picture
	 * but not the border.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The picture's area in bounds coordinates: the mapped bitmap cut to the bounds. Both round
	 * rects in draw use it.
	 */
	private final RectF rect = new RectF();
	private final Matrix matrix = new Matrix();
	/**
	 * FIT_XY is not tested by name in onBoundsChange, so it takes the ScaleToFit.FILL branch.
	 */
	private ScaleType scaleType = ScaleType.FIT_XY;
	/**
	 * Both are in pixels and are read on every draw.
	 */
	private int cornerRadius, borderWidth;

	public RoundedDrawable(Bitmap bitmap, int cornerRadius, int borderWidth, int borderColor) {
		this.bitmap = bitmap;
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		borderPaint.setStyle(Paint.Style.STROKE);
		// No callback is attached yet, so the invalidateSelf calls in these setters only store the
		// values.
		setCornerRadius(cornerRadius);
		setBorderWidth(borderWidth);
		setBorderColor(borderColor);
	}

	/**
	 * Other drawables are first drawn into a bitmap of their intrinsic size (1 px when they have
	 * none, e.g. a color).
	 */
	public static RoundedDrawable fromDrawable(Drawable drawable, int cornerRadius, int borderWidth, int borderColor) {
		Bitmap b;
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable's own bitmap is used directly, with no drawing step.
			b = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Math.max keeps each side at least 1, because drawables with no intrinsic size report
			// -1 and createBitmap needs positive sizes. A color therefore becomes one pixel that
			// the matrix stretches over the bounds.
			b = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			// The source drawable keeps these bounds after the call.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return new RoundedDrawable(b, cornerRadius, borderWidth, borderColor);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// src is the whole bitmap in its own pixels. dst is the bounds.
		RectF dst = new RectF(bounds), src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if (scaleType == ScaleType.CENTER || scaleType == ScaleType.CENTER_CROP || scaleType == ScaleType.CENTER_INSIDE) {
			float fit = Math.min(dst.width() / src.width(), dst.height() / src.height());
			// For a 200x100 bitmap in 100x100 bounds: CENTER gives s=1; CENTER_INSIDE gives min(1,
			// min(0.5, 1))=0.5; CENTER_CROP gives max(0.5, 1)=1. fit is used only by
			// CENTER_INSIDE.
			float s = scaleType == ScaleType.CENTER ? 1 : scaleType == ScaleType.CENTER_INSIDE ? Math.min(1, fit)
					: Math.max(dst.width() / src.width(), dst.height() / src.height());
			matrix.setScale(s, s);
			// Centers the scaled bitmap. For CENTER_CROP above, x moves by 50-200/2=-50 and y by
			// 50-50=0, so the bitmap spans x -50..150.
			matrix.postTranslate(dst.centerX() - src.width() * s / 2, dst.centerY() - src.height() * s / 2);
		} else {
			// MATRIX and FIT_XY both fall through to ScaleToFit.FILL, which stretches src to dst
			// without keeping the aspect ratio.
			matrix.setRectToRect(src, dst, scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
					: scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END
					: scaleType == ScaleType.FIT_CENTER ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
		}
		matrix.mapRect(rect, src);
		// Cutting to the bounds gives x 0..100 in the CENTER_CROP example. With CENTER_INSIDE,
		// rect stays smaller than the bounds, so the corners follow the picture.
		rect.intersect(dst);
		// Uses the same matrix that produced rect, so the shader pixels line up with the rect
		// being filled.
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		if (borderWidth > 0) {
			RectF border = new RectF(rect);
			// A stroke is centered on its path, so insetting by half the width keeps it inside
			// rect. Width 4 insets by 2 and covers 0..4 px from the edge.
			border.inset(borderWidth / 2f, borderWidth / 2f);
			canvas.drawRoundRect(border, cornerRadius, cornerRadius, borderPaint);
		}
	}

	public ScaleType getScaleType() {
		return scaleType;
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		// The scale type is applied only in onBoundsChange, so it must be rerun for the current
		// bounds.
		onBoundsChange(getBounds());
		invalidateSelf();
	}

	public void setCornerRadius(int radius) {
		cornerRadius = radius;
		invalidateSelf();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		borderPaint.setStrokeWidth(width);
		invalidateSelf();
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidateSelf();
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int getOpacity() {
		// Rounded corners always leave transparent pixels, whatever the bitmap holds.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		// Only the picture paint changes; the border keeps its own alpha.
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}
