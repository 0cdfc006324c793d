/*
 * Wraps a bitmap in a drawable that paints it as a rounded square. roundDrawable renders any
 * drawable into a size×size bitmap and passes that bitmap to the constructor. The constructor sets
 * up an antialiased paint whose shader samples the bitmap. Each bounds change rebuilds the shader
 * matrix, and draw fills destRect with corners of the given radius.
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
import android.widget.ImageView;

public class RoundedBitmapDrawable extends Drawable {

	private final BitmapShader shader;
	private final Paint paint;
	private final int size;
	private float radius;

	private final RectF destRect = new RectF();
	private final RectF srcRect = new RectF();
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

	private final Matrix matrix = new Matrix();

	public RoundedBitmapDrawable(Bitmap bitmap, float radius, int border) {

		// Only the width is read, so the bitmap is treated as square; roundDrawable always
		// supplies a square one.
		size = bitmap.getWidth();
		srcRect.set(0, 0, size, size);
		this.radius = radius;

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);

	}

	private void updateMatrix() {
		// destRect is size×size at the origin, not the new bounds, and it equals srcRect, so the
		// matrix maps the bitmap one to one; a 120-pixel bitmap draws as a 120×120 rounded square
		// at the top left.
		destRect.set(0, 0, size, size);
		matrix.set(null);
		matrix.setRectToRect(srcRect, destRect, Matrix.ScaleToFit.FILL);
		shader.setLocalMatrix(matrix);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateMatrix();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(destRect, radius, radius, paint);
	}

	@Override
	public int getOpacity() {
		// Translucent because the cut corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int i) {
		paint.setAlpha(i);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}
	
	private static Bitmap drawableToBitmap(Drawable drawable, int border, int size) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmapDrawable.getBitmap();
		}

		// A drawable with no intrinsic width or height yields null, and roundDrawable then returns
		// the input unchanged.
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return bitmap;
		}

		bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	public static Drawable roundDrawable(Drawable d, float radius, int border, int size) {
		if(d == null) {
			return d;
		}
		Bitmap b = drawableToBitmap(d, border, size);
		if (b != null) {
			return new RoundedBitmapDrawable(b, radius, border);
		}
		return d;
	}
}
