// Stand-in for the Baidu map SDK's ItemizedOverlay (not served): draws its marker and title at each item's point.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
		paint.setTextSize(14 * mapView.getResources().getDisplayMetrics().density);
	}

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		for (Item item : items) {
			int[] xy = view.toPixels(item.point);
			// the marker's bottom centre sits on the point
			marker.setBounds(xy[0] - w / 2, xy[1] - h, xy[0] + w / 2, xy[1]);
			marker.draw(canvas);
			canvas.drawText(item.title, xy[0] + w / 2, xy[1], paint);
		}
	}
}
