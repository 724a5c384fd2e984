/*
 * Offer screen for the subscription. The close button appears after 3 seconds and leads to the
 * home screen, while back finishes every registered activity. Every 2 seconds, three counters kept
 * in SWConst change by random amounts and are displayed. Tapping subscribe queries product details
 * and launches the Google Play purchase flow; callBack then opens the home screen on a completed
 * purchase or WatchAdActivity when the user cancels.
 */
package com.selrabex.colorpaper.screen;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selrabex.colorpaper.billing.BillingResultCallBack;
import com.selrabex.colorpaper.billing.GoogleBillingObject;
import com.selrabex.colorpaper.billing.GoogleConst;
import com.selrabex.colorpaper.client.ActivityController;
import com.selrabex.colorpaper.client.BaseActivity;
import com.selrabex.colorpaper.client.LazyApplication;
import com.selrabex.colorpaper.client.R;
import com.selrabex.colorpaper.utils.SWConst;

import java.util.List;
import java.util.Random;

public class ExitTrialActivity extends BaseActivity {

    private TextView tvNum1 ;
    private TextView tvNum2 ;
    private TextView tvNum3 ;
    private Random random = new Random();
    private CountDownTimer downTimer;
    private ImageView imgClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_exit_trial);
        transparentBar();
        registerComponent();

    }

    @Override
    public void onBackPressed() {
        // finishAll closes every activity registered through BaseActivity, so back leaves the
        // app's screens instead of returning to a previous one.
        ActivityController.finishAll();
        super.onBackPressed();
    }

    private void registerComponent() {
        View bgView = findViewById(R.id.layout_free_dialog);
        Animation showTip = AnimationUtils.loadAnimation(this, R.anim.top_in);
        bgView.setAnimation(showTip);

        System.out.println("aaaaaaa======" + LazyApplication.getInstance().getAaid());
        imgClose = findViewById(R.id.img_close);
        imgClose.setVisibility(View.GONE);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitTrialActivity.this.showHomeScreen();
            }
        });

        // The close button stays hidden for the first 3000 ms; after that it opens the home
        // screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgClose.setVisibility(View.VISIBLE);
            }
        },3000);

        TextView tvFree = findViewById(R.id.tv_3days);
        tvFree.setText(R.string.exit_title);

        tvNum1 = findViewById(R.id.tv_num1);
        tvNum2 = findViewById(R.id.tv_num2);
        tvNum3 = findViewById(R.id.tv_num3);

        // The timer runs 6,000,000 ms (100 minutes) with a tick every 2000 ms, and onFinish does
        // nothing. The counters are static SWConst fields, so their values carry over to later
        // instances within the same process.
        downTimer = new CountDownTimer(6000000, 2000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // num is 0 to 3. num1 always grows by it, but num3 shrinks only while above 3: for
                // example, 5 minus 3 gives 2, after which num3 stays fixed.
                int num = random.nextInt(4);
                SWConst.num1 += num;
                if (SWConst.num3 > 3) {
                    SWConst.num3 -= num;
                }

                tvNum1.setText(String.valueOf(SWConst.num1));
                tvNum3.setText(String.valueOf(SWConst.num3));

                // num2 grows by 0 to 2, but only once it is already above 3; a value of 3 or less
                // never changes.
                int num2 = random.nextInt(3);
                if (SWConst.num2 > 3) {
                    SWConst.num2 += num2;
                }
                tvNum2.setText(String.valueOf(SWConst.num2));
            }

            @Override
            public void onFinish() {

            }
        };
        downTimer.start();

        findViewById(R.id.layoyt_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFreeAction();
            }
        });

        String freeTip = this.getResources().getString(R.string.free_subtitle);
        TextView tvTip = findViewById(R.id.tv_free);
        // The "####" placeholder in the subtitle string is replaced with the configured price.
        tvTip.setText(freeTip.replace("####", GoogleConst.price));

        TextView tvNote = findViewById(R.id.tv_note);
        tvNote.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The extra spacer is hidden when the screen is under 1440 pixels tall.
        if (mHeight < 1440) {
            findViewById(R.id.layout_margin_1).setVisibility(View.GONE);
        }
    }

    /**
     * The product-details query is asynchronous. Only a detail whose SKU matches productId
     * (ignoring case) starts a purchase. The callback is set just before launch so the result
     * comes back to this screen. A non-OK response does nothing.
     */
    private void onFreeAction() {

        final GoogleBillingObject googleObject = GoogleBillingObject.sharedInstance();
        googleObject.executeQuerySkuDetails(GoogleConst.productId, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuItem : skuDetailsList) {
                        String sku = skuItem.getSku();
                        if (sku.equalsIgnoreCase(GoogleConst.productId) ) {
                            googleObject.setResultCallback(callBack);
                            googleObject.launchBillingFlow(ExitTrialActivity.this, skuItem);
                        }
                    }
                }
            }
        });
    }

    /**
     * A purchase counts only when its SKU matches and its state is PURCHASED, so pending purchases
     * are ignored. Response codes other than OK and USER_CANCELED keep the user on this screen.
     */
    private BillingResultCallBack callBack = new BillingResultCallBack() {
        @Override
        public void onResult(int resultCode, List<Purchase> purchases) {

            if (resultCode == BillingClient.BillingResponseCode.OK) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getSku().equalsIgnoreCase(GoogleConst.productId)
                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            LazyApplication.isVip = true;
                            showHomeScreen();
                        }
                    }

                }
            } else if (BillingClient.BillingResponseCode.USER_CANCELED == resultCode) {
                showWatchAdScreen();
            }

        }
    };


    private void showWatchAdScreen() {
        startActivity(WatchAdActivity.class);
        this.finish();
    }

    private void showHomeScreen() {
        startActivity(HomeContainerActivity.class);
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downTimer.cancel();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // CountDownTimer.start begins the full countdown again, which pairs with the cancel in
        // onStop so the counters do not tick while the screen is not visible.
        downTimer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        downTimer.cancel();
    }
}
