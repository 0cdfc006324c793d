package unnamed;

import android.content.Context;
import android.widget.SeekBar;

/**
 * Font size bar of the settings: on release it snaps to the nearest of the three sizes and stores
 * it ("l" 6, "m" 50, "h" 94, the positions SettingsPage shows).
 */
public class WordSizeListener implements SeekBar.OnSeekBarChangeListener {
	private Context context;

	public WordSizeListener(Context context) {
		this.context = context;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int p = seekBar.getProgress();
		AppPrefs.setTxSize(context, p < 28 ? "l" : p < 72 ? "m" : "h");
		seekBar.setProgress(p < 28 ? 6 : p < 72 ? 50 : 94);
	}
}
