package com.baidu.input.ime.viewmanager;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.baidu.input.ime.viewmanager.container.AbsImeParentContainer;
import com.baidu.input.ime.viewmanager.container.CandParentContainerView;
import com.baidu.input.ime.viewmanager.container.IImeParentContainer;
import com.baidu.input.ime.viewmanager.container.KeymapParentContainerView;
import com.baidu.input.ime.viewmanager.size.SizeInfor;
import com.baidu.input.ime.viewmanager.size.SizeInformer;
import com.baidu.input.ime.viewmanager.type.ViewType;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the two windows of the input method, the candidate window and the keyboard window, and
 * what each shows: the candidate keymap view, the soft keymap view and the module views opened
 * over the soft keymap. Size changes of the keyboard window reach the listeners of the size
 * informer.
 */
public class KeymapViewManager {

    private final Context context;

    private final IKeymapView candKeymapView;

    private final IKeymapView softKeymapView;

    private final CandParentContainerView candParent;

    private final KeymapParentContainerView softParent;

    private final FrameLayout robotViewGroup;

    private final List<View> moduleViews = new ArrayList<>();

    private final List<View> scrollViews = new ArrayList<>();

    private final CopyOnWriteArrayList<IViewChangeListener> viewChangeListeners = new CopyOnWriteArrayList<>();

    private final SizeInformer sizeInformer = new SizeInformer();

    private final Rect visibleRect = new Rect();

    private int keymapState;

