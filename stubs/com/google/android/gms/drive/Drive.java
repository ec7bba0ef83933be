// Stand-in for Google Drive's Drive entry point: the Drive scopes, and clients of a drive kept
// on this machine in the app's files folder, one folder per account.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient(context, folder(context, account));
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(folder(context, account));
    }

    private static File folder(Context context, GoogleSignInAccount account) {
        return new File(new File(context.getFilesDir(), "drive"), account.getEmail());
    }
}
