package com.baidu.aiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.pub.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ImeServiceTest {

    private EditText field;
    private EditorInfo info;

    private ImeService startForATextField() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = host.getPackageName();
        InputConnection ic = field.onCreateInputConnection(info);

        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        ime.onInitializeInterface();
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        return ime;
    }

    @Test
    public void startedForATextFieldShowsTheSoftKeyboardOverTheLoadedCore() {
        ImeService ime = startForATextField();

        View shown = ReflectionHelpers.getField(ime, "mInputView");
        assertSame(ime.softKeyboardView.getContainer(), shown);
        assertNotNull(Global.imeCore);
        assertSame(ime, Global.imeService);
    }

    @Test
    public void aTapOnTheKeyAReachesTheField() {
        ImeService ime = startForATextField();
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();
        SoftKeyboardView keyboard = ime.softKeyboardView;
        KeyParam keyA = null;
        for (KeyParam key : keyboard.keymap.keys) {
            if (key != null && key.textValueId == 'a') {
                keyA = key;
            }
        }
        Rect bounds = keyA.keyBounds;

        long now = SystemClock.uptimeMillis();
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                bounds.centerX(), bounds.centerY(), 0));
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP,
                bounds.centerX(), bounds.centerY(), 0));
        ShadowLooper.idleMainLooper();

        assertEquals("a", field.getText().toString());
    }
}
