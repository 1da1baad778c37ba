/*
 * Persists one boolean, whether personalized ads are allowed, in a private preferences file;
 * AdHelper writes it from the consent form and reads it for every ad request.
 */
package com.eldalia.dragonphotowallpapers;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentAppSharedPreference {

    /**
     * Name of the preferences file; ALLOW is the single key stored in it.
     */
    private static final String PREF_ALLOWCONSENT = "allowconsent";
    private static final String ALLOW = "allow";


    /**
     * If the user allowed consent, personalized ads are requested, otherwise non-personalized ones.
     * Defaults to true.
     */
    public static boolean getAllowConsent(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_ALLOWCONSENT, Context.MODE_PRIVATE);
        return prefs.getBoolean(ALLOW, true);
    }

    public static void setAllowConsent(Context ctx, boolean allow) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_ALLOWCONSENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ALLOW, allow);
        // commit writes the value synchronously, so a getAllowConsent call that follows sees the
        // new value; its boolean result is ignored.
        editor.commit();
    }

}
