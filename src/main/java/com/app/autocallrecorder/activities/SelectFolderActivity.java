/*
 * Shows a directory chooser dialog and passes its result back to the app. The chooser suggests a
 * new folder named Call Recording, allows read-only folders and lets that name be edited. A chosen
 * path is sent as a local ACTION_SELECT_PATH broadcast with a path extra, and then the activity
 * finishes; cancelling only finishes. Both callbacks dismiss the dialog first.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.app.autocallrecorder_pro.R;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class SelectFolderActivity extends AppCompatActivity implements DirectoryChooserFragment.OnFragmentInteractionListener
{
    private DirectoryChooserFragment directoryChooser;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_select_directory);

        DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("Call Recording")
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();

        // After a rotation the restored chooser is kept, and no second one is shown.
        directoryChooser = (DirectoryChooserFragment) getFragmentManager().findFragmentByTag("chooser");
        if (directoryChooser == null)
        {
            directoryChooser = DirectoryChooserFragment.newInstance(config);
            directoryChooser.show(getFragmentManager(), "chooser");
        }
        // The dialog is not cancelable, so it closes only through the chooser's select or cancel
        // callbacks, and both of those also end the activity.
        directoryChooser.setCancelable(false);
    }

    @Override
    public void onSelectDirectory(String path)
    {
        Log.d("SelectFolderActivity", "Hello SelectFolderActivity.onSelectDirectory " + path);
        directoryChooser.dismiss();

        Intent intent = new Intent("ACTION_SELECT_PATH");
        intent.putExtra("path", path);
        // A local broadcast reaches only receivers registered in this app for ACTION_SELECT_PATH.
        LocalBroadcastManager.getInstance(SelectFolderActivity.this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onCancelChooser()
    {
        directoryChooser.dismiss();
        finish();
    }
}
