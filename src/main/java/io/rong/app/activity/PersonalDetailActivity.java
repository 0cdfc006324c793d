package io.rong.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity.IMasyncQueryUserService;

import io.rong.app.R;
import io.rong.app.RongBaseContext;
import io.rong.app.model.IMUserBean;
import io.rong.app.utils.ImageUtils;

/**
 * The IM profile of the user whose IM name is the "PERSONAL" extra: the friend table's row, or the
 * profile service's answer when the table has none. The button edits the remark.
 */
public class PersonalDetailActivity extends BaseActivity implements View.OnClickListener {
	private String imName;
	private IMUserBean user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_personal_detail);
		imName = getIntent().getStringExtra("PERSONAL");
		((TextView) findViewById(R.id.im_name)).setText(imName);
		findViewById(R.id.im_remark).setOnClickListener(this);
		// a saved remark or a fetched profile comes back through this broadcast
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
			startService(new Intent(this, IMasyncQueryUserService.class).putExtra("username", imName));
		}
	}

	private void showUser() {
		ImageUtils.setImageToView((ImageView) findViewById(R.id.im_icon), user.getIcon(), R.drawable.rc_default_portrait);
		((TextView) findViewById(R.id.im_title)).setText(user.getTitleName());
		((TextView) findViewById(R.id.im_from)).setText(user.getFromName());
		((TextView) findViewById(R.id.im_status)).setText(RongBaseContext.getInstance().searcheUserInfosById(imName) ? "好友" : "");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, UpdateRemarkActivity.class);
		intent.putExtra("USERID", imName);
		intent.putExtra("REMARK", user == null ? "" : user.getTitleName());
		startActivity(intent);
	}
}
