package com.baidu.input.theme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.input.manager.FilesManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseShareHandlerTest {

    @Test
    public void preparingLeavesAnEmptyCacheDirectoryForTheShareFiles() throws Exception {
        BaseShareHandler handler = new BaseShareHandler();
        File dir = FilesManager.getInstance().getDir("share_cache");
        dir.mkdirs();
        File old = new File(dir, "skin_qq1000.jpg");
        old.createNewFile();

        assertTrue(handler.prepareCacheDir());
        assertTrue(dir.isDirectory());
        assertFalse(old.exists());
    }
}
