package com.baidu.simeji.dpreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.baidu.simeji.preferences.SimejiMultiProcessPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceProviderTest {

    @Test
    public void multiProcessSettingIsKeptInTheProvidersFile() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceProvider provider = Robolectric.setupContentProvider(PreferenceProvider.class,
                "com.baidu.input.dpreference");
        assertSame(provider, PreferenceProvider.instance);

        SimejiMultiProcessPreference.saveStringPreference(app, "key_test", "value");

        assertEquals("value", provider.getDPreference("simeji_multi_preference").getPrefString("key_test", null));
        assertEquals("value", SimejiMultiProcessPreference.getStringPreference(app, "key_test", null));
    }
}
