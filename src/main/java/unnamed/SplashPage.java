/*
 * Runs the launch screen and picks the next activity. On a first visit it records the loading
 * view's height, marks the visit done and opens GuideActivity. Otherwise it shows a stored cover
 * ad when settings allow, asks CoverManager for the cover thumbnail and starts a four second
 * timeout. navigateWhenReady then opens CoverActivity or MainActivity only once both the data
 * reply and the timeout, or a tap on the timer text, have set their flags, which the data handler,
 * timeout task and skip tap all share under lock.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity.CoverActivity;
import com.torvivex.client.activity.GuideActivity;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity7561.R;

public class SplashPage extends BaseView
{
	private CoverManager adManager;
	private boolean firstRun;
	private boolean timeoutReached = false;
	private boolean dataLoaded = false;
	private Handler timeoutHandler;
	private Runnable timeoutTask;
	/**
	 * An empty array used only as the monitor for navigateWhenReady.
	 */
	private Byte[] lock = new Byte[0];

	private Handler dataHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Codes 2 and 3 are treated alike: either one marks the data side as done.
			case 2:
				dataLoaded = true;
				navigateWhenReady();
				break;
			case 3:
				dataLoaded = true;
				navigateWhenReady();
				break;
			}
		}
	};
	private CoverAdManager coverLoader;

	public SplashPage(Context pageContext)
	{
		super();
		attach(pageContext);

		adManager = CoverManager.getInstance();
		coverLoader = CoverAdManager.getInstance();
	}

	/**
	 * Starts the splash sequence
	 */
	public void startSplash()
	{
		// The first visit flag must be read before setupLayout, which branches on it.
		firstRun = AppPrefs.isFirstVisit(context);
		setupLayout();
		// First run skips the cover load and timeout; setupLayout has already scheduled
		// GuideActivity.
		if (!firstRun)
		{
			adManager.loadCoverThumbnail(dataHandler, context);

			// Set timeout to 4 seconds
			timeoutTask = new Runnable()
			{
				public void run()
				{
					timeoutReached = true;
					// firstRun is false on this path, so this only sets the timeout flag and tries
					// to navigate.
					handleFirstLaunch(firstRun);
				}
			};
			timeoutHandler = new Handler();
			timeoutHandler.postDelayed(timeoutTask, 4000L);
		}
	}

	/**
	 * Finds and sets up splash/ads view layouts
	 */
	private void setupLayout()
	{
		activity.setContentView(R.layout.torvivex_lib_loading);
		if (firstRun)
		{
			handleFirstLaunch(firstRun);
		} else
		{
			TextView timerText = (TextView) activity.findViewById(R.id.tv_loading);
			FrameLayout defaultAdLayout = (FrameLayout) activity.findViewById(R.id.rl_ad_defaul);
			FrameLayout newAdLayout = (FrameLayout) activity.findViewById(R.id.fl_ad_new);
			ImageView adImageView = (ImageView) newAdLayout.findViewById(R.id.torvivex_cover_img);
			Bitmap coverBitmap = coverLoader.loadCoverBitmap(activity);
			// The cover is shown only when a bitmap is stored, torvivex_cover_status is "0" and
			// ad_time differs from the close value. Otherwise the default layout stays visible.
			if (coverBitmap != null && AppPrefs.getDefaultSetting(context, "torvivex_cover_status").equals("0"))
			{
				if (!AppPrefs.getDefaultSetting(context, "ad_time").equals(
						"ad_close_flyisme_state"))
				{
					defaultAdLayout.setVisibility(View.GONE);
					newAdLayout.setVisibility(View.VISIBLE);

					new LruBitmapCache(3000).display(coverBitmap, adImageView);

					final String coverAd = AppPrefs.getDefaultSetting(context, "torvivex_cover_ad");
					final String coverTitle = AppPrefs.getDefaultSetting(context, "torvivex_cover_ad_title");
					final String adTime = AppPrefs.getDefaultSetting(context, "ad_time");
					// With an empty ad target the cover is shown but can't be tapped.
					if (!coverAd.equals(""))
					{
						newAdLayout.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								UiUtils.openSplashAd(activity, coverAd, coverTitle, adTime);
								// Cancels the pending timeout so it can't navigate after the ad
								// has taken over and the activity has finished.
								timeoutHandler.removeCallbacks(timeoutTask);
								activity.finish();
							}
						});
					}
				}
			}

			timerText.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Skipping acts like an early timeout, and navigation still waits for the data
					// flag. The scheduled timeout stays posted, but once navigation has reset the
					// flags it opens nothing unless data is marked loaded again.
					timeoutReached = true;
					handleFirstLaunch(firstRun);
				}
			});
			coverLoader.refreshCover(context);
		}
	}

	/**
	 * Handles first time launches
	 */
	public void handleFirstLaunch(boolean isFirstTime)
	{
		if (!isFirstTime)
		{
			navigateWhenReady();
		} else
		{
			final View loadingView = activity.findViewById(R.id.loading_view);
			// Posting to the view defers the height read until queued layout work has run, so
			// getHeight reflects the laid-out view.
			loadingView.post(new Runnable()
			{
				public void run()
				{
					AppPrefsWriter.write(context, "torvivex_app", "app_height", Integer.valueOf(loadingView.getHeight()));
					AppPrefs.markFirstVisitDone(context);
					startActivityOf(context, GuideActivity.class);
				}
			});
		}
	}

	/**
	 * Navigates to the next activity only when both the data is loaded and the
	 * time out has been reached.
	 */
	private void navigateWhenReady()
	{
		synchronized (lock)
		{
			if (timeoutReached && dataLoaded)
			{
				// Both flags are cleared before an activity starts, so a later trigger alone can't
				// open a second one.
				timeoutReached = false;
				dataLoaded = false;
				// Whether CoverManager holds a cached bitmap decides between CoverActivity and
				// MainActivity.
				if (adManager.getCachedBitmap() != null)
				{
					startActivityOf(context, CoverActivity.class);
				} else
				{
					startActivityOf(context, MainActivity.class);
				}
			}
		}
	}
}
