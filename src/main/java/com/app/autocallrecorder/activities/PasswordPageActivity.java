/*
 * A PIN lock screen. onCreate loads the saved PIN and finishes at once when none is stored.
 * On-screen keypad buttons build the entry in pinField: a digit button appends, back deletes and
 * cross clears. Every change runs onTextChanged, which compares the entry with the saved PIN. A
 * match clears MainActivity.wasStopped, starts MainActivity when the intent carries from_splash
 * and finishes this screen. The forgot-password button puts PasswordRecoveryFragment over the
 * keypad, and onBackPressed uses the back stack to decide whether back closes that fragment or
 * leaves the app.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.app.autocallrecorder.fragments.PasswordRecoveryFragment;
import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;

public class PasswordPageActivity extends AppCompatActivity   implements TextWatcher {

    /**
     * Read once in onCreate, so a PIN changed while this screen is open is not noticed.
     */
    private String savedPassword;

    public EditText pinField;

    private FrameLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored language is applied before the layout is inflated, as in MainActivity.
        MainActivity.setLocale(this, PrefHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_page);

        pinField = (EditText) findViewById(R.id.etv_pin);
        contentContainer = (FrameLayout) findViewById(R.id.container);


        pinField.addTextChangedListener(this);

        savedPassword = PrefHelper.getString(this, "PREF_SAVE_PASSWORD", "");


        // The forgot-password button is shown only when recovery has been set up.
        if (PrefHelper.getBoolean(this, "PREF_PASSWORD_RECOVERY_ENABLE", false)) {
            findViewById(R.id.ibtn_forget_password).setVisibility(View.VISIBLE);
        }


        // No PIN set: nothing to check, go straight on
        if (TextUtils.isEmpty(savedPassword)) {
            MainActivity.wasStopped = false;
            // With from_splash the home screen is started; otherwise finishing just reveals the
            // screen that opened this one.
            if (getIntent().getBooleanExtra("from_splash", false)) {
                startActivity(new Intent(this, MainActivity.class));
            }
            this.finish();
        }
    }

    public void onClickPasswordRecovery(View v) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, new PasswordRecoveryFragment());
        // Adding the fragment to the back stack is what onBackPressed checks to tell the recovery
        // view from the keypad.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onClickKeyPadButton(View v) {
        // Entry is capped at six characters. For example, "12345" plus "6" gives "123456", and any
        // further tap is ignored.
        if (pinField.length() < 6) {
            StringBuffer sf = new StringBuffer();
            sf.append(pinField.getText().toString());
            sf.append(((Button) v).getText().toString());
            // setText fires onTextChanged, so the PIN is checked after every tap.
            pinField.setText(sf.toString());
        }
    }

    public void onClickKeyPadButtonBack(View v) {
        if (pinField.length() > 0) {
            StringBuffer sf = new StringBuffer();
            sf.append(pinField.getText().toString());
            if (sf.length() > 0) {
                sf.deleteCharAt(sf.length() - 1);
                // Deleting also fires onTextChanged, so a shorter entry that matches is accepted
                // too.
                pinField.setText(sf);
            }
        }
        pinField.setError(null);
    }

    public void onClickKeyPadButtonCross(View v) {
        pinField.setText("");
        pinField.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checking starts at four characters. For example, with saved PIN "1234", typing "1234"
        // unlocks at the fourth digit. With saved "123456", "1234" shows no error and "123456"
        // unlocks.
        String strPasswordEntered = pinField.getText().toString();
        if (strPasswordEntered.length() >= 4) {
            if (strPasswordEntered.equals(savedPassword)) {
                MainActivity.wasStopped = false;
                if (getIntent().getBooleanExtra("from_splash", false)) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                this.finish();
            } else {
                // The error appears only at six characters, when no more digits can be added, so a
                // wrong shorter entry stays silent.
                if (strPasswordEntered.length() >= 6)
                    pinField.setError(getResources().getString(R.string.wrong_pin));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        // With the recovery screen open, back only closes it. Otherwise the superclass finishes
        // this screen, and then the home screen is started, so back takes the user out of the app
        // instead of to whatever lies beneath.
        boolean recoveryOpen = getSupportFragmentManager().getBackStackEntryCount() > 0;
        // super.onBackPressed runs first: it pops the recovery fragment when one is open, and
        // otherwise finishes this activity.
        super.onBackPressed();
        if (recoveryOpen) {
            return;
        }

        Intent backIntent = new Intent(Intent.ACTION_MAIN);
        backIntent.addCategory(Intent.CATEGORY_HOME);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(backIntent);
    }
}
