package com.selrabex.colorpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.MobileAds;
import com.selrabex.colorpaper.billing.GoogleBillingObject;
import com.selrabex.colorpaper.billing.GoogleConst;
import com.selrabex.colorpaper.client.ActivityController;
import com.selrabex.colorpaper.client.LazyApplication;
import com.selrabex.colorpaper.screen.TabOneFragment;
import com.selrabex.colorpaper.utils.DBaseManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app as Android does under Robolectric and follows it from screen to screen. The
 * process-wide state that Android would lose with the process is cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected LazyApplication app;

    @Before
    public void newProcess() throws Exception {
        app = (LazyApplication) RuntimeEnvironment.getApplication();
        setStatic(GoogleBillingObject.class, "instance", null);
        setStatic(DBaseManager.class, "instance", null);
        ((List<?>) getStatic(BillingClient.class, "purchases")).clear();
        ((List<?>) getStatic(ActivityController.class, "activities")).clear();
        BillingClient.setSetupResponseCode(BillingClient.BillingResponseCode.OK);
        MobileAds.setLoadError(null);
        LazyApplication.isVip = false;
        TabOneFragment.subscribe = false;
        GoogleConst.price = "US$199.99";
        ShadowLog.clear();
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    private static Object getStatic(Class<?> cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    /** The launcher's intent, with the link that opened the app (or none). */
    protected Intent launchIntent(Uri link) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return intent.setData(link);
    }

    /** Launches the app and returns the screen that the splash hands on to after its 2.5 s. */
    protected Activity launch(Uri link) {
        open(launchIntent(link));
        return next();
    }

    /** Opens the screen that an intent names, as far as resumed. */
    protected Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("screen: " + cls.getSimpleName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the next screen the app starts, waiting up to 6 s of real time (the splash's Timer). */
    protected Activity next() {
        Intent intent = nextIntent(6000);
        assertNotNull("no screen was started", intent);
        return open(intent);
    }

    /** Runs the main looper until the app starts a screen, or the time is up (then null). */
    protected Intent nextIntent(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (true) {
            idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null || System.currentTimeMillis() > end) {
                return intent;
            }
            sleep(20);
        }
    }

    /** Home as an unpaid user first reaches it: guide, back, subscribe page, back. */
    protected Activity openHome() {
        launch(null).onBackPressed();
        next().onBackPressed();
        return next();
    }

    protected static void assertScreen(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** The first view of a type in a view tree. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Whether an image view shows the image of a resource. */
    protected static boolean shows(ImageView view, int resId) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.sameAs(BitmapFactory.decodeResource(view.getResources(), resId));
    }

    /** A purchase of the app's subscription that the billing stand-in then holds as the user's. */
    protected static Purchase holdPurchase(String sku, String token, boolean acknowledged) {
        try {
            Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                    + "\",\"orderId\":\"GPA." + token + "\",\"purchaseState\":0,\"acknowledged\":" + acknowledged + "}", "bm90IHNpZ25lZA==");
            BillingClient.putPurchase(purchase);
            return purchase;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The log lines of one tag, joined. */
    protected static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
