/*
 * Shared base for the app's screens. On create it logs the class name, sends the volume keys to
 * the music stream and sets the action bar logo. Each resume and pause is reported to
 * ActivityTracker. A subclass may register one broadcast receiver for the package's user-info
 * update action, and onDestroy unregisters it.
 */
package io.rong.app.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import io.rong.app.R;

import unnamed.ActivityTracker;

public abstract class BaseActivity extends ActionBarActivity {
    protected BroadcastReceiver toUpdateUserInfoReceiver = null;

    protected void registerUpdateUserInfoReceiver(BroadcastReceiver toUpdateUserInfoReceiver) {
        // Only the first receiver is kept. Later calls do nothing, so onDestroy has exactly one
        // receiver to unregister.
        if (this.toUpdateUserInfoReceiver == null) {
            this.toUpdateUserInfoReceiver = toUpdateUserInfoReceiver;
            String strUpdateUserFilter = this.getPackageName() + ".MoChat.UpdateUserInfo";
            registerReceiver(this.toUpdateUserInfoReceiver, new IntentFilter(strUpdateUserFilter));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Torvivex", getClass().getName() + " Create");
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getSupportActionBar().setLogo(R.drawable.de_bar_logo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onActivityPaused in onPause, so the tracker sees every resume balanced by a
        // pause.
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed so that destruction still finishes.
        try {
            if (toUpdateUserInfoReceiver != null) {
                unregisterReceiver(toUpdateUserInfoReceiver);
            }
        } catch (Exception e) {
            // ignored
        }
    }
}
