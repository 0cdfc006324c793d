/*
 * Screen that inflates the address layout under an add-contacts title. It inherits BaseActivity's
 * setup and finishes when back is pressed.
 */
package io.rong.app.activity;

import android.os.Bundle;

import io.rong.app.R;

public class ContactsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ac_address_fragment);
        getSupportActionBar().setTitle(R.string.add_contacts);

    }



    @Override
    public void onBackPressed() {
        finish();
    }
}
