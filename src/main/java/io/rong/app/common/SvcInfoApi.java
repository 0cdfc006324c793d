package io.rong.app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.app.model.Friends;

import java.util.HashMap;

import unnamed.ApiError;
import unnamed.ApiPaths;
import unnamed.ApiRequest;
import unnamed.AppPrefs;
import unnamed.HttpUtils2;
import unnamed.JsonUtil;

/**
 * The IM user service of the app's own server. Each call posts a form, with the asking user's IM name
 * and token, to the URL of its key on a worker thread, and answers on the main thread with the
 * {code, message, result} reply.
 */
public class SvcInfoApi {
	public interface ApiCallback {
		void onCallApiSuccess(ApiRequest request, Object result);

		void onCallApiFailure(ApiRequest request, ApiError error);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SvcInfoApi(Context context) {
		this.context = context;
	}

	public ApiRequest<Friends> searchUserByUserName(String userName, ApiCallback callback) {
		return post("searchImUser", callback, "userName", userName);
	}

	public ApiRequest<Friends> updateRemark(String userId, String remark, ApiCallback callback) {
		return post("updateImRemark", callback, "userId", userId, "remark", remark);
	}

	/** index: how many users the list holds already */
	public ApiRequest<Friends> getNearbyUsers(int index, ApiCallback callback) {
		return post("getNearbyImUsers", callback, "index", String.valueOf(index));
	}

	private ApiRequest<Friends> post(String key, final ApiCallback callback, String... pairs) {
		final ApiRequest<Friends> request = new ApiRequest<Friends>();
		final String url = ApiPaths.getPath(key);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", ApiPaths.getUid());
		params.put("aid", ApiPaths.getAid());
		params.put("im_name", AppPrefs.getDefaultSetting(context, "im_name"));
		params.put("im_token", AppPrefs.getDefaultSetting(context, "im_token"));
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		new Thread() {
			public void run() {
				String json = HttpUtils2.postForm(context, url, params);
				final Friends friends = json == null ? null : JsonUtil.fromJson(json, Friends.class);
				handler.post(new Runnable() {
					public void run() {
						if (friends != null) {
							callback.onCallApiSuccess(request, friends);
						} else {
							callback.onCallApiFailure(request, new ApiError("no reply from " + url));
						}
					}
				});
			}
		}.start();
		return request;
	}
}
