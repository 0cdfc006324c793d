/*
 * A dialog-style screen whose mode is set by the "message" extra. A nonzero value is a string
 * resource shown centred with understanding and incomprehension labels, and either button just
 * closes. Zero, or a missing extra, shows the stored update info as scrollable text; OK then
 * starts UpdateService with op 2 and closes, and cancel only closes.
 */
package com.torvivex.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity7561.R;

import unnamed.AppPrefs;

public class UpdateDialogActivity extends Activity implements View.OnClickListener {
	private TextView contentView;
	private TextView okButton;
	private TextView cancelButton;
	int messageCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform rejects the feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		messageCode = intent.getIntExtra("message", 0);
		setContentView(R.layout.btn2_update_dialog_layout);
		contentView = (TextView) findViewById(R.id.update_dialog_content);
		okButton = (TextView) findViewById(R.id.update_dialog_button_ok);
		cancelButton = (TextView) findViewById(R.id.update_dialog_button_cancle);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		if (intent != null && messageCode != 0) {
			// The extra is used directly as a string resource id.
			contentView.setText(messageCode);
			contentView.setGravity(Gravity.CENTER);
			okButton.setText(R.string.understanding);
			cancelButton.setText(R.string.incomprehension);

		} else {
			String msg = AppPrefs.getUpdateInfo(this).getContent();
			// With no stored text only a toast appears; the buttons still work as in update mode.
			if (msg != null && !"".equals(msg)) {
				// Lines that start with "&nbsp;" are indented with an ideographic space and two
				// spaces instead.
				String str = msg.replaceAll("\n&nbsp;", "\n\u3000  ");
				contentView.setText(str);
				contentView.setMovementMethod(ScrollingMovementMethod
						.getInstance());
			} else {
				Toast.makeText(this, R.string.failure_to_getupdate_info,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// messageCode is fixed in onCreate, so the same mode decides what the buttons do.
		if (messageCode == 0) {
			if (v == okButton) {
				Intent intent = new Intent(this, UpdateService.class);
				intent.putExtra("op", 2);
				startService(intent);
				finish();
			}
			if (v == cancelButton) {
				finish();
			}
		} else {
			finish();
		}
	}
}
