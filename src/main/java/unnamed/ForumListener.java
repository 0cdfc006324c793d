package unnamed;

/**
 * Opens the thread an ad points to.
 */
public interface ForumListener {
	void onThreadPushed(String tid, String title);
}
