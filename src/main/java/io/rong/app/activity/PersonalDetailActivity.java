package io.rong.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.app.R;
import io.rong.app.RongBaseContext;
import io.rong.app.model.Friends;
import io.rong.app.model.IMUserBean;
import io.rong.app.ui.WinToast;
import io.rong.app.utils.ImageUtils;

import unnamed.ApiError;
import unnamed.ApiRequest;

/**
 * The IM profile of the user whose IM name is the "PERSONAL" extra: the friend table's row, or the
 * server's answer when the table has none. The button edits the remark.
 */
public class PersonalDetailActivity extends BaseApiActivity implements View.OnClickListener {
	private String imName;
	private IMUserBean user;
	private ApiRequest<Friends> userRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_personal_detail);
		imName = getIntent().getStringExtra("PERSONAL");
		((TextView) findViewById(R.id.im_name)).setText(imName);
		findViewById(R.id.im_remark).setOnClickListener(this);
		// a saved remark comes back through this broadcast
		registerUpdateUserInfoReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadUser();
			}
		});
		loadUser();
	}

	private void loadUser() {
		user = RongBaseContext.getInstance().getUserInfoById(imName);
		if (user != null) {
			showUser();
		} else {
			userRequest = RongBaseContext.getInstance().getSvcInfoApi().searchUserByUserName(imName, this);
		}
	}

	private void showUser() {
		ImageUtils.setImageToView((ImageView) findViewById(R.id.im_icon), user.getIcon(), R.drawable.rc_default_portrait);
		((TextView) findViewById(R.id.im_title)).setText(user.getTitleName());
		((TextView) findViewById(R.id.im_from)).setText(user.getFromName());
		((TextView) findViewById(R.id.im_status)).setText(RongBaseContext.getInstance().searcheUserInfosById(imName) ? "好友" : "");
	}

	@Override
	public void onCallApiSuccess(ApiRequest request, Object result) {
		if (request == userRequest && ((Friends) result).getResult() != null) {
			for (IMUserBean u : ((Friends) result).getResult()) {
				if (imName.equals(u.getImName())) {
					user = u;
					showUser();
				}
			}
		}
	}

	@Override
	public void onCallApiFailure(ApiRequest request, ApiError error) {
		WinToast.toast(this, "获取用户信息失败");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, UpdateRemarkActivity.class);
		intent.putExtra("USERID", imName);
		intent.putExtra("REMARK", user == null ? "" : user.getTitleName());
		startActivity(intent);
	}
}
