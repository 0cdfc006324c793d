package unnamed;

import com.torvivex.client.floatview.FloatMenuItem;

/**
 * Told when the float menu opens or closes and when one of its items is picked.
 */
public interface FloatMenuListener {
	void onMenuToggle();

	void onItemClick(FloatMenuItem item, int index);
}
