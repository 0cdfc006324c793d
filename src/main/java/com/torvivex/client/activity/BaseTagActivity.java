package com.torvivex.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvivex.client.activity7561.R;

public class BaseTagActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On ordinary models, back brings up the home screen instead of finishing, so this
			// activity stays in its task.
			if (!isSpecialDevice()) {// 普通机型: 返回键回到桌面
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                animateForward();
                return false;					
			}
			else{
				// On the listed models an exit dialog is shown and the key is consumed; confirm
				// goes back as the key would have, cancel only closes it.
				new AlertDialog.Builder(this)
				.setMessage(getText(R.string.exit).toString())
				.setPositiveButton(R.string.confirm,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								onBackPressed();
							}
						})
				.setNegativeButton(R.string.cancle,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).create().show();				
				return true;
			}		    
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 
	 * 功能描述: 判断手机型号是否是特殊设备 
	 * @see #onKeyDown
	 * @return true表示MODEL标识属于特殊型号
	 */
	private boolean isSpecialDevice() {

		// Models are matched by exact, case-sensitive string comparison.
		return ("3GW100".equals(Build.MODEL) || "3GW101".equals(Build.MODEL) || "3GC101"
				.equals(Build.MODEL));
	}
}
