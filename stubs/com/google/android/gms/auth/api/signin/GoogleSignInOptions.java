// Stand-in for Google Sign-In's GoogleSignInOptions and its Builder: the scopes a sign-in asks
// for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new Builder().requestScopes(new Scope("openid")).requestProfile().build();

    final ArrayList<String> scopes;

    private GoogleSignInOptions(Set<String> scopes) {
        this.scopes = new ArrayList<>(scopes);
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        /**
         * Private in this stub, unlike Google Sign-In, where this constructor is public; callers
         * here must copy DEFAULT_SIGN_IN or other options.
         */
        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope.getScopeUri());
            for (Scope s : scopes) {
                this.scopes.add(s.getScopeUri());
            }
            return this;
        }

        public Builder requestEmail() {
            return requestScopes(new Scope("email"));
        }

        public Builder requestProfile() {
            return requestScopes(new Scope("profile"));
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
