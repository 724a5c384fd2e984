/*
 * Stand-in for Google Play Billing (not the real library): only what the app calls, no Play
 * service behind it. See README.md.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
