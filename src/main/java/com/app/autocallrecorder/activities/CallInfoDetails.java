/*
 * Shows the strings passed as the "h" and "f" intent extras in two text views, and closes when the
 * OK layout is tapped.
 */
package com.app.autocallrecorder.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

public class CallInfoDetails extends Activity {

    private TextView firstText;
    private TextView secondText;
    LinearLayout okLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.callerinfodetails);
        // The whole OK layout is the click target, not just a button inside it.
        okLayout = (LinearLayout) findViewById(R.id.callok);

        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        firstText = (TextView)findViewById(R.id.tv1);
        secondText = (TextView)findViewById(R.id.tv2);

        Intent i = getIntent();

        // A missing extra comes back null, and setText shows null as an empty view.
        String h = i.getStringExtra("h");
        String f = i.getStringExtra("f");

        firstText.setText(h);
        secondText.setText(f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
