package com.torvivex.client.jcvideo_lib;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Inline video player: a surface with a title and a start button i, playing through one shared
 * MediaPlayer. Tapping the picture pauses or resumes.
 */
public class JCVideoPlayer extends FrameLayout implements View.OnClickListener, SurfaceHolder.Callback {
	/**
	 * a(): the player was closed; b(): playback ended.
	 */
	public interface a {
		void a();

		void b();
	}

	private static MediaPlayer player;
	private static JCVideoPlayer current;
	private static boolean prepared;
	public View i;
	protected TextView title;
	protected SurfaceView surface;
	protected a listener;
	private String url;

	public JCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		surface = new SurfaceView(context);
		surface.getHolder().addCallback(this);
		surface.setOnClickListener(this);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setPadding(10, 10, 60, 10);
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ImageView start = new ImageView(context);
		start.setImageResource(android.R.drawable.ic_media_play);
		start.setOnClickListener(this);
		addView(start, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		i = start;
	}

	/**
	 * Sets the video url; objects[0] is its title.
	 */
	public void a(String url, Object[] objects) {
		this.url = url;
		title.setText(String.valueOf(objects[0]));
	}

	public void a(a listener) {
		this.listener = listener;
	}

	/**
	 * Stops and frees the playing video, whichever player shows it.
	 */
	public static void t() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (current != null) {
			current.i.setVisibility(VISIBLE);
		}
		current = null;
	}

	@Override
	public void onClick(View v) {
		if (current == this) {
			if (!prepared) {
				return;
			}
			if (player.isPlaying()) {
				player.pause();
				i.setVisibility(VISIBLE);
			} else {
				player.start();
				i.setVisibility(GONE);
			}
		} else if (v == i && url != null && url.length() > 0) {
			t();
			current = this;
			i.setVisibility(GONE);
			prepared = false;
			player = new MediaPlayer();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					i.setVisibility(VISIBLE);
					if (listener != null) {
						listener.b();
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					t();
					return true;
				}
			});
			try {
				player.setDataSource(url);
				if (surface.getHolder().getSurface().isValid()) {
					player.setDisplay(surface.getHolder());
				}
				player.prepareAsync();
			} catch (Exception e) {
				t();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (current == this) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (current == this) {
			player.setDisplay(null);
		}
	}
}
