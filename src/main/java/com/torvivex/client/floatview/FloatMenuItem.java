/*
 * An ImageButton that records four screen positions for its menu animation, an origin and three
 * stage points, and caches the intrinsic pixel size of its background. A layout assigns the
 * positions and reads them back to build its slide animations. The setters keep the given Position
 * object rather than a copy, so one instance can be shared between items.
 */
package com.torvivex.client.floatview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import unnamed.Position;

public class FloatMenuItem extends ImageButton {

	/** 高 **/
	private int itemHeight;
	/** 宽 **/
	private int itemWidth;

	/** 起点坐标 **/
	private Position originPosition;

	/** 一阶段坐标 **/
	private Position firstStagePosition;

	/** 二阶段坐标 **/
	private Position secondStagePosition;

	/** 三阶段坐标 **/
	private Position thirdStagePosition;

	public FloatMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The background goes through the overridden setBackgroundResource below, so the cached size
	 * is filled in at construction.
	 */
	public FloatMenuItem(Context context, AttributeSet attrs, int backgroundId) {
		super(context, attrs);
		setBackgroundResource(backgroundId);
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Calls super first so that getBackground returns the newly set drawable before its size
		// is read.
		super.setBackgroundResource(resid);

		// Intrinsic sizes are -1 for drawables that have none, such as plain colors, and for no background.
		Drawable backgroundDrawable = this.getBackground();
		itemHeight = backgroundDrawable == null ? -1 : backgroundDrawable.getIntrinsicHeight();
		itemWidth = backgroundDrawable == null ? -1 : backgroundDrawable.getIntrinsicWidth();
	}

	public Position getOriginPosition() {
		return originPosition;
	}

	public void setOriginPosition(Position originPosition) {
		this.originPosition = originPosition;
	}

	public Position getFirstStagePosition() {
		return firstStagePosition;
	}

	public void setFirstStagePosition(Position firstStagePosition) {
		this.firstStagePosition = firstStagePosition;
	}

	public Position getSecondStagePosition() {
		return secondStagePosition;
	}

	public void setSecondStagePosition(Position secondStagePosition) {
		this.secondStagePosition = secondStagePosition;
	}

	public Position getThirdStagePosition() {
		return thirdStagePosition;
	}

	public void setThirdStagePosition(Position thirdStagePosition) {
		this.thirdStagePosition = thirdStagePosition;
	}

}
