package unnamed;

/**
 * A list item's index with its distance from the user in metres.
 */
public class NearbyItem {
	private int index, distance;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
