/*
 * Backs a grid of wallpaper thumbnails drawn from the app's assets, with a list that only grows
 * through addItem. getView reuses cells through a ViewHolder kept in each view's tag and asks
 * AssetsImageHelper for the bitmap at the item's path. A null answer leaves the cell blank until
 * the helper's callback triggers another bind. One badge setting, fixed at construction, applies
 * to every cell.
 */
package com.selrabex.colorpaper.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selrabex.colorpaper.client.R;
import com.selrabex.colorpaper.elements.WallpaperElement;
import com.selrabex.colorpaper.utils.AssetsImageHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class HomeLiveWallPaperAdapter extends BaseAdapter {
    private ArrayList<WallpaperElement> dataArr = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private int size = 120;
    private Point mPoint = new Point(0, 0);
    private AssetManager assetManager;
    /**
     * Chosen once in the constructor; every cell shows the badge when true and hides it when
     * false.
     */
    private boolean flag;

    public HomeLiveWallPaperAdapter(Context context, boolean flag) {
        super();
        this.context = context;
        this.flag = flag;
        inflater = LayoutInflater.from(context);
        assetManager = context.getAssets();
        // mPoint becomes 120 by 120, a square taken from size.
        mPoint.set(size, size);
    }

    /**
     * Each single append refreshes the whole grid, so adding many items one at a time redraws once
     * per item.
     */
    public void addItem(WallpaperElement el){
        this.dataArr.add(el);
        notifyDataSetChanged();
    }

    /**
     * ArrayList.addAll throws on a null list; an empty list still triggers a refresh.
     */
    public void addItem(ArrayList<WallpaperElement> datas){
        this.dataArr.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; since items are only appended, an existing item keeps its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        // A recycled cell already holds its ViewHolder in the tag, so the view lookups run only
        // once per inflated cell.
        if(convertView == null) {
            h  = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_wallpaper, null);
            h.itemImg = convertView.findViewById(R.id.item_wallpaper_img);
            h.imgFlag = convertView.findViewById(R.id.img_flag);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        // position must be below getCount(); the grid only asks for positions in that range.
        WallpaperElement item = dataArr.get(position);

        // A null return clears the recycled cell's old image for now. The callback refreshes the
        // whole adapter, so this position is bound again and the loaded bitmap can be set then.
        Bitmap bitmap = AssetsImageHelper.getInstance().loadAssetsImage(context, item.path, new AssetsImageHelper.AssetsImageCallBack() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imagePath) {
                HomeLiveWallPaperAdapter.this.notifyDataSetChanged();
            }
        });
        if(bitmap != null) {
            h.itemImg.setImageBitmap(bitmap);
        } else {
            h.itemImg.setImageDrawable(null);
        }
        // Visibility is set on every bind because a recycled cell keeps whatever state its last
        // item gave it.
        h.imgFlag.setVisibility(flag?View.VISIBLE:View.INVISIBLE);

        return convertView;
    }

    /**
     * BitmapFactory rounds inSampleSize down to a power of two, so 5 acts as 4: a 1080 by 1920
     * asset decodes to 270 by 480. If opening the asset throws, the exception is printed and null
     * is returned.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            options.inJustDecodeBounds = false;
            image = BitmapFactory.decodeStream(is,null,options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;

    }

    /**
     * Caches the two image views of one inflated cell so rebinding skips findViewById.
     */
    private class ViewHolder {
        ImageView itemImg;
        ImageView imgFlag;
    }
}
