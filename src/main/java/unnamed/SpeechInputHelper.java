/*
 * Turns speech into text typed into an EditText through a popup. showPopup builds the popup views,
 * reads the saved accent preference "xfl", sets the recognizer's parameters and starts listening.
 * The recognition callbacks insert each result at the cursor and switch the wave animation on and
 * off. Tapping the language label cycles mandarin, cantonese and English, saves the choice, and
 * after a one-second timer applies it and starts listening again. OK either waits for a final
 * result or closes at once, while cancel deletes the last inserted text and closes. The click
 * handlers and callbacks share lastResult, autoStop and languageTimer.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.speech.RecognizerResult;
import com.torvivex.client.activity7561.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类说明：讯飞语音设置
 */
public class SpeechInputHelper implements View.OnClickListener {

	/**
	 * Passed to the SDK as "appid=" plus this value in initSdk.
	 */
	private static String appId = "YOUR_XUNFEI_APP_ID";

	/**
	 * The shared instance comes from the no-argument constructor, so inputField and recognizer
	 * are null, context is set only by initSdk, and only initSdk works on it. The popup and listening methods need an
	 * instance from the two-argument constructor.
	 */
	private static final SpeechInputHelper instance = new SpeechInputHelper();

	private EditText inputField;

	private RelativeLayout inputLayout;

	private ProgressBar progressBar;

	private TextView languageView;

	private TextView statusText;

	private ImageView leftWave;

	private ImageView rightWave;

	private ImageView leftStop;

	private ImageView rightStop;

	private AnimationDrawable leftAnim;

	private AnimationDrawable rightAnim;

	private Context context;

	private PopupWindow popup;

	/**
	 * Read under "xunFeiKey" in the two-argument constructor and sent as caller.appid by every
	 * applyLanguage call.
	 */
	private String appKey;

	/**
	 * Text inserted by the latest result callback; cancel uses its length to delete it again.
	 */
	private String lastResult = null;

	/**
	 * Set when OK is pressed while recognizer.h() is true; from then on a result whose boolean is
	 * true closes the popup. No code here sets it back to false.
	 */
	private boolean autoStop = false;

	public SpeechInputHelper() {

	}

	public SpeechInputHelper(Context context, EditText inputField) {
		this.context = context;
		this.inputField = inputField;
		appKey = ApiPaths.getValue("xunFeiKey");
		recognizer = eg.a(this.context);
	}

	public static SpeechInputHelper getInstance() {
		return instance;
	}

	public void initSdk(Context context) {
		// Keeps the first context it is given; later calls still pass their own context to the SDK
		// but leave the stored one, which showToast uses, in place.
		if (this.context == null) {
			this.context = context;
		}
		eh.g().a(context,
				null, null, "appid=" + appId, initListener);
	}

