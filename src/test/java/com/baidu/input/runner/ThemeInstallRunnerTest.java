package com.baidu.input.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.baidu.aiboard.ImeService;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.theme.SkinPackage;
import com.baidu.input.theme.ThemeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeInstallRunnerTest {

    @Before
    public void startKeyboard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();
        // Installs wait while the keyboard shows; an earlier test may have left it shown.
        ThemeInstallRunner.setEnabled(true);
    }

    @After
    public void removeInstalledSkin() {
        FileSys.deleteDir(FilesManager.getInstance().getSkinPath("port/"));
    }

    private static int install(String name, String... entries) throws Exception {
        ThemeInfo skin = SkinPackage.write(name, entries);
        ThemeInstallRunner runner = new ThemeInstallRunner(null, skin, RuntimeEnvironment.getApplication());
        runner.run();
        return runner.getError();
    }

    private static String installedCss() {
        byte[] css = FileSys.readFile(FileSys.prepareDir(true, "port/") + "default.css", false);
        return css == null ? null : new String(css);
    }

    @Test
    public void skinPackageChecks() throws Exception {
        String info = StrGroup.buildSkinPath("info", (byte) 6);
        String fit = "Ocean\nme\n3\n1\nA";

        assertEquals(0, install("fit", info, fit, "320/", "", "320/port/", "", "320/port/default.css", "css-320",
                "720/", "", "720/port/", "", "720/port/default.css", "css-720", "gen.ini", "g"));
        assertEquals("css-320", installedCss());

        int noPreference = install("nopref", info, fit, "default.css", "css-root");
        assertEquals(8, noPreference);
        assertTrue(ThemeInstallRunner.isSuccess(noPreference));
        assertEquals("css-root", installedCss());

        assertEquals(8, install("newer", info, "Ocean\nme\n3\n2\nA", "default.css", "css-newer", "gen.ini", "g"));

        int noCss = install("nocss", info, fit, "gen.ini", "g");
        assertEquals(0x20, noCss);
        assertFalse(ThemeInstallRunner.isSuccess(noCss));
    }
}
