package com.baidu.input.theme;

import com.baidu.input.manager.FilesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A skin package as the skin store downloads it: a .bds zip in the skins dir, entries given as
 * name, content pairs.
 */
public final class SkinPackage {

    private SkinPackage() {
    }

    /** Writes the package and returns the skin that names it, as the skin screens hand it on. */
    public static ThemeInfo write(String name, String... entries) throws IOException {
        File file = new File(FilesManager.getInstance().getDirPath("skins/"), name + ".bds");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        ThemeInfo skin = new ThemeInfo((byte) 4);
        skin.path = file.getPath();
        return skin;
    }
}
