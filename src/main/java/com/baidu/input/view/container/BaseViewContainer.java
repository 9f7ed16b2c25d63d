/*
 * Shared base for view containers. Every add path ends in attachView, which records the child in a
 * copy-on-write list and adds it to whatever ViewGroup the subclass's getContainer returns at that
 * moment. Removal acts only on recorded children, and the same list backs the child count, index
 * and visibility queries.
 */
package com.baidu.input.view.container;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.common.utils.CollectionUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class BaseViewContainer implements IViewContainer {
    private List<View> childViews = new CopyOnWriteArrayList<>();

    protected abstract ViewGroup getContainer();
    @Override
    public void addView(View child) {
        if (child != null) {
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = generateDefaultLayoutParams();
            }
            // Null children are ignored; a child's own layout params are reused, otherwise both
            // dimensions are WRAP_CONTENT.
            addView(child, layoutParams);
        }
    }

    @Override
    public void addView(View child, int indx, int indy) {
        ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
        layoutParams.width = indx;
        layoutParams.height = indy;
        addView(child, layoutParams);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        ViewGroup container = getContainer();
        attachView(child, params, container);
    }

    protected void attachView(View child, ViewGroup.LayoutParams params, ViewGroup container) {
        // A null container drops the add without recording it, and an already recorded child is
        // not added again, so its params are not updated.
        if (container != null && !childViews.contains(child)) {
            childViews.add(child);
            container.addView(child, params);
        }
    }

    private ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void removeView(View child) {
        ViewGroup container = getContainer();
        if (container != null && childViews.contains(child)) {
            childViews.remove(child);
            container.removeView(child);
        }
    }

    @Override
    public void removeAllViews() {
        // With no container, the recorded list is kept rather than cleared.
        if (getContainer() == null || childViews.size() == 0) {
            return;
        }
        // Walks from the end because removeView shrinks the list on each step.
        for (int i = childViews.size() - 1; i >= 0; i--) {
            View view = childViews.get(i);
            removeView(view);
        }
        childViews.clear();
    }

    @Override
    public boolean hasChildShowing() {
        if (CollectionUtil.isEmpty(childViews)) {
            return false;
        }
        for (View view : childViews) {
            if (view != null && view.isShown()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getChildCount() {
        return childViews.size();
    }

    @Override
    public View getChildAt(int indx) {
        // Out-of-range indexes return null instead of throwing.
        if (indx < childViews.size() && indx >= 0) {
            return childViews.get(indx);
        }
        return null;
    }
}
