package com.baidu.input.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.input.ime.params.util.SkinPathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionParserTest {

    @Before
    public void loadTheFileExtensions() {
        SkinPathUtil.loadSkinArrays(RuntimeEnvironment.getApplication().getResources());
    }

    @Test
    public void onlyAnAnswerSayingUpdateYCarriesANewVersion() {
        assertFalse(new PatchUpdateSoftInstaller.VersionParser().parseResponse("<html>busy</html>"));
        assertFalse(new PatchUpdateSoftInstaller.VersionParser().parseResponse("{\"update\":\"N\",\"version\":\"9.1\"}"));

        PatchUpdateSoftInstaller.VersionParser plain = new PatchUpdateSoftInstaller.VersionParser();
        assertTrue(plain.parseResponse("{\"update\":\"Y\",\"version\":\"9.1\",\"dlink\":\"http://127.0.0.1/ime.apk\","
                + "\"size\":2048,\"updatetime\":\"1700000000\"}"));
        assertEquals("9.1", plain.version);
        assertEquals("http://127.0.0.1/ime.apk", plain.imeDownloadParam.url);
        assertEquals(2048, plain.imeDownloadParam.size);
        assertEquals("1700000000", plain.updateTime);
        assertFalse(plain.hasPatchUrl);
        assertFalse(plain.force);
        assertFalse(plain.wduUpdate);

        PatchUpdateSoftInstaller.VersionParser forced = new PatchUpdateSoftInstaller.VersionParser();
        assertTrue(forced.parseResponse("{\"update\":\"Y\",\"force_update\":1,\"wdu_update\":\"Y\","
                + "\"appsearch\":{\"label\":\"store\",\"downurl\":\"http://127.0.0.1/as.apk\",\"size\":10}}"));
        assertTrue(forced.force);
        assertTrue(forced.wduUpdate);
        assertEquals("store", forced.appSearchLabel);
        assertEquals(10, forced.appSearchParam.size);
    }
}
