/*
 * One-text screen: onCreate parses the beacon JSON from the launching intent with a plain Gson and
 * shows only its bmessage value under a fixed title; the Up arrow finishes it.
 */
package com.jalmevia.master.ui.misc;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFBeacon;
import com.jalmevia.master.ui.SFBaseActivity;

/**
 * Shows the message of the beacon passed as JSON in EXTRA_BEACON.
 */
public class SFBeaconMessageActivity extends SFBaseActivity {

    @BindView(R.id.beaconMessageTextView) TextView mBeaconMessageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_message);
        // Must follow setContentView so the bound text view exists.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Message");

        // A plain Gson maps every matching field, not only @Expose ones; the extra is required,
        // since fromJson returns null when it is absent.
        SFBeacon beacon = new Gson().fromJson(getIntent().getStringExtra("EXTRA_BEACON"), SFBeacon.class);
        mBeaconMessageTextView.setText(beacon.getBmessage());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
