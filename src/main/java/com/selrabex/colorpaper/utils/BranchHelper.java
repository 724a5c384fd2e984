/*
 * Sends purchase and collection events to Branch. logStartTrialEvent records one purchase twice,
 * as a START_TRIAL event and a PURCHASE event, both carrying the same order ID, description and
 * fixed registrationID property. logCollectionEvent logs a named event after a 100 ms delay.
 */
package com.selrabex.colorpaper.utils;

import android.content.Context;
import android.os.Handler;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

public class BranchHelper {

    public static void logStartTrialEvent(Context context, Purchase purchase, SkuDetails skuDetails) {
        new BranchEvent(BRANCH_STANDARD_EVENT.START_TRIAL)
                .setTransactionID(purchase.getOrderId())
                .setDescription(skuDetails.getDescription())
                .addCustomDataProperty("registrationID", "12345")
                .logEvent(context);
        new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                .setTransactionID(purchase.getOrderId())
                .setDescription(skuDetails.getDescription())
                .addCustomDataProperty("registrationID", "12345")
                .logEvent(context);
    }

    public static void logCollectionEvent(final Context context, final String eventName) {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one; the context stays referenced until the event fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new BranchEvent(eventName).logEvent(context);
            }
        }, 100);
    }
}
