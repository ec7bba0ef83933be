/*
 * Shows a screen with two actions: replay just finishes this activity, returning to whatever
 * started it, and remove-ads opens UpgradeActivity.
 */
package com.app.autocallrecorder.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

public class CallPlayerComplete extends Activity {


    TextView replayText;
    TextView removeAdsText;
    LinearLayout nativeAdBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.playcomplete);

        nativeAdBanner = (LinearLayout) findViewById(R.id.bannernativeads2);

        // The native ad banner container is hidden here, and nothing in this class makes it
        // visible again.
        nativeAdBanner.setVisibility(View.GONE);
        removeAdsText = (TextView)findViewById(R.id.playedremoveads);
        replayText = (TextView)findViewById(R.id.playedreplay);

        replayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        removeAdsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the upgrade screen does not finish this one, so going back from it
                // returns here.
                Intent playremoveads = new Intent(getApplicationContext(), UpgradeActivity.class);
                startActivity(playremoveads);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
