/*
 * Stand-in for Facebook Audience Network's AdView (not Facebook's code): there is no ad server, so
 * every load reports a network error, as it does offline.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        InterstitialAd.failLater(this, listener);
    }

    public void destroy() {
    }
}
