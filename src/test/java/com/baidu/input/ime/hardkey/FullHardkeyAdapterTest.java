package com.baidu.input.ime.hardkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.TextFieldHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty")
public class FullHardkeyAdapterTest {

    @Test
    public void theKeyAOfAQwertyKeyboardTypesInTheTextField() throws InterruptedException {
        TextFieldHost host = new TextFieldHost();
        ImeService ime = host.startInput(Robolectric.buildService(ImeService.class).create().get());
        ShadowLooper.idleMainLooper();

        // The first key of a hardware keyboard puts the service in hardware mode, then the adapter
        // hands it on; the core thread posts the result to the main looper.
        String typed = host.pressHardKey(ime, KeyEvent.KEYCODE_A);

        // A plain text field under a hardware keyboard types the letter straight: no composing.
        assertEquals("a", typed);
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.field.getText()));
    }

    @Test
    public void theMenuKeyOfAQwertyKeyboardReachesTheAppOnRelease() throws InterruptedException {
        TextFieldHost host = new TextFieldHost();
        ImeService ime = host.startInput(Robolectric.buildService(ImeService.class).create().get());
        ShadowLooper.idleMainLooper();
        host.pressHardKey(ime, KeyEvent.KEYCODE_A);

        // The keyboard leaves the menu key to the app, its release included.
        assertFalse(ime.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(ime.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
    }
}
