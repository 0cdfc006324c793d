package com.torvivex.client.image.browse;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture fitted to the view that can be zoomed (pinch, double tap; 1x to 3x) and moved while
 * zoomed; a zoomed picture keeps the drag from the parent pager.
 */
public class PhotoView extends ImageView {
	private Matrix matrix = new Matrix();
	private float scale = 1;
	private ScaleGestureDetector scaler;
	private GestureDetector gestures;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoom(scale > 1 ? 1 / scale : 2, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1) {
					matrix.postTranslate(-dx, -dy);
					setImageMatrix(matrix);
				}
				return scale > 1;
			}
		});
	}

	// zooms from the fitted picture; back at 1x the picture is fitted again
	private void zoom(float factor, float x, float y) {
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		factor = Math.max(1, Math.min(3, scale * factor)) / scale;
		scale *= factor;
		matrix.postScale(factor, factor, x, y);
		setImageMatrix(matrix);
		if (scale <= 1.01f) {
			scale = 1;
			setScaleType(ScaleType.FIT_CENTER);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		scale = 1;
		setScaleType(ScaleType.FIT_CENTER);
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		scaler.onTouchEvent(e);
		gestures.onTouchEvent(e);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1 || e.getPointerCount() > 1);
		}
		return true;
	}
}
