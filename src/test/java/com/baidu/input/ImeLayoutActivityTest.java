package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeLayoutActivityTest {

    @Before
    public void freshShortcuts() {
        ReflectionHelpers.setStaticField(FLauncherManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FilesManager.class, "instance", null);
        Global.emojiPkgManager = null;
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
        ImageView icon = tools.getChildAt(0).findViewById(R.id.icon);
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());

        page.findViewById(R.id.bt_title).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(page.getString(R.string.cand_sort),
                ((TextView) page.findViewById(R.id.banner_heading)).getText().toString());
        assertEquals(4, findList(page.getWindow().getDecorView()).getCount());
    }

    @Test
    public void savedShortcutsWithTheInputModePairStillListTheTools() {
        FLauncherManager.getInstance().setCnMenuShortcuts(new short[]{3845, 3841, 3842, 3849});
        Application app = RuntimeEnvironment.getApplication();
        IntentManager.startTarget(app, (byte) 43, null);
        ImeLayoutActivity page = Robolectric.buildActivity(ImeLayoutActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(5, findList(page.getWindow().getDecorView()).getCount());

        FLauncherManager.getInstance().setCnMenuShortcuts(new short[]{3845, 3841, 3842, 3849});
        page.findViewById(R.id.bt_title).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, findList(page.getWindow().getDecorView()).getCount());
    }

    @Test
    public void theCustomEmojiPageListsTheMadeEmojisOnTheSdcardThreeToARow() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < 4; i++) {
            File dir = new File(FilesManager.getInstance().getSdcardPath(".emoji/diy/gen/"), String.valueOf(1000 + i));
            dir.mkdirs();
            new File(dir, "icon_" + i + ".png").createNewFile();
            new File(dir, "demo_" + i + ".gif").createNewFile();
        }

        IntentManager.startTarget(app, (byte) 44, null);
        ImeLayoutActivity page = Robolectric.buildActivity(ImeLayoutActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        ListView emojis = findList(page.getWindow().getDecorView());
        assertEquals(View.VISIBLE, emojis.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.err_hint).getVisibility());
        assertEquals(2, emojis.getCount());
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
