/*
 * Stand-in for Facebook Audience Network's AdError (not Facebook's code).
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NETWORK_ERROR = new AdError();

    private AdError() {
    }
}
