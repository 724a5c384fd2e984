/*
 * Stand-in for the Facebook SDK app events, not the real library: only what the app calls; events
 * are logged, no server. See README.md.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i("FacebookStandIn", "event " + eventName + " " + valueToSum + " " + parameters);
    }
}
