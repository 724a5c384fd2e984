/*
 * Feeds a ViewPager from a list of ready-made views, one view per page. setDataSource replaces the
 * list and addView grows it, and every change calls notifyDataSetChanged. The pager then adds a
 * page's view to its container in instantiateItem and removes it in destroyItem, using the view
 * itself as the page key.
 */
package com.selrabex.colorpaper.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GeneralPagerAdapter extends PagerAdapter {

    private List<View> mListViews;

    public void setDataSource(List<View> list) {
        // The caller's list is stored as is, so any later changes the caller makes to it show up
        // here.
        mListViews = list;
        notifyDataSetChanged();
    }

    public void addView(View view) {
        if(mListViews == null) {
            mListViews = new ArrayList<>();
        }
        mListViews.add(view);
        notifyDataSetChanged();
    }

    public View getView(int pos) {
        // Throws if no list has been set yet or if pos is out of range.
        return mListViews.get(pos);
    }

    public void clear() {
        if(mListViews != null) {
            mListViews.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListViews == null ? 0 :mListViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds at index 0; the returned view is the key that isViewFromObject compares by
        // identity.
        container.addView(mListViews.get(position), 0);
        return mListViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
