package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.IntentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeLayoutActivityTest {

    @Before
    public void freshShortcuts() {
        ReflectionHelpers.setStaticField(FLauncherManager.class, "instance", null);
    }

    @Test
    public void candidateToolsAreListedCheckedAndTheTitleButtonOpensTheirOrder() {
        Application app = RuntimeEnvironment.getApplication();
        IntentManager.startTarget(app, (byte) 43, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ImeLayoutActivity page = Robolectric.buildActivity(ImeLayoutActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ListView tools = findList(page.getWindow().getDecorView());
        assertEquals(5, tools.getCount());
        assertTrue(((CheckBox) tools.getChildAt(0).findViewById(R.id.button)).isChecked());

        page.findViewById(R.id.bt_title).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(page.getString(R.string.cand_sort),
                ((TextView) page.findViewById(R.id.banner_heading)).getText().toString());
        assertEquals(4, findList(page.getWindow().getDecorView()).getCount());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
