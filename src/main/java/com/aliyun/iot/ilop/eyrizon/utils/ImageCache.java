package com.aliyun.iot.ilop.eyrizon.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache of the camera screens, sized to an eighth of the heap by init().
 */
public class ImageCache {

    private static final ImageCache INSTANCE = new ImageCache();
    private LruCache<String, Bitmap> memoryCache;

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    public void init() {
        if (memoryCache == null) {
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            memoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
    }
}
