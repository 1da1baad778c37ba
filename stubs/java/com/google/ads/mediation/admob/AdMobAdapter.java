/*
 * Stand-in for Google Mobile Ads' AdMobAdapter (not Google's code): only a key for network extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
