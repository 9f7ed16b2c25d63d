/*
 * Turns gestures from a GestureDetector into item callbacks on the RecyclerView that the
 * ArBaseView returns as its secondary view. Each handler finds the child under the touch point,
 * takes its layout position and passes both to the OnItemClickListener. Single taps and long
 * presses are each gated by their own enabled flag. The secondary view must be a RecyclerView,
 * because it is cast on every event.
 */
package com.baidu.input.emotion.type.ar.base;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonPresenter;
import com.baidu.input.emotion.type.ar.base.baseview.ArBaseView;

/**
 * @ClassName: ArSimpleOnGestureListener
 * @Description: 点击与长按手势交互
 */
public class ArSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
    private ArCommonPresenter.OnItemClickListener itemClickListener;
    private ArBaseView baseView;
    private boolean singleTapEnabled;
    private boolean longPressEnabled;

    public ArSimpleOnGestureListener(ArBaseView baseView, ArCommonPresenter.OnItemClickListener itemClickListener,
                                     boolean singleTapEnabled, boolean longPressEnabled) {
        this.baseView = baseView;
        this.itemClickListener = itemClickListener;
        this.singleTapEnabled = singleTapEnabled;
        this.longPressEnabled = longPressEnabled;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        if (longPressEnabled && itemClickListener != null) {
            View childView = ((RecyclerView) baseView.getSecondaryView()).findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                int position = ((RecyclerView) baseView.getSecondaryView()).getChildLayoutPosition(childView);
                // GestureDetector hands onLongPress the down event, so this usually reports a long
                // press; the release callback is taken only when the event passed in is an
                // ACTION_UP.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    itemClickListener.onItemLongPressRelease(childView, position);
                } else {
                    itemClickListener.onItemLongPress(childView, position);
                }
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (singleTapEnabled && itemClickListener != null) {
            View childView = ((RecyclerView) baseView.getSecondaryView()).findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                int position = ((RecyclerView) baseView.getSecondaryView()).getChildLayoutPosition(childView);
                itemClickListener.onItemClick(childView, position);
                return true;
            }
        }
        // A tap that hits no child, or arrives with no listener set, is consumed only if single
        // taps are enabled and the base class reports it handled; the base SimpleOnGestureListener
        // returns false, so such taps are left unconsumed.
        return singleTapEnabled && super.onSingleTapUp(e);
    }
}
