/*
 * Stand-in for the AppsFlyer SDK (attribution), not the real library: only what the app calls;
 * calls are logged, no server. See README.md.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        Log.i("AppsFlyerStandIn", "registerConversionListener");
    }

    public void startTracking(Application application, String devKey) {
        Log.i("AppsFlyerStandIn", "startTracking");
    }
}
