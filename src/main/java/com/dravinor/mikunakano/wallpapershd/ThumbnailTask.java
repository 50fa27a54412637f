/*
 * Loads one asset image for one view, splitting the work across two threads. doInBackground opens
 * and decodes the asset on a worker thread and stores the drawable in the loader's cache, whether
 * or not the view still exists. onPostExecute runs on the main thread and touches the view only
 * there. The loader is passed to execute rather than to the constructor, so one task type serves
 * any caller.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

// Decodes an asset image off the main thread, caches it in the loader, and shows it in the view
// only while the view's tag still names that asset: a recycled view waits for another one.
public final class ThumbnailTask extends AsyncTask<ImageLoader, Void, BitmapDrawable> {

    /**
     * Held weakly, so a pending task does not keep a closed screen's view in memory.
     */
    private final WeakReference<ImageView> viewRef;
    private final String assetPath;

    public ThumbnailTask(ImageView view, String assetPath) {
        this.viewRef = new WeakReference<ImageView>(view);
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageLoader... loader) {
        InputStream in = null;
        try {
            in = loader[0].getContext().getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; nothing is cached then, so a
            // later request tries again.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(loader[0].getContext().getResources(), bitmap);
            // Cached before returning, so the image stays available even when its view is gone or
            // has been recycled.
            loader[0].put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                // The stream is still null here if open threw.
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView view = viewRef.get();
        // All three checks must hold: a decoded image, a live view, and a tag still naming this
        // asset.
        if (drawable != null && view != null && assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
