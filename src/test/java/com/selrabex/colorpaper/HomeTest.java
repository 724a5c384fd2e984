/*
 * Walks the home screen as an unpaid user first reaches it, then exercises each tab and the
 * wallpaper preview. Tab state is read from the support fragment manager and from each tab icon's
 * bitmap. Results that arrive asynchronously, such as wallpapers, thumbnails and preview photos,
 * are polled with real sleeps plus main-looper idles under a 3 s limit. Some tests check which
 * screen the app starts through nextIntent(0), others through billing log lines. WallpaperShadow
 * holds the bytes the app hands to WallpaperManager, so the VIP test can compare them with the
 * asset.
 */
package com.selrabex.colorpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.selrabex.colorpaper.billing.GoogleConst;
import com.selrabex.colorpaper.client.LazyApplication;
import com.selrabex.colorpaper.client.R;
import com.selrabex.colorpaper.elements.WallpaperElement;
import com.selrabex.colorpaper.screen.ExitTrialActivity;
import com.selrabex.colorpaper.screen.HomeContainerActivity;
import com.selrabex.colorpaper.screen.ReviweWallPaperActivity;
import com.selrabex.colorpaper.screen.TabFourFragment;
import com.selrabex.colorpaper.screen.TabOneFragment;
import com.selrabex.colorpaper.screen.TabThreeFragment;
import com.selrabex.colorpaper.screen.TabTwoFragment;
import com.selrabex.colorpaper.views.UnScrollGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

import java.util.ArrayList;
import java.util.List;

