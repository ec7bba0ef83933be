/*
 * Shows the upgrade screen, and onClickUpgrade opens the app's store listing through
 * MainActivity's helper.
 */
package com.app.autocallrecorder.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.app.autocallrecorder_pro.R;

/**
 * Offers the ad-free upgrade through the app's store listing.
 */
public class UpgradeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
    }

    public void onClickUpgrade(View v) {
        MainActivity.openPlayStoreListing(this);
    }
}
