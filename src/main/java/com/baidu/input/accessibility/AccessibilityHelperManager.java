package com.baidu.input.accessibility;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.pub.Global;

/**
 * Speaks the keyboard to a screen reader: while touch exploration is on, each registered keyboard
 * view (by kind) has a helper that turns its hover events into accessibility events, and texts
 * come from the string templates.
 */
public class AccessibilityHelperManager {

    /**
     * The candidate bar registers under this kind; its hovers go through a CandAccessibilityHelper.
     */
    private static final int KIND_CAND = 0;

    private final Context context;
    private final AccessibilityManager manager;
    private final SparseArray<IAccessibilityView> views = new SparseArray<>();
    private KeyMap keyMap;

    public AccessibilityHelperManager(Context context) {
        this.context = context;
        this.manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public boolean isEnabled() {
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public String getLabelText(int templateId) {
        return context.getString(templateId);
    }

    public String getDescriptionText(int templateId) {
        return context.getString(templateId);
    }

    public String getHintText(int templateId) {
        return context.getString(templateId);
    }

    public String getStateText(int templateId) {
        return context.getString(templateId);
    }

    public String getSpeechText(String template) {
        return template;
    }

    public String getFormattedText(int templateId, String text) {
        return context.getString(templateId, text);
    }

    public void register(int kind, IAccessibilityView view) {
        attachView(kind, view, kind == KIND_CAND
                ? new CandAccessibilityHelper(context, this) : new KeymapAccessibilityHelper(context, this));
    }

    public void attachView(int kind, final IAccessibilityView view, final AccessibilityHelper helper) {
        detachView(kind);
        views.put(kind, view);
        view.setHelper(helper);
        helper.attachView(view, new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                return isEnabled() && view.handleAccessibilityEvent(v, helper, event);
            }
        });
    }

    public void detachView(int kind) {
        IAccessibilityView view = views.get(kind);
        if (view != null) {
            views.remove(kind);
            view.clearHoverListener();
            if (view.getHelper() != null) {
                view.getHelper().detachView();
            }
        }
    }

    public void addPopup(int kind, IAccessibilityView view) {
        register(kind, view);
    }

    public void removePopup(int kind) {
        detachView(kind);
    }

    /**
     * The keymap whose keys the soft keyboard view speaks.
     */
    public void bindKeyMap(KeyMap keyMap) {
        this.keyMap = keyMap;
    }

    /**
     * Opens the keyboard popup of the given type in place of a panel that touch exploration
     * cannot use.
     */
    public void performAction(int popupType) {
        if (Global.keymapPopupView != null && Global.imeService != null) {
            Global.keymapPopupView.setPopupHandler((byte) popupType);
            Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
        }
    }

    public void notifyEvent(int eventType) {
        sendAccessibilityEvent(AccessibilityEvent.obtain(eventType));
    }

    public void announce(String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        sendAccessibilityEvent(event);
    }

    public void sendAccessibilityEvent(AccessibilityEvent event) {
        if (isEnabled()) {
            event.setPackageName(context.getPackageName());
            manager.sendAccessibilityEvent(event);
        }
    }

    public void destroy() {
        while (views.size() > 0) {
            detachView(views.keyAt(0));
        }
        keyMap = null;
    }
}
