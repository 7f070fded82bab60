package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn (the sign-in
 * service cannot be had here). The app starts the client's sign-in Intent for result; whatever
 * answers it (a test) returns the account as string extras of the result Intent: "email", "idToken",
 * "givenName", "familyName". {@link #getSignedInAccountFromIntent} hands that account on in a
 * completed Task; a result without an account (cancelled: no Intent or no "email") fails the Task
 * with an ApiException, as the SDK's does. Nothing else is checked or made up.
 */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    /**
     * The activity is not used here; the SDK builds its client on it.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("idToken"), data.getStringExtra("email"),
                data.getStringExtra("givenName"), data.getStringExtra("familyName")));
    }
}
