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

        String typed = host.pressHardKey(ime, KeyEvent.KEYCODE_2);

        // The keypad's key code file maps digit 2 to key 2 of the main keymap, which is 'b' in
        // the shipped default keymap (keys a, b, c); a plain text field types it straight.
        assertEquals("b", typed);
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.field.getText()));
        assertEquals(0, KeymapLoaderWrapper.getKeymapLoader(0).keys[2].styleId);
    }
}
