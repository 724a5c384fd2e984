/*
 * Builds a home tab with a two-page banner pager and two grids of asset wallpapers. The pager
 * starts with a fixed first page and gains an ad page only once the ad has loaded. scrollRunnable
 * reposts itself every five seconds and, through mHandler, flips the pager between pages 0 and 1.
 * Tapping a grid item opens ReviweWallPaperActivity with that WallpaperElement as the element
 * extra, and onDestroyView removes the pending runnable so the loop stops.
 */
package com.selrabex.colorpaper.screen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.selrabex.colorpaper.adapter.HomeLiveWallPaperAdapter;
import com.selrabex.colorpaper.client.R;
import com.selrabex.colorpaper.elements.WallpaperElement;
import com.selrabex.colorpaper.utils.GeneralPagerAdapter;
import com.selrabex.colorpaper.views.UnScrollGridView;

import java.util.ArrayList;
import java.util.Objects;

public class TabTwoFragment extends Fragment {

    private ViewPager viewPager;
    private GeneralPagerAdapter pagerAdapter;

    private AdView mAdView;
    private View adsView;

    private long delayMillis = 5000;
    /**
     * Records which page the last tick chose; each tick flips it, so the pages alternate 1, 0, 1
     * from the first tick on.
     */
    private boolean showAd;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_home_tab_02, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = Objects.requireNonNull(this.getView());
        registerComponent(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The runnable reposts itself on every run, so removing its pending post is what ends the
        // cycle.
        mHandler.removeCallbacks(scrollRunnable);
    }

    private void registerComponent(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(pagerListener);

        pagerAdapter = new GeneralPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        View pageView1 = LayoutInflater.from(getActivity()).inflate(R.layout.pager_home_item1, null);
        pagerAdapter.addView(pageView1);

        // The ad page is inflated now but is added to the pager only in onAdLoaded.
        adsView = LayoutInflater.from(getActivity()).inflate(R.layout.pager_home_item2, null);
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        mAdView = adsView.findViewById(R.id.adView);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The count check keeps the ad page from being added twice if a later ad load
                // fires this callback again.
                if (pagerAdapter.getCount() < 2) {
                    pagerAdapter.addView(adsView);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // The ad request goes out right after initialize is called, without waiting for its empty
        // completion callback.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        UnScrollGridView wallpaperView = view.findViewById(R.id.list_wallpaper);
        wallpaperView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the adapter field at click time; it is assigned just below, within this
                // same main-thread call, before any click can be handled.
                WallpaperElement wallpaper = (WallpaperElement) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), ReviweWallPaperActivity.class);
                intent.putExtra("element", wallpaper);
                startActivity(intent);
            }
        });
        adapter = new HomeLiveWallPaperAdapter(getActivity(), true);
        wallpaperView.setAdapter(adapter);

        UnScrollGridView wallpaperView2 = view.findViewById(R.id.list_wallpaper2);
        wallpaperView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WallpaperElement wallpaper = (WallpaperElement) adapter2.getItem(position);
                Intent intent = new Intent(getActivity(), ReviweWallPaperActivity.class);
                intent.putExtra("element", wallpaper);
                startActivity(intent);
            }
        });
        adapter2 = new HomeLiveWallPaperAdapter(getActivity(), true);
        wallpaperView2.setAdapter(adapter2);

        // The first grid shows the wallpaper asset folder and the second the imgs folder.
        adapter.addItem(getImageInfo("wallpaper"));

        adapter2.addItem(getImageInfo("imgs"));

        mHandler.postDelayed(scrollRunnable, delayMillis);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showAd = !showAd;
            // Until the ad page exists, the adapter has one page and ViewPager clamps index 1 to
            // the last page, so the pager stays on page 0.
            viewPager.setCurrentItem(showAd ? 1 : 0, true);
        }
    };

    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before sending keeps the five-second rhythm apart from the page switch
            // itself.
            mHandler.postDelayed(scrollRunnable, delayMillis);
            mHandler.sendEmptyMessage(0);
        }
    };

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private HomeLiveWallPaperAdapter adapter;
    private HomeLiveWallPaperAdapter adapter2;

    /**
     * Lists an asset folder as relative paths such as imgs/name; any exception is printed, and the
     * list is returned as built so far.
     */
    private ArrayList<WallpaperElement> getImageInfo(String path) {
        ArrayList<WallpaperElement> arrayList = new ArrayList<>();

        try {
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
}
