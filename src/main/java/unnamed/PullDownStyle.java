package unnamed;

import android.content.Context;

import com.torvivex.client.activity7561.R;

/**
 * Texts of a PullDownScrollView header.
 */
public class PullDownStyle {
	public String pullText, releaseText, refreshingText, timeText;

	/**
	 * The four header texts are read from string resources once, here, and stay fixed after that.
	 */
	public PullDownStyle(Context context) {
		pullText = context.getString(R.string.pull_down_refresh);
		releaseText = context.getString(R.string.release_to_refresh);
		refreshingText = context.getString(R.string.refresh_ing);
		timeText = context.getString(R.string.lately_refresh);
	}
}
