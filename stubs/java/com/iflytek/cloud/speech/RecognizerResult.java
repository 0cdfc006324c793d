// Stand-in for the iFlytek speech SDK's RecognizerResult (not served): one piece of dictation as iat JSON.
package com.iflytek.cloud.speech;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
