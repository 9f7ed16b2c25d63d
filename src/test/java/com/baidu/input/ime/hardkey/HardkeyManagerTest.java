package com.baidu.input.ime.hardkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HardkeyManagerTest {

    @Test
    public void aKeyCodeFileMapsEachLayerAndAMalformedLineDropsTheWholeFile() {
        HardkeyManager manager = new HardkeyManager();
        manager.load(("# comment\n\n29 3 97 65\n[34]\n30 18 98 0 49\n")
                .getBytes(StandardCharsets.UTF_8), true);

        assertEquals(2, manager.mapCount);
        assertEquals('a', manager.mapKey(KeyEvent.KEYCODE_A, 0, 0));
        assertEquals('A', manager.mapKey(KeyEvent.KEYCODE_A, 1, 0));
        assertEquals('b', manager.mapKey(KeyEvent.KEYCODE_B, 1, 0));
        assertEquals('1', manager.mapKey(KeyEvent.KEYCODE_B, 1, 1));
        assertEquals(KeyEvent.KEYCODE_UNKNOWN, manager.mapKey(KeyEvent.KEYCODE_C, 0, 0));

        manager.load("29 3 97\n30 18\n".getBytes(StandardCharsets.UTF_8), true);

        assertFalse(manager.isLoaded());
        assertEquals(KeyEvent.KEYCODE_UNKNOWN, manager.mapKey(KeyEvent.KEYCODE_A, 0, 0));
    }
}
