/*
 * Checks the billing object and the signature helper through the app's real start path. Each test
 * first launches to the guide paywall, so the billing object is the shared instance the app itself
 * built. Results are read from callback arguments, from the acknowledged flag on held purchases,
 * and from the log lines written under the BillingStandIn, FacebookStandIn and BranchStandIn tags.
 * Because newProcess clears held purchases and the shared instance before each test, every test
 * starts with no purchases.
 */
package com.selrabex.colorpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selrabex.colorpaper.billing.GoogleBillingObject;
import com.selrabex.colorpaper.billing.GoogleConst;
import com.selrabex.colorpaper.billing.Security;
import com.selrabex.colorpaper.client.R;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The billing core, the signature check and the trial events. */
public class BillingTest extends AppTestBase {

    private Activity guide;

    /** The billing object as the app makes it: launched, then on the guide paywall. */
    private GoogleBillingObject startBilling() {
        // The guide is kept in a field so the trial-event test can press its subscribe button.
        guide = launch(null);
        return GoogleBillingObject.sharedInstance();
    }

    @Test
    public void productQueryAnswersWithTheSubscription() {
        final List<SkuDetails> found = new ArrayList<>();
        startBilling().executeQuerySkuDetails(GoogleConst.productId, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                found.addAll(list);
            }
        });
        idle();

        assertEquals(1, found.size());
        assertEquals(GoogleConst.productId, found.get(0).getSku());
    }

    @Test
    public void purchaseQueryIsTrueOnlyForAVerifiedSubscriptionAndAcknowledgesEveryPurchase() {
        GoogleBillingObject billing = startBilling();
        // With no held purchases the query must report false.
        assertFalse(billing.executeQueryPurchases(GoogleConst.productId));

        // Neither a purchase of another product nor one of the app's product carrying
        // holdPurchase's fixed signature may count, because that signature must fail
        // Security.verify. Both are still acknowledged by the query.
        Purchase other = holdPurchase("other.monthly", "other", false);
        Purchase forged = holdPurchase(GoogleConst.productId, "forged", false);
        assertFalse(billing.executeQueryPurchases(GoogleConst.productId));
        assertTrue(other.isAcknowledged());
        assertTrue(forged.isAcknowledged());
    }

    @Test
    public void signatureVerifiesOnlyForTheSignedDataAndKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // The key is encoded with NO_WRAP, which Base64.DEFAULT decoding in generatePublicKey also
        // accepts, so the key round-trips through the app's own parser.
        PublicKey key = Security.generatePublicKey(Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        String data = "{\"productId\":\"superwallpaper.yearly.com\",\"purchaseToken\":\"t\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.verify(key, data, signature));
        // Changing a single word of the signed data must fail verification.
        assertFalse(Security.verify(key, data.replace("yearly", "monthly"), signature));
        // Base64.decode throws on this text, and verify's catch turns the throw into false.
        assertFalse(Security.verify(key, data, "%%% not base64 %%%"));
        // An empty signature, like the null key below, is rejected by the guard before any crypto
        // runs.
        assertFalse(Security.verify(key, data, ""));
        assertFalse(Security.verify(null, data, signature));
        // A valid signature from a different key must fail against the app's own public key.
        assertFalse(Security.verify(Security.generatePublicKey(GoogleConst.base64EncodedPublicKey), data, signature));
    }

    @Test
    public void purchaseUpdatesReachTheScreenAndOnlyNewPurchasesAreAcknowledged() {
        GoogleBillingObject billing = startBilling();
        final List<Integer> codes = new ArrayList<>();
        billing.setResultCallback((code, purchases) -> codes.add(code));

        // A cancel with a null list must still reach the callback, so the recorded codes show both
        // updates in order.
        billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        Purchase fresh = holdPurchase(GoogleConst.productId, "fresh", false);
        Purchase old = holdPurchase(GoogleConst.productId, "old", true);
        // Only the purchase that is not yet acknowledged may get an acknowledge call, which the
        // log lines below confirm by token.
        billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Arrays.asList(fresh, old));

        assertEquals(Arrays.asList(BillingClient.BillingResponseCode.USER_CANCELED, BillingClient.BillingResponseCode.OK), codes);
        assertTrue(fresh.isAcknowledged());
        String log = logs("BillingStandIn");
        assertTrue(log.contains("acknowledgePurchase token=fresh"));
        assertFalse(log.contains("acknowledgePurchase token=old"));
    }

    @Test
    public void newPurchaseAfterAFlowLogsTheTrialEvents() {
        startBilling();
        holdPurchase(GoogleConst.productId, "trial", false);

        // Pressing subscribe while the held purchase is unacknowledged makes it arrive as a new
        // purchase; idleFor lets the posted callbacks and event logging run.
        click(guide, R.id.layoyt_subscribe);
        idleFor(100);

        // The event carries the number from GoogleConst.price, so the US$199.99 set before each
        // test gives 199.99.
        assertTrue(logs("FacebookStandIn").contains("event StartTrial 199.99"));
        String branch = logs("BranchStandIn");
        // holdPurchase sets the orderId to "GPA." followed by the token, so the token "trial"
        // gives transaction_id GPA.trial.
        assertTrue(branch.contains("event START_TRIAL {\"transaction_id\":\"GPA.trial\""));
        assertTrue(branch.contains("event PURCHASE {\"transaction_id\":\"GPA.trial\""));
    }

    /**
     * Builds a BillingResult that carries only a response code, which is all onPurchasesUpdated is
     * given here.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
