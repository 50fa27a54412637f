/*
 * Robolectric tests of the photo viewer, a pager of PhotoViewerFragment pages. They cover opening
 * at the intent's index_position, or at 0 without it, and swiping. They also check that the
 * captions item toggles every live page and keeps its state across recreation, and which menus are
 * offered. Pages are fetched through the pager adapter, so each can be checked by position.
 */
package com.dravinor.mikunakano.wallpapershd;

import static com.dravinor.mikunakano.wallpapershd.TestScreens.GALLERY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {

    /**
     * Passing null leaves the extra out, which tests the default first page.
     */
    private static ActivityController<Photogallery_1624941845_452ade579c_Content> open(Integer position) {
        Intent intent = new Intent(TestScreens.context(), Photogallery_1624941845_452ade579c_Content.class);
        if (position != null) {
            intent.putExtra("index_position", position);
        }
        return Robolectric.buildActivity(Photogallery_1624941845_452ade579c_Content.class, intent).setup();
    }

    private static View page(Photogallery_1624941845_452ade579c_Content viewer, int position) {
        // The fragment's view exists only once the pager has built that page, so callers use
        // positions the pager holds.
        return ((PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(viewer.viewPager, position)).getView();
    }

    // The page shows the photo, title and caption listed at that position
    private static void assertPageShows(View page, int position) throws Exception {
        android.content.res.Resources res = page.getResources();
        String file = res.getStringArray(R.array.Photogallery_1624941845_452ade579c_photo_files)[position];
        // Centre pixels are compared, so the page must show the same asset the files array lists
        // at that position.
        assertEquals(TestScreens.assetPixel(GALLERY + file), TestScreens.pixel(page.findViewById(R.id.photo)));
        assertEquals(res.getStringArray(R.array.Photogallery_1624941845_452ade579c_photo_titles)[position],
                ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(res.getStringArray(R.array.Photogallery_1624941845_452ade579c_photo_captions)[position],
                ((TextView) page.findViewById(R.id.caption)).getText().toString());
    }

    private static int captionVisibility(Photogallery_1624941845_452ade579c_Content viewer, int position) {
        return page(viewer, position).findViewById(R.id.caption).getVisibility();
    }

    @Test
    public void opensAtTheIntentsPositionOrTheFirstPage() throws Exception {
        // A fresh loader makes the photos decode here rather than come from another test's cache.
        TestScreens.freshImageLoader();
        Photogallery_1624941845_452ade579c_Content viewer = open(2).get();
        TestScreens.settle();
        assertEquals(2, viewer.viewPager.getCurrentItem());
        assertPageShows(page(viewer, 2), 2);

        // A second viewer, opened without the extra, must fall back to page 0.
        viewer = open(null).get();
        TestScreens.settle();
        assertEquals(0, viewer.viewPager.getCurrentItem());
        assertPageShows(page(viewer, 0), 0);
    }

    @Test
    public void swipeShowsTheOtherPage() throws Exception {
        TestScreens.freshImageLoader();
        Photogallery_1624941845_452ade579c_Content viewer = open(0).get();
        // Moves the pager the way a swipe would; page 1 must then load and show its own photo.
        viewer.viewPager.setCurrentItem(1);
        TestScreens.settle();
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertPageShows(page(viewer, 1), 1);
    }

    @Test
    public void captionsItemTogglesLivePagesAndSurvivesRecreation() throws Exception {
        ActivityController<Photogallery_1624941845_452ade579c_Content> controller = open(1);
        Photogallery_1624941845_452ade579c_Content viewer = controller.get();
        // Positions 0 to 2 are all live when the viewer opens at 1, because the pager keeps the
        // neighbours of the current page.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, captionVisibility(viewer, i));
        }

        // One click flips the caption on every live page, not only the current one.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.INVISIBLE, captionVisibility(viewer, i));
        }
        shadowOf(viewer).clickMenuItem(R.id.captions);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, captionVisibility(viewer, i));
        }

        // Captions are hidden before recreation, and the rebuilt pages must still hide them, so
        // the state has to outlive the views.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        viewer = controller.recreate().get();
        for (int i = 0; i < 3; i++) {
            assertEquals(View.INVISIBLE, captionVisibility(viewer, i));
        }
    }

    @Test
    public void menusOfferShareCaptionsAndWallpaper() {
        Photogallery_1624941845_452ade579c_Content viewer = open(0).get();
        Menu options = shadowOf(viewer).getOptionsMenu();
        assertNotNull(options.findItem(R.id.share));
        assertNotNull(options.findItem(R.id.captions));
        assertNotNull(options.findItem(R.id.set_as_wallpaper));

        // The photo view is registered for the activity's context menu, so a long-press opens it
        // and the helper reads it back as a dialog.
        AlertDialog menu = TestScreens.contextMenu(page(viewer, 0).findViewById(R.id.photo));
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        assertEquals("Set as wallpaper", menu.getListView().getAdapter().getItem(0).toString());
        assertEquals("Share", menu.getListView().getAdapter().getItem(1).toString());
    }
}
