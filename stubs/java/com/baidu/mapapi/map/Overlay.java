// Stand-in for the Baidu map SDK's Overlay (not served): something drawn over a MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
	abstract void draw(Canvas canvas, MapView view);
}
