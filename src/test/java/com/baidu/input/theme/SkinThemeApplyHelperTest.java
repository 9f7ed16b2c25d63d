package com.baidu.input.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;

import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.TextFieldHost;
import com.baidu.input.runner.ThemeInstallRunner;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SkinThemeApplyHelperTest {

    @Before
    public void keyboardHidden() {
        // Installs wait while the keyboard shows; an earlier test may have left it shown.
        ThemeInstallRunner.setEnabled(true);
    }

    @After
    public void removeInstalledSkin() {
        FileSys.deleteDir(FilesManager.getInstance().getSkinPath("port/"));
    }

    @Test
    public void anInstalledSkinIsTheKeymapTheKeyboardDraws() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TextFieldHost host = new TextFieldHost();
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();

        ThemeInfo skin = SkinPackage.write("ink", SkinPackage.INK);
        final SkinThemeApplyHelper.Response[] done = new SkinThemeApplyHelper.Response[1];
        SkinThemeApplyHelper.applyInstall(new SkinThemeApplyHelper.InstallRequest(skin),
                new SkinThemeApplyHelper.ApplyListener() {
                    public void onStart(SkinThemeApplyHelper.Response result) {
                    }

                    public void onFinish(SkinThemeApplyHelper.Response result) {
                        done[0] = result;
                    }

                    public void onProgress(SkinThemeApplyHelper.Response result) {
                    }
                });
        for (int i = 0; i < 200 && done[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, done[0].mErrorCode);

        host.startInput(ime);
        ime.onStartInputView(host.info, false);
        ShadowLooper.idleMainLooper();
        KeyParam key = null;
        for (KeyParam k : ime.softKeyboardView.keymap.keys) {
            if (k != null) {
                key = k;
            }
        }
        assertEquals('x', key.textValueId);
        assertNotNull(key.normalStyle.getStyleParam());
    }
}
