// Stand-in for xUtils' HttpUtils (not served): sends a multipart POST through httpmime on a worker thread, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Always sends a POST whatever the method, unlike xUtils, which honours it.
	 */
	public void send(HttpRequest.HttpMethod method, final String url, final RequestParams params, final RequestCallBack<String> callBack) {
		callBack.onStart();
		new Thread() {
			public void run() {
				try {
					HttpPost post = new HttpPost(url);
					final MultipartEntity entity = params.toEntity();
					post.setEntity(entity);
					HttpResponse response = new DefaultHttpClient().execute(post);
					final long sent = entity.getContentLength();
					final int code = response.getStatusLine().getStatusCode();
					final String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					handler.post(new Runnable() {
						public void run() {
							// A single onLoading call after the reply, unlike xUtils, which
							// reports upload progress as it goes.
							callBack.onLoading(sent, sent, true);
							if (code < 300) {
								callBack.onSuccess(new ResponseInfo<String>(body));
							} else {
								callBack.onFailure(new HttpException(code, body), body);
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(0, e.toString()), e.toString());
						}
					});
				}
			}
		}.start();
	}
}
