/*
 * Holds one process-wide cache of decoded images, keyed by asset path. getDrawable answers from
 * the cache, and on a miss runs the ThumbnailTask it was given. That task decodes the asset
 * through getContext and stores the result with put, so the next request hits.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

// One loader per app: a memory cache of decoded asset images, filled by ThumbnailTasks.
public final class ImageLoader {

    private static ImageLoader instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> cache;

    private ImageLoader(Context context) {
        this.context = context;
        // An eighth of the memory the VM allows, counted in kilobytes
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Counted in kilobytes to match the cache limit; a 1000×1000 ARGB_8888 bitmap
                // counts 3906.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no reference to a screen.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    // Returns the cached drawable, or null after starting the task that loads it
    public BitmapDrawable getDrawable(String assetPath, ThumbnailTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            // Every miss starts the task it was given. An AsyncTask runs only once, so callers
            // must pass a new task on each call.
            task.execute(this);
        }
        return drawable;
    }

    Context getContext() {
        return context;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
