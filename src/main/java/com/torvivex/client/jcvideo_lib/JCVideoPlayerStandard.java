package com.torvivex.client.jcvideo_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The player with a close button at its top right, which stops the video and tells the listener.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {
	public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView close = new TextView(context);
		close.setText("×");
		close.setTextSize(20);
		close.setTextColor(Color.WHITE);
		close.setPadding(20, 5, 20, 5);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				t();
				if (listener != null) {
					listener.a();
				}
			}
		});
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}
}
