/*
 * Stand-in for Google Mobile Ads (AdMob), not the real SDK: only what the app calls; no ad server
 * behind it. See README.md.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Ads load and show a blank ad, unless a test's own call to setLoadError makes every load fail
 * with that code. Answers are posted on the main looper.
 */
public class MobileAds {

    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    static Integer loadError;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    /** A test's own call: null lets loads succeed again. */
    public static void setLoadError(Integer errorCode) {
        loadError = errorCode;
    }

    /** Posts the outcome of one load to the listener: loaded, or failed with the set code. */
    static void load(final AdListener listener) {
        final Integer error = loadError;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(error);
                }
            }
        });
    }
}
