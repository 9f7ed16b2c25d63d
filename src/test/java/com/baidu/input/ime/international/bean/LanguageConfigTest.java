package com.baidu.input.ime.international.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.ime.international.model.ILanguageConfigOperation;
import com.baidu.input.ime.international.model.LanguageConfigOperationCollector;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void inputTypeSettingsKeepTheirOrderAndLayoutsThroughTheConfigFile() throws Exception {
        LanguageConfigOperationCollector collector = LanguageConfigOperationCollector.create(new LanguageConfig());
        ILanguageConfigOperation portrait = collector.getPortraitOperation();
        portrait.addInputType("拼音", "9键", true);
        portrait.addInputType("英文", "26键", true);
        portrait.addInputType("语音", null, true);
        portrait.enable("拼音");
        portrait.enable("英文");
        portrait.enable("语音");
        portrait.setCurrent("zh", "拼音");
        portrait.sort(Arrays.asList("英文", "拼音"));
        portrait.setLayoutName("拼音", "26键");
        collector.getLandscapeOperation().addInputType("拼音", "26键", true);

        File file = new File(folder.getRoot(), "language_config");
        assertTrue(FileUtils.writeObject(collector.getConfig(), file));
        LanguageConfigOperationCollector read =
                LanguageConfigOperationCollector.create((LanguageConfig) FileUtils.readObject(file));

        ILanguageConfigOperation stored = read.getPortraitOperation();
        assertTrue(stored.isPortrait());
        assertEquals(Arrays.asList("英文", "拼音", "语音"), stored.getSelectedLocales());
        assertEquals(1, stored.indexOf("拼音"));
        assertEquals("26键", stored.getLayoutName("拼音"));
        assertEquals("拼音", stored.getLinkedLocale("zh"));
        assertTrue(stored.isPinnedLocale("拼音"));
        assertFalse(read.getLandscapeOperation().isActive("拼音"));
        assertEquals("26键", read.getLandscapeOperation().getLayoutName("拼音"));
    }
}
