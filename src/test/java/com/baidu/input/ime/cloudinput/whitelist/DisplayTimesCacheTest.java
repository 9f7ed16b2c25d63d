package com.baidu.input.ime.cloudinput.whitelist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.input.manager.FilesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class DisplayTimesCacheTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private File file;

    @Before
    public void setUp() {
        file = new File(FilesManager.getInstance().getFilePath("cdmt"));
        file.delete();
    }

    @Test
    public void countsOneDisplayPerMinuteAndKeepsRecentCountsAcrossARestart() throws Exception {
        long now = System.currentTimeMillis();
        write("5-3-3-" + now + "\nbroken-row\n0-1-1-1\n6-1-1-" + (now - 31 * DAY) + "\n");
        DisplayTimesCache cache = loaded(new DisplayTimesCache());

        assertFalse(cache.checkDisplay(5, 3));
        assertTrue(cache.checkDisplay(5, 4));
        assertFalse(cache.checkDisplay(6, 1));
        assertTrue(cache.checkDisplay(6, 0));

        assertTrue(cache.checkDisplay(7, 2));
        cache.addDisplayCount(7);
        assertTrue(cache.checkDisplay(7, 2));
        cache.addDisplayCount(7);
        assertFalse(cache.checkDisplay(7, 1));
        assertTrue(cache.checkDisplay(7, 2));
        cache.addDisplayCount(8);
        assertTrue(cache.checkDisplay(8, 1));
        assertTrue(cache.checkDisplay(-1, 1));
        cache.save();

        DisplayTimesCache restarted = loaded(new DisplayTimesCache());
        assertFalse(restarted.checkDisplay(5, 3));
        assertFalse(restarted.checkDisplay(7, 1));
        assertTrue(restarted.checkDisplay(6, 1));
    }

    @Test
    public void beyondThirtyEntriesTheLongestUnshownIsForgotten() throws Exception {
        long now = System.currentTimeMillis();
        StringBuilder rows = new StringBuilder();
        for (int id = 1; id <= 30; id++) {
            rows.append(id).append("-1-1-").append(now - id * 1000L).append('\n');
        }
        write(rows.toString());
        DisplayTimesCache cache = loaded(new DisplayTimesCache());
        assertFalse(cache.checkDisplay(30, 1));

        assertTrue(cache.checkDisplay(31, 1));

        assertTrue(cache.checkDisplay(30, 1));
        assertFalse(cache.checkDisplay(1, 1));
        assertFalse(cache.checkDisplay(28, 1));
    }

    private void write(String rows) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.getEncoder().encode(rows.getBytes("UTF-8")));
        }
    }

    private static DisplayTimesCache loaded(DisplayTimesCache cache) throws InterruptedException {
        for (int i = 0; i < 200 && !cache.getDebugInfo().contains("count="); i++) {
            Thread.sleep(10);
        }
        return cache;
    }
}
