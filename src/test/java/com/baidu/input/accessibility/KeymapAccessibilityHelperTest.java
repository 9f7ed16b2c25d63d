package com.baidu.input.accessibility;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.InputType;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.params.KeyParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeymapAccessibilityHelperTest {

    @Test
    public void hoveringOverTheKeyAWithTouchExplorationOnSpeaksA() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = host.getPackageName();
        InputConnection ic = field.onCreateInputConnection(info);

        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        ime.onInitializeInterface();
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        // The system hands the window its token before the input view starts.
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        ime.onStartInputView(info, false);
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
