/*
 * Shows a subscription offer screen with an auto-advancing image carousel. A ViewPager of 100
 * pages cycles through three images and starts in the middle. A Timer posts to mHandler every four
 * seconds, so updateViewPage moves the pager on the main thread, while the page listener keeps a
 * row of three dots in step. A close button appears after three seconds and opens
 * ExitTrialActivity. The subscribe button queries the product and launches the billing flow, whose
 * result sets the VIP flag, and the timer is cancelled in onDestroyView.
 */
package com.selrabex.colorpaper.screen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selrabex.colorpaper.billing.BillingResultCallBack;
import com.selrabex.colorpaper.billing.GoogleBillingObject;
import com.selrabex.colorpaper.billing.GoogleConst;
import com.selrabex.colorpaper.client.LazyApplication;
import com.selrabex.colorpaper.client.R;
import com.selrabex.colorpaper.utils.GeneralPagerAdapter;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class TabThreeFragment extends Fragment {

    private ImageView imgClose;
    private LinearLayout pointLayout;
    private ViewPager viewPager;
    private GeneralPagerAdapter pagerAdapter;

    private GoogleBillingObject googleObject;

    /**
     * Number of distinct images and dots; each page position maps to them as position % pages.
     */
    private int pages = 3;
    private long delayMillis = 4000;
    /**
     * Start page 42 lies well inside the 100 pages, and 42 % 3 is 0, so the first dot, focused at
     * setup, matches the first page shown.
     */
    private int index = 42;

    private int mWidth;
    private int mHeight;

    private int[] imgResIds = {R.mipmap.s_img01, R.mipmap.s_img02, R.mipmap.s_img03};

    private Timer timer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_home_tab_03, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;

        // Must be set before registerComponent runs, since onFreeAction uses it.
        googleObject = GoogleBillingObject.sharedInstance();

        View view = Objects.requireNonNull(this.getView());
        registerComponent(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks that would otherwise keep posting page changes after the view is gone;
        // this relies on registerComponent having created timer.
        timer.cancel();
    }

    private void registerComponent(View view) {
        imgClose = view.findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ExitTrialActivity.class);
                startActivity(intent);
            }
        });
        // Hidden at first and shown by a delayed post 3000 ms later.
        imgClose.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgClose.setVisibility(View.VISIBLE);
            }
        }, 3000);

        // view pager
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Maps any of the 100 pages to its dot: page 43 gives 43 % 3 = 1, the second dot.
                focusPoint(i % pages);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        pagerAdapter = new GeneralPagerAdapter();
        // The 100 page views repeat the three images in order, so swiping either way from page 42
        // passes the same three images many times.
        for (int i = 0; i < 100; i++) {
            View pageView = LayoutInflater.from(getActivity()).inflate(R.layout.page_item_guide, null);
            ImageView imgView = pageView.findViewById(R.id.img_view);
            imgView.setImageResource(imgResIds[i % pages]);
            pagerAdapter.addView(pageView);
        }
        viewPager.setAdapter(pagerAdapter);

        view.findViewById(R.id.layoyt_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFreeAction();
            }
        });

        ImageView imgForward = view.findViewById(R.id.img_forward);
        // Shakes the forward arrow six times in each two-second run.
        imgForward.setAnimation(shakeAnimation(6));

        ImageView imgFlash = view.findViewById(R.id.img_flash);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_flash);
        imgFlash.setAnimation(animation);

        pointLayout = view.findViewById(R.id.point_layout);
        for (int i = 0; i < pages; i++) {
            ImageView imgView = new ImageView(getActivity());
            if (i == 0) {
                imgView.setImageResource(R.mipmap.point_focus);
            } else {
                imgView.setImageResource(R.mipmap.point_unfocus);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // getDimension returns pixels, the cast truncates them, and the margin is applied to
            // both sides of each dot.
            int dimpxValue = (int) getResources().getDimension(R.dimen.guide_point_pad);
            params.setMargins(dimpxValue, 0, dimpxValue, 0);
            pointLayout.addView(imgView, params);
        }

        viewPager.setCurrentItem(index);

        updatePrice(view);

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so it only sends an empty message,
                // and the pager is moved on the main thread by mHandler.
                mHandler.sendEmptyMessage(0);
            }
        };
        // The first tick comes after 4000 ms, then one every 4000 ms.
        timer.schedule(task, delayMillis, delayMillis);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateViewPage();
        }
    };

    private void updateViewPage() {
        // Advances by one and wraps after the last page: from 99 the next index is 0.
        index = (viewPager.getCurrentItem() + 1) % 100;
        // Smooth scrolling is off only for the wrap to 0, so the jump from page 99 back to 0 is
        // instant rather than animated across every page.
        viewPager.setCurrentItem(index, index != 0);
    }

    private void updatePrice(View view) {
        String itemStr = getResources().getString(R.string.img_label4_sub);
        TextView tvPrice = view.findViewById(R.id.tv_price);
        // Replaces the #### placeholder with the price text.
        tvPrice.setText(itemStr.replace("####", GoogleConst.price));
    }

    private void focusPoint(int position) {
        // Relies on pointLayout holding exactly pages ImageViews, in order, as added in
        // registerComponent.
        for (int i = 0; i < pages; i++) {
            ImageView imgView = (ImageView) pointLayout.getChildAt(i);
            if (i == position) {
                imgView.setImageResource(R.mipmap.point_focus);
            } else {
                imgView.setImageResource(R.mipmap.point_unfocus);
            }
        }
    }

    /**
     * Moves the view from 0 to 10 px on the x axis, and CycleInterpolator(counts) swings it back
     * and forth counts times in each 2000 ms run; with 6 that is one swing every third of a
     * second, repeated up to 10000 times.
     */
    public Animation shakeAnimation(int counts) {
        //从原位置水平向右移动 10 像素
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        //设置抖动的插值器
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setRepeatCount(10000);
        translateAnimation.setDuration(2000);
        return translateAnimation;
    }

    private BillingResultCallBack callBack = new BillingResultCallBack() {
        @Override
        public void onResult(int stateCode, List<Purchase> purArr) {
            // Only a PURCHASED purchase of the configured product, matched case-insensitively,
            // sets the app-wide VIP flag; a null list is skipped.
            if (stateCode == BillingClient.BillingResponseCode.OK && purArr != null) {
                for (Purchase pur : purArr) {
                    if (pur.getSku().equalsIgnoreCase(GoogleConst.productId)
                            && pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        LazyApplication.isVip = true;
                    }
                }
            }
        }
    };

    private void onFreeAction() {
        // The product query is asynchronous; callBack is attached just before the billing flow
        // starts for a matching product, and nothing happens if the query fails or finds no match.
        googleObject.executeQuerySkuDetails(GoogleConst.productId, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : list) {
                        if (skuDetails.getSku().equalsIgnoreCase(GoogleConst.productId)) {
                            googleObject.setResultCallback(callBack);
                            googleObject.launchBillingFlow(getActivity(), skuDetails);
                        }
                    }
                }
            }
        });
    }
}
