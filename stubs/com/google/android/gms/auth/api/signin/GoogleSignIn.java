// Stand-in for Google Sign-In's GoogleSignIn: the signed-in account is the local one that
// GoogleSignInActivity stored in this app's "google_sign_in" preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {
    static final String PREFS = "google_sign_in";

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email, prefs.getStringSet("scopes", new HashSet<String>()));
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        // A missing email fails with the general RESULT_CANCELED status here, whereas Google
        // Sign-In reports a cancelled sign-in with its own sign-in status code.
        if (email == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringArrayListExtra("scopes")));
    }
}
