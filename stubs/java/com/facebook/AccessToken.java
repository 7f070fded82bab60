package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's com.facebook.AccessToken: the token of a finished sign-in, with
 * the profile of the user who signed in (what {@link GraphRequest#newMeRequest} answers with).
 */
public class AccessToken {

    private final String token;

    final Bundle profile;

    public AccessToken(String token, Bundle profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }
}
