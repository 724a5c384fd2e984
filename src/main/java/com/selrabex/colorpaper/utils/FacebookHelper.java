/*
 * Logs ad, trial and checkout events to Facebook App Events through one static AppEventsLogger.
 * init must run first, because it configures the SDK and creates the logger that each log method
 * uses; until then the logger is null. The delayed trial method also reports the same purchase to
 * Branch through BranchHelper, using the application instance as the context.
 */
package com.selrabex.colorpaper.utils;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.selrabex.colorpaper.client.LazyApplication;

public class FacebookHelper {
    private static AppEventsLogger logger;
    /**
     * Values passed as adType to the ad-tracking methods.
     */
    public static String INTERSTITIAL = "interstitial";
    public static String BANNER = "banner";
    public static String NATIVE = "native";
    public static String REWARDED_VIDEO = "rewarded_video";

    public static String PHOTO = "photo";
    public static String VIDEO = "video";
    public static String MUSIC = "music";

    public static void init(Application application) {
        // Turns debug logging off and automatic app events and advertiser-ID collection on, before
        // the logger is created.
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        logger = AppEventsLogger.newLogger(application);
    }

    public static void logStartTrialEvent(Purchase purchase, SkuDetails skuDetails) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, purchase.getOrderId());
        params.putString("fb_currency", skuDetails.getPriceCurrencyCode());
        // The price arrives in micros, so 4990000 micros is logged as 4.99 in the SKU's currency.
        logger.logEvent("StartTrial", skuDetails.getPriceAmountMicros()/1000000d, params);
    }

    public static void logTrackClickAds(String adType) {
        Bundle params = new Bundle();
        params.putString("ad_type", adType);
        // Ad clicks and impressions here all log the same fixed value; only the ad_type parameter
        // tells them apart.
        logger.logEvent(AppEventsConstants.EVENT_NAME_AD_CLICK, 89.990, params);
    }

    public static void logTrackShowAds(String adType) {
        Bundle params = new Bundle();
        params.putString("ad_type", adType);
        logger.logEvent(AppEventsConstants.EVENT_NAME_AD_IMPRESSION, 89.990, params);
    }

    public static void logLookSetupActiveAds(String adType, SkuDetails skuDetails) {
        Bundle params = new Bundle();
        params.putString("fb_content_type", adType);
        params.putString("fb_currency", skuDetails.getPriceCurrencyCode());
        // Logged as an ad impression like logTrackShowAds, but the type goes under fb_content_type
        // and the SKU's currency is added.
        logger.logEvent(AppEventsConstants.EVENT_NAME_AD_IMPRESSION, 89.990, params);
    }


    /**
     * An instance method, unlike the others, though it still uses the static logger; payment-info
     * availability is sent as 1 or 0.
     */
    public void logInitiateCheckoutEvent(String contentData, String contentId, String
            contentType, int numItems, boolean paymentInfoAvail, String currency, double valueToSum) {
        final Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
        params.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, paymentInfoAvail ? 1 :0);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, valueToSum, params);
    }

    public static void logStartTrialEventDelayed(final Purchase purchase, final SkuDetails skuDetails) {
        // Waits 100 ms on the calling thread's Looper, then logs the trial to both Facebook and
        // Branch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                logStartTrialEvent(purchase, skuDetails);
                BranchHelper.logStartTrialEvent(LazyApplication.getInstance(), purchase, skuDetails);
            }
        }, 100);

    }

}
