package com.qualarix.tonanapps;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/** The app's one in-memory cache of thumbnails, by asset path, sized to an eighth of the heap. */
public final class ThumbnailCache {
    private static ThumbnailCache instance;

    final Context context;
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount();
                }
            };

    private ThumbnailCache(Context context) {
        // The application context, so the singleton keeps no activity alive; later callers'
        // contexts are ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache(context);
        }
        return instance;
    }

    /** A cached thumbnail, or null when the task has been started to decode it. */
    public BitmapDrawable getThumbnail(String assetPath, ThumbnailTask task) {
        BitmapDrawable thumbnail = cache.get(assetPath);
        if (thumbnail == null) {
            // Each call needs a fresh task: an AsyncTask can be executed only once.
            task.executeOnExecutor(ThumbnailTask.THREAD_POOL_EXECUTOR, this);
        }
        return thumbnail;
    }

    void put(String assetPath, BitmapDrawable thumbnail) {
        cache.put(assetPath, thumbnail);
    }
}
