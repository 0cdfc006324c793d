// Stand-in for the Baidu map SDK's MapView (not served): a map service, not rebuilt: no tiles, only its overlays' marks around the centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	int zoom = 12, centerLatE6, centerLonE6;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(238, 234, 226));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void destroy() {
		overlays.clear();
	}

	/** no tiles to load or stop */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle state) {
		state.putIntArray("map", new int[] {zoom, centerLatE6, centerLonE6});
	}

	public void onRestoreInstanceState(Bundle state) {
		int[] map = state.getIntArray("map");
		if (map != null) {
			zoom = map[0];
			centerLatE6 = map[1];
			centerLonE6 = map[2];
		}
	}

	/** x, y of a point on this view: 256 << zoom pixels round the world */
	int[] toPixels(GeoPoint p) {
		double scale = (256 << zoom) / 360e6;
		return new int[] {getWidth() / 2 + (int) ((p.getLongitudeE6() - centerLonE6) * scale),
				getHeight() / 2 - (int) ((p.getLatitudeE6() - centerLatE6) * scale)};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay o : overlays) {
			o.draw(canvas, this);
		}
	}
}
