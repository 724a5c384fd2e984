/*
 * Binds pairs of an image resource and a label resource into a RecyclerView carousel. addItem
 * appends a pair and refreshes. onCreateViewHolder inflates recycle_item and stores its image and
 * text views in the holder. onBindViewHolder maps each adapter position onto the stored list by
 * remainder.
 */
package com.selrabex.colorpaper.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.colorpaper.client.R;

import java.util.ArrayList;

/**
 * Endless carousel. Once an item is added, the item count is Integer.MAX_VALUE and positions wrap
 * over the stored items.
 */
public class RecyclerImageAdapter extends RecyclerView.Adapter<RecyclerImageAdapter.ViewHolder>{
    
    private ArrayList<ImageEl> dataArr = new ArrayList<>();
    
    private class ImageEl {
        public int resId;
        /**
         * Passed to TextView.setText(int), so it must be a string resource id, not a number to
         * display.
         */
        public int label;
        public ImageEl(int resId, int label) {
            this.resId = resId;
            this.label = label;
        }
    }
    
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageView;
        private TextView mTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
    
    /**
     * The first call moves the count from 0 to Integer.MAX_VALUE; later calls keep that count and
     * only change what the positions map to.
     */
    public void addItem(int resId, int label) {
        dataArr.add(new ImageEl(resId, label));
        notifyDataSetChanged();
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; RecyclerView attaches
        // the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImageView = view.findViewById(R.id.iv_image);
        viewHolder.mTextView = view.findViewById(R.id.iv_text);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // For example, with 3 items, position 7 binds index 1. An empty list has no positions to bind.
        ImageEl el = dataArr.get(position % dataArr.size());
        holder.mImageView.setImageResource(el.resId);
        holder.mTextView.setText(el.label);
    }

    @Override
    public int getItemCount() {
        // Reporting zero while empty keeps onBindViewHolder from running, where the remainder by a
        // size of zero would throw.
        return dataArr.isEmpty() ? 0 : Integer.MAX_VALUE;
    }
}
