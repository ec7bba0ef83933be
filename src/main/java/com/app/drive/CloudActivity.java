/*
 * Hosts CloudFragment in cloud_container and tells it the Drive sign-in state. onDriveReady shows
 * the account name and photo, while a failed authorisation or a sign-out shows the logged-out
 * view. showLocalFiles places SharedFilesFragment over it, but only once the user is signed in.
 */
package com.app.drive;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.app.autocallrecorder_pro.R;

/**
 * The drawer's cloud screen: CloudFragment shows the Drive account and opens restore and the list
 * of the recordings on Drive (SharedFilesFragment).
 */
public class CloudActivity extends BaseDriveActivity {

    /**
     * Set in onCreate; every Drive callback below uses it.
     */
    private CloudFragment cloudFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.cloud_title);
        cloudFragment = new CloudFragment();
        addFragment(cloudFragment, false, R.id.cloud_container);
    }

    @Override
    protected void onDriveReady() {
        cloudFragment.showLoggedIn(getAccountName(), getAccountPhotoUrl());
    }

    @Override
    protected void onAuthFailed() {
        cloudFragment.showLoggedOut();
    }

    @Override
    protected void setSignedOut() {
        // The base class handles the sign-out first, then the fragment switches to its logged-out
        // view.
        super.setSignedOut();
        cloudFragment.showLoggedOut();
    }

    // The Drive list covers the cloud screen until Back.
    public void showLocalFiles() {
        if (!isSignedIn()) {
            // When not signed in, a toast asks for a login and the screen stays as it is.
            showToast(getString(R.string.login_first));
            return;
        }
        // Hiding rather than replacing keeps CloudFragment and its state; pressing Back pops this
        // transaction and shows it again.
        getSupportFragmentManager().beginTransaction().hide(cloudFragment)
                .add(R.id.cloud_container, new SharedFilesFragment()).addToBackStack(null).commit();
    }
}
