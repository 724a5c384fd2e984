/*
 * Receives a billing response code and the purchases reported with it, which may be null.
 */
package com.selrabex.colorpaper.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingResultCallBack {
    
    public void onResult(int code,  List<Purchase> purchases);
}
