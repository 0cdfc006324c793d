/*
 * Edits the remark for one user. The screen is opened with USERID and REMARK extras and shows the
 * current remark; the button sends updateRemark through the service API. The returned request is
 * kept so the callbacks act only on that reply. On a 200 reply with a result, the user info is
 * saved, a broadcast named after the package is sent and the screen closes.
 */
package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import io.rong.app.R;
import io.rong.app.RongBaseContext;
import io.rong.app.model.Friends;
import io.rong.app.ui.WinToast;

import unnamed.ApiError;
import unnamed.ApiRequest;

public class UpdateRemarkActivity extends BaseApiActivity implements View.OnClickListener {
	private EditText mEtRemark;
	private Button mBtUpdate;
	private ListView mListSearch;
	/**
	 * Comes from the USERID extra and is sent unchanged with the new remark; it is null if the
	 * extra is absent.
	 */
	private String strUserId;
	private ApiRequest<Friends> updateHttpRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.de_ac_remark);
		initView();
	}

	protected void initView() {
		getSupportActionBar().setTitle("修改备注");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(
				R.drawable.de_actionbar_back);
		mEtRemark = (EditText) findViewById(R.id.de_ui_remark);
		mBtUpdate = (Button) findViewById(R.id.de_update);
		mBtUpdate.setOnClickListener(this);
		if(getIntent() != null){
			strUserId = getIntent().getStringExtra("USERID");
			// Prefills the field with the current remark so the user edits it rather than retyping
			// it.
			mEtRemark.setText(getIntent().getStringExtra("REMARK"));
		}

	}
	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onCallApiSuccess(ApiRequest request, Object result) {
		Log.e("", "------onCallApiSuccess-user.getCode() == 200)--=======---");
		if (updateHttpRequest == request) {
			if (result instanceof Friends) {
				Friends user = (Friends) result;
				if ("200".equals(user.getCode())) {
					// A 200 reply without a result still closes the screen but skips the save, the
					// broadcast and the success toast.
					if(user.getResult() != null){
						RongBaseContext.getInstance().saveUserInfo(user.getResult(), "1");  //保存用户信息
						// Receivers must register for the package name plus this suffix to hear
						// about the update.
						String BROADCAST_ACTION = getPackageName() + ".MoChat.UpdateUserInfo";// 发出消息刷新
						Intent intent = new Intent();
						intent.setAction(BROADCAST_ACTION);
						sendBroadcast(intent);
					    WinToast.toast(this, "更新成功");
					}
					// Only a 200 code closes the screen; any other code keeps it open and shows
					// the server message.
					finish();
				} else {
					WinToast.toast(this, "更新失败：" + user.getMessage());
				}
			}
		}
	}

	@Override
	public void onCallApiFailure(ApiRequest request, ApiError error) {
		if (updateHttpRequest == request) {
			WinToast.toast(this, "更新失败");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtUpdate)) {
			String strSearch = mEtRemark.getText().toString().trim();
			// Whitespace-only input trims to empty and is rejected without sending a request.
			if (strSearch.length() == 0) {
				WinToast.toast(this, "备注不能为空");
			} else if (RongBaseContext.getInstance() != null) {
				updateHttpRequest = RongBaseContext.getInstance()
						.getSvcInfoApi().updateRemark(strUserId, strSearch, this);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Only the home item closes the screen; other items go straight to the superclass.
			case android.R.id.home:
				this.finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

}
