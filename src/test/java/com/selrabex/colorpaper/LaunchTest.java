/*
 * Drives the app from launch under Robolectric and checks what launch does with billing, with the
 * link that opened the app and with the saved subscribe state. Each test first seeds BillingClient
 * through putPurchase or setSetupResponseCode, or sets the subscribe state on the application, and
 * then launches. Screens are followed through the intents they start. Timed steps are advanced in
 * two ways: idleFor moves the main looper's clock, while next() waits in real time for the splash
 * screen to hand on.
 */
package com.selrabex.colorpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.selrabex.colorpaper.billing.GoogleConst;
import com.selrabex.colorpaper.client.LazyApplication;
import com.selrabex.colorpaper.client.R;
import com.selrabex.colorpaper.screen.CPGoogleDialogActivity;
import com.selrabex.colorpaper.screen.SWGuideActivity;
import com.selrabex.colorpaper.utils.DBaseManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Base64;

/** Launch, ad channel, subscribe state and the account-hold dialog. */
public class LaunchTest extends AppTestBase {

    @Test
    public void unpaidLaunchChecksPurchasesThenOpensGuide() {
        // The purchase is held before launch so that the launch-time purchase check can find it.
        // It starts unacknowledged, so the check shows up as the flag turning true.
        Purchase forged = holdPurchase(GoogleConst.productId, "forged", false);

        Activity guide = launch(null);

        // Launch ends on the guide, and the held purchase gets acknowledged, yet VIP stays off, so
        // acknowledging it alone does not make the user VIP.
        assertEquals(SWGuideActivity.class, guide.getClass());
        assertTrue(forged.isAcknowledged());
        assertFalse(LazyApplication.isVip);
    }

    @Test
    public void failedBillingSetupOpensGuideWithoutAskingForPurchases() {
        // With setup failing, the held purchase stays unacknowledged, which shows that no purchase
        // check followed the failed connection.
        BillingClient.setSetupResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        Purchase held = holdPurchase(GoogleConst.productId, "held", false);

        assertEquals(SWGuideActivity.class, launch(null).getClass());
        assertFalse(held.isAcknowledged());
    }

    @Test
    public void launchLinkChannelIsSavedAndReachesTheBillingFlow() {
        // Only open() is called here, not launch(), so the preferences are read while the splash
        // screen is up, before it hands on.
        open(launchIntent(Uri.parse("colorpaper://open?~channel=tiktok&campaign=spring")));
        DBaseManager prefs = DBaseManager.getInstance(app);
        assertEquals("tiktok", prefs.getValue("adChannel"));
        assertEquals(app.getAaid(), prefs.getValue("aaid"));

        Activity guide = next();
        click(guide, R.id.layoyt_subscribe);

        // The billing flow must carry the channel as its profile id: "C:" followed by the
        // channel's bytes in Base64 without padding.
        String profile = Base64.getEncoder().withoutPadding().encodeToString("tiktok".getBytes());
        assertTrue(logs("BillingStandIn").contains("profile=C:" + profile));
    }

    @Test
    public void launchWithoutLinkSavesNoChannel() {
        open(launchIntent(null));
        DBaseManager prefs = DBaseManager.getInstance(app);
        // Both values read back as the empty string, which is what getValue gives for a key that
        // was never saved (see UtilitiesTest).
        assertEquals("", prefs.getValue("adChannel"));
        assertEquals("", prefs.getValue("aaid"));
    }

    @Test
    public void subscriberLaunchingUnpaidIsPutOnHoldAndShownTheSettings() {
        // A stored SUCCESS with no purchase held: launch finds nothing, and the state moves to
        // ACCOUNT_HOLD.
        app.saveSubscribeState("SUCCESS");
        launch(null);
        assertEquals("ACCOUNT_HOLD", app.getSubscribeState());

        Activity dialog = holdDialog();
        assertTrue(visible(dialog.findViewById(R.id.tv_setting)));
        assertEquals(dialog.getString(R.string.google_reminding_content), text(dialog, R.id.tv_content));
    }

    @Test
    public void solvedHoldShowsResolvedTextAndBecomesSuccess() {
        // HAVE_SOLVED becomes SUCCESS once the dialog has shown, and that dialog shows no settings
        // button.
        app.saveSubscribeState("HAVE_SOLVED");
        launch(null);

        Activity dialog = holdDialog();
        assertEquals("SUCCESS", app.getSubscribeState());
        assertFalse(visible(dialog.findViewById(R.id.tv_setting)));
        assertEquals(dialog.getString(R.string.google_reminding_resolved), text(dialog, R.id.tv_content));
    }

    @Test
    public void holdDialogOpensPlaySubscriptionsRechecksOnReturnAndCloses() {
        app.saveSubscribeState("ACCOUNT_HOLD");
        launch(null);
        Activity dialog = holdDialog();

        // The settings button starts the Play subscriptions page for a result, so the dialog is
        // told when the user comes back.
        click(dialog, R.id.tv_setting);
        ShadowActivity.IntentForResult play = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, play.intent.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=superwallpaper.yearly.com"
                + "&package=com.selrabex.colorpaper.client", play.intent.getDataString());

        // The purchase is held only now, after the dialog has opened, so its acknowledgement
        // proves that the return ran a fresh purchase check. The state still stays ACCOUNT_HOLD
        // after that check.
        Purchase renewed = holdPurchase(GoogleConst.productId, "renewed", false);
        shadowOf(dialog).receiveResult(play.intent, Activity.RESULT_OK, null);
        // Gives the recheck 500 ms of looper time to run before the flags are read.
        idleFor(500);
        assertTrue(renewed.isAcknowledged());
        assertEquals("ACCOUNT_HOLD", app.getSubscribeState());

        click(dialog, R.id.img_close);
        assertTrue(dialog.isFinishing());
    }

    /** The dialog that the guide opens half a second after it shows. */
    private Activity holdDialog() {
        // idleFor moves the looper clock past the guide's half-second delay, and next() then waits
        // in real time for the start.
        idleFor(500);
        Activity dialog = next();
        assertEquals(CPGoogleDialogActivity.class, dialog.getClass());
        return dialog;
    }
}
