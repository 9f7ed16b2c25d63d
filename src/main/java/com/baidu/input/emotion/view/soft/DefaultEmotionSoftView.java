/*
 * Lays out the soft emotion panel: the current type's soft view, plus a FloatingTypeSwitchView at
 * the left edge, aligned to that view's bottom, over a vertical gradient background. On attach it
 * listens for type switches, keymap size changes and RxBus fab_state_change messages, then posts a
 * message that opens and shows the menu. Each type switch swaps in that type's soft view, tags it
 * with changedViewId and points the menu at it. Detach removes the size listener, clears the
 * keymap views, closes and drops the menu, and shuts down LifeManager.
 */
package com.baidu.input.emotion.view.soft;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.IEmotionType;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.view.EmotionSwitchView;
import com.baidu.input.emotion.view.tab.type.FloatingTypeSwitchView;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;
import com.baidu.input.ime.viewmanager.OnViewSizeChangeListener;
import com.baidu.input.ime.viewmanager.size.SizeInfor;
import com.baidu.input.ime.viewmanager.type.ViewType;
import com.baidu.input.pub.ImeBaseGlobal;
import com.hwangjr.rxbus.thread.EventThread;

/**
 * Hosts the per-type soft view and a floating menu for switching type. Setup and teardown are
 * skipped when ImeBaseGlobal.editorCategory is 5; EventBus registration always happens.
 */
public class DefaultEmotionSoftView extends EmotionSwitchView<EmotionSoftChangedView> implements IEmotionSoftView {

    private FloatingTypeSwitchView floatingTypeView;
    /**
     * The current soft view is given this id so the floating menu's ALIGN_BOTTOM rule can refer to
     * it.
     */
    private int changedViewId = R.id.soft_changed_view;

    /**
     * Narrows the soft view's reported height and width to short for the shared Global fields;
     * FloatingTypeSwitchView reads Global.scrollOffsetUnit only while it is being built, so a
     * later change does not resize an existing menu.
     */
    private OnViewSizeChangeListener sizeChangeListener = new OnViewSizeChangeListener() {
        @Override
        public void onViewSizeChanged(SizeInfor infor) {

            Global.scrollOffsetUnit = (short) infor.getViewHeight();
            Global.displayWidth = (short) infor.getViewWidth();
        }
    };

    public DefaultEmotionSoftView(Context context) {
        super(context);
    }

    public DefaultEmotionSoftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation
                .TOP_BOTTOM, new int[]{0xFFE5E6EB,0xFFF7F8FA});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        setBackground(gradientDrawable);
    }

    @Override
    protected void addAfterChangedView() {
        floatingTypeView = new FloatingTypeSwitchView(mContext);
        // Places the menu at the parent's left edge, with its bottom matching the bottom of
        // whichever view currently has changedViewId.
        RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        tmpParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tmpParams.addRule(ALIGN_BOTTOM,changedViewId);
        addView(floatingTypeView.getView(),tmpParams);
    }

    @Override
    protected void addBeforeChangedView() {

    }

    @Override
    public void onAttach() {
        // Registration comes before the category check, so handleMessage can run in every
        // category, and the post below reaches this view's own handler.
        RxBus.get().register(this);

        if (ImeBaseGlobal.editorCategory != 5) {
            super.onAttach();
            Emotion.getManager().addListener(this::onTypeSwitch);
            Emotion.getKeymapViewManager().addSizeChangeListener(ViewType.TYPE_SOFT, sizeChangeListener);
            // Opened and visible are both true, so handleMessage opens the menu and makes it
            // visible once the main thread delivers the message.
            RxBus.get().post("fab_state_change", new FabStateChangeMsg(true, true));
        }
    }

    @Override
    public void onDetach() {
        // Unregistering first stops handleMessage from running after floatingTypeView is set to
        // null below.
        RxBus.get().unregister(this);

        if (ImeBaseGlobal.editorCategory != 5) {
            super.onDetach();
            Emotion.getKeymapViewManager().removeSizeChangeListener(ViewType.TYPE_SOFT,sizeChangeListener);
            Emotion.getKeymapViewManager().clearAll();
            // The null check lets a repeated detach skip the menu teardown.
            if (floatingTypeView != null) {
                removeView(floatingTypeView.getView());
                floatingTypeView.closeMenu();
                floatingTypeView = null;
            }
            // DESTROY is dispatched before destroy() is called on the LifeManager.
            LifeManager.getInstance().dispatchEvent(LifeEvent.Event.DESTROY);
            LifeManager.getInstance().destroy();
        }
    }

    @Override
    public void onTypeSwitch(IEmotionType type,Bundle bundle) {
        // Takes the soft view for the type's selected index; on null, nothing changes and the
        // current view and menu state stay as they are.
        EmotionSoftChangedView emotionSoftView = type.getSoftView(type.getSelectedIndex());
        if (emotionSoftView != null) {
            switchChangedView(emotionSoftView,bundle);
            if (emotionSoftView.getView() != null) {
                // The new view takes over changedViewId so the menu's bottom alignment follows it
                // once requestRelayout runs.
                emotionSoftView.getView().setId(changedViewId);
            }
            floatingTypeView.setOnFabStateListener(changedView);
            requestRelayout();
            // Only types 0, 2 and 3 match a button, so any other type clicks nothing.
            floatingTypeView.clickFab(type.getType());
        }
    }

    @Subscribe(tags = @Tag("fab_state_change"),thread = EventThread.MAIN_THREAD)
    public void handleMessage(FabStateChangeMsg msg) {
        // The opened and visible flags are applied separately, so a message can close the menu and
        // still leave it shown.
        if (msg.isOpened()) {
            floatingTypeView.openMenu();
        } else {
            floatingTypeView.closeMenu();
        }
        if (msg.isVisible()) {
            floatingTypeView.getView().setVisibility(VISIBLE);
        } else {
            floatingTypeView.getView().setVisibility(GONE);
        }
    }

}
