package com.baidu.input.accessibility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.TextFieldHost;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.params.KeyParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeymapAccessibilityHelperTest {

    @Test
    public void hoveringOverTheKeyAWithTouchExplorationOnSpeaksA() {
        TextFieldHost host = new TextFieldHost();
        ImeService ime = host.startInput(Robolectric.buildService(ImeService.class).create().get());
        TextFieldHost.giveWindowToken(ime);
        ime.onStartInputView(host.info, false);
        ShadowLooper.idleMainLooper();

        ShadowAccessibilityManager accessibility = Shadows.shadowOf(
                (AccessibilityManager) ime.getSystemService(Context.ACCESSIBILITY_SERVICE));
        accessibility.setEnabled(true);
        accessibility.setTouchExplorationEnabled(true);

        SoftKeyboardView keyboard = ime.softKeyboardView;
        final List<AccessibilityEvent> sent = new ArrayList<>();
        ((ViewGroup) keyboard.getContainer().getParent()).setAccessibilityDelegate(
                new View.AccessibilityDelegate() {
                    @Override
                    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child,
                            AccessibilityEvent event) {
                        sent.add(AccessibilityEvent.obtain(event));
                        return false;
                    }
                });
        KeyParam keyA = null;
        for (KeyParam key : keyboard.keymap.keys) {
            if (key != null && key.textValueId == 'a') {
                keyA = key;
            }
        }
        Rect bounds = keyA.keyBounds;
        long now = SystemClock.uptimeMillis();
        MotionEvent hover = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_ENTER,
                bounds.centerX(), bounds.centerY(), 0);
        hover.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        keyboard.getContainer().dispatchGenericMotionEvent(hover);

        assertEquals(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, sent.get(0).getEventType());
        assertEquals("a", sent.get(0).getText().get(0).toString());
    }
}