/** Home and its four tabs, and the wallpaper preview. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTestBase {

    /**
     * The five arrays are parallel and are indexed by tab position 0 to 3: fragment class, tab
     * button, icon view, normal icon and focused icon.
     */
    private static final Class<?>[] TABS = {TabOneFragment.class, TabTwoFragment.class, TabThreeFragment.class, TabFourFragment.class};
    private static final int[] TAB_IDS = {R.id.layout_tab_1, R.id.layout_tab_2, R.id.layout_tab_3, R.id.layout_tab_4};
    private static final int[] ICONS = {R.id.tab_btn_1, R.id.tab_btn_2, R.id.tab_btn_3, R.id.tab_btn_4};
    private static final int[] NORMAL = {R.mipmap.ic_tab_one, R.mipmap.ic_tab_two, R.mipmap.ic_tab_three, R.mipmap.ic_tab_four};
    private static final int[] FOCUS = {R.mipmap.ic_tab_one_s, R.mipmap.ic_tab_two_s, R.mipmap.ic_tab_three_s, R.mipmap.ic_tab_four_s};

    @Test
    public void tabsShowTheirFragmentAndFocusOnlyTheirIcon() {
        Activity home = openHome();
        assertTab(home, 0);
        // Visits every other tab and then returns to tab 0, so switching back to a tab shown
        // earlier is also checked.
        for (int tab : new int[]{1, 2, 3, 0}) {
            click(home, TAB_IDS[tab]);
            assertTab(home, tab);
        }
    }

    @Test
    public void indexExtraPicksTheFirstTabAndBackOpensTheExitOffer() {
        Activity guide = launch(null);
        // The held, unacknowledged purchase makes the subscribe press complete, and the screen
        // that follows opens on index 1 (TabTwoFragment) instead of the default tab 0.
        holdPurchase(GoogleConst.productId, "bought", false);
        click(guide, R.id.layoyt_subscribe);
        Activity home = next();
        assertTab(home, 1);

        home.onBackPressed();
        // With a limit of 0, nextIntent idles once and takes whatever screen back has already
        // started.
        assertScreen(ExitTrialActivity.class, nextIntent(0));
    }

    @Test
    public void tabOneNeverRepeatsTheLastFourWallpapersAndEverySecondNextEntersPayMode() {
        Activity home = openHome();
        View page = fragment(home, TabOneFragment.class).getView();
        ImageView wallpaper = page.findViewById(R.id.img_flash);
        List<Integer> shown = new ArrayList<>();
        shown.add(newWallpaper(wallpaper));
        // Each round shows three wallpapers: the first next stays normal, the second next enters
        // pay mode, and back leaves it. This gives 1 + 4 × 3 = 13 wallpapers in all.
        for (int round = 0; round < 4; round++) {
            page.findViewById(R.id.layoyt_subscribe).performClick();
            shown.add(newWallpaper(wallpaper));
            assertFalse(payMode(home, page));

            page.findViewById(R.id.layoyt_subscribe).performClick();
            shown.add(newWallpaper(wallpaper));
            assertTrue(payMode(home, page));
            // The expected text uses $199.99 where the US$199.99 set before each test is the
            // stored price, so the page shows the price without that prefix.
            assertEquals(home.getString(R.string.pay_try).replace("####", "$199.99"),
                    ((TextView) page.findViewById(R.id.tv_days)).getText().toString());

            home.onBackPressed();
            shown.add(newWallpaper(wallpaper));
            assertFalse(payMode(home, page));
        }
        // Each wallpaper must differ from the up to four shown before it. For example, i = 5 is
        // compared against shown[1..4]. Colours are compared by their top-left pixel.
        for (int i = 1; i < shown.size(); i++) {
            assertFalse(shown.subList(Math.max(0, i - 4), i).contains(shown.get(i)));
        }
    }

    @Test
    public void tabOnePayModeSubscribes() {
        Activity home = openHome();
        View page = fragment(home, TabOneFragment.class).getView();
        // The first press shows a new wallpaper, the second enters pay mode, and the third, made
        // while in pay mode, must launch the billing flow.
        page.findViewById(R.id.layoyt_subscribe).performClick();
        page.findViewById(R.id.layoyt_subscribe).performClick();
        page.findViewById(R.id.layoyt_subscribe).performClick();
        idle();
        assertTrue(logs("BillingStandIn").contains("launchBillingFlow sku=" + GoogleConst.productId));
    }

    @Test
    public void tabTwoGridsHoldTheAssetsWithThumbnailsAndATapOpensThePreview() {
        Intent preview = tapWallpaper(openHome());
        WallpaperElement element = (WallpaperElement) preview.getSerializableExtra("element");
        // Position 1 was tapped, so the preview receives the second wallpaper asset.
        assertEquals("wallpaper/wp_02.png", element.path);
    }

    @Test
    public void previewForANonVipUserStartsTheTrialOnDownloadAndShowsAnAdOnBack() {
        Activity preview = open(tapWallpaper(openHome()));
        ImageView photo = preview.findViewById(R.id.img_photo);
        // Polls until the photo shows a bitmap 90 px wide and fails once 3 s of real time have
        // passed.
        for (long end = System.currentTimeMillis() + 3000; bitmap(photo) == null || bitmap(photo).getWidth() != 90; sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            idle();
        }
        assertEquals(preview.getString(R.string.review_price).replace("####", "$199.99"),
                ((TextView) preview.findViewById(R.id.tv_price)).getText().toString());

        // Back does not finish the preview at once for a non-VIP user; the finish happens only
        // after posted main-looper work runs.
        preview.onBackPressed();
        assertFalse(preview.isFinishing());
        idle();
        assertTrue(preview.isFinishing());

        // A fresh preview is opened because the first one is already finishing.
        Activity again = open(tapWallpaper(openHome()));
        click(again, R.id.layout_download);
        assertTrue(logs("BillingStandIn").contains("launchBillingFlow sku=" + GoogleConst.productId));
    }

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35 lacks
     * (android.app.wallpaper.WallpaperDescription), so this one keeps what the app sets.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Static, so the bytes outlive the shadow instance; the VIP test resets it because the
         * value would otherwise persist across tests.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            wallpaper = data.readAllBytes();
            // Returns a non-zero id, which a successful setStream returns.
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void previewForAVipUserSetsTheWallpaperOnDownload() throws Exception {
        WallpaperShadow.wallpaper = null;
        // Set after newProcess has cleared it, so only this test runs as a VIP.
        LazyApplication.isVip = true;
        Activity preview = open(tapWallpaper(openHome()));
        assertFalse(visible(preview.findViewById(R.id.img_svip)));

        click(preview, R.id.layout_download);
        try (InputStream asset = app.getAssets().open("wallpaper/wp_02.png")) {
            // The bytes must equal the asset file exactly, so the app hands the asset's contents
            // to the wallpaper manager unchanged.
            assertArrayEquals(asset.readAllBytes(), WallpaperShadow.wallpaper);
        }
        assertFalse(logs("BillingStandIn").contains("launchBillingFlow"));
        preview.onBackPressed();
        // Unlike the non-VIP case, back finishes the VIP preview at once.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void tabThreeShowsThePriceSubscribesAndClosesToTheExitOffer() {
        Activity home = openHome();
        click(home, R.id.layout_tab_3);
        View page = fragment(home, TabThreeFragment.class).getView();
        assertEquals(home.getString(R.string.img_label4_sub).replace("####", "$199.99"),
                ((TextView) page.findViewById(R.id.tv_price)).getText().toString());
        page.findViewById(R.id.layoyt_subscribe).performClick();
        idle();
        assertTrue(logs("BillingStandIn").contains("launchBillingFlow sku=" + GoogleConst.productId));

        // The close button appears only after a delay; 3 s of virtual time covers it.
        idleFor(3000);
        assertTrue(visible(page.findViewById(R.id.img_close)));
        page.findViewById(R.id.img_close).performClick();
        assertScreen(ExitTrialActivity.class, nextIntent(0));
    }

    @Test
    public void tabsTwoAndThreeStopTurningTheirPagesOnceHomeIsDestroyed() {
        // Builds the home screen directly, with no launch chain, so the controller can drive its
        // lifecycle.
        ActivityController<HomeContainerActivity> controller = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        Activity home = controller.get();
        click(home, R.id.layout_tab_2);
        ViewPager banner = fragment(home, TabTwoFragment.class).getView().findViewById(R.id.view_pager);
        click(home, R.id.layout_tab_3);
        ViewPager guide = fragment(home, TabThreeFragment.class).getView().findViewById(R.id.view_pager);
        List<Integer> turns = new ArrayList<>();
        for (ViewPager pager : new ViewPager[]{banner, guide}) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    turns.add(position);
                }
            });
        }
        // After destroy, a 4.5 s real sleep and then 6 s of virtual looper time would let both
        // timer threads and posted tasks fire. Any page turn at that point would be recorded.
        controller.pause().stop().destroy();
        sleep(4500);
        idleFor(6000);
        assertEquals(new ArrayList<>(), turns);
    }

    @Test
    public void tabFourShowsItsPage() {
        Activity home = openHome();
        click(home, R.id.layout_tab_4);
        // Takes the first TextView in the tab's view tree, which must be the tab's visible title.
        TextView text = find(fragment(home, TabFourFragment.class).getView(), TextView.class);
        assertEquals(home.getString(R.string.tab_four_title), text.getText().toString());
        assertTrue(text.isShown());
    }

    /** Opens tab two, checks its banner and grids, and taps the second wallpaper. */
    private Intent tapWallpaper(Activity home) {
        // Checks that the banner has 2 pages, the first grid has 3 wallpapers, and the second grid
        // starts with imgs/img_01.png. It then waits for thumbnails at the positions it checks
        // before tapping position 1.
        click(home, R.id.layout_tab_2);
        View page = fragment(home, TabTwoFragment.class).getView();
        assertEquals(2, ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter().getCount());
        UnScrollGridView wallpapers = page.findViewById(R.id.list_wallpaper);
        UnScrollGridView images = page.findViewById(R.id.list_wallpaper2);
        assertEquals(3, wallpapers.getAdapter().getCount());
        assertEquals("imgs/img_01.png", ((WallpaperElement) images.getAdapter().getItem(0)).path);
        for (long end = System.currentTimeMillis() + 3000; thumbnail(wallpapers, 1) == null || thumbnail(images, 2) == null; sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            idleFor(20);
        }
        // The position and the id are both 1, and the child view passed is the one at that
        // position, which the wait above ensured exists.
        wallpapers.performItemClick(wallpapers.getChildAt(1), 1, 1);
        Intent preview = nextIntent(0);
        assertScreen(ReviweWallPaperActivity.class, preview);
        return preview;
    }

    /**
     * Returns null until the grid has laid out more than position children and that child's image
     * holds a bitmap.
     */
    private static Bitmap thumbnail(UnScrollGridView grid, int position) {
        return grid.getChildCount() > position ? bitmap(grid.getChildAt(position).findViewById(R.id.item_wallpaper_img)) : null;
    }

    private static Bitmap bitmap(ImageView view) {
        // Returns null while the view holds no drawable or one that is not a BitmapDrawable.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Compared by reference in newWallpaper, so any new Bitmap object counts as a new wallpaper,
     * even one with equal pixels.
     */
    private Bitmap lastWallpaper;

    /** Waits for tab one to show a wallpaper other than the last one, and returns its colour. */
    private int newWallpaper(ImageView view) {
        for (long end = System.currentTimeMillis() + 3000; bitmap(view) == null || bitmap(view) == lastWallpaper; sleep(20)) {
            assertTrue("no wallpaper was shown", System.currentTimeMillis() < end);
            idle();
        }
        lastWallpaper = bitmap(view);
        // The top-left pixel stands for the wallpaper in the repetition check.
        return lastWallpaper.getPixel(0, 0);
    }

    /**
     * In pay mode the days, rule and back views must all be visible, the home bottom bar hidden
     * and the button labelled subscribe; outside pay mode each of these is reversed.
     */
    private static boolean payMode(Activity home, View page) {
        boolean pay = visible(page.findViewById(R.id.layout_days));
        assertEquals(pay, visible(page.findViewById(R.id.layout_rule)));
        assertEquals(pay, visible(page.findViewById(R.id.img_back)));
        assertEquals(pay, !visible(home.findViewById(R.id.home_bottom_layout)));
        assertEquals(home.getString(pay ? R.string.pay_btn_subscribe : R.string.tab_one_next),
                ((TextView) page.findViewById(R.id.tv_subscribe)).getText().toString());
        return pay;
    }

    private static Fragment fragment(Activity home, Class<?> type) {
        // Returns the first added fragment of the type, or null when that tab has never been
        // added.
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private static void assertTab(Activity home, int tab) {
        assertEquals(HomeContainerActivity.class, home.getClass());
        for (int i = 0; i < TABS.length; i++) {
            Fragment fragment = fragment(home, TABS[i]);
            // The chosen tab must be added and not hidden, and every other tab must be hidden or
            // absent. Only the chosen tab's icon may show its focused image.
            assertEquals(i == tab, fragment != null && !fragment.isHidden());
            assertTrue(shows((ImageView) home.findViewById(ICONS[i]), i == tab ? FOCUS[i] : NORMAL[i]));
        }
    }
}
