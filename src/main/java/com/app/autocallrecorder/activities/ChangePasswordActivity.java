/*
 * Sets a new 4-to-6 character PIN in two passes built from on-screen keypad buttons. The first
 * accepted entry is held in firstPin, and the second must match it before the PIN is stored under
 * PREF_SAVE_PASSWORD and SetPassRecoveryActivity opens. The keypad handlers edit the field
 * directly, the cross button restarts from the first pass, and the menu item title switches
 * between next and done to show the pass. Like the other screens, it sets MainActivity.wasStopped
 * in onStop and clears it in onRestart, showing the password page when the flag is still set and
 * PREF_SHOW_PASSWORD is on.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;

public class ChangePasswordActivity extends AppCompatActivity {

    private EditText pinEditText;
    private MenuItem nextMenuItem;

    private TextView messageText;
    /**
     * Null while waiting for the first entry; holds that entry during confirmation.
     */
    private String firstPin = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Apply language before calling super class
        MainActivity.setLocale(this, PrefHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pinEditText = (EditText) findViewById(R.id.etv_pin);
        messageText = (TextView) findViewById(R.id.tv_msg);
    }

    /**
     * Keypad handler that receives the pressed Button and appends its label unless the field
     * already holds 6 characters, so a seventh press is ignored.
     */
    public void onClickKeyPadButton(View v) {
        if (pinEditText.length() < 6) {
            StringBuffer pinValue = new StringBuffer().append(pinEditText.getText().toString()).append
                    (((Button) v).getText().toString());
            pinEditText.setText(pinValue.toString());
        }
        pinEditText.setError(null);
    }

    /**
     * Removes the last character; an empty field is left as is.
     */
    public void onClickKeyPadButtonBack(View v) {
        if (pinEditText.length() > 0) {
            StringBuffer pinValue = new StringBuffer();
            pinValue.append(pinEditText.getText().toString());
            if (pinValue.length() > 0) {
                pinValue.deleteCharAt(pinValue.length() - 1);
                pinEditText.setText(pinValue);
            }
        }
        pinEditText.setError(null);
    }

    /**
     * Clears the field and firstPin and restores the first-pass message and menu title, so both
     * entries start over.
     */
    public void onClickKeyPadButtonCross(View v) {
        pinEditText.setText("");
        messageText.setText(getResources().getString(R.string.enter_password));
        firstPin = null;
        nextMenuItem.setTitle(getResources().getString(R.string.next));
        pinEditText.setError(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_next:
                // After handleNext the switch falls into default, so the result comes from the
                // superclass instead of staying true.
                handleNext(item);
                // falls through to the default handling
            default:
                handled = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                // Skip the password page on the next restart
                MainActivity.wasStopped = false;
                finish();
                break;
        }
        return handled;
    }

    private void handleNext(MenuItem item) {
        String pin = pinEditText.getText().toString();
        if (TextUtils.isEmpty(pin)) {
            pinEditText.setError(getResources().getString(R.string.please_enter_pin));
        } else if (pin.length() < 4) {
            pinEditText.setError(getResources().getString(R.string.password_minimum_characters));
        } else if (firstPin == null) {
            // First valid entry: keep it and clear the field for confirmation.
            firstPin = pin;
            messageText.setText(getResources().getString(R.string.confirm_password));
            item.setTitle(getResources().getString(R.string.done));
            pinEditText.setText("");
        } else {
            if (!firstPin.equals(pin)) {
                // On a mismatch firstPin is kept, so the user can retry the confirmation or press
                // the cross button to start over.
                pinEditText.setError(getResources().getString(R.string.password_not_matched));
            } else {
                PrefHelper.saveString(this, "PREF_SAVE_PASSWORD", pin);
                MainActivity.wasStopped = false;
                Intent intent = new Intent(this, SetPassRecoveryActivity.class);
                startActivity(intent);
                this.finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        // Kept so that the cross button can reset its title outside onOptionsItemSelected.
        nextMenuItem = menu.findItem(R.id.menu_next);
        return true;
    }


    protected void onRestart() {
        super.onRestart();

        if (MainActivity.wasStopped) {
            boolean isPwdShow = PrefHelper.getBoolean(ChangePasswordActivity.this, "PREF_SHOW_PASSWORD", false);
            if (isPwdShow) {
                Intent i = new Intent(ChangePasswordActivity.this, PasswordPageActivity.class);
                startActivity(i);
            }
        }
        MainActivity.wasStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainActivity.wasStopped = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Skip the password page on the next restart
        MainActivity.wasStopped = false;
    }
}
