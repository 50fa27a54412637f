/*
 * Gives every grid item the same padding on all four sides, computed from a spacing given in dp.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Spaces the grid's items: half the spacing on each side, so neighbours are one spacing apart.
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float dp) {
        // Converts dp to pixels, then halves and rounds: 8 dp at density 3.0 gives 24 px, so 12 px
        // per side.
        halfSpacing = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
