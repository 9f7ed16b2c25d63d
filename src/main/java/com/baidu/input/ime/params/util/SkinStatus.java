/*
 * Tracks the skinEnabled flag and gives access to related input state. refreshSkinEnabled reads a
 * string preference and sets skinEnabled by whether it contains a fixed marker string. When the
 * flag turns from true to false, it stops the candidate view's skin animation. SkinAnimationUtil
 * reads skinEnabled through Global.imeService.skinStatus. The other methods forward to
 * ServiceLocator3's state or check the active keymap and candidate handler, and each instance owns
 * a SkinPadUtil.
 */
package com.baidu.input.ime.params.util;

import com.baidu.ImeState;
import com.baidu.ServiceLocator3;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

public class SkinStatus {
    public boolean skinEnabled = false;
    protected SkinPadUtil padUtil = new SkinPadUtil();

    public boolean isDualCandMode() {
        // False when no keymap loader is active or it has no panel; otherwise the result is the
        // panel's dualCand flag.
        return (KeymapLoader.activeInstance != null
                && KeymapLoader.activeInstance.panel != null)
                ? KeymapLoader.activeInstance.panel.dualCand : false;
    }

    public ImeState getState() {
        return ServiceLocator3.getState();
    }

    public SkinPadUtil getPadUtil() {
        return padUtil;
    }

    /**
     * Returns null when the default preference store is absent or the key is unset.
     */
    private String readSkinSetting() {
        // Read the skin setting from preferences
        String skins = null;
        IPreference p = PreferenceManager.defaultPreference;
        if (p != null) {
            skins = p.getString(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1), null);
        }
        return skins;
    }

    public void refreshSkinEnabled() {
        // Read & update skin settings.
        String s = readSkinSetting();
        boolean preEnable = skinEnabled;
        if (s != null) {
            // Enabled only when the stored setting contains this exact marker; a missing setting
            // disables it.
            skinEnabled = s.contains("be5f5011f186b6fba95289ac69259272");
        } else {
            skinEnabled = false;
        }

        // Stops and recycles the animation only on a true-to-false change, so repeated refreshes
        // while disabled do nothing more.
        if (preEnable != skinEnabled
                && !skinEnabled && Global.imeService.candidateView != null) {
            Global.imeService.candidateView.skinAnimation.stop();
        }
    }

    public static boolean isInputSkinActive() {
        return ServiceLocator3.getState().isSkinEnabled();
    }

    public static boolean isInputSkinVisible() {
        return ServiceLocator3.getState().isSimpleLayout();
    }

    public static boolean isCandHandlerReady() {
        CandHandler handler = (Global.imeService.candidateView == null)
                ? null : Global.imeService.candidateView.candHandler;
        // True only when the candidate view, its handler and the handler's candParam all exist and
        // applyMode returns false.
        return handler != null && handler.candParam != null && !handler.candParam.applyMode();
    }

    public boolean checkKeyState(int keyState) {
        return ServiceLocator3.getState().hasEvent(keyState);
    }
}
