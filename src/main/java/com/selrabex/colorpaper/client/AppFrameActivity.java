/*
 * Splash screen that plays a logo animation and, after 2.5 seconds, connects to Google Play
 * billing to decide where the user goes. A Timer fires on a background thread and sends a message
 * to mHandler, so checkService runs on the main thread. When the purchase query for the
 * subscription product succeeds, the user goes to the home screen; otherwise to the
 * SWGuideActivity paywall. queryPurchases also updates the stored subscription state. Separately,
 * onStart opens a Branch session and saves any referral channel with the advertising id.
 */
package com.selrabex.colorpaper.client;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.selrabex.colorpaper.billing.GoogleBillingObject;
import com.selrabex.colorpaper.billing.GoogleConst;
import com.selrabex.colorpaper.screen.HomeContainerActivity;
import com.selrabex.colorpaper.screen.SWGuideActivity;
import com.selrabex.colorpaper.utils.DBaseManager;
import com.selrabex.colorpaper.utils.StringTools;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AppFrameActivity extends BaseActivity {

    private GoogleBillingObject googleObject;
    private Timer timer;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, which
     * is the main thread. The Timer's message is therefore handled here, and billing setup and
     * screen switching run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            checkService();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_app_frame);
        transparentBar();

        registerComponent();

        // The 2500 ms delay lets the logo animation play before routing. onDestroy cancels the
        // timer so that a splash destroyed before the delay ends sends no routing message.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 2500);
    }

    private void registerComponent() {

        ImageView imgLogo  = findViewById(R.id.img_logo);
        Animation showTip = AnimationUtils.loadAnimation(this, R.anim.layout_scale_logo_show);
        imgLogo.setAnimation(showTip);

    }

    private void showPayScreen() {
        startActivity(SWGuideActivity.class);
        finish();
    }

    private void showHomeScreen() {
        startActivity(HomeContainerActivity.class);
        finish();
    }

    private void checkService() {

        String key = GoogleConst.base64EncodedPublicKey;
        // The billing object is created here with the public key; CPGoogleDialogActivity and
        // ExitTrialActivity later fetch it through sharedInstance().
        googleObject = GoogleBillingObject.initInstance(this, key);

        // A false return makes the code query purchases at once, without waiting for the listener.
        // If the listener reports setup success, it queries purchases and starts loading the
        // advertising id; a setup failure or a disconnect opens the paywall.
        boolean result = googleObject.connectGooglePlay(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                    LazyApplication.getInstance().loadAaid("connectGooglePlay");
                } else {
                    showPayScreen();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                showPayScreen();
            }
        });

        if (!result) {
            queryPurchases();
        }

    }

    /**
     * The stored state is read before the query and changed according to the result. A found
     * purchase sets isVip and opens home, saving HAVE_SOLVED if the state was ACCOUNT_HOLD and
     * SUCCESS otherwise. No purchase opens the paywall, and only a stored SUCCESS changes,
     * becoming ACCOUNT_HOLD; a first-run "NULL" stays "NULL".
     */
    private void queryPurchases() {
        LazyApplication application = (LazyApplication) getApplication();
        String state = application.getSubscribeState();
        boolean result = googleObject.executeQueryPurchases(GoogleConst.productId );
        if (result) {
            LazyApplication.isVip = true;
            showHomeScreen();
            if (state.equalsIgnoreCase("ACCOUNT_HOLD")) {
                application.saveSubscribeState("HAVE_SOLVED");
            } else {
                application.saveSubscribeState("SUCCESS");
            }
        } else {

            showPayScreen();
            if (state.equalsIgnoreCase("SUCCESS")) {
                application.saveSubscribeState("ACCOUNT_HOLD");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Branch receives the current intent's data, which onNewIntent keeps up to date.
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener(){

            @Override
            public void onInitFinished(JSONObject uri, BranchError error) {

                if (error == null) {
                    String adChannel = uri.optString("~channel","");
                    // Only a non-empty "~channel" is saved, together with whatever advertising id
                    // is held at that moment. That id is the string "null" if loadAaid has not
                    // finished yet.
                    if (!StringTools.isNull(adChannel)) {
                        DBaseManager manager = DBaseManager.getInstance(AppFrameActivity.this);
                        manager.addParam("adChannel", adChannel);
                        manager.addParam("aaid", LazyApplication.getInstance().getAaid());
                        manager.save();
                    }
                    Log.i("BRANCH SDK", uri.toString());

                } else {
                    Log.i("BRANCH SDK", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the intent makes the next onStart pass the new link data to Branch instead of
        // the data from the original launch.
        this.setIntent(intent);
    }

}
