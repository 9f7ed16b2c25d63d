/*
 * Extends the gallery layout manager so that a programmatic smooth scroll ends with the target
 * item centred in the RecyclerView. Instead of the default scroller, it starts a custom
 * LinearSmoothScroller. Once the target view is laid out, that scroller measures how far the
 * item's centre is from the padded container centre on the scrolling axis. It then issues one
 * decelerating scroll over that distance at a fixed speed.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import android.support.v7.widget.LinearSmoothScroller;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

/**
 * GalleryLayoutManager whose smooth scroll moves the target item to the center.
 */
public class ModifiedGalleryLayoutManager extends GalleryLayoutManager {
    public ModifiedGalleryLayoutManager(int orientation) {
        super(orientation);
    }

    /**
     * This replaces the layout manager's default smooth scroll, so every smoothScrollToPosition
     * call goes through the centring scroller.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView rv, RecyclerView.State state, int position) {
        ModifiedGalleryLayoutManager.GallerySmoothScroller smoothScroller = new ModifiedGalleryLayoutManager.GallerySmoothScroller(rv.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    class GallerySmoothScroller extends LinearSmoothScroller {

        public GallerySmoothScroller(Context context) {
            super(context);
        }

        /**
         * Margins are counted as part of the child. For example, a child from 100 to 300 has a
         * centre of 200, so in a 1080-wide container it returns 540 minus 200, which is 340, the
         * distance the child must move right.
         */
        public int getHorizontalOffset(View view) {
            final RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null && layoutManager.canScrollHorizontally()) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                final int left = layoutManager.getDecoratedLeft(view) - params.leftMargin;
                final int right = layoutManager.getDecoratedRight(view) + params.rightMargin;
                final int start = layoutManager.getPaddingLeft();
                int end = (layoutManager.getWidth() - layoutManager.getPaddingRight());
                // Center of the space between the paddings. For example, width 1080 with no padding
                // gives 540.
                final int containerCenter = start + (int) ((end - start) / 2.0f);
                final int childCenter = (int) ((right - left) / 2.0f) + left;
                return containerCenter - childCenter;
            }
            // Zero means no horizontal correction when the layout cannot scroll that way.
            return 0;
        }

        /**
         * This works the same as the horizontal offset, using the top and bottom paddings,
         * decorations and margins.
         */
        public int getVerticalOffset(View view) {
            final RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null && layoutManager.canScrollVertically()) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                final int top = layoutManager.getDecoratedTop(view) - params.topMargin;
                final int bottom = layoutManager.getDecoratedBottom(view) + params.bottomMargin;
                final int start = layoutManager.getPaddingTop();
                final int end = (layoutManager.getHeight() - layoutManager.getPaddingBottom());
                final int containerCenter = start + (int) ((end - start) / 2.0f);
                final int childCenter = (int) ((bottom - top) / 2.0f) + top;
                return containerCenter - childCenter;
            }
            return 0;
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
            int dx = getHorizontalOffset(targetView);
            int dy = getVerticalOffset(targetView);
            // When only one axis scrolls, one offset is zero, and this reduces to the absolute
            // offset on the other axis.
            int distance = (int) Math.sqrt(dx * dx + dy * dy);
            final int time = calculateTimeForDeceleration(distance);
            // A zero time leaves the action unchanged, which happens when the target is already
            // centred.
            if (time > 0) {
                // The offsets say where the child must move, so the content is scrolled by the
                // negated amounts.
                action.update(-dx, -dy, time, mDecelerateInterpolator);
            }
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // The fixed 0.6 ms per pixel ignores screen density. The 340-pixel example needs 204
            // ms at linear speed, which LinearSmoothScroller's deceleration stretches to about 608
            // ms.
            return 0.6f;
        }
    }
}
