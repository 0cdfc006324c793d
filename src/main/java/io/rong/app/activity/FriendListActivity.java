/*
 * Screen that shows a list layout under the conversation-settings title string, with its own icon
 * and an up arrow. Back finishes it.
 */
package io.rong.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import io.rong.app.R;

public class FriendListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ui_list_test);
        getSupportActionBar().setTitle(R.string.de_actionbar_set_conversation);
        ActionBar actionBar = getSupportActionBar();
        // This icon is set alongside the logo that BaseActivity.onCreate already set.
        actionBar.setIcon(R.drawable.de_ic_logo);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
