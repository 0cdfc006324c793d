package com.torvivex.client.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;

import unnamed.ThemeListener;
import unnamed.ThemeResources2;

/**
 * Base screen showing the installed version name; it registers for theme changes, but the callback
 * does nothing.
 */
public class AboutActivity extends BaseActivity implements ThemeListener{
	private ThemeResources2 skinManager = null;
	TextView titleText = null;
    View includeBar = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
		String pkName = this.getPackageName();
		String versionName = null;
		try {
			// A fixed build tag is appended to the version name. If the package lookup fails,
			// versionName stays null and is passed to setText as is.
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName+"(内核"+"2015102309"+")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        includeBar  = findViewById(R.id.include1);
        leftButton = (ImageView) findViewById(R.id.btn_left);
        leftButton.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.about_us);
		TextView appVersion = (TextView)findViewById(R.id.app_version);
		appVersion.setText(versionName);
        this.leftButton.setBackgroundResource(R.drawable.titlebar_backbut_selector);
        this.leftButton.setOnClickListener(this);
        
		skinManager = ThemeResources2.getInstance(getApplicationContext());
		skinManager.getSettings().addListener(this);
		// This themed drawable replaces the background set above, because the later call wins.
		this.leftButton.setBackgroundDrawable(skinManager.getDrawable(this, "barbut_selector"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the addListener in onCreate, so the theme settings stop referencing this
		// destroyed activity.
		skinManager.getSettings().removeListener(this);
	}

	@Override
	public void onThemeChanged() {
	}

}
