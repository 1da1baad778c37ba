/*
 * Stand-in for Facebook Audience Network's Ad (not Facebook's code).
 */
package com.facebook.ads;

public interface Ad {
}
