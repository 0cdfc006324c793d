/*
 * Conversation settings screen that inflates the settings layout, titles the action bar and closes
 * on back. BaseActivity supplies the logging, logo and resume/pause tracking.
 */
package io.rong.app.activity;

import android.os.Bundle;

import io.rong.app.R;

public class ConversationSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ac_setting);
        getSupportActionBar().setTitle(R.string.de_actionbar_set_conversation);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
