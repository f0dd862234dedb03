/*
 * Gives every RecyclerView item the same inset on all four sides, half of the configured space
 * each, so two adjacent items sit space pixels apart, e.g. space 16 puts 8 on each item and 16
 * between them.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts half of space around every item, so neighbours end up space apart. Callers pad the list
 * by the other half at its sides.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
