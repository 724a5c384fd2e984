/*
 * Walks an unpaid user through the paywall screens. These are the guide's theme chooser and
 * subscribe button, the subscribe page's carousel and close button, the exit offer that leaving
 * home opens, and the watch-ad and rewarded-ad screens. A purchase is simulated by holding one in
 * BillingClient before a subscribe click. With none held, the flow answers USER_CANCELED, and the
 * tests expect the next offer screen to open. Handler-timed steps are advanced with idleFor on the
 * looper clock, while the carousel needs real sleeps.
 */
package com.selrabex.colorpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.selrabex.colorpaper.billing.GoogleConst;
import com.selrabex.colorpaper.client.LazyApplication;
import com.selrabex.colorpaper.client.R;
import com.selrabex.colorpaper.screen.ExitTrialActivity;
import com.selrabex.colorpaper.screen.HomeContainerActivity;
import com.selrabex.colorpaper.screen.LookRewardActivity;
import com.selrabex.colorpaper.screen.SWSubscribeActivity;
import com.selrabex.colorpaper.screen.WatchAdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Guide paywall, subscribe page, exit offer, watch-ad and rewarded ad. */
public class PaywallTest extends AppTestBase {

    /**
     * The price as it reads after launch. It differs from the "US$199.99" that the base sets
     * before each test, so a match shows that launch replaced the price.
     */
    private static final String PRICE = "$199.99";

    @Test
    public void guideThemeChooserGreysStepOneAndEnablesSubscribe() {
        Activity guide = launch(null);
        // Ten themes are offered. setValue(4) picks the fifth one, and the popup's button confirms
        // the choice.
        click(guide, R.id.layout_chooser);

        Dialog popup = ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(popup.getWindow().getDecorView(), NumberPicker.class);
        assertEquals(10, wheel.getDisplayedValues().length);
        assertEquals(guide.getString(R.string.guide_theme_10), wheel.getDisplayedValues()[9]);
        wheel.setValue(4);
        find(popup.getWindow().getDecorView(), Button.class).performClick();
        idle();

        // Confirming closes the popup, ticks step one and greys its label, and turns the subscribe
        // label black as the next step.
        assertFalse(popup.isShowing());
        assertTrue(visible(guide.findViewById(R.id.img_ok)));
        assertEquals(guide.getColor(R.color.color_white_gray), ((TextView) guide.findViewById(R.id.tv_choose)).getCurrentTextColor());
        assertEquals(guide.getColor(R.color.color_black), ((TextView) guide.findViewById(R.id.tv_subscribe)).getCurrentTextColor());
    }

    @Test
    public void guideSubscribeCancelledOpensSubscribePageAndPurchaseOpensHomeAtTabTwo() {
        Activity guide = launch(null);
        assertEquals(PRICE, GoogleConst.price);

        // No purchase is held, so the flow answers USER_CANCELED and the guide opens the subscribe
        // page. nextIntent(0) is enough because click() has already idled the looper that carries
        // the answer.
        click(guide, R.id.layoyt_subscribe);
        assertTrue(logs("BillingStandIn").contains("launchBillingFlow sku=" + GoogleConst.productId));
        assertScreen(SWSubscribeActivity.class, nextIntent(0));

        // With a purchase held, the same click succeeds: home opens with index 1, the second tab
        // counting from zero, and VIP is set.
        holdPurchase(GoogleConst.productId, "bought", false);
        click(guide, R.id.layoyt_subscribe);
        Intent home = nextIntent(0);
        assertScreen(HomeContainerActivity.class, home);
        assertEquals(1, home.getIntExtra("index", 0));
        assertTrue(LazyApplication.isVip);
    }

    @Test
    public void guideCloseAppearsAfterThreeSecondsAndLeadsToSubscribePage() {
        Activity guide = launch(null);
        assertFalse(visible(guide.findViewById(R.id.img_close)));
        // The close button stays hidden until 3 s of looper time have passed.
        idleFor(3000);
        assertTrue(visible(guide.findViewById(R.id.img_close)));

        click(guide, R.id.img_close);
        assertScreen(SWSubscribeActivity.class, nextIntent(0));
        // Back on the guide leads to the same subscribe page as the close button does.
        guide.onBackPressed();
        assertScreen(SWSubscribeActivity.class, nextIntent(0));
    }

