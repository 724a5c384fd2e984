/*
 * Shows a guide screen that loops a bundled video and leads the user through two steps: picking a
 * theme, then buying the subscription product. On creation it fetches the product's details from
 * the shared billing object to cache its price in GoogleConst.price, and half a second later
 * checks the subscribe state stored by the application. The subscribe button queries the product
 * again, registers callBack on the shared billing object and launches the purchase flow. A
 * completed purchase sets LazyApplication.isVip and opens the home screen, while a cancelled one
 * routes to SWSubscribeActivity. The video's lifetime follows the surface: play runs when the
 * surface is created and the player is released when it is destroyed.
 */
package com.selrabex.colorpaper.screen;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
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
import com.selrabex.colorpaper.client.BaseActivity;
import com.selrabex.colorpaper.client.LazyApplication;
import com.selrabex.colorpaper.client.R;
import com.selrabex.colorpaper.utils.BranchHelper;
import com.selrabex.colorpaper.views.PopupThemeWheel;

import java.util.ArrayList;
import java.util.List;

public class SWGuideActivity extends BaseActivity implements SurfaceHolder.Callback {

    private ImageView imgClose, imgCover;
    private SurfaceView mPreview;
    private SurfaceHolder mHolder;
    /**
     * Created in play and released and set to null in surfaceDestroyed, so it is null whenever no
     * surface exists.
     */
    private MediaPlayer mMediaPlayer;

