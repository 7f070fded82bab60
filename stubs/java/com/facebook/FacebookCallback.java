package com.facebook;

/**
 * Stand-in for the Facebook SDK's com.facebook.FacebookCallback: how a sign-in started through
 * {@link com.facebook.login.LoginManager} ends.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
