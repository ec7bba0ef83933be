// Stand-in for Google Sign-In's GoogleSignInAccount: a local account, its email and the scopes
// granted to it.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private final String email;
    private final Set<Scope> scopes = new HashSet<>();

    GoogleSignInAccount(String email, Collection<String> scopeUris) {
        this.email = email;
        for (String uri : scopeUris) {
            scopes.add(new Scope(uri));
        }
    }

    public String getEmail() {
        return email;
    }

    // A local account has no profile photo.
    public Uri getPhotoUrl() {
        return null;
    }

    public Set<Scope> getGrantedScopes() {
        return new HashSet<>(scopes);
    }
}