    private View layoutChoose, layoutSubscribe;
    private TextView tvChoose, tvSubscribe;
    private ImageView imgOk;
    /**
     * The shared billing instance, assigned in onCreate before registerComponent makes the
     * subscribe button clickable; onFreeAction depends on it.
     */
    private GoogleBillingObject googleObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_sw_guide);
        transparentBar();

        googleObject = GoogleBillingObject.sharedInstance();
        // Asynchronous; the cached price changes only on an OK response that contains the
        // product's SKU, otherwise GoogleConst.price keeps whatever it held before.
        getSkuDetailsInfo();

        registerComponent();

        // The Handler is bound to the main looper here, so checkAccountState runs on the UI thread
        // 500 ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAccountState();
            }
        }, 500);
    }


    @Override
    public void onBackPressed() {
        // Back, the close button and a cancelled purchase all lead here; this override does not
        // finish the guide itself.
        startActivity(SWSubscribeActivity.class);
    }

    private void registerComponent() {
        imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranchHelper.logCollectionEvent(SWGuideActivity.this, "step2_close_click");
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

        imgCover = findViewById(R.id.img_cover);

        mPreview = findViewById(R.id.video_surfaceview);
        mPreview.setFocusable(true);
        mHolder = mPreview.getHolder();
        // Playback cannot start before the surface exists because play hands mHolder to the
        // player; surfaceCreated triggers it instead.
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        layoutChoose = findViewById(R.id.layout_chooser);
        layoutChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranchHelper.logCollectionEvent(SWGuideActivity.this, "step1_click");
                showThemeChoose();
            }
        });

        tvChoose = findViewById(R.id.tv_choose);
        imgOk = findViewById(R.id.img_ok);
        // INVISIBLE keeps the check mark's space in the layout so showing it after a theme is
        // chosen does not shift the row.
        imgOk.setVisibility(View.INVISIBLE);

        layoutSubscribe = findViewById(R.id.layoyt_subscribe);
        layoutSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranchHelper.logCollectionEvent(SWGuideActivity.this, "step2_click");
                // The subscribe step is clickable whether or not a theme was chosen; choosing one
                // only changes the two buttons' appearance.
                onFreeAction();
            }
        });

        tvSubscribe = findViewById(R.id.tv_subscribe);
    }

    private void showThemeChoose() {
        // Ten labels in resource order, guide_theme_1 through guide_theme_10.
        ArrayList<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.guide_theme_1));
        items.add(getResources().getString(R.string.guide_theme_2));
        items.add(getResources().getString(R.string.guide_theme_3));
        items.add(getResources().getString(R.string.guide_theme_4));
        items.add(getResources().getString(R.string.guide_theme_5));
        items.add(getResources().getString(R.string.guide_theme_6));
        items.add(getResources().getString(R.string.guide_theme_7));
        items.add(getResources().getString(R.string.guide_theme_8));
        items.add(getResources().getString(R.string.guide_theme_9));
        items.add(getResources().getString(R.string.guide_theme_10));

        PopupThemeWheel popup = new PopupThemeWheel(SWGuideActivity.this);
        popup.onSureListener(new PopupThemeWheel.OnSureListener() {
            @Override
            public void onResult(String theme) {
                BranchHelper.logCollectionEvent(SWGuideActivity.this, "choose_view");

                layoutChoose.setBackgroundResource(R.mipmap.btn_unenable);
                tvChoose.setTextColor(getResources().getColor(R.color.color_white_gray));
                imgOk.setVisibility(View.VISIBLE);

                layoutSubscribe.setBackgroundResource(R.mipmap.btn_normal);
                tvSubscribe.setTextColor(getResources().getColor(R.color.color_black));
            }
        });
        popup.setItems(items);
        popup.show();
    }

    private void showHomeScreen(int position) {
        // The position is passed under the extra key "index", and finish removes the guide from
        // the back stack.
        startActivity(HomeContainerActivity.class, "index", position);
        finish();
    }


    private BillingResultCallBack callBack = new BillingResultCallBack() {
        @Override
        public void onResult(int resultCode, List<Purchase> purchases) {
            // 0 is the OK response code; each purchase of the product in the PURCHASED state marks
            // the user as VIP and opens home at index 1. Codes other than OK and USER_CANCELED are
            // ignored, so the user stays on this screen.
            if (resultCode == 0) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getSku().equalsIgnoreCase(GoogleConst.productId)
                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            BranchHelper.logCollectionEvent(SWGuideActivity.this, "step2_purchase");
                            LazyApplication.isVip = true;
                            showHomeScreen(1);
                        }
                    }
                }
            } else if (BillingClient.BillingResponseCode.USER_CANCELED == resultCode) {
                // A cancelled purchase goes to the subscribe screen, the same as pressing back.
                onBackPressed();
            }
        }
    };

    public void getSkuDetailsInfo() {
        GoogleBillingObject billingObject = GoogleBillingObject.sharedInstance();
        billingObject.executeQuerySkuDetails(GoogleConst.productId, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equalsIgnoreCase(GoogleConst.productId)) {
                            GoogleConst.price = skuDetails.getPrice();
                            System.out.println("price = " + GoogleConst.price);
                        }
                    }
                }
            }
        });
    }

    private void onFreeAction() {
        // Details are queried fresh instead of reusing the cached price lookup, and the flow is
        // launched for each SKU in the response that matches the product.
        googleObject.executeQuerySkuDetails(GoogleConst.productId, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equalsIgnoreCase(GoogleConst.productId)) {
                            // The callback must be set before launching so the purchase result
                            // reaches this activity rather than one registered earlier.
                            googleObject.setResultCallback(callBack);
                            googleObject.launchBillingFlow(SWGuideActivity.this, skuDetails);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        play();
        // Runs each time a surface is created, so returning to the screen restarts playback from a
        // new player and logs the view again.
        BranchHelper.logCollectionEvent(SWGuideActivity.this, "step1_view");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing and clearing the field lets the next surfaceCreated build a new player without
        // touching a released one.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void play() {
        // The URI is built from the package name and the raw resource id of the guide video.
        Uri uri = Uri.parse("android.resource://com.selrabex.colorpaper.client/" + R.raw.guide_video);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(this, uri);
            mMediaPlayer.setDisplay(mHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Looping keeps the video repeating until the surface is destroyed.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            // The cover image stays over the surface until the first video frame
                            // is rendered.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                imgCover.setVisibility(View.GONE);
                            }
                            return true;
                        }
                    });
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });

            mMediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAccountState() {
        LazyApplication app = (LazyApplication) getApplication();
        String mSubscribeState = app.getSubscribeState();
        // ACCOUNT_HOLD opens the dialog screen with setting=true; HAVE_SOLVED opens it with false
        // and then saves SUCCESS, so later launches match neither branch; every other state does
        // nothing.
        if (mSubscribeState.equalsIgnoreCase("ACCOUNT_HOLD")) {
            startActivity(CPGoogleDialogActivity.class, "setting", true);
        } else if (mSubscribeState.equalsIgnoreCase("HAVE_SOLVED")) {
            startActivity(CPGoogleDialogActivity.class, "setting", false);

            app.saveSubscribeState("SUCCESS");
        }
    }
}
