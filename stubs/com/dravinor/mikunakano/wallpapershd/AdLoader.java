/*
 * The two-argument overload supplies the CONTENT placement.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.app.Activity;
import android.widget.LinearLayout;

// STAND-IN for the ad service, which is not rebuilt here: no ad is fetched or shown, and the
// screens' ad layouts stay empty.
public final class AdLoader {

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdSettings.Placement.CONTENT);
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdSettings.Placement placement) {
    }
}
