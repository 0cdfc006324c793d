package com.torvivex.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.LogUtil;
import unnamed.NetworkUtil;

public class ConnectivityReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.logError("Torvivex", "ConnectivityReceiver onReceive");
		// IMInfoService is started on every connectivity broadcast. UpdateService starts only when
		// connected, with op 5.
		Intent imInfoIntent = new Intent(context, IMInfoService.class);
		context.startService(imInfoIntent);
		if(NetworkUtil.isNetworkConnected(context)){
			final Intent service = new Intent(context, UpdateService.class);
			service.putExtra("op", 5);
			context.startService(service);
	    }
		 
	}
}
