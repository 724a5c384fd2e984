/*
 * Stand-in for the Facebook SDK app events, not the real library: only what the app calls; events
 * are logged, no server. See README.md.
 */
package com.facebook;

import android.util.Log;

public class FacebookSdk {

    public static void setIsDebugEnabled(boolean enabled) {
        Log.i("FacebookStandIn", "debug " + enabled);
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.i("FacebookStandIn", "autoLogAppEvents " + enabled);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        Log.i("FacebookStandIn", "advertiserIDCollection " + enabled);
    }
}
