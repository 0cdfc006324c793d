/*
 * Shows an image, and optionally a background, with rounded corners and a border by wrapping each
 * drawable handed to the view in a RoundedDrawable. The wrapper carries the current corner radius,
 * border width, border color and scale type. The view itself only ever scales with FIT_XY or
 * MATRIX and leaves the chosen scale type to the wrapper. For that reason setScaleType, the image
 * setters and setBackgroundDrawable all push the same fields into whichever wrappers exist.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ResourceAttrs;
import unnamed.RoundedDrawable;

public class RoundedImageView extends ImageView {

	/**
	 * Maps the integer scale-type attribute to a ScaleType by position, so index 0 is MATRIX and 7
	 * is CENTER_INSIDE.
	 */
	private static final ScaleType[] scaleTypeValues = {
			ScaleType.MATRIX,
			ScaleType.FIT_XY,
			ScaleType.FIT_START,
			ScaleType.FIT_CENTER,
			ScaleType.FIT_END,
			ScaleType.CENTER,
			ScaleType.CENTER_CROP,
			ScaleType.CENTER_INSIDE
	};

	private Drawable imageDrawable, backgroundDrawable;
	private int cornerRadius, borderWidth, borderColor;
	private ScaleType scaleType;
	private boolean oval;

	public RoundedImageView(Context context) {
		super(context);
		cornerRadius = 10;
		borderWidth = 0;
		borderColor = Color.BLACK;
		setScaleType(ScaleType.FIT_CENTER);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Reads five styleable entries by position: 0 is the scale type, 1 the corner radius, 2
		// the border width, 3 the border color and 4 the oval flag.
		final TypedArray attributes = context.obtainStyledAttributes(attrs,
				ResourceAttrs.Styleable.attrsSwitch, defStyle, 0);
		// -1 means the attribute is absent, so the scale type falls back to FIT_CENTER.
		int index = attributes.getInt(0, -1);
		if (index >= 0) {
			setScaleType(scaleTypeValues[index]);
		} else {
			setScaleType(ScaleType.FIT_CENTER);
		}

		cornerRadius = attributes.getDimensionPixelSize(1, -1);
		borderWidth = attributes.getDimensionPixelSize(2, -1);

		// Absent or negative sizes fall back to a 10 px radius and no border, the same defaults
		// the single-argument constructor sets.
		if (cornerRadius < 0) {
			cornerRadius = 10;
		}
		if (borderWidth < 0) {
			borderWidth = 0;
		}
		borderColor = attributes.getColor(3, Color.BLACK);
		oval = attributes.getBoolean(4, false);
		attributes.recycle();

		// ImageView's own constructor can already have passed an android:src drawable through the
		// overridden setImageDrawable while these fields still held 0, so the wrapper is updated
		// here with the values just read.
		if (imageDrawable instanceof RoundedDrawable) {
			((RoundedDrawable) imageDrawable).setCornerRadius(cornerRadius);
			((RoundedDrawable) imageDrawable).setBorderWidth(borderWidth);
			((RoundedDrawable) imageDrawable).setBorderColor(borderColor);
		}
	}


	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType == null) {
			throw new NullPointerException();
		}

		if (this.scaleType != scaleType) {
			this.scaleType = scaleType;

			// Every scale type except MATRIX is handed to ImageView as FIT_XY, so the view
			// stretches the wrapper to its bounds and the wrapper applies the real scale type
			// inside. MATRIX passes through unchanged.
			switch (scaleType) {
				case CENTER:
				case CENTER_CROP:
				case CENTER_INSIDE:
				case FIT_CENTER:
				case FIT_END:
				case FIT_START:
				case FIT_XY:
					super.setScaleType(ScaleType.FIT_XY);
					break;
				default:
					super.setScaleType(scaleType);
					break;
			}

			if (imageDrawable != null && imageDrawable instanceof RoundedDrawable
					&& ((RoundedDrawable) imageDrawable).getScaleType() != scaleType) {
				((RoundedDrawable) imageDrawable).setScaleType(scaleType);
			}
			if (backgroundDrawable != null && backgroundDrawable instanceof RoundedDrawable
					&& ((RoundedDrawable) backgroundDrawable).getScaleType() != scaleType) {
				((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
			}

			setWillNotCacheDrawing(true);
			requestLayout();
			invalidate();
		}
	}

	@Override
	public ScaleType getScaleType() {
		// Returns the requested scale type, not the FIT_XY that the superclass may hold.
		return scaleType;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (drawable != null) {
			// The cast requires fromDrawable to return a RoundedDrawable. A null drawable clears
			// the image.
			imageDrawable = RoundedDrawable.fromDrawable(drawable, cornerRadius, borderWidth, borderColor);
			((RoundedDrawable) imageDrawable).setScaleType(scaleType);
			((RoundedDrawable) imageDrawable).setCornerRadius(cornerRadius);
			((RoundedDrawable) imageDrawable).setBorderWidth(borderWidth);
			((RoundedDrawable) imageDrawable).setBorderColor(borderColor);
		} else {
			imageDrawable = null;
		}
		super.setImageDrawable(imageDrawable);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			imageDrawable = new RoundedDrawable(bitmap, cornerRadius, borderWidth, borderColor);
			((RoundedDrawable) imageDrawable).setScaleType(scaleType);
			((RoundedDrawable) imageDrawable).setCornerRadius(cornerRadius);
			((RoundedDrawable) imageDrawable).setBorderWidth(borderWidth);
			((RoundedDrawable) imageDrawable).setBorderColor(borderColor);
		} else {
			imageDrawable = null;
		}
		super.setImageDrawable(imageDrawable);
	}

	@Override
	public void setBackground(Drawable background) {
		// Routes through setBackgroundDrawable so both entry points follow the same wrapping rule.
		setBackgroundDrawable(background);
	}

	@Deprecated
	@Override
	public void setBackgroundDrawable(Drawable background) {
		// Backgrounds are wrapped only when oval is set. Otherwise the drawable is stored and used
		// as given.
		if (oval && background != null) {
			backgroundDrawable = RoundedDrawable.fromDrawable(background, cornerRadius, borderWidth, borderColor);
			((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
			((RoundedDrawable) backgroundDrawable).setCornerRadius(cornerRadius);
			((RoundedDrawable) backgroundDrawable).setBorderWidth(borderWidth);
			((RoundedDrawable) backgroundDrawable).setBorderColor(borderColor);
		} else {
			backgroundDrawable = background;
		}
		super.setBackgroundDrawable(backgroundDrawable);
	}
}
