package com.baidu.input.accessibility;

import android.view.MotionEvent;
import android.view.View;

/**
 * A keyboard view that speaks through an AccessibilityHelper: hover events on its view go to
 * handleAccessibilityEvent while the helper is attached.
 */
public interface IAccessibilityView {

    View getView();

    void setHelper(AccessibilityHelper helper);

    AccessibilityHelper getHelper();

    void setHoverListener(View.OnHoverListener listener);

    void clearHoverListener();

    boolean handleAccessibilityEvent(View view, AccessibilityHelper helper, MotionEvent event);

    void onDetached();
}
