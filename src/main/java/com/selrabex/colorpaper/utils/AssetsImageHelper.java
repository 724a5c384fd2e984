/*
 * Loads bitmaps from the app's assets with an LRU memory cache in front. On a cache hit,
 * loadAssetsImage returns the bitmap at once. On a miss it returns null, decodes the asset on a
 * single background thread, hands the result to the callback through a Handler and then caches it.
 * The cache, its size rule and the worker thread are shared through one lazily created instance.
 */
package com.selrabex.colorpaper.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import androidx.collection.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AssetsImageHelper {

    /**
     * Keyed by asset path; sizes are counted in kilobytes to match the limit set in the
     * constructor.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * A single thread, so decodes run one at a time in submission order.
     */
    private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);

    private static AssetsImageHelper mInstance;

    private AssetsImageHelper() {
        int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        // A third of the heap limit in KB; with a 256 MB limit that is 262144 / 3 = 87381 KB.
        int cacheSize = maxMemory/3;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static AssetsImageHelper getInstance() {
        // Not synchronized; the first caller creates the shared instance.
        if(mInstance == null) {
            mInstance = new AssetsImageHelper();
        }
        return mInstance;
    }

    public Bitmap loadAssetsImage(final Context context, final String path, final AssetsImageCallBack callBack) {
        final Bitmap bitmap = getBitmapFromMemCache(path);
        // Built without a Looper argument, so it delivers on the calling thread's Looper; callers
        // must be on a thread that has one, normally the main thread.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callBack.onImageLoaded((Bitmap) msg.obj, path);
            }
        };
        // On a cache hit the callback is never invoked; the caller gets the bitmap only as the
        // return value.
        if(bitmap == null) {
            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = getImageFromAssetsFile(context, path);
                    Message message = handler.obtainMessage();
                    message.obj = bitmap;
                    // The callback may receive null when decoding fails; the cache step after it
                    // skips null.
                    handler.sendMessage(message);
                    addBitmapToMemoryCache(path, bitmap);
                }
            });
        }
        return bitmap;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry for the key is kept rather than replaced.
        if(getBitmapFromMemCache(key) == null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    private Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // Decodes a reduced image to save memory; an IOException is printed and null is
            // returned.
            bitmapOptions.inSampleSize = 10;
            bitmapOptions.inJustDecodeBounds = false;
            image = BitmapFactory.decodeStream(is, null, bitmapOptions);
            is.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public interface AssetsImageCallBack {

        void onImageLoaded(Bitmap b, String path);
    }
}
