/*
 * Stand-in for Google Mobile Ads' AdRequest (not Google's code): it keeps the network extras that a
 * request was built with.
 */
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public final class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    private final HashMap<Class<?>, Bundle> extras;

    private AdRequest(HashMap<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    /**
     * With no ad server, a load fails as it does offline, after the call returns.
     */
    static void failLater(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }

    public static final class Builder {
        private final HashMap<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
