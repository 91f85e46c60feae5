/*
 * Decodes one asset on AsyncTask's thread pool in two passes: first only the bounds, then the
 * pixels at a power-of-two sample size that keeps the shorter side at least the view's layout
 * width. The result goes into the cache passed as the task's argument. onPostExecute, on the main
 * thread, shows it only while the view's tag still equals the asset path.
 */
package com.qualarix.tonanapps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread, scaled down to the size of its ImageView, puts it in the
 * cache, and shows it only while the view's tag still names that asset.
 */
public class ThumbnailTask extends AsyncTask<ThumbnailCache, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;
    private final int targetSize;

    public ThumbnailTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        // Layout width in pixels; MATCH_PARENT, WRAP_CONTENT or no params give 0 or less, which
        // turns downscaling off.
        this.targetSize = imageView.getLayoutParams() != null ? imageView.getLayoutParams().width : 0;
    }

    @Override
    protected BitmapDrawable doInBackground(ThumbnailCache... caches) {
        ThumbnailCache cache = caches[0];
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(cache, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Example: a 1024x768 asset with target 100 gives 768/2=384 and 768/4=192, then stops
            // at 768/8=96, so sample 4 decodes 256x192.
            while (targetSize > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= targetSize) {
                options.inSampleSize *= 2;
            }
            BitmapDrawable thumbnail = new BitmapDrawable(cache.context.getResources(), decode(cache, options));
            cache.put(assetPath, thumbnail);
            return thumbnail;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(ThumbnailCache cache, BitmapFactory.Options options) throws IOException {
        // Opened anew on each call because the bounds pass has already read the stream.
        InputStream in = cache.context.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable thumbnail) {
        if (thumbnail != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(thumbnail);
        }
    }
}
