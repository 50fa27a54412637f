/*
 * Single place through which screens start other screens; it hands the intent to startActivity
 * unchanged.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.app.Activity;
import android.content.Intent;

public final class Navigator {

    // Starts the screen named by the intent
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
