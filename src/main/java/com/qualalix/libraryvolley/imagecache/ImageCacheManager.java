/*
 * A lazily created singleton whose init builds a Volley ImageLoader on VolleyHelper's request
 * queue, backed by an in-memory LRU bitmap cache. getImageLoader returns null until init runs, and
 * each init replaces the loader along with its cache.
 */
package com.qualalix.libraryvolley.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.qualalix.libraryvolley.VolleyHelper;

/**
 * Holds the shared Volley ImageLoader and its bitmap cache.
 */
public class ImageCacheManager {

    public enum CacheType {
        MEMORY
    }

    private static ImageCacheManager instance;

    private ImageLoader mImageLoader;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    /**
     * The MEMORY cache keeps up to cacheSize bytes of bitmaps in an LRU cache; the name, format and
     * quality only matter for a disk cache.
     */
    public void init(Context context, String uniqueName, int cacheSize, Bitmap.CompressFormat compressFormat, int quality, CacheType type) {
        mImageLoader = new ImageLoader(VolleyHelper.getRequestQueue(), new BitmapLruImageCache(cacheSize));
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    private static class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapLruImageCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Size is counted in bytes, matching cacheSize. For example, a 100x100 ARGB_8888
            // bitmap has 400 row bytes, so it counts as 40,000.
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
