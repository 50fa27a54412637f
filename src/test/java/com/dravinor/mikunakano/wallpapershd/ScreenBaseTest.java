/*
 * Robolectric tests of AndromoActivity's shared behaviour as seen in real screens. They check the
 * title and style each screen sets, the viewer's drawer list and the screen it starts, and that a
 * refused licence closes the screen. LicensedScreen is a minimal subclass that exists only to
 * reach the licence path.
 */
package com.dravinor.mikunakano.wallpapershd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenBaseTest {

    @Test
    public void indexStartsWithItsTitleAndTheUnpinnedStyle() {
        Photogallery_1624941845_452ade579c index =
                Robolectric.buildActivity(Photogallery_1624941845_452ade579c.class).setup().get();
        assertEquals("Photo Gallery", index.getSupportActionBar().getTitle().toString());
        // The index keeps the base default style, while the viewer must override getThemeStyle to
        // get the pinned one.
        assertEquals(R.style.DetailOverrides_UnpinnedNoImage, index.getThemeResId());
        assertFalse(index.isFinishing());
    }

    @Test
    public void viewerStartsWithThePinnedStyle() {
        Photogallery_1624941845_452ade579c_Content viewer =
                Robolectric.buildActivity(Photogallery_1624941845_452ade579c_Content.class).setup().get();
        assertEquals(R.style.DetailOverrides_PinnedNoImage, viewer.getThemeResId());
    }

    @Test
    public void viewerDrawerListsTheIndexAndStartsIt() {
        Photogallery_1624941845_452ade579c_Content viewer =
                Robolectric.buildActivity(Photogallery_1624941845_452ade579c_Content.class).setup().get();
        ListView drawerList = viewer.findViewById(R.id.drawer_list);
        // One entry: the viewer's drawer lists only the index screen, under the label loaded from
        // the manifest.
        assertEquals(1, drawerList.getAdapter().getCount());
        assertEquals("Photo Gallery", drawerList.getAdapter().getItem(0));

        // The click reaches the drawer's listener, which starts the screen through Navigator.
        drawerList.performItemClick(null, 0, 0);
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Photogallery_1624941845_452ade579c.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void screenWhoseLicenceIsRefusedCloses() {
        // isFinishing is true because onCreate calls finish once the check fails.
        assertTrue(Robolectric.buildActivity(LicensedScreen.class).setup().get().isFinishing());
    }

    // A screen whose licence key is not "none"
    public static class LicensedScreen extends AndromoActivity {
        @Override
        public String[] getActivityClassNames() {
            return new String[0];
        }

        @Override
        protected boolean checkLicense() {
            // LicenseHelper refuses any key other than none.
            return new LicenseHelper().check(this, "a-licence-key");
        }

        @Override
        protected String getActivityTitle() {
            return "Licensed";
        }

        @Override
        protected String getPageName() {
            return "Licensed";
        }

        @Override
        protected boolean usesDrawer() {
            return false;
        }

        @Override
        protected void applyLayout() {
        }
    }
}
