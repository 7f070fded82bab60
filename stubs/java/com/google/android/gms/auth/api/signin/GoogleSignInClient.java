package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient: gives the
 * Intent that starts the sign-in, action {@link #ACTION_SIGN_IN} with the options as extras
 * ("serverClientId", the ID token's audience, and "requestEmail"). See {@link GoogleSignIn} for its
 * result.
 */
public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail);
    }
}
