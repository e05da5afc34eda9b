/*
 * Loads image files into ImageViews off the main thread and keeps decoded bitmaps in one
 * process-wide LRU cache whose budget is counted in bytes. load tags the view with the path and
 * hands loadBitmapInto to ThreadUtils.runAsync. loadBitmapInto reads the cache or decodes the
 * file, then posts showBitmap to the main looper only while the view's tag still names that path.
 * A static destroyed flag halts each stage; destroy sets it and empties the cache, and getInstance
 * clears it.
 */
package com.ixtafen.ad.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import util.ThreadUtils;

public class BitmapLoader {
    private static LruCache<String, Bitmap> memoryCache;
    private final static int maxMemory = (int) Runtime.getRuntime().maxMemory();
    /**
     * One seventh of the heap limit in bytes, e.g. 268435456 / 7 = 38347922 for a 256 MB heap.
     * These fields are declared above instance so they already hold values when its constructor
     * runs; otherwise the cache size would be 0 and LruCache would reject it.
     */
    private final static int cacheSize = maxMemory / 7;
    private final static BitmapLoader instance = new BitmapLoader();
    private static boolean destroyed = false;

    private BitmapLoader() {
        if (memoryCache == null) {
            memoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Recycled or missing bitmaps count as zero bytes, so they do not use up the
                    // byte budget.
                    if (value==null||value.isRecycled()) {
                        return 0;
                    }
                    return value.getByteCount();
                }
            };
        }
    }

    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = memoryCache.get(path);
        if (bitmap == null || bitmap.isRecycled()) {
            Bitmap decoded = BitmapFactory.decodeFile(Uri.parse(path).getPath());
            if (decoded != null && !decoded.isRecycled()) {
                memoryCache.put(path, decoded);
                return decoded;
            }
        }
        return bitmap;
    }

    public static BitmapLoader getInstance() {
        destroyed = false;
        return instance;
    }

    private static void showBitmap(Bitmap bitmap, ImageView imageView) {
        // Checked again here on the main thread because destroy may run between the post and this
        // call.
        if (destroyed) return;
        if (!bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void loadBitmapInto(String path, ImageView imageView) {
        if (destroyed) return;
        Bitmap bitmap = loadBitmap(path);
        // A view given a newer path in the meantime carries a different tag, so this older bitmap
        // is dropped rather than shown over it.
        if (bitmap != null && !bitmap.isRecycled() && path.equals(imageView.getTag())) {//检查是否重复使用
            mainHandler.post(() -> showBitmap(bitmap, imageView));
        }
    }

    public void load(ImageView imageView, String path) {
        if (destroyed) return;
        imageView.setTag(path);
        ThreadUtils.runAsync(() -> loadBitmapInto(path, imageView));
    }

    public void destroy() {
        destroyed = true;
        if (memoryCache.size() > 0) {
            memoryCache.evictAll();
        }
    }
}
