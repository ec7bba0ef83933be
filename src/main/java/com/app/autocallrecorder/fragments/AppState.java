/*
 * Runs the settings tab. onViewCreated finds the controls, registers for the folder picker's local
 * broadcast and shows the stored values, and every click writes its preference at once. Some
 * changes reach other screens through shared flags. A new folder, or a toggle of the hidden-folder
 * setting, clears IS_FILE_MOVED and sets RecordedFragment.needsReload. The static contactsChanged
 * flag makes onResume refresh the two contact summaries. The receiver is registered in
 * onViewCreated and removed in onDestroyView, so it lives as long as the view it writes to.
 */
package com.app.autocallrecorder.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;

/**
 * The settings tab. Each switch and picker writes its preference as soon as it changes.
 */
public class AppState extends Fragment implements View.OnClickListener {

    // Set by SelectedContactActivity after saving a list; onResume then refreshes the summaries.
    public static boolean contactsChanged = false;

    /**
     * The switches are read in onClick after they have already toggled, so isChecked gives the new
     * value.
     */
    private Switch recordCallsSwitch, passwordSwitch, soundFileSwitch;
    private TextView selectedContactsText, ignoredContactsText, recordingPathText, recordDeleteText;

    // SelectFolderActivity reports the picked folder here
    private BroadcastReceiver pathReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The path is stored first because getRecordingDir builds the folder from this
            // preference.
            PrefHelper.saveString(getContext(), "PREF_RECORDING_PATH", intent.getStringExtra("path"));
            recordingPathText.setText(intent.getStringExtra("path"));
            moveRecordings();
        }
    };

    public static AppState newInstance() {
        return new AppState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_state, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recordCallsSwitch = (Switch) view.findViewById(R.id.sw_record_calls);
        passwordSwitch = (Switch) view.findViewById(R.id.sw_show_password);
        soundFileSwitch = (Switch) view.findViewById(R.id.sw_show_sound_file);
        selectedContactsText = (TextView) view.findViewById(R.id.tv_selected_contacts);
        ignoredContactsText = (TextView) view.findViewById(R.id.tv_ignored_contacts);
        recordingPathText = (TextView) view.findViewById(R.id.tv_recording_path);
        recordDeleteText = (TextView) view.findViewById(R.id.tv_record_delete);
        // Click listeners, not check listeners, so showing the stored values writes nothing
        int[] ids = {R.id.sw_record_calls, R.id.sw_show_password, R.id.sw_show_sound_file, R.id.tv_change_password,
                R.id.ll_selected_contacts, R.id.ll_ignored_contacts, R.id.ll_recording_path, R.id.ll_record_delete};
        for (int id : ids)
            view.findViewById(id).setOnClickListener(this);
        // The receiver listens for the action name the picker sends and is unregistered in
        // onDestroyView with the same instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(pathReceiver, new IntentFilter("ACTION_SELECT_PATH"));
        showSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The contact screen runs on top of this fragment and only sets the flag, so the flag is
        // checked and cleared here on return.
        if (contactsChanged) {
            showContactSummaries();
            contactsChanged = false;
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(pathReceiver);
        super.onDestroyView();
    }

    /**
     * Shows the stored settings again, e.g. after MainActivity's prompt turned recording on.
     */
    public void onBackPressed() {
        showSettings();
    }

    private void showSettings() {
        Context context = getContext();
        recordCallsSwitch.setChecked(PrefHelper.getBoolean(context, "PREF_RECORD_CALLS", true));
        passwordSwitch.setChecked(PrefHelper.getBoolean(context, "PREF_SHOW_PASSWORD", false));
        soundFileSwitch.setChecked(PrefHelper.getBoolean(context, "PREF_SHOW_SOUND_FILE", false));
        recordingPathText.setText(PrefHelper.getString(context, "PREF_RECORDING_PATH"));
        // The stored index picks a label directly, so it must stay within call_delete_labels.
        // Index 4 is used until one is chosen.
        recordDeleteText.setText(getResources().getStringArray(R.array.call_delete_labels)[PrefHelper.getInt(context, "PREF_RECORD_DELETE", 4)]);
        showContactSummaries();
    }

    private void showContactSummaries() {
        // The summary texts are stored ready-made under their own keys. When a key is absent, the
        // "no contacts" strings are shown instead.
        selectedContactsText.setText(PrefHelper.getString(getContext(), "PREF_SELECTED_CONTACT_TXT", getString(R.string.no_contacts_selected)));
        ignoredContactsText.setText(PrefHelper.getString(getContext(), "PREF_IGNORED_CONTACT_TXT", getString(R.string.no_contacts_ignored)));
    }

    // The recordings follow a new folder: the next load of the list moves them there again
    private void moveRecordings() {
        PrefHelper.putBoolean(getContext(), "IS_FILE_MOVED", false);
        // Both flags are only read elsewhere; this method moves no files itself.
        RecordedFragment.needsReload = true;
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        switch (v.getId()) {
            case R.id.sw_record_calls:
                PrefHelper.putBoolean(context, "PREF_RECORD_CALLS", recordCallsSwitch.isChecked());
                break;
            case R.id.sw_show_password:
                PrefHelper.putBoolean(context, "PREF_SHOW_PASSWORD", passwordSwitch.isChecked());
                // The lock needs a PIN: with none saved, one is set first
                if (passwordSwitch.isChecked() && TextUtils.isEmpty(PrefHelper.getString(context, "PREF_SAVE_PASSWORD", "")))
                    startActivity(new Intent(context, ChangePasswordActivity.class));
                break;
            case R.id.sw_show_sound_file:
                PrefHelper.putBoolean(context, "PREF_SHOW_SOUND_FILE", soundFileSwitch.isChecked());
                // The hidden-folder setting switches getRecordingDir between Recordings and
                // .Recordings, so the files are handled as for a new path.
                moveRecordings();
                break;
            case R.id.tv_change_password:
                startActivity(new Intent(context, ChangePasswordActivity.class));
                break;
            case R.id.ll_selected_contacts:
            case R.id.ll_ignored_contacts:
                Intent intent = new Intent(context, SelectedContactActivity.class);
                // One activity edits both lists, and this extra tells it which one.
                intent.putExtra("isIgnored", v.getId() == R.id.ll_ignored_contacts);
                startActivity(intent);
                break;
            case R.id.ll_recording_path:
                startActivity(new Intent(context, SelectFolderActivity.class));
                break;
            case R.id.ll_record_delete:
                // The stored value is the picked label's index into call_delete_values
                new AlertDialog.Builder(context)
                        .setTitle(R.string.auto_delete)
                        .setSingleChoiceItems(R.array.call_delete_labels, PrefHelper.getInt(context, "PREF_RECORD_DELETE", 4), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped label. The dialog closes on the
                                // first tap, with no confirm step.
                                PrefHelper.putInt(getContext(), "PREF_RECORD_DELETE", which);
                                recordDeleteText.setText(getResources().getStringArray(R.array.call_delete_labels)[which]);
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }
}
