package com.baidu.input.layout.widget;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RoundImageViewTest {

    @Test
    public void drawsInSoftwareOnApi15() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            RoundImageView view = new RoundImageView(RuntimeEnvironment.getApplication());

            assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
