/*
 * Runs a screen with four tab fragments above a bottom bar of four tappable layouts, switching
 * which fragment is visible and which icon is highlighted. onCreate reads the starting tab from
 * the launch intent, registerComponent wires the bar and calls setTabSelection, and later taps go
 * through the shared click listener back into setTabSelection. Each fragment is created on its
 * first visit and only hidden or shown after that, so a null field means the tab was never opened.
 */
package com.selrabex.colorpaper.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrabex.colorpaper.client.BaseActivity;
import com.selrabex.colorpaper.client.R;

public class HomeContainerActivity extends BaseActivity {
    /**
     * Tab count. It sizes the view arrays and bounds the icon loop in selectTab, so it must match
     * the number of entries in both icon id arrays.
     */
    private static final int pages = 4;
    private LinearLayout[] tabLayouts = new LinearLayout[pages];
    private ImageView[] icons = new ImageView[pages];
    private int[] resIds_normal = new int[]{R.mipmap.ic_tab_one, R.mipmap.ic_tab_two, R.mipmap.ic_tab_three, R.mipmap.ic_tab_four};
    private int[] resIds_focus = new int[]{R.mipmap.ic_tab_one_s, R.mipmap.ic_tab_two_s, R.mipmap.ic_tab_three_s, R.mipmap.ic_tab_four_s};
    private int curIndex = 0;
    private FragmentManager fragmentManager;
    private TabOneFragment mTab01;
    private TabTwoFragment mTab02;
    private TabThreeFragment mTab03;
    private TabFourFragment mTab04;

    private View layoutNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_home_container);
        Intent intent = getIntent();
        // A missing "index" extra opens the first tab. A value outside 0 to 3 leaves every icon
        // unhighlighted and every fragment hidden.
        curIndex = intent.getIntExtra("index", 0);
        registerComponent();
        transparentBar();
    }

    @Override
    public void onBackPressed() {
        // Back is always consumed here and never reaches super, so this screen is left only
        // through the first tab's exitMode or the ExitTrialActivity screen.
        if (TabOneFragment.subscribe) {
            mTab01.exitMode();
        } else {
            startActivity(ExitTrialActivity.class);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void registerComponent() {
        fragmentManager = getSupportFragmentManager();
        layoutNavigation = findViewById(R.id.home_bottom_layout);
        tabLayouts[0] = findViewById(R.id.layout_tab_1);
        // The tag carries the tab position to the shared listener, so each tag must equal the
        // array slot it is stored in.
        tabLayouts[0].setTag(0);
        tabLayouts[0].setOnClickListener(listener);
        icons[0] = findViewById(R.id.tab_btn_1);
        tabLayouts[1] = findViewById(R.id.layout_tab_2);
        tabLayouts[1].setTag(1);
        tabLayouts[1].setOnClickListener(listener);
        icons[1] = findViewById(R.id.tab_btn_2);
        tabLayouts[2] = findViewById(R.id.layout_tab_3);
        tabLayouts[2].setTag(2);
        tabLayouts[2].setOnClickListener(listener);
        icons[2] = findViewById(R.id.tab_btn_3);
        tabLayouts[3] = findViewById(R.id.layout_tab_4);
        tabLayouts[3].setTag(3);
        tabLayouts[3].setOnClickListener(listener);
        icons[3] = findViewById(R.id.tab_btn_4);
        setTabSelection(curIndex);
    }


    public void setTabSelection(int index) {
        selectTab(index);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding every existing fragment first leaves exactly one visible after the commit. For
        // example, going from tab 2 to tab 0 hides tab 2 and shows or adds tab 0 in one
        // transaction.
        hideFragments(transaction);
        switch (index) {
            case 0:
                // On the first visit the fragment is created and added to the content container.
                // On later visits the same instance, with its state, is shown again.
                if (mTab01 == null) {
                    mTab01 = new TabOneFragment();
                    transaction.add(R.id.id_content, mTab01);
                } else {
                    transaction.show(mTab01);
                }
                break;
            case 1:
                if (mTab02 == null) {
                    mTab02 = new TabTwoFragment();
                    transaction.add(R.id.id_content, mTab02);
                } else {
                    transaction.show(mTab02);
                }
                break;
            case 2:
                if (mTab03 == null) {
                    mTab03 = new TabThreeFragment();
                    transaction.add(R.id.id_content, mTab03);
                } else {
                    transaction.show(mTab03);
                }
                break;
            case 3:
                if (mTab04 == null) {
                    mTab04 = new TabFourFragment();
                    transaction.add(R.id.id_content, mTab04);
                } else {
                    transaction.show(mTab04);
                }
                break;
        }
        transaction.commit();
    }


    private void selectTab(int curIndex) {
        this.curIndex = curIndex;
        for (int i = 0; i < pages; i++) {
            if (curIndex == i) {
                icons[i].setImageResource(resIds_focus[i]);
            } else {
                icons[i].setImageResource(resIds_normal[i]);
            }
        }
    }


    private void hideFragments(FragmentTransaction transaction) {
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
        }
        if (mTab03 != null) {
            transaction.hide(mTab03);
        }
        if (mTab04 != null) {
            transaction.hide(mTab04);
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was stored as a boxed Integer and unboxes here to the position set in
            // registerComponent.
            int index = (int) v.getTag();
            setTabSelection(index);
        }
    };

    public void hideNavigation(boolean hidden) {
        // GONE rather than INVISIBLE frees the bar's space so the content area can use it.
        layoutNavigation.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

}
