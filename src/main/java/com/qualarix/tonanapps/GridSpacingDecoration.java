package com.qualarix.tonanapps;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves the given space, in dp, between the cells of a grid: half of it on each side of a cell. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpace;

    public GridSpacingDecoration(Context context, float dp) {
        // Neighbours' halves add up to the full gap, and grid edges get one half: 4dp at density
        // 1.5 gives 3px a side.
        halfSpace = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }
}
