package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.aiboard.ImeService;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.runner.ThemeInstallRunner;
import com.baidu.input.theme.SkinLocalView;
import com.baidu.input.theme.SkinPackage;
import com.baidu.input.theme.SkinRankAdapter;
import com.baidu.input.theme.SkinSortView;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeAppMainActivityTest {

    @Before
    public void storageReady() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the skin list scans this test's storage: the files manager must name it too
        ReflectionHelpers.setStaticField(FilesManager.class, "instance", null);
    }

    @After
    public void removeInstalledSkin() {
        FileSys.deleteDir(FilesManager.getInstance().getSkinPath("port/"));
    }

    @Test
    public void splashHidesAfterItsTime() {
        ImeAppMainActivity page = Robolectric.buildActivity(ImeAppMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImeAppMainActivity.class).putExtra("checkimestate", false)).setup().get();
        View splash = page.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void theSkinStoreTileOpensTheSkinsWhoseLocalListAppliesAnInstalledSkin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName ime = new ComponentName(app, ImeService.class);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(ime.getPackageName(), ime.getClassName(), "ime", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.flattenToShortString());
        Robolectric.buildService(ImeService.class).create();
        ThemeInstallRunner.setEnabled(true);
        ThemeInfo skin = SkinPackage.write("ink", SkinPackage.INK);
        ThemeArranger.getInstance().release();

        IntentManager.startTarget(app, (byte) 9, "0");
        ImeAppMainActivity page = Robolectric.buildActivity(ImeAppMainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());

        SkinLocalView local = find(page.getWindow().getDecorView(), SkinLocalView.class);
        assertTrue(local.isShown());
        assertEquals(page.getString(R.string.skin_local_manager_manager),
                ((TextView) local.findViewById(R.id.skin_local_manager_managerbutton)).getText().toString());
        GridView grid = find(local, GridView.class);
        // the skins lie in rows one under another: the second row starts below the whole first
        assertTrue(grid.getChildCount() > 2 && grid.getChildAt(2).getTop() >= grid.getChildAt(0).getBottom());
        // the grid lists the skins in ThemeArranger's order: the default, the custom one, then those installed
        int position = -1;
        List<ThemeInfo> listed = ThemeArranger.getInstance().getThemeList();
        for (int i = 0; i < listed.size(); i++) {
            if (skin.path.equals(listed.get(i).path)) {
                position = i;
            }
        }
        assertTrue(position >= 2 && position < grid.getAdapter().getCount());
        grid.getAdapter().getView(position, null, grid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_btn).performClick();
        for (int i = 0; i < 200 && FileSys.readFile(FileSys.prepareDir(true, "port/") + "default.css", false) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(SkinPackage.INK[5], new String(FileSys.readFile(FileSys.prepareDir(true, "port/") + "default.css", false)));
    }

    @Test
    public void theSortTabShowsItsFirst24CategoriesWhenTheServerListsMore() {
        ImeAppMainActivity page = Robolectric.buildActivity(ImeAppMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImeAppMainActivity.class).putExtra("checkimestate", false)).setup().get();
        SkinSortView sort = new SkinSortView(page, 3);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            list.append(i == 0 ? "" : ",").append("{\"name\":\"Cate ").append(i).append("\",\"cateid\":\"c").append(i).append("\",\"pic\":\"p.png\"}");
        }
        sort.parseSkinList("{\"domain\":\"http://127.0.0.1/\",\"list\":[" + list + "]}", 124);

        SkinRankAdapter shown = ReflectionHelpers.getField(sort, "skinAdapter");
        assertEquals(24, shown.getCount());
        assertEquals("Cate 23", shown.getSortSkinInfo(23).name);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
