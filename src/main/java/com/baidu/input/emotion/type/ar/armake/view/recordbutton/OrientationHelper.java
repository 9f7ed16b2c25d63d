/*
 * Wraps a RecyclerView LayoutManager so that callers can ask for sizes along a main axis and a
 * cross axis without checking the orientation themselves. The factory picks one of two anonymous
 * subclasses: orientation 0 gives the horizontal one and 1 gives the vertical one. Each subclass
 * answers the same five questions by reading the matching sides of the LayoutManager: padding at
 * the start, a child's decorated size plus margins along each axis, and the space inside the
 * padding on each axis. The subclasses keep no state of their own beyond the LayoutManager they
 * read from.
 */
package com.baidu.input.emotion.type.ar.armake.view.recordbutton;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class OrientationHelper {
    /**
     * The LayoutManager every measurement reads. The anonymous subclasses reach it through the
     * factory parameter they capture, which is the same object.
     */
    protected final RecyclerView.LayoutManager layoutManager;
    private int lastTotalSpace = Integer.MIN_VALUE;

    final Rect tmpRect = new Rect();
    private OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Maps orientation 0 to the horizontal helper and 1 to the vertical helper. These are the
     * values RecyclerView uses for HORIZONTAL and VERTICAL.
     */
    public static OrientationHelper createOrientationHelper(
            RecyclerView.LayoutManager layoutManager, int orientation) {
        switch (orientation) {
            case 0:
                return createHorizontalHelper(layoutManager);
            case 1:
                return createVerticalHelper(layoutManager);
        }
        // Any other orientation value ends up here and throws instead of returning a helper.
        throw new IllegalArgumentException("invalid orientation");
    }

    /**
     * In the horizontal helper the main axis is width and left/right, and the cross axis is height
     * and top/bottom.
     */
    public static OrientationHelper createHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingLeft();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                // The child's layout params must be RecyclerView.LayoutParams, or this cast throws
                // ClassCastException. Children laid out by a RecyclerView normally meet that rule.
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                // The decorated width already contains the item decoration insets, and the margins
                // are added on top. For example, a measured width of 100 with insets of 4 on each
                // side and margins of 8 and 8 gives 108 + 16 = 124.
                return layoutManager.getDecoratedMeasuredWidth(view)
                        + params.leftMargin + params.rightMargin;
            }

            @Override
            public int getDecoratedMeasurementInOther(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredHeight(view)
                        + params.topMargin + params.bottomMargin;
            }

            @Override
            public int getTotalSpace() {
                // Gives the usable width inside the padding. For example, a width of 1080 with 30
                // px of padding on each side gives 1020.
                return layoutManager.getWidth() - layoutManager.getPaddingLeft()
                        - layoutManager.getPaddingRight();
            }

            @Override
            public int getTotalSpaceInOther() {
                return layoutManager.getHeight() - layoutManager.getPaddingTop()
                        - layoutManager.getPaddingBottom();
            }
        };
    }


    /**
     * Mirror of the horizontal helper: here the main axis is height and top/bottom, and the cross
     * axis is width and left/right.
     */
    public static OrientationHelper createVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredHeight(view)
                        + params.topMargin + params.bottomMargin;
            }

            @Override
            public int getDecoratedMeasurementInOther(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredWidth(view)
                        + params.leftMargin + params.rightMargin;
            }

            @Override
            public int getTotalSpace() {
                return layoutManager.getHeight() - layoutManager.getPaddingTop()
                        - layoutManager.getPaddingBottom();
            }

            @Override
            public int getTotalSpaceInOther() {
                return layoutManager.getWidth() - layoutManager.getPaddingLeft()
                        - layoutManager.getPaddingRight();
            }
        };
    }

    /**
     * Gives the first usable coordinate on the main axis, which is the left padding or the top
     * padding.
     */
    public abstract int getStartAfterPadding();

    /**
     * Gives the child's footprint on the main axis: its decorated size plus its two margins on
     * that axis.
     */
    public abstract int getDecoratedMeasurement(View view);

    /**
     * Gives the same footprint as getDecoratedMeasurement, but on the cross axis.
     */
    public abstract int getDecoratedMeasurementInOther(View view);

    /**
     * Gives the LayoutManager's size on the main axis minus the padding at both ends.
     */
    public abstract int getTotalSpace();

    /**
     * Gives the LayoutManager's size on the cross axis minus the padding at both ends.
     */
    public abstract int getTotalSpaceInOther();
}
