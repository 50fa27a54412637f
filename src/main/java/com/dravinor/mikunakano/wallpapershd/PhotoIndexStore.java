/*
 * Reads an integer start index from the default shared preferences under a fixed key; this class
 * has no method that writes it.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PhotoIndexStore {

    private static final String START_INDEX = "start_index";

    // The start index kept in the app's shared preferences, 0 when none is kept
    public static int getStartIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(START_INDEX, 0);
    }
}
