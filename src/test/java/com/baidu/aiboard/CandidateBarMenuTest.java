package com.baidu.aiboard;

import static com.baidu.aiboard.ImeServiceTest.lookAt;
import static com.baidu.aiboard.ImeServiceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.R;
import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.params.IconParam;
import com.baidu.input.ime.reconstruction.DraggableGridItemView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The candidate bar's logo menu and the popups it opens. Native graphics: the popups read the
 * nine-patch chunk of their pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CandidateBarMenuTest {

    private static ImeService showForATextField() {
        ImeService ime = new TextFieldHost().startInput(
                Robolectric.buildService(ImeService.class).create().get());
        TextFieldHost.giveWindowToken(ime);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        return ime;
    }

    @Test
    public void theLogoMenuOpensFromTheBarWithNothingTypedAndTheSoundPanelSavesItsChoice()
            throws Exception {
        // A fresh process: no popup view and no settings store from an earlier service.
        Global.keymapPopupView = null;
        PreferenceManager.defaultPreference = null;
        ImeService ime = showForATextField();
        View window = ime.getWindow().getWindow().getDecorView();

        // With nothing typed the bar draws its logo, icon 1 of the default candidate style.
        lookAt(ime);
        Rect[] icons = ReflectionHelpers.getField(ime.candidateView.candHandler, "iconRects");
        IconParam logo = ime.candidateView.candHandler.candParam.loader.getIcon(1);
        assertEquals(0xF0000 | 31, logo.keyCode);
        int[] barAt = new int[2];
        ime.candidateView.getContainer().getLocationInWindow(barAt);
        tap(window::dispatchTouchEvent, barAt[0] + icons[1].centerX(), barAt[1] + icons[1].centerY());
        ShadowLooper.idleMainLooper();
        assertTrue(Global.keymapPopupView.isShowing());

        // The menu's sound icon opens the key sound panel over the keyboard.
        View menu = Global.keymapPopupView.getRootView();
        int[] sound = menuIcon(menu, MenuFunction.CLICK_INDEX_SOUND);
        tap(menu::dispatchTouchEvent, sound[0], sound[1]);
        ShadowLooper.idleMainLooper();
        assertTrue(Global.keymapPopupView.isShowing());
        View panel = Global.keymapPopupView.getRootView();
        View tum = panel.findViewById(R.id.bt_tum);
        assertTrue(tum.isShown());
        int[] at = new int[2];
        tum.getLocationInWindow(at);
        tap(panel::dispatchTouchEvent, at[0] + tum.getWidth() / 2, at[1] + tum.getHeight() / 2);
        ShadowLooper.idleMainLooper();

        // Hiding the keyboard closes the panel (keys are held while a popup shows), which saves
        // the chosen sound, type 2, for the next start.
        ime.hideWindow();
        ShadowLooper.idleMainLooper();
        assertFalse(Global.keymapPopupView.isShowing());
        assertEquals(2, PreferenceManager.defaultPreference.getInt(
                PreferenceKeys.getInstance().getKey(152), 1));
    }

    private static int[] menuIcon(View view, MenuFunction function) {
        if (view instanceof DraggableGridItemView) {
            IMenuIcon icon = ReflectionHelpers.getField(view, "menuIcon");
            if (icon != null && icon.getMenuFunction() == function) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int[] at = menuIcon(((ViewGroup) view).getChildAt(i), function);
                if (at != null) {
                    return at;
                }
            }
        }
        return null;
    }
}
