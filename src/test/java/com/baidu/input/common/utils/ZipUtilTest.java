package com.baidu.input.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

    @Test
    public void extractsAcceptedEntriesInsideTheTargetAndCountsThem() throws Exception {
        File root = Files.createTempDirectory("zip").toFile();
        File zip = new File(root, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            put(out, "font.ttf", "glyphs");
            put(out, "sub/", null);
            put(out, "sub/b.txt", "bee");
            put(out, "notes.skip", "no");
            put(out, "../evil.txt", "up");
            put(out, "a/../../deep.txt", "deep");
            put(out, "empty.txt", "");
        }
        File target = new File(root, "out/fonts");

        int count = ZipUtil.extractZip(zip, target, (dir, name) -> !name.endsWith(".skip"));

        assertEquals(4, count);
        assertEquals("glyphs", read(new File(target, "font.ttf")));
        assertEquals("bee", read(new File(target, "sub/b.txt")));
        assertFalse(new File(target, "notes.skip").exists());
        assertEquals("up", read(new File(target, "evil.txt")));
        assertEquals("deep", read(new File(target, "a/deep.txt")));
        assertFalse(new File(root, "out/evil.txt").exists());
        assertFalse(new File(root, "out/deep.txt").exists());
        assertFalse(new File(target, "empty.txt").exists());
    }

    @Test
    public void aBrokenOrMissingZipExtractsNothing() throws Exception {
        File root = Files.createTempDirectory("zip").toFile();
        File broken = new File(root, "broken.zip");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a zip".getBytes("UTF-8"));
        }
        File target = new File(root, "out");

        assertEquals(-1, ZipUtil.extractZip(broken, target));
        assertEquals(0, ZipUtil.extractZip(new File(root, "missing.zip"), target));
        assertEquals(0, ZipUtil.extractZip(broken, null));
        assertTrue(target.isDirectory());
        assertEquals(0, target.list().length);
    }

    private static void put(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        if (text != null) {
            out.write(text.getBytes("UTF-8"));
        }
        out.closeEntry();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
