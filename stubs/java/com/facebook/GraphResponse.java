package com.facebook;

/**
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse: the type of the answer handed to a
 * {@link GraphRequest}'s callback beside its JSON.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
