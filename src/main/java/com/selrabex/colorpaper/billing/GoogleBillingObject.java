/*
 * Wraps the Play Billing client as a process-wide singleton for one subscription flow.
 * initInstance must run before sharedInstance returns anything; it parses the public key and
 * builds a client that reports purchases back to this object. Callers connect with
 * connectGooglePlay, query price details, then call launchBillingFlow. Results arrive in
 * onPurchasesUpdated, which forwards them to the registered callback and acknowledges purchases
 * not yet acknowledged. executeQueryPurchases checks owned subscriptions synchronously and
 * verifies their signatures against the key.
 */
package com.selrabex.colorpaper.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selrabex.colorpaper.client.LazyApplication;
import com.selrabex.colorpaper.utils.AaidTools;
import com.selrabex.colorpaper.utils.DBaseManager;
import com.selrabex.colorpaper.utils.FacebookHelper;

import java.security.PublicKey;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class GoogleBillingObject implements PurchasesUpdatedListener {
    
    
    /**
     * Set by the first initInstance call; later calls return it unchanged and ignore their
     * arguments.
     */
    private static GoogleBillingObject instance = null;
    private PublicKey mPublicKey;
    private BillingClient mBillingClient;
    private BillingResultCallBack callBack;
    private SkuDetails skuDetails;
    
    /**
     * The key is parsed first, so if that throws, the client is never built and both fields stay
     * null; the exception is only printed.
     */
    private GoogleBillingObject(Context context, String base64EncodedPublicKey) {
        try {
            mPublicKey = Security.generatePublicKey(base64EncodedPublicKey);
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static GoogleBillingObject initInstance(Context context, String base64EncodedPublicKey) {
        if (instance == null) {
            instance = new GoogleBillingObject(context, base64EncodedPublicKey);
        }
        return instance;
    }
    
    /**
     * Returns null until initInstance has run.
     */
    public static GoogleBillingObject sharedInstance() {
        return instance;
    }
    
    /**
     * Only one callback is held; a new one replaces the old, and null stops forwarding.
     */
    public void setResultCallback(BillingResultCallBack callBack) {
        this.callBack = callBack;
    }
    
    /**
     * A client that failed to build counts as not ready.
     */
    public boolean isReady() {
        if (mBillingClient != null) {
            return mBillingClient.isReady();
        }
        return false;
    }
    
    /**
     * 连接 google play
     * isReady == false 时才发起连接，成功后会收到 onBillingSetupFinished
     *
     * @param listener
     * @return 是否发起了连接
     */
    
    public boolean connectGooglePlay(BillingClientStateListener listener) {
        // When already connected, the listener is neither registered nor called, so callers must
        // treat false as ready.
        if (mBillingClient.isReady()) {
            //已经连接
            return false;
        }
        mBillingClient.startConnection(listener);
        return true;
    }
    
    /**
     * 异步获取价格信息
     *
     * @param productId
     * @param listener
     */
    public void executeQuerySkuDetails(String productId, SkuDetailsResponseListener listener) {
        LazyApplication.getInstance().loadAaid("executeQuerySkuDetails");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Asks about exactly one product, and only as a subscription type.
        params.setSkusList(Collections.singletonList(productId)).setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(params.build(),listener);
    }
    
    /**
     * 判断当前是否已经订阅 同步查询！！！
     *
     * @param productId
     * @return
     */
    public boolean executeQueryPurchases(String productId) {
        if (areSubscriptionsSupported()) {
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
            int code = result.getResponseCode();
            if (code == BillingClient.BillingResponseCode.OK) {
                // Every returned purchase is acknowledged before its product is compared. The loop
                // stops at the first verified match, so purchases listed after it are not
                // acknowledged by this call.
                for (Purchase purchase : result.getPurchasesList()) {
                    //把所有数据进行 acknowledge
                    acknowledge(purchase,null);
                    if (purchase.getSku().equalsIgnoreCase(productId)) {
                        // A signature that fails verification does not end the loop; a later
                        // purchase of the same product can still return true.
                        boolean verify = Security.verify(mPublicKey, purchase.getOriginalJson(), purchase.getSignature());
                        if (verify) {
                            return true;
                        }
                    }
                }
            } else {
                System.out.println("Fail:" + code);
            }
            
        } else {
            System.out.println("Not support ");
        }
        return false;
    }
    
    //首次订阅，或者续费，这里都可以调用，客户端在onPurchasesUpdated会收到成功失败的消息
    
    public void launchBillingFlow(Activity activity, SkuDetails details) {
        if (areSubscriptionsSupported()) {
            // Kept so that acknowledging purchases later in this process can log a trial-start
            // event with these details.
            this.skuDetails = details;
            System.out.println("id=" + details.getSku());
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSkuDetails(details)
                    .setObfuscatedAccountId(generateObfuscatedAccountId())
                    .setObfuscatedProfileId(generateObfuscatedProfileId())
                    .build();
            // The code is only printed; the purchase outcome arrives later in onPurchasesUpdated.
            int code = mBillingClient.launchBillingFlow(activity, params).getResponseCode();
            System.out.println(" ======= launchBillingFlow  code = " + code);
        } else {
            System.out.println(" net support ");
        }
    }
    
    public void acknowledge(List<Purchase> purchases, String payload) {
        // A null or empty list does nothing.
        if (purchases == null || purchases.size() == 0) return;
        
        for (Purchase purchase : purchases) {
            if (purchase.isAcknowledged()) {
                //已经 acknowledge
            } else {
                acknowledge(purchase,payload);
                // Details exist only after launchBillingFlow ran in this process, so purchases
                // acknowledged at other times are not logged.
                if(skuDetails != null) {
                    FacebookHelper.logStartTrialEventDelayed(purchase,skuDetails);
                }
            }
        }
    }

    public void acknowledge(Purchase purchase, String payload) {
        // Only a purchased and already acknowledged purchase is skipped. Any other state, such as
        // a pending purchase, falls through and is sent for acknowledgement.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
            //已经 acknowledge
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(
                purchase.getPurchaseToken()).build();
        // The response code is only printed; a failed acknowledgement is not retried here.
        mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                int code = result.getResponseCode();
                System.out.println("onAcknowledgePurchaseResponse code=" + code);
            }
        });
    }
    
    public void consume(Purchase purchase, String payload) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // Consumption is requested asynchronously by purchase token.
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken) {
                int code = result.getResponseCode();
            }
        });
    }
    
    private boolean areSubscriptionsSupported() {
        // The feature check runs again on each call rather than being cached.
        BillingResult br = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (br.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            System.out.println("areSubscriptionsSupported() got an error response: " +
                    br.getDebugMessage());
        }
        return br.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
    
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        System.out.println("onPurchasesUpdated  code=" + code + ", list size=");
        // The callback sees every code, including errors and a null list, before any
        // acknowledgement starts.
        if (callBack != null) {
            //处理 code
            callBack.onResult(code, purchases);
        }
        if (code == BillingClient.BillingResponseCode.OK) {
            // Purchases are acknowledged only on OK with a non-null list.
            if (purchases != null) {
                acknowledge(purchases,null);
            }
        }
    }
    
    private String getPayload() {
        // Builds a JSON object with adChannel and aaid; if a put throws, the fallback is "{}".
        String adChannel = DBaseManager.getInstance(LazyApplication.getInstance()).getValue("adChannel");
        JSONObject obj = new JSONObject();
        try {
            obj.put("adChannel", adChannel);
            obj.put("aaid", LazyApplication.getInstance().getAaid());
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    /**
     * 这里用 aaid 进行区分
     *
     * @return
     */
    private String generateObfuscatedAccountId() {
        String aaid = LazyApplication.getInstance().getAaid();
        if(!TextUtils.isEmpty(aaid)) {
            // Dashes are removed and the hex is turned into bytes. For example, 32 hex digits give
            // 16 bytes, which encode to 22 characters without padding, so the id is "A:" plus 22
            // characters.
            byte[] data= AaidTools.hexString2bytes(aaid.replace("-",""));
            return "A:"+Base64.encodeToString(data,Base64.NO_WRAP | Base64.NO_PADDING);
        }
        return null;
    }
    private String generateObfuscatedProfileId() {
        String adChannel = DBaseManager.getInstance(LazyApplication.getInstance()).getValue("adChannel");
        // The stored ad channel bytes are Base64-encoded on one line without padding, after a "C:"
        // prefix; a 3-byte channel gives "C:" plus 4 characters.
        return "C:"+Base64.encodeToString(adChannel.getBytes(),Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
