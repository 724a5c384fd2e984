/*
 * Stand-in for Google Play Billing (not the real library): only what the app calls, no Play
 * service behind it. See README.md.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Connects, lists the products of products.json beside this file, and answers unpaid: it holds no
 * purchase unless a test's own call to putPurchase puts one in. Answers are posted on the main
 * looper, as the real client's are.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    static final String TAG = "BillingStandIn";
    private static final List<Purchase> purchases = new ArrayList<>();
    private static int setupResponseCode = BillingResponseCode.OK;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;
    private boolean ready;

    /** A test's own call: the stand-in then holds this purchase as the user's. */
    public static void putPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** A test's own call: the code that the next connections answer with. */
    public static void setSetupResponseCode(int code) {
        setupResponseCode = code;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            BillingClient client = new BillingClient();
            client.listener = listener;
            return client;
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = setupResponseCode == BillingResponseCode.OK;
                stateListener.onBillingSetupFinished(result(setupResponseCode));
            }
        });
    }

    /**
     * The answer is fixed: OK for subscriptions and FEATURE_NOT_SUPPORTED for anything else. The
     * real client asks the connected Play service.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
            JSONArray products = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < products.length(); i++) {
                SkuDetails details = new SkuDetails(products.getJSONObject(i).toString());
                if (params.getSkusList().contains(details.getSku()) && params.getSkuType().equals(details.getType())) {
                    found.add(details);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("products.json", e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    /**
     * skuType is ignored, so every held purchase comes back, whatever its type. The real client
     * returns only purchases of the requested type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    /** Hands on the held purchases of the flow's product, or USER_CANCELED when there are none. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow sku=" + params.getSkuDetails().getSku()
                + " account=" + params.getObfuscatedAccountId() + " profile=" + params.getObfuscatedProfileId());
        final List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(params.getSkuDetails().getSku())) {
                bought.add(purchase);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty()) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    private Purchase held(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        Log.i(TAG, "acknowledgePurchase token=" + params.getPurchaseToken());
        Purchase purchase = held(params.getPurchaseToken());
        if (purchase != null) {
            // The held Purchase object itself is marked acknowledged at once. In the real library,
            // a Purchase reflects the JSON it was built from and does not change when the purchase
            // is acknowledged.
            purchase.acknowledged = true;
        }
        final int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result(code));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        Purchase purchase = held(params.getPurchaseToken());
        purchases.remove(purchase);
        final int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result(code), params.getPurchaseToken());
            }
        });
    }
}
