package com.baidu.input.ime.hardkey;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.TextFieldHost;
import com.baidu.input.ime.params.KeymapLoaderWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "12key")
public class DigiHardkeyAdapterTest {

    @Test
    public void aKeypadDigitTypesTheCharacterOfTheKeymapKeyItPresses() throws InterruptedException {
        TextFieldHost host = new TextFieldHost();
        ImeService ime = host.startInput(Robolectric.buildService(ImeService.class).create().get());
        ShadowLooper.idleMainLooper();

        String typed = host.pressHardKey(ime, KeyEvent.KEYCODE_0);

        // The keypad's key code file maps digit 0 to key 11 of the digit keypad (keymap 8, keys
        // 1..12 in the order of a phone keypad), which is '0'; a plain text field types it
        // straight.
        assertEquals("0", typed);
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.field.getText()));
        assertEquals(0, KeymapLoaderWrapper.getKeymapLoader(8).keys[11].styleId);
    }
}
