/*
 * Draws a divider after each visible child of a RecyclerView and reserves matching space per item,
 * as a row divider under items in vertical mode or a column divider to their right in horizontal
 * mode. The drawable defaults to the theme's listDivider and can be replaced by a resource id, and
 * orientation is checked once through setOrientation.
 */
package com.baidu.input.layout.store.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Single theme attribute read in the constructor, so index 0 of the TypedArray is the list
     * divider drawable.
     */
    private static final int[] ATTRS = {android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;
    /**
     * When false, the last attached child gets no divider drawn, though getItemOffsets still
     * reserves space after every item.
     */
    private boolean showLastDivider;

    public DividerItemDecoration(Context context, int orientation) {
        this(context, orientation, true);
    }

    public DividerItemDecoration(Context context, int orientation, boolean showLastDivider) {
        TypedArray arr = context.obtainStyledAttributes(ATTRS);
        divider = arr.getDrawable(0);
        // The TypedArray is returned to the framework right after the drawable is read, since it
        // is a shared pooled object.
        arr.recycle();
        setOrientation(orientation);
        this.showLastDivider = showLastDivider;
    }

    /**
     * Chains to the theme-based constructor first, so orientation is validated and showLastDivider
     * is true, then swaps in the given drawable resource.
     */
    public DividerItemDecoration(Context context, int orientation, int dividerId) {
        this(context, orientation);
        divider = ContextCompat.getDrawable(context, dividerId);
    }

    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants are accepted, so onDraw and getItemOffsets
        // can treat anything not VERTICAL as HORIZONTAL.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // With 5 attached children and showLastDivider false, dividers are drawn under the first
        // 4. With no children the count is -1 and the loop does not run.
        final int childCount = showLastDivider ? parent.getChildCount() : parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts past the child's bottom margin and follows its vertical
            // translation, so it moves with items that are animating.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = showLastDivider ? parent.getChildCount() : parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same placement as the vertical case but along x: after the right margin, shifted by
            // the child's horizontal translation.
            final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Each item is pushed apart by the divider's intrinsic size, the same size onDraw uses
            // for the divider bounds.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

}
