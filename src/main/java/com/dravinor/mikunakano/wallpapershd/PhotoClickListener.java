/*
 * Callback that receives the list position of the photo the user chose to open.
 */
package com.dravinor.mikunakano.wallpapershd;

public interface PhotoClickListener {
    void openPhoto(int position);
}
