/*
 * Shows the subscription offer: an auto-advancing carousel of three images with a row of indicator
 * dots, a price label and a subscribe button. The carousel holds 100 pre-built pages that cycle
 * the three images, starts at page 42, and every 4000 ms a timer posts a message to a main-thread
 * handler that advances one page, wrapping from 99 back to 0. Each page change recolours the dot
 * for position % pages. Subscribing queries the product details, registers callBack on the shared
 * billing object and launches the purchase flow; a purchase sets LazyApplication.isVip and opens
 * home at index 1, while cancel, back or close open the home screen and finish.
 */
package com.selrabex.colorpaper.screen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selrabex.colorpaper.billing.BillingResultCallBack;
import com.selrabex.colorpaper.billing.GoogleBillingObject;
import com.selrabex.colorpaper.billing.GoogleConst;
import com.selrabex.colorpaper.client.BaseActivity;
import com.selrabex.colorpaper.client.LazyApplication;
import com.selrabex.colorpaper.client.R;
import com.selrabex.colorpaper.utils.BranchHelper;
import com.selrabex.colorpaper.utils.GeneralPagerAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SWSubscribeActivity extends BaseActivity {

    private int pages = 3;      // 图片内容数量
    private long delayMillis = 4000;    // 自动翻页间隔
    private ImageView imgClose;
    private GoogleBillingObject googleObject;

    private ViewPager viewPager;
    private GeneralPagerAdapter pagerAdapter;
    private LinearLayout pointLayout;

    /**
     * Starting page; 42 % 3 = 0, so it shows imgResIds[0] and matches the first dot, which is
     * initialised as focused.
     */
    private int index = 42;
    /**
     * Created in registerComponent and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Indexed by page % pages, so it must hold at least pages entries.
     */
    private int[] imgResIds = new int[]{R.mipmap.s_img01, R.mipmap.s_img02, R.mipmap.s_img03};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_sw_subscribe);
        transparentBar();
        googleObject = GoogleBillingObject.sharedInstance();
        registerComponent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread from posting page-advance messages after the activity
        // is gone.
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        startActivity(HomeContainerActivity.class);
        finish();
    }

    private void registerComponent() {
        imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranchHelper.logCollectionEvent(SWSubscribeActivity.this, "subscribe_page_close_click");
                onBackPressed();
            }
        });
        // The close button stays hidden for the first 3000 ms, then becomes visible.
        imgClose.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgClose.setVisibility(View.VISIBLE);
            }
        }, 3000);

        viewPager = findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page to a dot, for example page 43 gives 43 % 3 = 1, the second dot.
                focusPoint(position % pages);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerAdapter = new GeneralPagerAdapter();
        // One view per page: page i shows imgResIds[i % 3], so page 42 shows s_img01 and page 43
        // shows s_img02.
        for (int i = 0; i < 100; i++) {
            View view = inflate(R.layout.page_item_guide);
            ImageView imgView = view.findViewById(R.id.img_view);
            imgView.setImageResource(imgResIds[i % pages]);
            pagerAdapter.addView(view);
        }
        viewPager.setAdapter(pagerAdapter);

        findViewById(R.id.layoyt_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranchHelper.logCollectionEvent(SWSubscribeActivity.this, "subscribe_page_click");
                onFreeAction();
            }
        });


        findViewById(R.id.img_forward).setAnimation(shakeAnimation(6));
        ImageView imgFlash = findViewById(R.id.img_flash);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_flash);
        imgFlash.setAnimation(animation);

        ((TextView) findViewById(R.id.tv_note)).setMovementMethod(ScrollingMovementMethod.getInstance());


        // 初始化底部导航
        pointLayout = findViewById(R.id.point_layout);
        // One dot per image, each with horizontal margins of guide_point_pad; only the first
        // starts focused.
        for (int i = 0; i < pages; i++) {
            ImageView imgView = new ImageView(this);
            if (i == 0) {
                imgView.setImageResource(R.mipmap.point_focus);
            } else {
                imgView.setImageResource(R.mipmap.point_unfocus);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            float pad = getResources().getDimension(R.dimen.guide_point_pad);
            layoutParams.setMargins((int) pad, 0, (int) pad, 0);
            pointLayout.addView(imgView, layoutParams);
        }

        updatePrice();

        viewPager.setCurrentItem(index);

        timer = new Timer();
        // The TimerTask runs on the timer's own thread, so it only sends a message and the page is
        // changed by mHandler on the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, delayMillis, delayMillis);

        BranchHelper.logCollectionEvent(this, "subscribe_page_view");
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateViewPage();
        }
    };

    private void updateViewPage() {
        // Advances one page and wraps at 100: from 99, (99 + 1) % 100 = 0. That jump is made
        // without smooth scrolling, and pages 99 and 0 both show s_img01.
        int position = (viewPager.getCurrentItem() + 1) % 100;
        viewPager.setCurrentItem(position, position != 0);
    }

    private void updatePrice() {
        String message = getResources().getString(R.string.img_label4_sub);

        TextView tvPrice = findViewById(R.id.tv_price);
        // Replaces the "####" placeholder with the cached price, which is whatever
        // GoogleConst.price holds when this screen is built.
        tvPrice.setText(message.replace("####", GoogleConst.price));
    }

    private void focusPoint(int point) {
        for (int i = 0; i < pages; i++) {
            System.out.println("i == " + i);
            // Relies on pointLayout's first pages children being the dots added in
            // registerComponent, in order.
            ImageView imgView = (ImageView) pointLayout.getChildAt(i);
            if (i == point) {
                imgView.setImageResource(R.mipmap.point_focus);
            } else {
                imgView.setImageResource(R.mipmap.point_unfocus);
            }
        }
    }

    public Animation shakeAnimation(int counts) {
        // Moves the view between 0 and 10 pixels to the right; CycleInterpolator repeats that
        // swing counts times within each 2000 ms run, and the run repeats 10000 times.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setRepeatCount(10000);
        translateAnimation.setDuration(2000);
        return translateAnimation;
    }


    private void showHomeScreen(int index) {
        startActivity(HomeContainerActivity.class, "index", index);
        finish();
    }

    private void onFreeAction() {
        googleObject.executeQuerySkuDetails(GoogleConst.productId, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equalsIgnoreCase(GoogleConst.productId)) {
                            // The callback must be set before launching so the purchase result
                            // reaches this activity.
                            googleObject.setResultCallback(callBack);
                            googleObject.launchBillingFlow(SWSubscribeActivity.this, skuDetails);
                        }
                    }
                }
            }
        });
    }


    private BillingResultCallBack callBack = new BillingResultCallBack() {
        @Override
        public void onResult(int resultCode, List<Purchase> purchases) {
            // 0 is the OK response code; each purchase of the product in the PURCHASED state marks
            // the user as VIP and opens home at index 1.
            if (resultCode == 0) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getSku().equalsIgnoreCase(GoogleConst.productId)
                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            BranchHelper.logCollectionEvent(SWSubscribeActivity.this, "subscribe_page_purchase");
                            LazyApplication.isVip = true;
                            showHomeScreen(1);
                        }
                    }
                }
            } else if (BillingClient.BillingResponseCode.USER_CANCELED == resultCode) {
                // A cancelled purchase leaves through onBackPressed, which opens the home screen
                // and finishes this one.
                onBackPressed();
            }
        }
    };
}
