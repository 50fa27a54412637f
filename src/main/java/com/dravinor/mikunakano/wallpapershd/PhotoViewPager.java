/*
 * A ViewPager that adds one public field, activeView, for callers to hold the view of the page in
 * use; both constructors only pass through.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PhotoViewPager extends ViewPager {

    // The view of the page being worked with; the viewer resets it when the page changes
    public View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
