package io.rong.app;

import android.content.Context;
import android.content.Intent;

/**
 * Passes IM events on to the app's screens as broadcasts.
 */
public class RongCloudEvent {
	private static final RongCloudEvent instance = new RongCloudEvent();

	public static RongCloudEvent getInstance() {
		return instance;
	}

	/** After a connect: tells the home screen (MainActivity's ".MoChat.Login" receiver) that the IM login worked. */
	public void setOtherListener() {
		Context context = RongBaseContext.getInstance().mContext;
		context.sendBroadcast(new Intent(context.getPackageName() + ".MoChat.Login").putExtra("logined", true));
	}
}
