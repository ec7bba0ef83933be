/*
 * Lets the user write or edit a text note for a recording; the recording is identified by the
 * "key" extra and the current note arrives as "value". The note is written through
 * AppUtils.saveNoteValue only when the text differs from the starting value; otherwise the screen
 * just closes. When launched from a notification, saving refreshes the records list; other callers
 * get key and value back as an activity result. The screen shares the static
 * MainActivity.wasStopped flag with other screens: onStop sets it, onRestart reads and clears it
 * to decide on the password page, and each deliberate exit clears it first.
 */
package com.app.autocallrecorder.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;
import com.material.widget.FloatingEditText;

import java.io.File;

public class AddNoteActivity extends AppCompatActivity {

    private String key;
    private String value;
    private FloatingEditText noteEditText;
    private TextView noteCountText;
    private boolean fromNotification = false;
    private boolean fromCallRecording = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Apply language before calling super class
        MainActivity.setLocale(this, PrefHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0));
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_add_note);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Dismisses any notification posted under id 1 as soon as the screen opens.
        mNotificationManager.cancel(1);
        key = getIntent().getStringExtra("key");
        // Without a key there is no file to attach the note to, so the screen closes, and the else
        // branch keeps the rest of setup from running.
        if (TextUtils.isEmpty(key)) {
            finish();
        } else {
            fromNotification = getIntent().getBooleanExtra("from_noti", false);
            try {
                fromCallRecording = getIntent().getBooleanExtra("from_callarado", false);
            } catch (Exception e) {
            }
            value = getIntent().getStringExtra("value");
            noteEditText = (FloatingEditText) findViewById(R.id.et_note);
            noteCountText = (TextView) findViewById(R.id.tv_note_count);
            noteEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows how many of 100 characters remain, e.g. a 30-character note shows 70;
                    // this also runs for the setText below, so a preloaded note updates the
                    // counter.
                    int count = 100 - noteEditText.length();
                    noteCountText.setText(String.valueOf(count));
                }
            });
            if (!TextUtils.isEmpty(value)) {
                noteEditText.setText(value);
                // Puts the cursor after the preloaded text so typing appends to it.
                noteEditText.setSelection(noteEditText.length());
            }
        }
    }

    private void saveNote() {
        // Skip the password page on the next restart
        MainActivity.wasStopped = false;
        // Unchanged text needs no write, so the screen just closes.
        if (noteEditText.getText().toString().equals(value)) {
            this.finish();
        } else {
            value = noteEditText.getText().toString();
            // Only the last path segment of the key names the note, e.g. a key of
            // /sdcard/rec/a.mp3 saves under a.mp3.
            File file = new File(key);
            AppUtils.saveNoteValue(file.getName(), value);
            // Notification launches get a records refresh instead of a result, and this branch
            // does not call finish().
            if (fromNotification) {
                AppUtils.refreshRecords(this);
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("key", key);
                returnIntent.putExtra("value", value);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    private boolean validateAndSave() {
        hideKeyboard();
        // Because of the trim, a note of only spaces counts as empty and is rejected.
        String note = noteEditText.getText().toString().trim();
        //Validate Note
        if (note.length() == 0) {
            noteEditText.setValidateResult(false,
                    getResources().getString(R.string.error_note));
        } else {
            noteEditText.setValidateResult(true, null);
            saveNote();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_save:
                validateAndSave();
                break;
            // Routes the toolbar Up arrow through onBackPressed so that unsaved edits also trigger
            // the save prompt.
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_note, menu);
        return true;
    }

    protected void onRestart() {
        super.onRestart();

        // wasStopped is still true only when no code has cleared it since the last onStop, so
        // exits that clear it skip the password page; otherwise the page is shown if
        // PREF_SHOW_PASSWORD is on.
        if (MainActivity.wasStopped) {
            boolean isPwdShow = PrefHelper.getBoolean(AddNoteActivity.this, "PREF_SHOW_PASSWORD", false);
            if (isPwdShow) {
                Intent i = new Intent(AddNoteActivity.this, PasswordPageActivity.class);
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
        // && binds tighter than ||, so this is true when the starting value and the field are both
        // empty, or when the field matches the starting value; e.g. a null value with an empty
        // field, or "hi" with "hi", closes without asking.
        if (TextUtils.isEmpty(value) && noteEditText.length() == 0 || noteEditText.getText().toString().equals(value)) {
            // Skip the password page on the next restart, as saveNote does
            MainActivity.wasStopped = false;
            //Close for Normal backpress & fromCall Recording
            if (fromNotification && !fromCallRecording) {
                AppUtils.refreshRecords(AddNoteActivity.this);
            } else {
                super.onBackPressed();
            }
        } else {
            // Edited text prompts before leaving.
            showSaveDialog(AddNoteActivity.this);
        }
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showSaveDialog(Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Do you want to save?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Yes saves the current text, then closes or refreshes as saveNote
                        // decides.
                        saveNote();
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        MainActivity.wasStopped = false;
                        // No discards the edit and closes without setting a result.
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


}
