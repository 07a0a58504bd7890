/*
 * Lets the shipper choose which kind of verification to ask for. At present the company option is
 * the only one that opens a screen, AuthCompanyActivity. The action bar's up arrow closes this
 * screen.
 */
package com.elrotro.freight.shipper.activity.authShipper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.elrotro.freight.shipper.R;

/**
 * Lists the verifications a shipper can ask for; company verification is the one there is.
 */
public class AuthTypeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_type);
        // Shows the up arrow while hiding the app icon. The arrow arrives as android.R.id.home in
        // onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        findViewById(R.id.radioCompany).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AuthTypeActivity.this, AuthCompanyActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes instead of navigating to a parent, so the user returns to whichever screen
            // opened this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
