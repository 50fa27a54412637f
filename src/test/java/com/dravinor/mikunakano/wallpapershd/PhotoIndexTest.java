/*
 * Robolectric tests of the gallery index screen. They cover the thumbnail grid and its column
 * count, ThumbnailTask skipping a view recycled for another photo, a tap opening the viewer at the
 * item's position, and the long-press menu. Each test starts with a fresh ImageLoader, so
 * thumbnails are decoded again rather than taken from an earlier test's cache.
 */
package com.dravinor.mikunakano.wallpapershd;

import static com.dravinor.mikunakano.wallpapershd.TestScreens.GALLERY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIndexTest {

    private Photogallery_1624941845_452ade579c index;
    private RecyclerView grid;

    @Before
    public void start() throws Exception {
        // Reset before the screen is built, because building it starts the thumbnail loads.
        TestScreens.freshImageLoader();
        index = Robolectric.buildActivity(Photogallery_1624941845_452ade579c.class).setup().get();
        grid = index.findViewById(R.id.recycler);
        TestScreens.settle();
    }

    @Test
    public void gridShowsEachThumbnailInTheComputedColumns() throws Exception {
        String[] thumbs = index.getResources().getStringArray(R.array.Photogallery_1624941845_452ade579c_photo_index_files);
        assertEquals(thumbs.length, grid.getAdapter().getItemCount());
        // Every item must be a laid-out child, which is what lets the loop below reach each one
        // with getChildAt.
        assertEquals(thumbs.length, grid.getChildCount());

        // The screen's rule: columns of at least a third of the smaller side, rounded up to fill
        DisplayMetrics display = index.getResources().getDisplayMetrics();
        // At 1080 × 1920 px, minDim is 360 and the column count is ceil(1080 / 360) = 3; at 1000
        // px wide it is ceil(2.78) = 3.
        int minDim = Math.min(display.widthPixels, display.heightPixels) / 3;
        int columns = (int) Math.ceil((double) display.widthPixels / minDim);
        assertEquals(columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        for (int i = 0; i < thumbs.length; i++) {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            // Integer division, so at 1080 px and 3 columns each thumbnail is 360 px wide.
            assertEquals(display.widthPixels / columns, thumbnail.getLayoutParams().width);
            int shown = TestScreens.pixel(thumbnail);
            // A non-zero pixel shows the view holds a bitmap before it is compared with the
            // decoded asset's centre.
            assertNotEquals(0, shown);
            assertEquals(TestScreens.assetPixel(GALLERY + thumbs[i]), shown);
        }
    }

    @Test
    public void lateThumbnailSkipsAViewRecycledForAnotherPhoto() throws Exception {
        String first = GALLERY + "photo_01.jpg";
        ImageView recycled = new ImageView(index);
        recycled.setTag(first);
        // Starts a load for the first photo while the view is tagged with it. The tag then changes
        // before the result arrives, as it would for a recycled view.
        ImageLoader.getInstance(index).getDrawable(first, new ThumbnailTask(recycled, first));
        recycled.setTag(GALLERY + "photo_02.jpg");
        TestScreens.settle();
        // With the tag changed, onPostExecute must leave the view without a drawable.
        assertNull(recycled.getDrawable());
    }

    @Test
    public void tapOnAThumbnailOpensTheViewerAtItsPosition() {
        grid.getChildAt(2).performClick();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Photogallery_1624941845_452ade579c_Content.class.getName(), started.getComponent().getClassName());
        // The viewer reads the starting page from the index_position extra.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressShowsTheContextMenu() {
        // The dialog's title and its two items are the menu the index screen builds for a
        // long-press on a grid item.
        AlertDialog menu = TestScreens.contextMenu(grid.getChildAt(1));
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals("Set as wallpaper", items.getItem(0).toString());
        assertEquals("Share", items.getItem(1).toString());
    }
}
