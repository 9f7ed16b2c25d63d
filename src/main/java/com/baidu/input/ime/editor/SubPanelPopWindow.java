/*
 * Popup window that can switch its window layout type to application sub-panel just before it is
 * shown, calling the PopupWindow getter and setter by reflection. The switch happens when overlay
 * is enabled and either the IME is in float mode or overlay is forced. Once it has been applied, a
 * later show without those conditions restores the type recorded at construction. The flags may
 * change between shows, and each showAtLocation checks them again.
 */
package com.baidu.input.ime.editor;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.baidu.input.pub.Global;
import com.baidu.input.pub.ReflectUtils;

public class SubPanelPopWindow extends PopupWindow {
    private boolean overlayEnabled = true;
    private boolean forceOverlay = false;
    private int originalLayoutType = Integer.MIN_VALUE;
    /**
     * True while the type is set to sub-panel, so the recorded type is restored only after an
     * actual switch.
     */
    private boolean overlayApplied = false;
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public SubPanelPopWindow(View contentView) {
        super(contentView);
        
        // Record the starting type, for later restore.
        originalLayoutType = (Integer) ReflectUtils.invokeMethod(
            PopupWindow.class, 
            this, 
            "getWindowLayoutType", 
            null
        );
        
        if (Global.sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Only this one-view constructor does this, and only on API 22 and later, where the
            // method exists.
            setAttachedInDecor(false);
        }
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public SubPanelPopWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        
        // Record the starting type, for later restore.
        originalLayoutType = (Integer) ReflectUtils.invokeMethod(
            PopupWindow.class, 
            this, 
            "getWindowLayoutType", 
            null
        );
    }
    
    public void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
    }
    
    public void setForceOverlay(boolean force) {
        this.forceOverlay = force;
    }
    
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Decided again on every show, so toggling float mode between shows switches the type both
        // ways.
        if (shouldUseOverlay()) {
            ReflectUtils.invokeMethod(
                PopupWindow.class,
                this,
                "setWindowLayoutType",
                new Class[]{int.class},
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
            );
            overlayApplied = true;
        } else if (overlayApplied) {
            ReflectUtils.invokeMethod(
                PopupWindow.class,
                this,
                "setWindowLayoutType",
                new Class[]{int.class},
                originalLayoutType
            );
            overlayApplied = false;
        }
        
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
            // Failures to show the window are ignored
        }
    }
    
    private boolean shouldUseOverlay() {
        return overlayEnabled && (Global.isFloatMode() || forceOverlay);
    }
}
