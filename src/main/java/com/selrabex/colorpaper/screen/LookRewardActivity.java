/*
 * Plays one rewarded video ad and then moves on. loadAd starts the ad SDK and a load request while
 * a progress bar spins. A successful load calls showAd, opening the ad hides the spinner, and
 * closing it starts HomeContainerActivity and finishes this screen. A failure to load or to show
 * finishes the screen without opening the home screen, so the user returns to whatever launched
 * this activity.
 */
package com.selrabex.colorpaper.screen;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.selrabex.colorpaper.client.BaseActivity;
import com.selrabex.colorpaper.client.R;

public class LookRewardActivity extends BaseActivity {
    public static final String TAG = "LookRewardActivity";

    private RewardedAd rewardedAd;

    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_reward_look);
        registerComponent();
    }

    private void registerComponent() {
        progress = findViewById(R.id.progress);
        // Hidden here only to be made visible again at the start of loadAd.
        progress.setVisibility(View.GONE);
        loadAd();
    }

    private void loadAd() {
        progress.setVisibility(View.VISIBLE);
        // The completion listener is empty, and the load below is issued without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        rewardedAd = new RewardedAd(this, getResources().getString(R.string.ad_app_jili));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.i(TAG, "onRewardedAdLoaded");
                // The ad is shown as soon as it arrives, with no user step between loading and
                // playing.
                showAd();
            }
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.i(TAG, "onRewardedAdFailedToLoad");
                // These branches only log which known error code arrived. Any other code logs just
                // the general line, and every path ends in the same finish.
                if (AdRequest.ERROR_CODE_INTERNAL_ERROR == errorCode) {
                    Log.i(TAG, "onRewardedAdFailedToLoad===ERROR_CODE_INTERNAL_ERROR");
                } else if (AdRequest.ERROR_CODE_INVALID_REQUEST == errorCode) {
                    Log.i(TAG, "onRewardedAdFailedToLoad===ERROR_CODE_INVALID_REQUEST");
                } else if (AdRequest.ERROR_CODE_NETWORK_ERROR == errorCode) {
                    Log.i(TAG, "onRewardedAdFailedToLoad===ERROR_CODE_NETWORK_ERROR");
                } else if (AdRequest.ERROR_CODE_NO_FILL == errorCode) {
                    Log.i(TAG, "onRewardedAdFailedToLoad===ERROR_CODE_NO_FILL");
                }
                finish();
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    private void showAd() {
        // If the ad is not loaded, nothing runs, no callback fires, and the progress bar stays
        // visible with the screen left open.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    super.onRewardedAdOpened();
                    Log.i(TAG, "onRewardedAdOpened");
                    progress.setVisibility(View.GONE);
                }
                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // The reward is only logged. The home screen opens on close whether or not a
                    // reward was earned.
                    Log.i(TAG, "onUserEarnedReward");
                }
                @Override
                public void onRewardedAdClosed() {
                    super.onRewardedAdClosed();
                    Log.i(TAG, "onRewardedAdClosed");
                    showHomeScreen();
                }
                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    super.onRewardedAdFailedToShow(errorCode);
                    Log.i(TAG, "onRewardedAdFailedToShow");
                    finish();
                }
            };
            rewardedAd.show(this, adCallback);
        }
    }

    private void showHomeScreen() {
        // Finishing after starting the home screen keeps this screen off the back stack.
        startActivity(HomeContainerActivity.class);
        finish();
    }

}
