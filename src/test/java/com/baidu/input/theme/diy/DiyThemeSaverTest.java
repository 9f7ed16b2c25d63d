package com.baidu.input.theme.diy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.baidu.input.ime.params.ThemeLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiyThemeSaverTest {

    private static int[] colors(ThemeLoader t) {
        return new int[] {t.topKeyColor, t.midKeyColor, t.lowKeyColor, t.keyHighlightColor,
                t.shiftColorA, t.shiftColorB, t.shiftColorC, t.shiftColorD,
                t.inputBordColor, t.inputBackColor, t.inputFontColor,
                t.backgroundColor, t.accentColor, t.filterColor, t.altFilterColor,
                t.keyColorA, t.keyColorB, t.keyColorC, t.keyColorD,
                t.iconColor, t.iconAltColorB, t.iconAltColor, t.hintColorD};
    }

    @Test
    public void eachSectionWhoseFlagIsSetIsReadBackByTheKeyboardsThemeLoader() throws Exception {
        ThemeLoader edited = new ThemeLoader();
        edited.setFlag(1 | 256 | 131072 | 1048576 | 16777216, true);
        int color = 0xff102030;
        edited.topKeyColor = ++color;
        edited.midKeyColor = ++color;
        edited.lowKeyColor = ++color;
        edited.keyHighlightColor = ++color;
        edited.shiftColorA = ++color;
        edited.shiftColorB = ++color;
        edited.shiftColorC = ++color;
        edited.shiftColorD = ++color;
        edited.inputBordColor = ++color;
        edited.inputBackColor = ++color;
        edited.inputFontColor = ++color;
        edited.backgroundColor = ++color;
        edited.accentColor = ++color;
        edited.filterColor = 0x7fffffff;
        edited.altFilterColor = ++color;
        edited.keyColorA = ++color;
        edited.keyColorB = ++color;
        edited.keyColorC = ++color;
        edited.keyColorD = ++color;
        edited.iconColor = ++color;
        edited.iconAltColorB = ++color;
        edited.iconAltColor = ++color;
        edited.ninePatchFileName = "keyshape_1.png";
        edited.ninePatchPadding = new Rect(1, 2, 3, 4);
        int[] expected = colors(edited);
        // The line section's flag is off, so its color is not saved.
        edited.hintColorD = ++color;

        File dir = Files.createTempDirectory("theme").toFile();
        DiyThemeSaver saver = new DiyThemeSaver(edited, null);
        saver.setThemeDir(dir.getPath());
        saver.saveCss(edited);
        ThemeLoader keyboard = new ThemeLoader();
        keyboard.loadFromDirectory(dir.getPath() + File.separator);

        assertArrayEquals(expected, colors(keyboard));
        assertEquals("keyshape_1.png", keyboard.ninePatchFileName);
        assertEquals(new Rect(1, 2, 3, 4), keyboard.ninePatchPadding);
    }

    @Test
    public void iconColoursOfAThemeWithAHighIconAlphaStayInTheirOwnSection() throws Exception {
        ThemeLoader edited = new ThemeLoader();
        edited.setFlag(16777216 | 33554432, true);
        edited.keyColorB = 0xff000001;
        edited.keyColorC = 0xff000002;
        edited.keyColorD = 0xff000003;
        // An icon alpha of 200 is kept as a byte, -56.
        edited.iconAlpha = (byte) 200;
        edited.iconColor = 0xff000004;
        edited.iconAltColorB = 0xff000005;
        edited.iconAltColor = 0xff000006;

        File dir = Files.createTempDirectory("theme").toFile();
        DiyThemeSaver saver = new DiyThemeSaver(edited, null);
        saver.setThemeDir(dir.getPath());
        saver.saveCss(edited);
        ThemeLoader keyboard = new ThemeLoader();
        keyboard.loadFromDirectory(dir.getPath() + File.separator);

        assertArrayEquals(colors(edited), colors(keyboard));
    }

    @Test
    public void aSavedBarIconIsLoadedAndKeptByTheKeyboardsThemeLoader() throws Exception {
        ThemeLoader edited = new ThemeLoader();
        edited.setFlag(2 | 4 | 8, true);
        edited.barMode = 1;
        edited.iconMode = 2;

        File dir = Files.createTempDirectory("theme").toFile();
        for (String name : new String[] {"bar.png", "icon.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        DiyThemeSaver saver = new DiyThemeSaver(edited, null);
        saver.setThemeDir(dir.getPath());
        saver.saveCss(edited);
        ThemeLoader keyboard = new ThemeLoader();
        keyboard.loadFromDirectory(dir.getPath() + File.separator);

        assertNotNull(keyboard.iconBitmap);
        assertTrue(keyboard.hasFlag(8));
    }

    @Test
    public void aSaverWithoutThemeInfoStillWritesTheInfoAndTokenFiles() throws Exception {
        File dir = Files.createTempDirectory("theme").toFile();
        DiyThemeSaver saver = new DiyThemeSaver(new ThemeLoader(), null);
        saver.setThemeDir(dir.getPath());
        saver.saveInfo("Mine");
        saver.saveToken("abc");
        saver.packTheme(new File(dir, "mine.zip"));

        assertEquals("Name=Mine\r\nMiniImeCode=102\r\nThemeType=1",
                new String(Files.readAllBytes(new File(dir, "Info.txt").toPath()), "UTF-8"));
        assertEquals("abc", new String(Files.readAllBytes(new File(dir, "Token.txt").toPath()), "UTF-8"));
    }
}
