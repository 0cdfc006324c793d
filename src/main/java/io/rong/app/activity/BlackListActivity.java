/*
 * Screen that inflates the blacklist layout and titles its action bar. Back finishes it, and
 * BaseActivity adds the logging, logo and tracking.
 */
package io.rong.app.activity;

import android.os.Bundle;

import io.rong.app.R;

public class BlackListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_fr_black);
        getSupportActionBar().setTitle(R.string.the_blacklist);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
