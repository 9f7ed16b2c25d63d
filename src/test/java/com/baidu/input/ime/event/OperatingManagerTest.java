package com.baidu.input.ime.event;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.input.ime.params.util.SkinPathUtil;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OperatingManagerTest {

    @Test
    public void aBeanWithoutABannerKeepsTheFirstImageJustWritten() {
        // Names that are no web address are read from the assets.
        Context context = RuntimeEnvironment.getApplication();
        SkinPathUtil.loadSkinArrays(context.getResources());
        OperatingBean bean = new OperatingBean();
        bean.setId(7);
        bean.setType(2);
        bean.getIconUrls()[0] = "long_voice_local_white_list";
        bean.getIconXUrls()[0] = "long_voice_local_white_list";
        bean.getTimes()[2] = Long.MAX_VALUE / 1000;

        OperatingManager.getInstance().updateBeans(context, Collections.singletonList(bean), true);

        assertTrue(new File(OperatingManager.getBeanPath((byte) 2, 7)).exists());
    }
}
