package io.rong.app;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Passes IM events on to the app's screens as broadcasts.
 */
public class RongCloudEvent implements RongIMClient.ConnectionStatusListener {
	private static final RongCloudEvent instance = new RongCloudEvent();

	public static RongCloudEvent getInstance() {
		return instance;
	}

	/** After a connect: tells the home screen (MainActivity's ".MoChat.Login" receiver) that the IM login worked, and listens to the connection. */
	public void setOtherListener() {
		Context context = RongBaseContext.getInstance().mContext;
		RongIM.setConnectionStatusListener(this);
		context.sendBroadcast(new Intent(context.getPackageName() + ".MoChat.Login").putExtra("logined", true));
	}

	/** The same user logged in on another device: the home screen's ".MoChat.KICKED_OFFLINE" receiver logs the app out. */
	@Override
	public void onChanged(ConnectionStatus status) {
		if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
			Context context = RongBaseContext.getInstance().mContext;
			context.sendBroadcast(new Intent(context.getPackageName() + ".MoChat.KICKED_OFFLINE"));
		}
	}
}
