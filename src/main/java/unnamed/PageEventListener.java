package unnamed;

/**
 * Page events of a gallery; type 4097 is a selection.
 */
public interface PageEventListener {
	void onPageEvent(int type, int position);
}