    public KeymapViewManager(IKeymapView candKeymapView, IKeymapView softKeymapView,
                             IImeParentContainer candContainer, IImeParentContainer softContainer,
                             Context context) {
        this.context = context;
        this.candKeymapView = candKeymapView;
        this.softKeymapView = softKeymapView;
        candParent = new CandParentContainerView(context, candContainer);
        softParent = new KeymapParentContainerView(context, softContainer);
        robotViewGroup = new FrameLayout(context);
        candKeymapView.onCreate();
        softKeymapView.onCreate();
        attach(candParent, candKeymapView.getView());
        attach(softParent, softKeymapView.getView());
        softParent.addView(robotViewGroup, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static void attach(ViewGroup parent, View view) {
        if (view == null || view.getParent() == parent) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Context getContext() {
        return context;
    }

    // ---- windows ----

    public KeymapParentContainerView getInputView() {
        return softParent;
    }

    public CandParentContainerView getCandView() {
        return candParent;
    }

    public AbsImeParentContainer getParentContainer() {
        return softParent;
    }

    public AbsImeParentContainer getImeParentContainer() {
        return softParent;
    }

    /**
     * The keyboard window, which the cand states hand the service as its input view.
     */
    public View getKeyboardView() {
        return softParent;
    }

    /**
     * The candidate window, which the cand states hand the service as its candidates view.
     */
    public View getCandidateView() {
        return candParent;
    }

    public ViewGroup getContainerView() {
        return softParent;
    }

    /**
     * The frame the window shows the keyboard in, and the candidate view it shows: the "KEY_CAND"
     * and "KEY_INPUT" containers put their views over them (the soft and cand parents give their
     * views to the window, see StandardCandState).
     */
    public ViewGroup getKeyboardLayout() {
        ViewParent frame = getKeymapView().getParent();
        return frame instanceof ViewGroup ? (ViewGroup) frame : softParent;
    }

    public ViewGroup getCandLayout() {
        View cand = getCandidateView();
        return cand instanceof ViewGroup ? (ViewGroup) cand : candParent;
    }

    /**
     * The view the keyboard window shows now, which the menu's popups open over (the soft parent
     * gives its keymap view to the window, see StandardCandState.getInputView).
     */
    public View getKeymapContainer() {
        return getKeymapView();
    }

    public View getContainer() {
        return softParent;
    }

    public View getPopupContainer() {
        return softParent;
    }

    public View getKeymapRoot() {
        return softParent;
    }

    public ViewGroup getRobotViewGroup() {
        return robotViewGroup;
    }

    // ---- views ----

    public View getPrimaryKeymapView() {
        return softKeymapView.getView();
    }

    /**
     * The module view on top of the keyboard window, or null while the soft keymap shows.
     */
    public View getActiveView() {
        return moduleViews.isEmpty() ? null : moduleViews.get(moduleViews.size() - 1);
    }

    public View getSecondaryKeymapView() {
        return getActiveView();
    }

    public View getConverterView() {
        return getActiveView();
    }

    /**
     * The view the keyboard window shows now.
     */
    public View getKeymapView() {
        View active = getActiveView();
        return active != null ? active : softKeymapView.getView();
    }

    public View getCurrentView() {
        return getKeymapView();
    }

    public View getCurrentKeymap() {
        return getKeymapView();
    }

    public View getKeymapData() {
        return getKeymapView();
    }

    public View getAnchorView() {
        return getKeymapView();
    }

    public View getKeyboardAnchor() {
        return getKeymapView();
    }

    public View getShareAnchor() {
        return getKeymapView();
    }

    public View getGuideAnchor() {
        return getKeymapView();
    }

    public View getCandAnchor() {
        return candParent;
    }

    public View getAltAnchorView() {
        return candParent;
    }

    // ---- sizes ----

    private static int heightOf(View view) {
        return view != null ? view.getHeight() : 0;
    }

    public int getKeymapHeight() {
        return heightOf(getKeymapView());
    }

    public int getKeymapViewHeight() {
        return getKeymapHeight();
    }

    public int getKeyboardHeight() {
        return getKeymapHeight();
    }

    public int getContainerHeight() {
        return softParent.getHeight();
    }

    public int getCandHeight() {
        return heightOf(getCandidateView());
    }

    public int getCandidateBarHeight() {
        return getCandHeight();
    }

    public int getKeymapViewTop() {
        View view = getKeymapView();
        return view != null ? view.getTop() : 0;
    }

    public int getKeymapTop() {
        return getKeymapViewTop();
    }

    public int getTopOffset() {
        return Global.topOffset;
    }

    public int getKeymapTopOffset() {
        return Global.topOffset;
    }

    public int getKeymapOffset() {
        return Global.topOffset;
    }

    /**
     * The height the keyboard takes below the candidate window.
     */
    public int getBottomPadding() {
        return Global.inputHeight;
    }

    public void addSizeChangeListener(ViewType type, OnViewSizeChangeListener listener) {
        sizeInformer.addListener(type, listener);
    }

    public void removeSizeChangeListener(ViewType type, OnViewSizeChangeListener listener) {
        sizeInformer.removeListener(type, listener);
    }

    /**
     * Takes the new size of the keyboard window; the soft keymap view may adjust the height.
     */
    public void updateSize(SizeInfor size) {
        Rect rect = size.getVisibleRect();
        int oldHeight = softParent.getHeight();
        int height = softKeymapView.onKeymapSizeChanged(oldHeight, size.getViewHeight(), rect);
        sizeInformer.updateSoftSize(new SizeInfor(size.getViewWidth(), height, rect));
        candKeymapView.onKeymapSizeChanged(size.getViewWidth(), Global.topOffset, rect);
        sizeInformer.updateCandSize(new SizeInfor(candParent.getWidth(), getCandHeight(), null));
    }

    public void updateSize(int width, int height) {
        visibleRect.set(0, 0, width, height);
        updateSize(new SizeInfor(width, height, visibleRect));
    }

    public void setKeymapSize(int width, int height) {
        View view = getKeymapView();
        if (view != null && view.getLayoutParams() != null) {
            view.getLayoutParams().width = width;
            view.getLayoutParams().height = height;
            view.requestLayout();
        }
        updateSize(width, height);
    }

    public void setSoftSize(int width, int height) {
        setKeymapSize(width, height);
    }

    public void requestLayoutSize(int width, int height) {
        setKeymapSize(width, height);
    }

    /**
     * The keyboard's own view is measured again with its window: it is as tall as the keymap.
     */
    public void refreshLayout() {
        candParent.requestLayout();
        View keyboard = softKeymapView.getView();
        (keyboard != null ? keyboard : softParent).requestLayout();
    }

    public void onKeymapChanged(boolean sizeChanged, boolean expanded) {
        if (sizeChanged || expanded) {
            refreshLayout();
        }
        notifyViewChange(ViewType.TYPE_SOFT);
    }

    public void onConfigurationChanged() {
        candKeymapView.onConfigrationChanged();
        softKeymapView.onConfigrationChanged();
        refreshLayout();
    }

    /**
     * Forgets the sizes set by module views.
     */
    public void reset() {
        View view = softKeymapView.getView();
        if (view != null && view.getLayoutParams() != null) {
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.requestLayout();
        }
    }

    // ---- module views ----

    public void register(IViewChangeListener listener) {
        if (!viewChangeListeners.contains(listener)) {
            viewChangeListeners.add(listener);
        }
    }

    public void registerScrollView(View view) {
        if (!scrollViews.contains(view)) {
            scrollViews.add(view);
        }
    }

    private void notifyViewChange(ViewType type) {
        for (IViewChangeListener listener : viewChangeListeners) {
            listener.onViewChange(type);
        }
    }

    private void showTop() {
        View keyboard = softKeymapView.getView();
        View active = getActiveView();
        if (keyboard != null) {
            keyboard.setVisibility(active == null ? View.VISIBLE : View.GONE);
        }
        for (View view : moduleViews) {
            view.setVisibility(view == active ? View.VISIBLE : View.GONE);
        }
        notifyViewChange(ViewType.TYPE_SOFT);
    }

    /**
     * Opens a module view over the soft keymap.
     */
    public boolean showView(View view) {
        if (moduleViews.contains(view)) {
            moduleViews.remove(view);
        } else {
            attach(softParent, view);
        }
        moduleViews.add(view);
        showTop();
        return true;
    }

    /**
     * Puts the view in place of the module view on top.
     */
    public boolean replaceView(View view) {
        View active = getActiveView();
        if (active != null && active != view) {
            moduleViews.remove(active);
            softParent.removeView(active);
        }
        return showView(view);
    }

    /**
     * Shows the view in the candidate area in place of the one shown there.
     */
    public void setCandView(View view) {
        attach(candParent, view);
        for (int i = 0; i < candParent.getChildCount(); i++) {
            View child = candParent.getChildAt(i);
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
        notifyViewChange(ViewType.TYPE_CAND);
    }

    public void setCandSize(int width, int height, Rect visible) {
        sizeInformer.updateCandSize(new SizeInfor(width, height, visible));
    }

    public void hideView() {
        View active = getActiveView();
        if (active != null) {
            moduleViews.remove(active);
            softParent.removeView(active);
            showTop();
        }
    }

    public void clearViews() {
        for (View view : moduleViews) {
            softParent.removeView(view);
        }
        moduleViews.clear();
        scrollViews.clear();
        showTop();
    }

    public void backToKeymap() {
        clearViews();
    }

    public void clearAll() {
        clearViews();
        viewChangeListeners.clear();
    }

    public int getKeymapState() {
        return keymapState;
    }

    /**
     * Moves the soft keymap view into the given panel, or back into the keyboard window when the
     * panel is not a view group.
     */
    public void moveKeymap(View panel, int state) {
        keymapState = state;
        attach(panel instanceof ViewGroup ? (ViewGroup) panel : softParent, softKeymapView.getView());
    }
}
