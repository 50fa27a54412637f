/*
 * Base for the app's screens. onCreate applies the style from getThemeStyle, runs the licence
 * check and logs the page name. setupActivity, which onCreate does not call, applies the
 * subclass's layout and title. When usesDrawer is true, it also wraps that layout in a
 * DrawerLayout whose list names the screens from getActivityClassNames. Tapping an entry closes
 * the drawer and starts that screen through Navigator. Every screen-specific piece comes from the
 * abstract hooks.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

//***************************************************************************
//**
//** = Base of the app's screens: theme, licence, layout, title, drawer =
//** 

public abstract class AndromoActivity extends AppCompatActivity {

    private static final String TAG = "AndromoActivity";

    // Class names of the screens listed in the navigation drawer
    public abstract String[] getActivityClassNames();

    // A screen whose licence check fails closes
    protected abstract boolean checkLicense();

    protected abstract String getActivityTitle();

    // Names the screen in the log line written when it starts
    protected abstract String getPageName();

    /**
     * True makes setupActivity move the layout into a navigation drawer.
     */
    protected abstract boolean usesDrawer();

    // Sets the screen's content view
    protected abstract void applyLayout();

    // The style applied before the window is made
    protected int getThemeStyle() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    // Hook for screens that reload their ad banner
    public void refreshAd() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, because the window and its decor are built
        // from it there.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
        // finish only marks the screen to close, so onCreate still runs to its end and the page is
        // logged even for a refused screen.
        if (!checkLicense()) {
            finish();
        }
        Log.i(TAG, "Page: " + getPageName());
    }

    protected void setupActivity() {
        // The drawer step relies on applyLayout having set a content view, since it takes child 0
        // of android.R.id.content as the screen.
        applyLayout();
        setTitle(getActivityTitle());
        if (usesDrawer()) {
            // The screen's layout becomes the drawer's content; the list of screens slides in from
            // the start edge.
            ViewGroup content = findViewById(android.R.id.content);
            View screen = content.getChildAt(0);
            // The screen is detached before being added to the drawer, because a view can have
            // only one parent.
            content.removeView(screen);
            final DrawerLayout drawer = new DrawerLayout(this);
            drawer.addView(screen, new DrawerLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final String[] classNames = getActivityClassNames();
            String[] labels = new String[classNames.length];
            PackageManager pm = getPackageManager();
            for (int i = 0; i < classNames.length; i++) {
                try {
                    labels[i] = pm.getActivityInfo(new ComponentName(this, classNames[i]), 0).loadLabel(pm).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    // A class the package manager cannot find is listed under its raw class name
                    // instead of a label.
                    labels[i] = classNames[i];
                }
            }
            ListView list = new ListView(this);
            list.setId(R.id.drawer_list);
            list.setBackgroundColor(0xFFFFFFFF);
            // Labels line up with classNames by index, so a tapped position names the class to
            // start.
            list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    drawer.closeDrawers();
                    Navigator.launch(AndromoActivity.this,
                            new Intent().setClassName(AndromoActivity.this, classNames[position]));
                }
            });
            // Converts 240 dp to pixels; at density 2.0 the drawer list is 480 px wide.
            int width = (int) (240 * getResources().getDisplayMetrics().density);
            drawer.addView(list, new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
            // Replaces the old content with the drawer, which now holds both the screen and the
            // list.
            setContentView(drawer);
        }
    }

    public static class LicenseHelper {
        // "none" marks an app that is not licence-managed. Any other key would need a licence
        // service, which this app has not, so it is refused.
        public boolean check(Activity activity, String key) {
            return "none".equals(key);
        }
    }
}
