/*
 * Robolectric tests for the storage-permission flow, wallpaper setting and photo sharing, run from
 * the grid screen (Photogallery_1624941845_452ade579c) and the pager screen (its _Content
 * subclass). Each test builds a fresh activity, taps a context-menu or options-menu item, and then
 * reads what the activity started through chosen. The permission helpers rely on one contract:
 * storage is requested with request code 2, and grant sends that same code back to
 * onRequestPermissionsResult. Order matters because getNextStartedActivity consumes each started
 * intent in turn.
 */
package com.dravinor.mikunakano.wallpapershd;

import static com.dravinor.mikunakano.wallpapershd.TestScreens.GALLERY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperShareTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * setup() runs the activity through create, start and resume, so its views and menus exist
     * before a test touches them.
     */
    private static Photogallery_1624941845_452ade579c startIndex() {
        return Robolectric.buildActivity(Photogallery_1624941845_452ade579c.class).setup().get();
    }

    private static Photogallery_1624941845_452ade579c_Content startViewer() {
        return Robolectric.buildActivity(Photogallery_1624941845_452ade579c_Content.class).setup().get();
    }

    /**
     * getChildAt counts laid-out children, so the indexes the tests use match adapter positions
     * only while a fresh grid sits at the top.
     */
    private static RecyclerView grid(Activity index) {
        return index.findViewById(R.id.recycler);
    }

    /**
     * Raw asset bytes, used for byte-for-byte comparison with copies and provider streams.
     */
    private static byte[] asset(String file) throws Exception {
        return TestScreens.read(TestScreens.context().getAssets().open(GALLERY + file));
    }

    // The intent that the started chooser offers
    private static Intent chosen(Activity activity, String chooserAction) {
        // This removes the intent from the shadow's queue and gives null if nothing was started,
        // which then fails on getAction.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(chooserAction, intent.getAction());
        return intent;
    }

    // The rationale dialog is shown; its positive button asks for storage with code 2
    private static void acceptRationale(Activity screen) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No request may exist yet, which proves the dialog comes before the system prompt.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the main looper must
        // run before the request appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertStorageRequested(screen);
    }

    private static void assertStorageRequested(Activity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
    }

    /**
     * The shadow does not call the result callback itself. The permission is granted first so that
     * a later self-check by the activity passes.
     */
    private static void grant(Activity screen) {
        shadowOf(screen.getApplication()).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void indexAsksForStorageBeforeSettingTheWallpaper() {
        Photogallery_1624941845_452ade579c index = startIndex();
        // With a rationale due, the first tap must show the dialog instead of requesting at once.
        shadowOf(index.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        TestScreens.chooseContextItem(grid(index).getChildAt(0), 0);
        acceptRationale(index);

        // The second tap, with no rationale due, must request directly. It must start nothing
        // until the result arrives, and clearing the queue first makes that check exact.
        shadowOf(index.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        shadowOf(index).clearNextStartedActivities();
        TestScreens.chooseContextItem(grid(index).getChildAt(0), 0);
        assertStorageRequested(index);
        assertNull(shadowOf(index).getNextStartedActivity());

        grant(index);
        // After the grant, the held action goes ahead and the attach chooser appears.
        chosen(index, Intent.ACTION_ATTACH_DATA);
    }

    @Test
    public void viewerAsksForStorageBeforeSettingTheWallpaper() {
        Photogallery_1624941845_452ade579c_Content viewer = startViewer();
        shadowOf(viewer.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        acceptRationale(viewer);

        grant(viewer);
        chosen(viewer, Intent.ACTION_ATTACH_DATA);
    }

    @Test
    public void wallpaperCopiesThePhotoAndOffersItToSetAs() throws Exception {
        Photogallery_1624941845_452ade579c index = startIndex();
        // Granted up front, so no dialog or request gets in the way.
        shadowOf(index.getApplication()).grantPermissions(STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // The second pass expects a new name, wallpaper1.jpg, because the first copy already
        // exists in the folder.
        for (String name : new String[]{"wallpaper.jpg", "wallpaper1.jpg"}) {
            TestScreens.chooseContextItem(grid(index).getChildAt(1), 0);
            // The app's own folder is the only one under Pictures
            File copy = new File(pictures.listFiles()[0], name);
            assertArrayEquals(asset("photo_02.jpg"), TestScreens.read(new FileInputStream(copy)));

            Intent attach = chosen(index, Intent.ACTION_ATTACH_DATA);
            assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
            // The MediaStore row inserted for the copy must point at the copied file's path.
            assertEquals(copy.getAbsolutePath(), shadowOf(index.getContentResolver()).getInsertStatements()
                    .get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
            // Cleared so that get(0) on the next pass is the new insert.
            shadowOf(index.getContentResolver()).getInsertStatements().clear();
        }
    }

    @Test
    public void wallpaperIsWrittenWhenNoAppTakesTheChooser() throws Exception {
        Photogallery_1624941845_452ade579c_Content viewer = startViewer();
        shadowOf(viewer.getApplication()).grantPermissions(STORAGE);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the viewer must write the wallpaper itself.
        shadowOf(viewer.getApplication()).checkActivities(true);

        // A change made elsewhere shows nothing
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // Page 2 holds photo_03.jpg.
        viewer.viewPager.setCurrentItem(2);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Only the centre pixel is compared, because the decoded and set bitmap need not match the
        // file's bytes.
        assertEquals(TestScreens.assetPixel(GALLERY + "photo_03.jpg"),
                wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));

        // The same broadcast now comes after the viewer's own set, so the toast must appear.
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void indexSharesThePhotoThroughTheAssetProvider() throws Exception {
        Photogallery_1624941845_452ade579c index = startIndex();
        // Context item 1 on the third cell is share, and the stream must yield photo_03.jpg
        // unchanged.
        TestScreens.chooseContextItem(grid(index).getChildAt(2), 1);
        Uri stream = chosen(index, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(asset("photo_03.jpg"), TestScreens.read(index.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void viewerSharesTheCurrentPhotoThroughTheFileProvider() throws Exception {
        Photogallery_1624941845_452ade579c_Content viewer = startViewer();
        viewer.viewPager.setCurrentItem(1);
        shadowOf(viewer).clickMenuItem(R.id.share);
        Uri stream = chosen(viewer, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus ".provider", which matches page 1's photo_02.jpg
        // being served from a file.
        assertEquals(viewer.getPackageName() + ".provider", stream.getAuthority());
        assertArrayEquals(asset("photo_02.jpg"), TestScreens.read(viewer.getContentResolver().openInputStream(stream)));
    }
}