	public void showPopup(View attachView) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.xunfei_speeker_pop, null);
		inputLayout = (RelativeLayout) view
				.findViewById(R.id.speeker_input_layout);
		progressBar = (ProgressBar) view.findViewById(R.id.speeker_progressBar);
		languageView = (TextView) view
				.findViewById(R.id.xunfei_speeker_language);
		languageView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		languageView.setOnClickListener(this);
		leftWave = (ImageView) view
				.findViewById(R.id.speeker_voice_input_left);
		rightWave = (ImageView) view.findViewById(R.id.speeker_voice_input_right);
		leftStop = (ImageView) view.findViewById(R.id.speeker_voice_input_left_stop);
		rightStop = (ImageView) view.findViewById(R.id.speeker_voice_input_right_stop);
		leftWave.setBackgroundResource(R.anim.speeker_voice_input_left);
		rightWave.setBackgroundResource(R.anim.speeker_voice_input_right);
		leftAnim = (AnimationDrawable) leftWave.getBackground();
		rightAnim = (AnimationDrawable) rightWave.getBackground();
		statusText = (TextView) view.findViewById(R.id.speeker_ok);
		TextView cancle = (TextView) view.findViewById(R.id.speeker_cancle);
		statusText.setOnClickListener(this);
		cancle.setOnClickListener(this);
		// The last argument makes the popup focusable; it spans the full width and its content
		// height, centred in attachView's window.
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popup.showAtLocation(attachView, Gravity.CENTER, 0, 0);
		popup.update();

		// Cleared so that a cancel before any result arrives deletes nothing.
		lastResult = null;

		String language = AppPrefs.getSetting(context, "xfl");
		// A missing or empty preference falls back to mandarin and saves it. Any other stored
		// value except mandarin or cantonese, including the en_us that toggleLanguage writes,
		// selects index 2.
		if (!"".equalsIgnoreCase(language) && language != null) {
			if ("mandarin".equals(language)) {
				applyLanguage(0);
				languageView.setText(R.string.speeker_language_zh_cn);
			} else if ("cantonese".equals(language)) {
				applyLanguage(1);
				languageView.setText(R.string.speeker_language_zh_tw);
			} else {
				applyLanguage(2);
				languageView.setText(R.string.speeker_language_en_us);
			}
		} else {
			applyLanguage(0);
			languageView.setText(R.string.speeker_language_zh_cn);
			AppPrefs.saveSetting(context, "xfl", "mandarin");
		}

		startListening();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xunfei_speeker_language:
			stopListening();
			// Listening stops at once; the new language takes effect only when the timer started
			// by toggleLanguage fires.
			toggleLanguage();
			break;
		case R.id.speeker_ok:
			// When recognizer.h() is true, g() is called, autoStop is set and the input area gives
			// way to the progress bar, so the popup stays open until a final result arrives;
			// otherwise it closes straight away.
			if (recognizer.h()) {
				recognizer.g();
				autoStop = true;
				inputLayout.setVisibility(View.GONE);
				languageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			} else {
				stopListening();
				dismissPopup();
			}
			break;
		case R.id.speeker_cancle:
			// Only the text of the most recent result is removed from the field.
			if (lastResult != null) {
				removeRecognizedText();
			}
			stopListening();
			dismissPopup();
			break;
		}
	}

	private eg recognizer;

	/**
	 * Pending one-second restart after a language change; dismissPopup cancels it.
	 */
	private Timer languageTimer = null;

	/**
	 * Index 0 gives zh_cn with the mandarin accent and 1 gives zh_cn with cantonese. Any other
	 * index gives en_us with no accent passed. The remaining parameters are the same for all
	 * three, and the numbering matches getLanguageIndex.
	 */
	private void applyLanguage(int languageIndex) {
		recognizer.a("domain", "iat");
		if (languageIndex == 0) {
			recognizer.a("language", "zh_cn");
			recognizer.a("accent", "mandarin");
		} else if (languageIndex == 1) {
			recognizer.a("language", "zh_cn");
			recognizer.a("accent", "cantonese");
		} else {
			recognizer.a("language", "en_us");
		}
		recognizer.a("speech_timeout", "10000");
		recognizer.a("cloud_grammar", null);
		recognizer.a("sample_rate", "16000");
		recognizer.a("volume", "30");
		recognizer.a("params", "caller.appid" + "=" + appKey);
	}

	/**
	 * Only the error callback acts: any non-null error shows the login-failure toast.
	 */
	private ef initListener = new ef() {

		@Override
		public void a(byte[] answer) {
		}

		@Override
		public void a(int eventType, Bundle params) {
		}

		@Override
		public void a(ee error) {
			if (error != null) {
				showToast(R.string.xunfei_login_fail);
			}
		}
	};

	private ed recognitionListener = new ed() {

		// Shows the begin toast, stops the waves and relabels the OK button with speek_done.
		@Override
		public void a() {
			showToast(R.string.xunfei_iat_begin);
			hideListeningAnim();
			statusText.setText(R.string.speek_done);
		}

		// b() and the error callback both stop listening and close the popup; the error path also
		// shows the say_nothing toast.
		@Override
		public void b() {
			hideListeningAnim();
			stopListening();
			dismissPopup();
		}

		@Override
		public void a(ee error) {
			showToast(R.string.say_nothing);
			hideListeningAnim();
			stopListening();
			dismissPopup();
		}

		@Override
		public void a(int event, int eventType, int arg2, String msg) {

		}

		// Each result is reduced to its words by JsonUtil, trimmed and inserted at the cursor, and
		// lastResult keeps only this piece. Example: results "hello" and then "world" are both
		// inserted, but lastResult is "world", so cancel deletes five characters.
		@Override
		public void a(RecognizerResult results, boolean arg1) {
			hideListeningAnim();
			lastResult = JsonUtil.extractWords(results.getResultString())
					.trim();
			int pos = inputField.getSelectionStart();
			inputField.getText().insert(pos, lastResult);
			// The popup closes on its own only after OK has set autoStop and this result's flag is
			// true.
			if (autoStop && arg1) {
				stopListening();
				dismissPopup();
			}
		}

		@Override
		public void a(int arg0) {
			// A value of 0 hides the waves; any other value shows and animates them.
			if (arg0 == 0) {
				hideListeningAnim();
			} else {
				showListeningAnim();
			}
		}
	};

	private void startListening() {
		// Reset so that a cancel never deletes text from an earlier session.
		lastResult = null;
		recognizer.g();
		recognizer.a(recognitionListener);
	}

	public void stopListening() {
		recognizer.d();
		hideListeningAnim();
	}

	/**
	 * Deletes lastResult.length() characters ending at the cursor. For example, cursor 12 and
	 * lastResult "hello" delete positions 7 to 12. This assumes the cursor still sits just after
	 * the inserted text and that lastResult is non-null, which onClick checks.
	 */
	public void removeRecognizedText() {
		Editable editable = inputField.getText();
		int length = lastResult.length();
		int pos = inputField.getSelectionStart();
		editable.delete(pos - length, pos);
	}

	/**
	 * Cycles the label zh_cn to zh_tw to en_us and back to zh_cn, saving mandarin, cantonese or
	 * en_us. Any label it does not recognise goes back to zh_cn.
	 */
	private void toggleLanguage() {
		CharSequence text = languageView.getText();
		if (text != null) {
			if (text.equals(context
					.getString(R.string.speeker_language_zh_cn))) {
				languageView.setText(R.string.speeker_language_zh_tw);
				AppPrefs.saveSetting(context, "xfl", "cantonese");
			} else if (text.equals(context
					.getString(R.string.speeker_language_zh_tw))) {
				languageView.setText(R.string.speeker_language_en_us);
				AppPrefs.saveSetting(context, "xfl", "en_us");
			} else {
				languageView.setText(R.string.speeker_language_zh_cn);
				AppPrefs.saveSetting(context, "xfl", "mandarin");
			}
			restartLanguageTimer();
		}
	}

	/**
	 * When a timer already exists, it is cancelled and dropped, and the method calls itself once
	 * to schedule a fresh one. Several taps within a second therefore lead to a single restart
	 * with the last label. The task runs on the Timer's own thread after 1000 ms.
	 */
	private void restartLanguageTimer() {
		if (languageTimer == null) {
			languageTimer = new Timer();
			languageTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					applyLanguage(getLanguageIndex());
					startListening();
				}
			}, 1000);
		} else {
			languageTimer.cancel();
			languageTimer = null;
			restartLanguageTimer();
		}
	}

	/**
	 * Maps the label text back to an applyLanguage index; anything other than zh_cn or zh_tw
	 * counts as English.
	 */
	private int getLanguageIndex() {
		CharSequence text = languageView.getText();
		return text.equals(context.getString(R.string.speeker_language_zh_cn)) ? 0
				: text.equals(context
						.getString(R.string.speeker_language_zh_tw)) ? 1 : 2;
	}

	private void showListeningAnim() {
		leftWave.setVisibility(View.VISIBLE);
		rightWave.setVisibility(View.VISIBLE);
		leftStop.setVisibility(View.GONE);
		rightStop.setVisibility(View.GONE);
		leftAnim.start();
		rightAnim.start();
	}

	/**
	 * Stops both animations and shows the stop images; the wave images keep their visibility.
	 */
	private void hideListeningAnim() {
		leftAnim.stop();
		rightAnim.stop();
		leftStop.setVisibility(View.VISIBLE);
		rightStop.setVisibility(View.VISIBLE);
	}

	private void showToast(int resId) {
		Toast.makeText(context.getApplicationContext(), resId,
				Toast.LENGTH_SHORT).show();
	}

	private void dismissPopup() {
		if (languageTimer != null) {
			languageTimer.cancel();
			languageTimer = null;
		}
		// popup is created only by showPopup, so showPopup must have run first.
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	public void pause() {
		// The null check covers instances built with the no-argument constructor.
		if (recognizer != null) {
			recognizer.d();
		}
	}
	
	public void resume() {
		if (recognizer != null) {
			recognizer.e();
		}
	}
}
