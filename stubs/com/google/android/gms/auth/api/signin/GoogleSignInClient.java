// Stand-in for Google Sign-In's GoogleSignInClient: its sign-in intent opens the local
// GoogleSignInActivity with the scopes asked for, and sign-out forgets the stored account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * In this stub the intent opens the local GoogleSignInActivity rather than Google's account
     * screen.
     */
    public Intent getSignInIntent() {
        return new Intent(context, GoogleSignInActivity.class).putStringArrayListExtra("scopes", options.scopes);
    }

    public Task<Void> signOut() {
        return Tasks.call(() -> {
            context.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
            return null;
        });
    }
}
