package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/**
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager. The app hands every activity result
 * to {@link #onActivityResult}; the result of the sign-in started by
 * {@link LoginManager#logInWithReadPermissions} then reaches the callback registered for this
 * manager (see LoginManager). Returns whether the result was the sign-in's.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new LoginManager.ResultCallbackManager();
        }
    }
}
