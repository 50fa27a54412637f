/*
 * Shared helpers for the screen tests. They reset the image cache, pump the main looper while
 * background decodes finish, and read centre pixels to compare what a view shows with the asset it
 * should show. They also drive long-press context menus.
 */
package com.dravinor.mikunakano.wallpapershd;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Helpers shared by the screen tests
final class TestScreens {

    /**
     * Asset folder of the gallery's photos; the trailing slash lets file names be appended
     * directly.
     */
    static final String GALLERY = "Photogallery_1624941845_452ade579c/gallery_0/";

    // Drops the app's image loader and its cache, as a new app process would start
    static void freshImageLoader() throws ReflectiveOperationException {
        // Reflection is needed because the field is private and ImageLoader has no reset; the next
        // getInstance then builds a loader with an empty cache.
        java.lang.reflect.Field instance = ImageLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // Lets images load off the main thread and their results reach the views
    static void settle() throws InterruptedException {
        // 20 rounds of 25 ms give worker threads about half a second, and each idle runs the
        // queued main-thread callbacks such as onPostExecute.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The centre pixel of what an image view shows, or 0 when it shows nothing
    static int pixel(ImageView view) {
        // A drawable that is not a BitmapDrawable also gives 0.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        android.graphics.Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The centre pixel alone tells photos apart without comparing whole images.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int assetPixel(String assetPath) throws IOException {
        // Decoded from assets the same way ThumbnailTask does, so its centre pixel matches what a
        // loaded view shows.
        android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(context().getAssets().open(assetPath));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at end of stream, copying only the n bytes filled each
        // round.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // Long-presses the view and returns the context menu's dialog
    static AlertDialog contextMenu(View view) {
        view.performLongClick();
        // The looper is idled so the menu dialog is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // Long-presses the view and chooses the menu's item at that place
    static void chooseContextItem(View view, int item) {
        // item is the menu position; in these screens 0 is Set as wallpaper and 1 is Share.
        contextMenu(view).getListView().performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
