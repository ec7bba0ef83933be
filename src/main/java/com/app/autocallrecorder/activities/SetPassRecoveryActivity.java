/*
 * Lets the user set a security question and answer for password recovery. onCreate fills both
 * fields from preferences. The menu's done item runs saveRecovery, which checks the fields and,
 * when both pass, stores them, turns recovery on and closes the screen. The static
 * MainActivity.wasStopped flag is set in onStop and read in onRestart to show the password page
 * after a return from the background. Each deliberate exit clears the flag, so leaving is not
 * taken as such a return.
 */
package com.app.autocallrecorder.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;

public class SetPassRecoveryActivity extends AppCompatActivity
{
    private EditText questionInput;
    private EditText answerInput;
    private TextView questionMessage;
    private TextView answerMessage;
    private MenuItem doneItem;

    public void onCreate(Bundle savedInstanceState)
    {
        // The locale from the saved language index is set before the layout is inflated.
        MainActivity.setLocale(this, PrefHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        questionInput = (EditText) findViewById(R.id.etv_pin);
        answerInput = (EditText) findViewById(R.id.etv_pin_ans);
        questionMessage = (TextView) findViewById(R.id.tv_msg);
        answerMessage = (TextView) findViewById(R.id.tv_msg_ans);
        String questiontxt = PrefHelper.getString(SetPassRecoveryActivity.this, "PREF_SECURITY_QUESTION", "");
        String answertxt = PrefHelper.getString(SetPassRecoveryActivity.this, "PREF_SECURITY_ANSWER", "");
        if (!TextUtils.isEmpty(questiontxt))
        {
            questionInput.setText(questiontxt);
            // Puts the cursor after the filled-in question.
            questionInput.setSelection(questiontxt.length());
        }
        if (!TextUtils.isEmpty(answertxt))
        {
            answerInput.setText(answertxt);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            // Clears the flag and hides the keyboard before leaving, so the next restart check
            // does not take this exit for a return from the background.
            MainActivity.wasStopped = false;
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
            finish();
            return true;

        case R.id.menu_next:
            saveRecovery();
            // The screen closes only when saveRecovery's checks pass. Otherwise the error stays on
            // the failing field.
            return super.onOptionsItemSelected(item);

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks the question, then the answer. Each must be non-empty and at least 4 characters long,
     * so "abc" fails and "abcd" passes. The first field that fails gets the error and the focus,
     * and nothing is saved.
     */
    private void saveRecovery()
    {
        String que = questionInput.getText().toString();

        if (TextUtils.isEmpty(que))
        {
            questionInput.setError(getResources().getString(R.string.enter_password_question));
            questionInput.requestFocus();
            return;
        }

        if (que.length() < 4)
        {
            questionInput.setError(getResources().getString(R.string.question_minimum_characters));
            questionInput.requestFocus();
            return;
        }

        String ans = answerInput.getText().toString();

        if (TextUtils.isEmpty(ans))
        {
            answerInput.setError(getResources().getString(R.string.enter_password_answer));
            answerInput.requestFocus();
            return;
        }

        if (ans.length() < 4)
        {
            answerInput.setError(getResources().getString(R.string.answer_minimum_characters));
            answerInput.requestFocus();
            return;
        }
        else
        {
            PrefHelper.saveString(SetPassRecoveryActivity.this, "PREF_SECURITY_QUESTION", que);
            PrefHelper.saveString(SetPassRecoveryActivity.this, "PREF_SECURITY_ANSWER", ans);
            PrefHelper.putBoolean(SetPassRecoveryActivity.this, "PREF_PASSWORD_RECOVERY_ENABLE", true);
            MainActivity.wasStopped = false;
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
            finish();
            return;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        doneItem = menu.findItem(R.id.menu_next);
        // The shared menu's next item is relabelled as done.
        doneItem.setTitle(getResources().getString(R.string.done));
        return true;
    }

    protected void onRestart()
    {
        super.onRestart();
        // Coming back from the background asks for the password again when it is enabled
        if (MainActivity.wasStopped)
        {
            boolean showPass = PrefHelper.getBoolean(SetPassRecoveryActivity.this, "PREF_SHOW_PASSWORD", false);
            if (showPass)
                startActivity(new Intent(SetPassRecoveryActivity.this, PasswordPageActivity.class));
        }
        MainActivity.wasStopped = false;
    }

    protected void onStop()
    {
        super.onStop();
        // Marks that the screen was stopped, for the next onRestart to check.
        MainActivity.wasStopped = true;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
        // Cleared after super, so a back press does not bring up the password page on a later
        // restart.
        MainActivity.wasStopped = false;
    }
}
