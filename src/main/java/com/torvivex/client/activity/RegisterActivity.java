/*
 * Collects username, password, confirmation and email and validates them locally. Valid input goes
 * to UserRegistrar together with handler, whose message codes drive the progress dialog, the
 * toasts and the closing of the screen.
 */
package com.torvivex.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import io.rong.app.R;

import unnamed.KeyboardUtils;
import unnamed.UserRegistrar;

/**
 * 用户注册页面
 */
public class RegisterActivity extends BaseActivity {
	EditText userName, password, checkPassword;
	EditText email = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.torvivex.client.activity7561.R.layout.register_layout);

		findViewById(com.torvivex.client.activity7561.R.id.register_back).setOnClickListener(this);
		findViewById(com.torvivex.client.activity7561.R.id.register_submit).setOnClickListener(this);

		userName = (EditText) findViewById(com.torvivex.client.activity7561.R.id.register_user_name);
		password = (EditText) findViewById(com.torvivex.client.activity7561.R.id.register_password);
		checkPassword = (EditText) findViewById(com.torvivex.client.activity7561.R.id.register_check_password);
		email = (EditText) this.findViewById(com.torvivex.client.activity7561.R.id.register_user_email);
	}

	/**
	 * super.onClick runs after the switch for every click, including the back button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.torvivex.client.activity7561.R.id.register_back:
			finish();
			break;
		case com.torvivex.client.activity7561.R.id.register_submit:
			KeyboardUtils.hideKeyboard(this, v);
			submit();
			break;
		}
		super.onClick(v);
	}

	/**
	 * Checks run in order and stop at the first failure with one toast: username, password,
	 * matching confirmation, then email. For example, username "a", password "x" and confirmation
	 * "y" give the mismatch toast, and the email is never checked. Only empty strings count as
	 * missing; whitespace passes.
	 */
	private void submit() {
		String suserName = userName.getText().toString();
		String spassword = password.getText().toString();
		String scheckpass = checkPassword.getText().toString();
		String semail = email.getText().toString();
		if ("".equals(suserName)) {
			Toast.makeText(this, com.torvivex.client.activity7561.R.string.no_username, Toast.LENGTH_SHORT).show();
		} else if ("".equals(spassword)) {
			Toast.makeText(this, com.torvivex.client.activity7561.R.string.no_password, Toast.LENGTH_SHORT).show();
		} else if (!spassword.equals(scheckpass)) {
			Toast.makeText(this, com.torvivex.client.activity7561.R.string.register_password_error, Toast.LENGTH_SHORT).show();
		} else if ("".equals(semail)) {
			Toast.makeText(this, com.torvivex.client.activity7561.R.string.register_no_email, Toast.LENGTH_SHORT).show();
		} else {
			UserRegistrar r = new UserRegistrar(this);
			// Both password fields go to the registrar; they are equal by this point.
			r.register(handler, suserName, spassword, scheckpass, semail);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes: 1 shows progress, 2 and 3 dismiss it, 4 success, 5 error text in msg.obj as a
			// String, 7 failure. Only 4 finishes; after 5 or 7 the form stays filled in.
			switch (msg.what) {
			case 1:
				RegisterActivity.this.showProgressDialog();
				break;
			case 2:
				RegisterActivity.this.dismissProgressDialog();
				break;
			case 3:
				RegisterActivity.this.dismissProgressDialog();
				break;
			case 4:
				// register_success comes from the imported io.rong.app R class, while every other
				// resource here uses the fully qualified app R.
				RegisterActivity.this.showLongToast(R.string.register_success);
				// The result is set before finish so the caller receives RESULT_OK; animateBack
				// follows finish.
				RegisterActivity.this.setResult(RESULT_OK);
				RegisterActivity.this.finish();
				RegisterActivity.this.animateBack();
				break;
			case 5:
				String error = (String) msg.obj;
				Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		};
	};
}
