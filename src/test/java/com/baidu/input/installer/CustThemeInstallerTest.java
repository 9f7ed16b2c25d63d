package com.baidu.input.installer;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.content.DialogInterface;

import com.baidu.input.R;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.ThemeInstallRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustThemeInstallerTest {

    @After
    public void installsAllowedAgain() {
        ThemeInstallRunner.setEnabled(true);
    }

    @Test
    public void acceptingTheThemeOverTheDefaultOneCopiesItsFileForInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StrGroup.loadResources(app, true);
        PreferenceManager.defaultPreference.putString(
                PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1_NAME),
                app.getString(R.string.label_def)).apply();
        // the runner itself is not under test here
        ThemeInstallRunner.setEnabled(false);
        File theme = File.createTempFile("cust", ".bdt");
        byte[] content = "my theme".getBytes("UTF-8");
        Files.write(theme.toPath(), content);

        CustThemeInstaller installer = new CustThemeInstaller(app, theme.getPath());
        installer.state = 37;
        installer.onClick(null, DialogInterface.BUTTON_POSITIVE);

        assertArrayEquals(content, FileSys.readFile(FilesManager.getInstance().getFilePath("custtb"), false));
    }
}