    @Test
    public void subscribePageTurnsItsCarouselWithTheDotsAndClosesToHome() {
        launch(null).onBackPressed();
        Activity page = next();
        // The price text is the string resource with its #### placeholder replaced by the price.
        assertEquals(page.getString(R.string.img_label4_sub).replace("####", PRICE),
                text(page, R.id.tv_price));
        ViewPager pager = page.findViewById(R.id.view_pager);
        LinearLayout dots = page.findViewById(R.id.point_layout);
        // The carousel starts on item 42 with the first dot lit. Item 43 lights the second dot, so
        // the dots follow the item from that starting point.
        assertEquals(42, pager.getCurrentItem());
        assertFocusedDot(dots, 0);

        // The carousel turns in real time, not on the looper clock. This loop therefore sleeps 50
        // ms between idles, for up to 6 s, until the item changes.
        for (long end = System.currentTimeMillis() + 6000; pager.getCurrentItem() == 42 && System.currentTimeMillis() < end; sleep(50)) {
            idle();
        }
        assertEquals(43, pager.getCurrentItem());
        assertFocusedDot(dots, 1);

        // The close button appears after 3 s of looper time, as on the guide. Closing opens home
        // and finishes the page.
        idleFor(3000);
        click(page, R.id.img_close);
        assertScreen(HomeContainerActivity.class, nextIntent(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void subscribePageStopsTurningOnceDestroyed() {
        // This is Robolectric's ActivityController, not the app's class of the same name. It lets
        // the test drive the page through pause, stop and destroy.
        ActivityController<SWSubscribeActivity> controller = Robolectric.buildActivity(SWSubscribeActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        controller.pause().stop().destroy();
        // After 4.5 s of real time and an idle, the item must still be 42, so destroying the page
        // has to stop the turning.
        sleep(4500);
        idle();
        assertEquals(42, pager.getCurrentItem());
    }

    /**
     * Set by openExitOffer, so that a test can check home after acting on the exit offer.
     */
    private Activity home;

    private Activity openExitOffer() {
        // For an unpaid user, leaving home with back is what opens the exit offer.
        home = openHome();
        home.onBackPressed();
        Activity exit = next();
        assertEquals(ExitTrialActivity.class, exit.getClass());
        return exit;
    }

    @Test
    public void exitOfferCountsShowsPriceAndClosesToHomeAfterThreeSeconds() {
        Activity exit = openExitOffer();
        assertEquals(exit.getString(R.string.free_subtitle).replace("####", PRICE),
                text(exit, R.id.tv_free));
        String count = text(exit, R.id.tv_num1);
        assertFalse(visible(exit.findViewById(R.id.img_close)));

        // 30 s of looper time both changes the counter text and shows the close button.
        idleFor(30000);
        assertNotEquals(count, text(exit, R.id.tv_num1));
        assertTrue(visible(exit.findViewById(R.id.img_close)));
        click(exit, R.id.img_close);
        assertScreen(HomeContainerActivity.class, nextIntent(0));
        assertTrue(exit.isFinishing());
    }

    @Test
    public void exitOfferBackFinishesEveryScreen() {
        Activity exit = openExitOffer();
        // Back on the exit offer finishes not only the offer but also the home screen beneath it.
        exit.onBackPressed();
        assertTrue(exit.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitOfferPurchaseOpensHome() {
        Activity exit = openExitOffer();
        // With a purchase held, subscribing from the exit offer opens home and sets VIP.
        holdPurchase(GoogleConst.productId, "bought", false);
        click(exit, R.id.layoyt_subscribe);
        assertScreen(HomeContainerActivity.class, nextIntent(0));
        assertTrue(LazyApplication.isVip);
    }

    @Test
    public void cancelledExitOfferLeadsThroughWatchAdAndRewardedAdToHome() {
        // With no purchase held, the exit offer's subscribe is cancelled and moves on to the
        // watch-ad screen.
        click(openExitOffer(), R.id.layoyt_subscribe);
        Intent watch = nextIntent(0);
        assertScreen(WatchAdActivity.class, watch);

        // Watching opens the rewarded ad. With no load error set, the ad loads, and the screen
        // hands on to home and finishes itself.
        click(open(watch), R.id.tv_watch);
        Activity reward = next();
        assertEquals(LookRewardActivity.class, reward.getClass());
        assertScreen(HomeContainerActivity.class, nextIntent(0));
        assertTrue(reward.isFinishing());

        // The watch-ad screen is reopened from the same intent for each way out. Close and back
        // both lead to the rewarded ad as well.
        click(open(watch), R.id.img_close);
        assertScreen(LookRewardActivity.class, nextIntent(0));
        open(watch).onBackPressed();
        assertScreen(LookRewardActivity.class, nextIntent(0));
    }

    @Test
    public void rewardedAdThatFailsToLoadClosesTheScreen() {
        // A load failure makes the rewarded screen finish at once and start nothing.
        MobileAds.setLoadError(AdRequest.ERROR_CODE_NO_FILL);
        Activity reward = open(new Intent(app, LookRewardActivity.class));
        assertTrue(reward.isFinishing());
        assertNull(nextIntent(0));
    }

    private static void assertFocusedDot(LinearLayout dots, int focused) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Each dot must show the focused image at its own index and the unfocused image
            // everywhere else, compared pixel by pixel through shows().
            assertTrue(shows((ImageView) dots.getChildAt(i), i == focused ? R.mipmap.point_focus : R.mipmap.point_unfocus));
        }
    }
}
