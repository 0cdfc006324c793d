package unnamed;

import android.content.Context;
import android.widget.GridView;

/**
 * Edge of a square grid cell.
 */
public class GridSizes {
	public static int getItemEdge(GridView grid, Context context, int columns) {
		// before its first layout the grid is taken as screen wide
		int width = grid.getWidth() > 0 ? grid.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
		return (width - grid.getPaddingLeft() - grid.getPaddingRight() - (columns - 1) * grid.getHorizontalSpacing()) / columns;
	}
}
