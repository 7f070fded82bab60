package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager (the sign-in service cannot be had
 * here). {@link #logInWithReadPermissions} starts the sign-in as the SDK does, as an activity for
 * result: Intent action {@link #ACTION_LOGIN} with the extra "permissions", request code
 * {@link #LOGIN_REQUEST_CODE}. Whatever answers it (a test) returns RESULT_OK with the extra
 * "access_token" and the user's profile as string extras ("id", "first_name", "last_name", "email",
 * ...), or the extra "error" for a failure, or RESULT_CANCELED. The app hands the result to its
 * {@link CallbackManager}, which calls the callback registered for it here: onSuccess with the token
 * and that profile, onError or onCancel. Nothing else is checked or made up.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((ResultCallbackManager) callbackManager).callback = callback;
    }

    /**
     * The stand-in keeps no session between sign-ins, so there is none to end.
     */
    public void logOut() {
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * What {@link CallbackManager.Factory#create()} makes: passes the sign-in's result to the
     * callback registered for it.
     */
    public static class ResultCallbackManager implements CallbackManager {

        private FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
                return false;
            }
            String error = data != null ? data.getStringExtra("error") : null;
            String token = data != null ? data.getStringExtra("access_token") : null;
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK && token != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token, data.getExtras())));
            } else {
                callback.onCancel();
            }
            return true;
        }
    }
}
