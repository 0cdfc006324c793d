package unnamed;

/**
 * A point on screen, in pixels.
 */
public class Position {
	public int x, y;

	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
