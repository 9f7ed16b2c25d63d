/*
 * RelativeLayout-based container that holds at most one swappable EmotionChangedView at a time.
 * switchChangedView creates the incoming view. The first time, it adds the view between the
 * subclass's before and after hooks; later, it puts the view in the old one's slot and destroys
 * the old one. The new view is then told it is shown and stored. On detach the current view is
 * destroyed and removed, and the field is cleared, so the next switch takes the first-time path
 * again.
 */
package com.baidu.input.emotion.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.emotion.base.IEmotionView;
import com.baidu.input.emotion.type.ar.armake.panelview.ARMakeView;

/**
 * @explain 表情页像容器View
 * 一个可添加一个ChangedView
 */
public abstract class EmotionSwitchView<T extends EmotionChangedView> extends KeyMapView implements IEmotionView {

    public EmotionSwitchView(Context context) {
        super(context);
    }

    public EmotionSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void addBeforeChangedView();

    protected abstract void addAfterChangedView();

    protected T changedView;

    /**
     * Does nothing for null or for the view already shown. The new view's onCreate runs before its
     * getView is attached, and the old view's onDestory runs only after its view has been swapped
     * out.
     */
    protected void switchChangedView(T view, Bundle bundle){
        if(view != null && view != changedView){
            view.onCreate(bundle);

            // The before and after hooks run only when no view is held, so the surrounding chrome
            // is added once and kept across later swaps.
            if(changedView == null){
                addBeforeChangedView();
                attachView(this, view.getView());
                addAfterChangedView();
            }
            else{
                replaceChangedView(changedView.getView(), view.getView());
                changedView.onDestory();
            }
            view.onChangedViewShown();
            changedView = view;
        }
    }

    public void removeChangedView(){

    }

    /**
     * Puts newView at oldView's index in the same parent, with the same layout params, so
     * positioning rules carry over. Returns false without changes if either view is null, both are
     * the same view, or the old one has no ViewGroup parent.
     */
    private boolean replaceChangedView(final View oldView, final View newView) {
        if (oldView == null || newView == null || (oldView == newView)) {
            return false;
        }
        if (!(oldView.getParent() instanceof ViewGroup)) {
            return false;
        }

        // Any recording in an AR make view tagged inside the outgoing view is cancelled before
        // that view leaves the hierarchy.
        View view = oldView.findViewWithTag("ARMAKEVIEW");
        if (view instanceof ARMakeView) {
            ((ARMakeView) view).cancelRecordingForExit();
        }

        // remove from the old parent
        removeFromParent(newView);

        ViewGroup viewGroup = (ViewGroup) oldView.getParent();
        int index = viewGroup.indexOfChild(oldView);
        ViewGroup.LayoutParams params = oldView.getLayoutParams();
        newView.setLayoutParams(params);
        // Adding before removing keeps index valid: the new view takes oldView's slot, and oldView
        // shifts one place right before it is removed.
        viewGroup.addView(newView, index);
        viewGroup.removeView(oldView);
        return true;
    }

    /**
     * New views get fresh params of full width and wrapped height and are appended after existing
     * children.
     */
    private boolean attachView(final ViewGroup parent, final View view) {
        if (parent == null || view == null) {
            return false;
        }
        // remove from the old parent
        removeFromParent(view);
        // add to new parent
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(view, params);
        return true;
    }

    private void removeFromParent(View child) {
        if (child == null || child.getParent() == null) {
            return;
        }
        ViewGroup oldParent = (ViewGroup) child.getParent();
        if (oldParent != null) {
            oldParent.removeView(child);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onDetach() {
        // super.onDetach runs first and clears the shared manager and view cache, before the
        // current view is destroyed.
        super.onDetach();
        if(changedView != null){
            changedView.onDestory();
            removeView(changedView.getView());
            changedView = null;
        }
    }
}
