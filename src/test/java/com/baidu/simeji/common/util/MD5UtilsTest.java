package com.baidu.simeji.common.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MD5UtilsTest {

    @Test
    public void directoryHashJoinsSortedChildNamesWithTheirHashes() throws Exception {
        File dir = Files.createTempDirectory("md5").toFile();
        write(new File(dir, "b.txt"), "bee");
        write(new File(dir, "a.txt"), "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.getFileMD5String(new File(dir, "a.txt")));

        String expected = MD5Utils.getMD5String("a.txt900150983cd24fb0d6963f7d28e17f72"
                + "b.txt" + MD5Utils.getMD5String("bee"));
        assertEquals(expected, MD5Utils.getFileMD5String(dir));
        assertEquals("empty", MD5Utils.getFileMD5String(new File(dir, "missing")));
    }

    private static void write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
