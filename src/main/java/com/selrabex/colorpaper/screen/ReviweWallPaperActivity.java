/*
 * Shows a full-screen wallpaper preview and either applies it as the system wallpaper or sells
 * access to it. The intent's element supplies an asset path. registerComponent shows a cached copy
 * at once, decodes a reduced copy on a worker thread, posts it through mHandler, and starts
 * loading an interstitial ad. For non-VIP users, leaving the screen plays that ad unless loading
 * failed, with showAction and loadFail coordinating the ad callbacks. The download button applies
 * the wallpaper for VIP users; for others it launches a purchase, and the result callback sets the
 * static VIP flag.
 */
package com.selrabex.colorpaper.screen;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.selrabex.colorpaper.billing.BillingResultCallBack;
import com.selrabex.colorpaper.billing.GoogleBillingObject;
import com.selrabex.colorpaper.billing.GoogleConst;
import com.selrabex.colorpaper.client.BaseActivity;
import com.selrabex.colorpaper.client.LazyApplication;
import com.selrabex.colorpaper.client.R;
import com.selrabex.colorpaper.elements.WallpaperElement;
import com.selrabex.colorpaper.utils.AssetsImageHelper;
import com.selrabex.colorpaper.utils.BranchHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ReviweWallPaperActivity extends BaseActivity {

    private ImageView imgPhoto;
    private InterstitialAd interstitialAd;
    private View layoutProgress;
    /**
     * Set when the interstitial fails to load. After that, back leaves directly instead of waiting
     * for an ad.
     */
    private boolean loadFail;
    /**
     * Set once back has been pressed. It tells onAdLoaded to show the ad immediately and
     * onAdFailedToLoad to finish the screen.
     */
    private boolean showAction = false;
    private WallpaperElement wallpaperEl;
    private boolean download = false;
    private GoogleBillingObject googleObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_reviwe_wallpaper);
        // The element must be present, because its path is read both for the cache lookup and for
        // the asset decode.
        wallpaperEl = (WallpaperElement) getIntent().getSerializableExtra("element");
        transparentBar();
        googleObject =  GoogleBillingObject.sharedInstance();
        registerComponent();
    }

    @Override
    public void onBackPressed() {
        // VIP users, and users whose ad failed to load, leave normally. Everyone else goes through
        // the interstitial, whose close or failure finishes the screen.
        if (loadFail || LazyApplication.isVip) {
            super.onBackPressed();
        } else {
            showInterstitialAd();
        }
    }

    private void registerComponent() {
        imgPhoto = findViewById(R.id.img_photo);
        // The memory cache gives an instant preview while the asset is decoded in the background.
        // On a cache miss the view stays empty until the decode posts.
        Bitmap bitmap = AssetsImageHelper.getInstance().getBitmapFromMemCache(wallpaperEl.path);
        if (bitmap != null) {
            imgPhoto.setImageBitmap(bitmap);
        }
        ImageView img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView img_love = findViewById(R.id.img_love);
        img_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ImageView img_share = findViewById(R.id.img_share);
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        ImageView img_svip = findViewById(R.id.img_svip);
        if (LazyApplication.isVip) {
            img_svip.setVisibility(View.GONE);
        }
        View view = findViewById(R.id.layout_download);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranchHelper.logCollectionEvent(ReviweWallPaperActivity.this, "func_page_click");
                // Purchasing only sets the VIP flag, so after buying the user taps again to
                // actually apply the wallpaper.
                if (LazyApplication.isVip) {
                    setImageWallpaper(ReviweWallPaperActivity.this, wallpaperEl.path);
                } else {
                    onStartTrialAction();
                }
            }
        });
        ImageView img_flash = findViewById(R.id.img_flash);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_flash);
        img_flash.setAnimation(animation);

        layoutProgress = findViewById(R.id.progress_layout);
        layoutProgress.setVisibility(View.GONE);

        String content = getResources().getString(R.string.review_price);
        // The literal "####" in the price resource is replaced by the price held in GoogleConst.
        content = content.replace("####", GoogleConst.price);
        TextView tv_price = findViewById(R.id.tv_price);
        tv_price.setText(content);

        TextView tv = findViewById(R.id.tv_note);
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Decoding runs off the main thread and the result goes through mHandler, because the
        // ImageView may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = getImageFromAssetsFile(ReviweWallPaperActivity.this, wallpaperEl.path);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = bitmap;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        loadAdInitialize();
    }

    private void loadAdInitialize() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_app_chaye));
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // An ad that arrives before back is pressed stays loaded for showInterstitialAd to
                // show later. If back came first, the waiting spinner is hidden and the ad plays
                // now.
                if (!showAction) {
                    return;
                }
                layoutProgress.setVisibility(View.GONE);
                interstitialAd.show();
            }
            public void onAdFailedToLoad(int errorCode) {
                loadFail = true;
                layoutProgress.setVisibility(View.GONE);
                // The screen finishes only when a back press is already pending. Before that, the
                // flag alone makes the next back press leave directly.
                if (showAction) {
                    finish();
                }
            }
            public void onAdClosed() {
                layoutProgress.setVisibility(View.GONE);
                finish();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitialAd() {
        // Example: pressing back while the ad is still loading shows the spinner and sets
        // showAction. onAdLoaded then plays the ad, and onAdClosed finishes the screen.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            layoutProgress.setVisibility(View.VISIBLE);
        }
        showAction = true;
    }


    /**
     * Created with the no-argument constructor during field initialisation on the main thread, so
     * it handles messages on the main looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap bitmap = (Bitmap) msg.obj;
            imgPhoto.setImageBitmap(bitmap);
        }
    };

    private Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 keeps one pixel in four along each side. A 2000 by 1600 asset
            // becomes a 500 by 400 bitmap using one sixteenth of the memory.
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;
            image = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    private void setImageWallpaper(Context context, String fileName) {
        WallpaperManager manager = WallpaperManager.getInstance(this);
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            // setStream reads the whole stream and sets it as the system wallpaper. Any failure is
            // only printed.
            manager.setStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BillingResultCallBack callBack = new BillingResultCallBack() {
        @Override
        public void onResult(int responseCode, List<Purchase> list) {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (list != null) {
                    for (Purchase purchase : list) {
                        // Only a purchased item whose SKU equals the product id, compared ignoring
                        // case, grants VIP. Other items and other purchase states are skipped.
                        if (purchase.getSku().equalsIgnoreCase(GoogleConst.productId)
                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            BranchHelper.logCollectionEvent(ReviweWallPaperActivity.this,"func_page_purchase");
                            // The flag is a static field on the application class, so later checks
                            // on this and other screens see the purchase.
                            LazyApplication.isVip = true;
                        }
                    }
                }
            } else if (BillingClient.BillingResponseCode.USER_CANCELED == responseCode) {
                // Cancelling the purchase counts as leaving, so a non-VIP user goes down the
                // interstitial path.
                onBackPressed();
            }
        }
    };


    private void onStartTrialAction() {
        // Details are queried on each tap, and the billing flow launches only for a returned entry
        // matching the product id. A non-OK response does nothing visible.
        googleObject.executeQuerySkuDetails(GoogleConst.productId, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails details : list) {
                        if (details.getSku().equalsIgnoreCase(GoogleConst.productId)) {
                            googleObject.setResultCallback(callBack);
                            googleObject.launchBillingFlow(ReviweWallPaperActivity.this, details);
                        }
                    }
                }
            }
        });
    }
}
