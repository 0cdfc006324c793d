package unnamed;

/**
 * Base of the app's notification ids; each notifier adds its own offset.
 */
public class NotificationIds {
	public static final int BASE = 1000;
}
