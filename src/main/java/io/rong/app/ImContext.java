package io.rong.app;

import android.content.Context;

import io.rong.app.common.SvcInfoApi;

/**
 * The app's IM context: RongBaseContext with the IM user service of the app's own server.
 */
public class ImContext extends RongBaseContext {
	private final SvcInfoApi svcInfoApi;

	public ImContext(Context context) {
		super(context);
		svcInfoApi = new SvcInfoApi(context);
	}

	@Override
	public SvcInfoApi getSvcInfoApi() {
		return svcInfoApi;
	}
}
