/*
 * Lets the user reach the change-password screen by answering the stored security question. The
 * question and answer are read from the "PREF_SECURITY_QUESTION" and "PREF_SECURITY_ANSWER"
 * preferences. The keyboard action, the menu's done item and the checks in checkAnswer all lead to
 * one path. A correct answer opens ChangePasswordActivity and finishes the host activity. The
 * toolbar up arrow and the Back key call closeRecovery, which pops the back stack and hides the
 * keyboard.
 */
package com.app.autocallrecorder.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;

public class PasswordRecoveryFragment extends Fragment {

    private EditText answerField;
    private TextView messageView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_recovery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Makes this fragment's toolbar the activity's action bar. The up arrow then arrives as
        // android.R.id.home in onOptionsItemSelected.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        answerField = (EditText) view.findViewById(R.id.etv_pin_ans);
        messageView = (TextView) view.findViewById(R.id.tv_msg_ans);
        // Shows the saved question text, or nothing if no question is stored.
        messageView.setText("" + PrefHelper.getString(getContext(), "PREF_SECURITY_QUESTION", ""));
        answerField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent
                    keyEvent) {
                boolean handled = false;
                // IME_NULL is the action id sent when Enter is pressed on a hardware keyboard, so
                // Enter also submits the answer.
                if (action == R.id.track || action == EditorInfo.IME_NULL || action == EditorInfo.IME_ACTION_DONE) {
                    checkAnswer();
                    handled = true;
                }
                return handled;
            }
        });

        // The field must be focusable to receive the Back key in the key listener below.
        answerField.setFocusableInTouchMode(true);
        answerField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                // Back pops this fragment instead of letting the activity handle the key. Both the
                // press and the release are consumed, and only the release closes it, once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        closeRecovery();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                closeRecovery();
                handled = true;
                break;
            // The check runs, but handled stays false, so super.onOptionsItemSelected is still
            // called for this item.
            case R.id.menu_next:
                checkAnswer();
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Pops the most recent back-stack entry of the activity's fragment manager and hides the
     * keyboard using the answer field's window token.
     */
    private void closeRecovery() {
        // gets FragmentManager for support v4 library
        getActivity().getSupportFragmentManager().popBackStack();
        // close opened keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(answerField.getWindowToken(), 0);
    }

    /**
     * Checks in order for an empty answer, an answer under 4 characters, then an exact,
     * case-sensitive match with the stored answer. Only the first failure is shown. On a match,
     * finishing the host activity means Back cannot return to this screen.
     */
    private void checkAnswer() {
        String answer =
                answerField.getText().toString();

        if (TextUtils.isEmpty(answer)) {
            answerField.setError(getResources().getString(R.string.enter_password_answer));
        } else if (answer.length() < 4) {
            answerField.setError(getResources().getString(R.string.answer_minimum_characters));
        } else if (!answer.equals(PrefHelper.getString(getContext(), "PREF_SECURITY_ANSWER", ""))) {
            answerField.setError(getResources().getString(R.string.wrong_answer));
        } else {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(answerField.getWindowToken(), 0);
            startActivity(new Intent(getContext(), ChangePasswordActivity.class));
            getActivity().finish();

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Renames the menu_next item to the "done" string.
        inflater.inflate(R.menu.cml_change_password, menu);
        menu.findItem(R.id.menu_next).setTitle(getResources().getString(R.string.done));
    }
}
