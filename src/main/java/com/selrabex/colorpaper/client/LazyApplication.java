/*
 * Application class that starts the Branch, Facebook and AppsFlyer SDKs when the process starts
 * and exposes itself through a static instance. It holds the process-wide isVip flag and fetches
 * the advertising id on a background thread. It also stores the subscription state in DBaseManager
 * under the key SUBSCRIBE_STATE, which the splash and dialog screens read and update.
 */
package com.selrabex.colorpaper.client;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.selrabex.colorpaper.utils.DBaseManager;
import com.selrabex.colorpaper.utils.FacebookHelper;

import io.branch.referral.Branch;

import java.util.Map;

public class LazyApplication extends Application {

    /**
     * This flag is set to true by the splash and offer screens when a purchase is confirmed. Being
     * static and not persisted, it reverts to false whenever the process restarts.
     */
    public static boolean isVip = false;
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    private static LazyApplication instance ;
    /**
     * This holds the literal string "null" until loadAaid succeeds; a failed lookup leaves the
     * previous value in place.
     */
    private static String aaid = "null";

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
        initSdk();
        // The instance is assigned only after SDK setup, so getInstance returns null while initSdk
        // is running.
        instance = this;
    }

    private void initData() {

    }

    private void initSdk() {
        Branch.getAutoInstance(this);
        FacebookHelper.init(this);
        initAppsFlyer();
    }

    private void initAppsFlyer() {
        // The listener only logs conversion and attribution data, one line per attribute; nothing
        // is stored.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        AppsFlyerLib.getInstance().registerConversionListener(this, conversionDataListener);
        AppsFlyerLib.getInstance().startTracking(this, AF_DEV_KEY);
    }

    public static LazyApplication getInstance(){
        return instance ;
    }

    public void loadAaid(final String tag) {
         // getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on a
         // new thread. The tag only labels the printed result.
         new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    aaid = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                    System.out.println(tag + "=======" + aaid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public String getAaid() {
        return aaid;
    }

    public void saveSubscribeState(String state) {
        DBaseManager manager = DBaseManager.getInstance(this);
        manager.addParam("SUBSCRIBE_STATE", state);
        manager.save();
    }

    public String getSubscribeState() {
        DBaseManager manager = DBaseManager.getInstance(this);
        // "NULL" is the default passed for a missing key, which queryPurchases treats as neither
        // SUCCESS nor ACCOUNT_HOLD.
        return manager.getValue("SUBSCRIBE_STATE", "NULL");
    }

}
