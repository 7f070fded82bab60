package com.facebook;

/**
 * Stand-in for the Facebook SDK's com.facebook.FacebookException (the sign-in service cannot be had
 * here): the error a failed Facebook sign-in reports to {@link FacebookCallback#onError}.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
