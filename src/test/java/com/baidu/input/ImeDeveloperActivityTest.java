package com.baidu.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.input.pub.StrGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImeDeveloperActivityTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Before
    public void startOnTheProductionServers() {
        StrGroup.uriList = StrGroup.getUriArray(res);
    }

    @Test
    public void choosingTheSandboxServerSwitchesEveryRequestUrl() {
        ImeDeveloperActivity page = Robolectric.buildActivity(ImeDeveloperActivity.class).setup().get();
        ListView items = (ListView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("更换服务器地址", items.getAdapter().getItem(0));

        items.performItemClick(null, 0, 0);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.getListView().performItemClick(null, 1, 1);

        assertArrayEquals(StrGroup.getUrlTestArray(res), StrGroup.uriList);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(result != chooser && result.isShowing());
    }
}
