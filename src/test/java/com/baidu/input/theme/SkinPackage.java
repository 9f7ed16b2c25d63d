package com.baidu.input.theme;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.StrGroup;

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

    /** A skin whose keymap has one key, x, over the whole panel (its style sheet is entry 5). */
    public static final String[] INK = {
            StrGroup.buildSkinPath("info", (byte) 6), "Ink\nme\n3\n1\nA",
            "gen.ini", "g",
            "port/default.css", "[GLOBAL]\n28=1\n[STYLE1]\n33=202020\n35=404040\n",
            "port/bdskt_11.ini", "[PANEL]\n5=400,100\n12=1\n[KEY1]\n16=0,0,400,100\n9=x\n17=x\n6=1\n"};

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
