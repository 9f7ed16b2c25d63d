package com.baidu.input.lazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LazyCorpusMangerTest {

    @Before
    public void freshManager() {
        ReflectionHelpers.setStaticField(LazyCorpusManger.class, "instance", null);
        new File(LazyCorpusManger.getListFilePath()).delete();
    }

    @Test
    public void aBrokenCopyOfADefaultCorpusFallsBackToTheBundledOne() throws IOException {
        File copy = new File(LazyCorpusManger.getCorpusIniPath(2));
        copy.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write("{\"ID\":2,\"Name\":\"\",\"List\":[]}".getBytes());
        }

        ArrayList<LazyInfo> list = LazyCorpusManger.getInstance().getUpdatedList();
        assertEquals(LazyCorpusManger.lazyTypes.length, list.size());
        assertEquals(0, list.get(0).id);
        assertEquals(2, list.get(2).id);
        assertEquals("流行语", list.get(2).mName);

        assertEquals(4, LazyCorpusParse.getContents(2).size());
        assertFalse(copy.exists());
    }

    @Test
    public void aStoredListDropsTheNewYearCorpusAndRegainsTheTailOneAtSlotThree() {
        ArrayList<LazyInfo> stored = new ArrayList<>();
        for (int id : new int[] {0, 1, 19, 2, 4}) {
            LazyInfo info = new LazyInfo();
            info.id = id;
            info.mName = "c" + id;
            stored.add(info);
        }
        LazyCorpusManger.saveList(stored);

        ArrayList<LazyInfo> list = LazyCorpusManger.getInstance().getUpdatedList();
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).id;
        }
        assertEquals("[0, 1, 2, 20, 4]", Arrays.toString(ids));
        assertEquals(20, LazyCorpusParse.loadInfoList(LazyCorpusManger.getListFilePath()).get(3).id);
    }
}
