/*
 * Stand-in for Google Mobile Ads (AdMob), not the real SDK: only what the app calls; no ad server
 * behind it. See README.md.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** A rewarded ad: showing it opens a blank ad, grants the reward and closes. */
public class RewardedAd {

    private final InterstitialAd ad;

    public RewardedAd(Context context, String adUnitId) {
        ad = new InterstitialAd(context);
        ad.setAdUnitId(adUnitId);
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onRewardedAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                callback.onRewardedAdFailedToLoad(errorCode);
            }
        });
        ad.loadAd(request);
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                callback.onRewardedAdOpened();
            }

            @Override
            public void onAdClosed() {
                callback.onUserEarnedReward(new RewardItem() {
                });
                callback.onRewardedAdClosed();
            }
        });
        ad.show();
    }
}
