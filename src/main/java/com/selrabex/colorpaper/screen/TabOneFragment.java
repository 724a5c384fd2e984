/*
 * Runs a wallpaper preview tab that switches between a browse mode and a subscription pitch.
 * Images are listed from two asset folders into dataSource. A random one that is not among the
 * recently shown paths is decoded off the main thread and handed to mHandler for display. In
 * browse mode, every second tap on the main button sets the static subscribe flag, and viewMode
 * restyles the screen and asks HomeContainerActivity to hide its bottom bar. In subscribe mode the
 * same button queries product details and launches the billing flow, whose result can mark the
 * user as VIP.
 */
package com.selrabex.colorpaper.screen;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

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
import com.selrabex.colorpaper.elements.WallpaperElement;
import com.selrabex.colorpaper.utils.BranchHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class TabOneFragment extends Fragment {

    private ImageView imgFlash;
    private TextView tvSubscribe;
    private ImageView imgBack;
    private TextView tvCancel;
    private View layoutDays;
    private View layoutRule;

    private SkuDetails skuDetails;

    /**
     * Every asset image from both folders, filled once in registerComponent; randomImage draws
     * from it.
     */
    private ArrayList<WallpaperElement> dataSource = new ArrayList<>();
    /**
     * Recently shown paths, oldest first, capped at four by onNextAction so that the next pick
     * avoids the last four images.
     */
    private ArrayList<String> pathArr = new ArrayList<>();
    private Random random = new Random();
    /**
     * Static, so the mode is shared by every instance of this fragment and outlives any one of
     * them; viewMode reads it to pick the layout.
     */
    public static boolean subscribe = false;
    /**
     * Counts taps on the button in browse mode; it is never reset, so it keeps counting after
     * exitMode.
     */
    private int index = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_home_tab_01, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // requireNonNull turns a missing view into an immediate NullPointerException instead of a
        // failure in each findViewById below.
        View view = Objects.requireNonNull(this.getView());
        registerComponent(view);
    }

    private void registerComponent(View view) {
        imgBack = view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitMode();
            }
        });

        imgFlash = view.findViewById(R.id.img_flash);
        tvSubscribe = view.findViewById(R.id.tv_subscribe);

        tvCancel = view.findViewById(R.id.tv_subscribe_cancel);

        layoutDays = view.findViewById(R.id.layout_days);
        layoutRule = view.findViewById(R.id.layout_rule);

        String daysStr = getResources().getString(R.string.pay_try);
        TextView tvDays = view.findViewById(R.id.tv_days);
        // Fills the price into the trial text by replacing the #### placeholder with
        // GoogleConst.price.
        tvDays.setText(daysStr.replace("####", GoogleConst.price));

        view.findViewById(R.id.layoyt_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subscribe) {

                    BranchHelper.logCollectionEvent(getActivity(), "leadpay_page_click");

                    onSubscribeAction();

                } else {
                    onNextAction();
                    // The pitch follows every second browse tap: from 0 the first tap gives 1 and
                    // only shows a new image, and the second gives 2, which is even, so subscribe
                    // mode starts; after exitMode, taps 3 and 4 repeat the cycle.
                    index++;
                    if (index % 2 == 0) {
                        subscribe = true;
                        viewMode();
                    }
                }
            }
        });

        TextView tvNote = view.findViewById(R.id.tv_note);
        tvNote.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Both folders must be loaded before viewMode and onNextAction below, because onNextAction
        // picks from dataSource straight away.
        dataSource.addAll(getImageInfo("wallpaper"));

        dataSource.addAll(getImageInfo("imgs"));

        viewMode();
        onNextAction();

        BranchHelper.logCollectionEvent(getActivity(), "lead_page_view");
    }

    /**
     * Back button handler: returns to browse mode, restores the bottom bar and shows a fresh
     * image.
     */
    public void exitMode() {
        subscribe = false;
        viewMode();
        onNextAction();
    }

    private void viewMode() {
        // Casts without a check, so this fragment must be hosted by HomeContainerActivity.
        HomeContainerActivity activity = (HomeContainerActivity) getActivity();
        if (subscribe) {
            imgBack.setVisibility(View.VISIBLE);
            layoutDays.setVisibility(View.VISIBLE);
            layoutRule.setVisibility(View.VISIBLE);
            tvSubscribe.setText(R.string.pay_btn_subscribe);
            tvCancel.setVisibility(View.GONE);

            // 隐藏底栏
            activity.hideNavigation(true);
            BranchHelper.logCollectionEvent(getActivity(), "leadpay_page_view");
        } else {
            // INVISIBLE rather than GONE keeps the space of the hidden views, so the layout does
            // not shift between modes.
            imgBack.setVisibility(View.INVISIBLE);
            layoutDays.setVisibility(View.INVISIBLE);
            layoutRule.setVisibility(View.INVISIBLE);
            tvSubscribe.setText(R.string.tab_one_next);
            tvCancel.setVisibility(View.GONE);

            // 显示底栏
            activity.hideNavigation(false);
        }
    }

    private void onNextAction() {
        // The picked image appears only later, when mHandler receives the decoded bitmap from the
        // worker thread.
        WallpaperElement wallpaper = randomImage();
        // Removing before adding keeps at most four entries: with A, B, C, D stored, adding E
        // drops A and leaves B, C, D, E.
        if (pathArr.size() > 3) pathArr.remove(0);
        pathArr.add(wallpaper.path);
        loadImage(wallpaper);
        BranchHelper.logCollectionEvent(getActivity(), "lead_page_click");
    }

    private WallpaperElement randomImage() {
        if (dataSource.size() > 0) {
            // Draws a uniform random index and draws again by recursion while the path is in
            // pathArr; returns null when dataSource is empty.
            int index = random.nextInt(dataSource.size());
            WallpaperElement wallpaper = dataSource.get(index);
            if (containIn(wallpaper)) return randomImage();
            return wallpaper;
        }
        return null;
    }

    private boolean containIn(WallpaperElement wallpaper) {
        for (String str : pathArr) {
            // Paths compare case-insensitively, so names that differ only in case count as the
            // same image.
            if (wallpaper.path.equalsIgnoreCase(str)) return true;
        }
        return false;
    }

    private void loadImage(WallpaperElement wallpaperEl) {
        // Decoding runs on a new thread so the main thread is not blocked; an exception is only
        // printed, and the shown image stays as it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = getImageFromAssetsFile(getActivity(), wallpaperEl.path);
                    // The bitmap, possibly null, travels in msg.obj because views may only be
                    // touched on the main thread, where mHandler processes it.
                    Message msg = mHandler.obtainMessage();
                    msg.obj = bitmap;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, it binds to the looper of the thread that constructs
     * the fragment, normally the main thread, where handleMessage sets the image.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            imgFlash.setImageBitmap((Bitmap) msg.obj);
        }
    };

    private BillingResultCallBack callBack = new BillingResultCallBack() {
        @Override
        public void onResult(int stateCode, List<Purchase> purArr) {
            // Only a PURCHASED purchase of the configured product, matched case-insensitively,
            // sets the app-wide VIP flag and logs the event; a null list is skipped.
            if (stateCode == BillingClient.BillingResponseCode.OK && purArr != null) {
                for (Purchase pur : purArr) {
                    if (pur.getSku().equalsIgnoreCase(GoogleConst.productId)
                            && pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        LazyApplication.isVip = true;

                        BranchHelper.logCollectionEvent(getActivity(), "leadpay_page_purchase");
                    }
                }
            }
        }
    };

    private void onSubscribeAction() {
        final GoogleBillingObject googleObject = GoogleBillingObject.sharedInstance();
        // Asynchronous: the listener runs when the product query returns, and the billing flow
        // starts only for a product whose id matches.
        googleObject.executeQuerySkuDetails(GoogleConst.productId, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuArr) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : skuArr) {
                        if (skuDetails.getSku().equalsIgnoreCase(GoogleConst.productId)) {
                            TabOneFragment.this.skuDetails = skuDetails;
                            // The result callback is set before the launch so that the purchase
                            // outcome reaches callBack.
                            googleObject.setResultCallback(callBack);
                            googleObject.launchBillingFlow(getActivity(), skuDetails);
                        }
                    }
                }
            }
        });
    }

    private ArrayList<WallpaperElement> getImageInfo(String path) {
        ArrayList<WallpaperElement> arrayList = new ArrayList<>();

        try {
            // AssetManager.list gives the entry names in the folder, and each becomes a relative
            // path such as wallpaper/name; an exception is printed and leaves the list empty.
            String[] dataArr = getActivity().getAssets().list(path);
            if (dataArr.length > 0) {
                for (String data : dataArr) {
                    arrayList.add(new WallpaperElement(path + "/" + data));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    private Bitmap getImageFromAssetsFile(Context context, String path) {

        AssetManager am = context.getResources().getAssets();

        Bitmap image = null;

        try {

            InputStream is = am.open(path);

            BitmapFactory.Options opt = new BitmapFactory.Options();

            // Decodes at a quarter of the width and height, so a 1080 by 1920 asset becomes 270 by
            // 480, one sixteenth of the pixels.
            opt.inSampleSize = 4;

            opt.inJustDecodeBounds = false;

            // Returns null if the stream cannot be decoded; an IOException from open is printed
            // and also leaves the result null.
            image = BitmapFactory.decodeStream(is, null, opt);

            is.close();

        } catch (IOException e) {

            e.printStackTrace();

        }

        return image;

    }
}
