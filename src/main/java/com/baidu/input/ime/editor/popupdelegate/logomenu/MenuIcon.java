/*
 * Represents one entry of the logo menu, bound to a MenuFunction that drives its click behaviour,
 * icon, equality and visibility. performClick refuses every click while AR emotion mode is active;
 * otherwise it moves the candidate-bar highlight for index functions, clears the LogoAnimManager
 * entry keyed by the display name, and then switches on the function. The cases toggle settings in
 * Global.option and ImePref, open popups through the shared Global.keymapPopupView, start screens
 * through IntentManager, or forward key codes to imeService.inputEventHandler. When a case ends
 * with break, functions that MenuFunction.hasToggle reports cause FLauncherManager.placeSecondIcon
 * to run. All shared state lives in static Global fields, and no instance state changes during a
 * click.
 */
package com.baidu.input.ime.editor.popupdelegate.logomenu;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.R;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.gamekeyboard.guide.GameKeyboardGuideDialog;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cloudinput.ui.SugSettingView;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.ime.editor.popupdelegate.LogoMenuDelegate;
import com.baidu.input.ime.editor.popupdelegate.TwoStepConfirmDelegate;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.LanguageCompat;
import com.baidu.input.ime.international.util.SkinCompatHelper;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.reconstruction.LogoMenuDataUtil;
import com.baidu.input.ime.reconstruction.factory.MenuIconFactory;
import com.baidu.input.ime.reconstruction.presenter.CandMenuIconPresenter;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.ime.smartreply.SmartReplySwitch;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.meeting.ui.activity.NoteListActivity;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.oem.ClassUtils;
import com.baidu.input.pref.HWKeyHandAlertDailog;
import com.baidu.input.pref.HwRecModeAlertDialog;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.SysInfo;
import com.baidu.StatsReporter;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

/**
 * 菜单功能类
 */

public class MenuIcon implements SugSettingView.OnDismissListener, IMenuIcon {
    /**
     * Set only by the constructor that takes a code; instances built with a custom icon keep 0
     * here, and getCode returns it unchanged.
     */
    private short code;

    /**
     * Drives the performClick switch, icon creation, equals and hashCode. Changing it through
     * setFunction also changes equality and the hash, so an instance already stored in a
     * hash-based collection would no longer be found under its old hash.
     */
    private MenuFunction function;
    private String       name;
    /**
     * Holds the supplied bitmap when hasCustomIcon is set; otherwise getIcon overwrites it with a
     * freshly built bitmap on each call.
     */
    private Bitmap       icon;
    // 判断icon是否是自定义的
    private volatile boolean hasCustomIcon = false;

    /**
     * Returns the same Bitmap as getIconBitmap, typed as Object, so the lazy-creation rule in
     * getIcon applies here too.
     */
    @Override
    public Object getIconDrawable() {
        return getIcon();
    }

    /**
     * Marks the icon as custom, so getIcon never replaces the given bitmap; code is left at 0.
     */
    public MenuIcon(MenuFunction function, String name, Bitmap icon) {
        this.function = function;
        this.name = name;
        this.icon = icon;
        hasCustomIcon = true;
    }

    /**
     * The icon stays null until the first getIcon call builds it from MenuIconFactory for this
     * function.
     */
    public MenuIcon(MenuFunction function, short code, String name) {
        this.code = code;
        this.function = function;
        this.name = name;
    }

    @Override
    public void performClick() {
        // This check comes before the highlight and logo-key steps, so in AR mode nothing but the
        // toast happens, and the trailing placeSecondIcon step is skipped as well.
        if (com.baidu.input.emotion.util.Global.isArModeActive()) {
            KeyboardToastCompat.showResToast(R.string.aremotion_others_function_disable, false);
            return;
        }

        // Character.toChars turns the code point into a String. It is built before the switch
        // because both the simplified-Chinese toast and the emoji-inversion-close toast append it.
        String noEntry = String.valueOf(Character.toChars(0x274c));

        ImeService imeService = Global.imeService;
        // The highlight moves only for functions FLauncherManager treats as index functions, and
        // only when the whole service → candidateView → candHandler chain is present.
        if (FLauncherManager.getInstance().isIndexFunction(function)
                && imeService != null && imeService.candidateView != null
                && imeService.candidateView.candHandler != null) {
            int p = LogoMenuDataUtil.getIndex(function);
            // The menu position from LogoMenuDataUtil is mapped to a slot on the candidate bar.
            // Any result outside [0, max) puts the highlight on the logo icon instead. With a
            // maximum of 5, an adjusted index of 7 or -1 calls setHighlightToIcon, while 2 calls
            // updateHighlightRect(2).
            int adjustedIndex = FLauncherManager.getInstance().getAdjustedIconIndex((short) p);
            if (adjustedIndex < 0 || adjustedIndex >= CandMenuIconPresenter.getMaxIconCount()) {
                imeService.candidateView.candHandler.setHighlightToIcon();
            } else {
                if (imeService != null && imeService.candidateView != null) {
                    imeService.candidateView.candHandler.updateHighlightRect(adjustedIndex);
                }
            }
        }
        // isVisible later asks LogoAnimManager about the same display-name key, so this removal
        // affects what isVisible returns for this entry.
        LogoAnimManager.getInstance().removeLogoKey(getDisplayName());
        // Runs for every function that passed the AR check, before any case-specific work.
        Global.imeService.inputStat.resetState();

        // A function without a case here still gets the highlight, logo-key and inputStat steps
        // above and the toggle step below.
        switch (function) {
            // 皮肤
            case CLICK_INDEX_THEME:
                //权限未申请
                if (!PermissionUtils.checkStoragePermission()) {
                    // A missing storage permission stops the click after the request. The later
                    // skin, counter and red-dot steps do not run, and the return also skips
                    // placeSecondIcon.
                    PermissionManager.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2,
                            null);
                    return;
                }

                // When skin installation is blocked, the menu closes and a hint names the target
                // string. The click then returns, so the stored skin fields below are not reset.
                if (SkinCompatHelper.isSkinInstallBlocked()) {
                    Global.keymapPopupView.dismiss();
                    String name = imeService.getResources().getString(R.string.intl_hint_target_zycj);
                    SkinCompatHelper.showHint(imeService,
                            imeService.getResources().getString(R.string.intl_hint_not_allow_install_skin, name), true);
                    return;
                }

                // checkSdcard refreshes Global.sdcardReady, which the next line reads, so the two
                // must stay in this order.
                SysInfo.checkSdcard(imeService);
                if (Global.sdcardReady) {
                    Global.option.addCount((short) 4);
                    ActionLogger.getInstance().log(56);
                    Stats.get(StatsReporter.class).recordByte((byte) 1, (byte) 1, (byte) 2);

                    IPreference preference = PreferenceManager.defaultPreference;
                    if (preference != null) {
                        // Four stored values describe a pending skin. If any is missing (negative
                        // type or id, null token, or version -1), the generic target 9 opens.
                        // Otherwise they travel in a Bundle. For example, type 3, id 12, a token,
                        // and version 5 lead to startAppMain(service, 0, 5, bundle).
                        int type = preference.getInt(275, -1);
                        int id = preference.getInt(276, -1);
                        String token = preference.getString(277, null);
                        int version = preference.getInt(278,
                                -1);
                        if (type < 0 || id < 0 || token == null || version == -1) {
                            IntentManager.startTarget(imeService, (byte) 9, "0");
                        } else {
                            Bundle params = new Bundle();
                            params.putInt("skin_type", type);
                            params.putInt("skin_id", id);
                            params.putString("skin_token", token);
                            IntentManager.startAppMain(imeService, 0, version, params);
                        }
                    }
                    CandHandler.resetMenuState();
                    Global.keymapPopupView.dismiss();
                } else {
                    KeyboardToastCompat
                            .showToast(imeService.getResources().getString(R.string.sdcard_removed), false);
                }

                // Runs whether or not the SD card was ready. It sets flag 1736 and clears 2813 and
                // 2894, which isVisible's theme case reads. It also writes -1/null back to
                // preferences 275–278, so the next theme click opens target 9 unless these are
                // stored again.
                if (Global.option != null) {
                    //更新红点
                    Global.option.setFlag(1736, true);
                    Global.option.setFlag(2813, false);
                    Global.option.setInt(2894, 0);

                    IPreference con = PreferenceManager.defaultPreference;
                    con.putInt(275, -1);
                    con.putInt(276, -1);
                    con.putString(277, null);
                    con.putInt(278, -1);
                    con.apply();
                }
                break;

            // 输入管家
            case CLICK_INDEX_IM:
                // Records the click, opens target 34, and tells the hint detector, if any, about
                // the event before closing the menu.
                Global.option.addCount((short) 8);
                Stats.get(StatsReporter.class).recordByte((byte) 1, (byte) 1, (byte) 4);
                IntentManager.startTarget(imeService, (byte) 34, null);
                if (imeService.inputEventHandler.hintDetector != null) {
                    imeService.inputEventHandler.hintDetector.dispatchEvent(
                            (byte) 2,
                            -1, 1);
                }
                CandHandler.resetMenuState();
                Global.keymapPopupView.dismiss();
                break;

            // CK
            case CLICK_INDEX_CK:
                //权限未申请
                if (!PermissionUtils.checkStoragePermission()) {
                    PermissionManager.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2,
                            null);
                    return;
                }

                // Clearing 2896 leaves isVisible's CK case returning early only when flag 2162 is
                // set.
                Global.option.addCount((short) 6);
                ActionLogger.getInstance().log(110);
                Stats.get(StatsReporter.class).recordByte((byte) 1, (byte) 1, (byte) 3);
                CandHandler.resetMenuState();
                Global.keymapPopupView.dismiss();
                IntentManager.startTarget(imeService, (byte) 1, null);
                Global.option.setInt(2896, 0);
                break;

            // 夜间模式关闭、开启
            case CLICK_INDEX_NIGHTMODE:
            case CLICK_INDEX_DAYMODE:
                // The order of these steps matters. reloadSkin flips the mode, save persists it,
                // and the toast and editor command below then read the new value.
                Global.option.addCount((short) 30);
                ActionLogger.getInstance().log(114);
                CandHandler.resetMenuState();
                imeService.reloadSkin((byte) 1);
                Global.option.save(true);//夜间模式开关
                Global.keymapPopupView.dismiss();
                String sun = String.valueOf(Character.toChars(0x1F31E));
                String moon = String.valueOf(Character.toChars(0x1F319));
                String toast;
                // The toast and the private command read ImePref.nightMode, which reloadSkin(1) toggled.
                // They report the new mode, so reloadSkin must stay above them.
                if (ImePref.nightMode) {
                    toast = String.format(imeService.getString(R.string.night_mode_on), moon);
                } else {
                    toast = String.format(imeService.getString(R.string.night_mode_off), sun);
                }
                // Only in an MM edit field is the new mode also sent to the editor as the private
                // command "1" (night) or "0" (day).
                if (imeService.isMmEdit()) {
                    String privateCmd = ImePref.nightMode ? String.valueOf(1) : String.valueOf(0);
                    imeService.getCurrentInputConnection().performPrivateCommand(privateCmd, null);
                }

                KeyboardToastCompat
                        .showToast(toast, true);
                break;

            // 调整键盘高度
            case CLICK_INDEX_ADJUSTHEIGHT:
                // In portrait with flag 70 set (the flag the single/double case flips), and
                // outside input types 37 and 36, this opens popup handler 16 with flag 2515 set
                // instead of the height popup. The break leaves the case. The other input types
                // fall through to the checks below.
                if (Global.isPortrait) {
                    if (Global.option.getFlag(70)) {
                        if (Global.imeService.inputStat.inputType != 37
                                && Global.imeService.inputStat.inputType != 36) {
                            if (Global.keymapPopupView != null) {
                                Global.keymapPopupView.dismiss();
                                Global.option.setFlag(2515, true);
                                Global.keymapPopupView.setPopupHandler((byte) 16);
                                Global.keymapPopupView.show(
                                        Global.imeService.getKeymapViewManager().getKeymapContainer());
                            }
                            break;
                        }
                    }
                }
                // With floatModeFlag set, the click only closes the menu and leaves float mode if
                // it is active. It shows no height popup and records no counters.
                if (ImePref.floatModeFlag) {
                    Global.keymapPopupView.dismiss();
                    //处于浮动模式下，退出浮动
                    if (Global.isFloatMode()) {
                        FloatModeManager.setFloatEnabled(false);
                    }
                    break;
                }
                // This is the normal path: record the click, then reopen the keymap popup with
                // handler 7 on the keymap container.
                Global.option.addCount((short) 10); //调整键盘高度
                ActionLogger.getInstance().log(112);
                Stats.get(StatsReporter.class).recordByte((byte) 1, (byte) 1, (byte) 5);
                Global.keymapPopupView.dismiss();
                Global.keymapPopupView.setPopupHandler((byte) 7);
                Global.keymapPopupView.show(imeService.getKeymapViewManager().getKeymapContainer());
                break;

            // 单双手模式
            case CLICK_INDEX_SINGLE:
            case CLICK_INDEX_DOUBLE:
                // The whole toggle runs only in portrait. A landscape click does nothing here
                // beyond the shared pre- and post-steps.
                if (Global.isPortrait) {
                    //如果处于手写模式，提示不能使用单手模式
                    if (Global.imeService.inputStat.inputType == 37
                        || Global.imeService.inputStat.inputType == 36) {
                        String logs = imeService.getString(R.string.single_mode_not_support_in_handwrite);
                        KeyboardToastCompat.showToast(logs, false);
                        break;
                    }
                    // When floating, the case first sends key code 96, the same code the
                    // float-mode menu case sends.
                    if (Global.isFloatMode()) {
                        imeService.inputEventHandler.handleKey(96);
                    }
                    // Flips flag 70. Turning it off records counter 34; turning it on records
                    // counter 36 and logs the action.
                    if (Global.option.getFlag(70)) {
                        Global.option.setFlag(70, false);
                        Global.option.addCount((short) 34);
                    } else {
                        Global.option.setFlag(70, true);
                        Global.option.addCount((short) 36);
                        ActionLogger.getInstance().log(118);
                    }
                    // Key code 112 is sent only after flag 70 has its new value.
                    imeService.inputEventHandler.handleKey(112);
                    Global.keymapPopupView.dismiss();
                    // When flag 70 is now on and flag 2507 has never been set, popup handler 16
                    // opens once, 200 ms later. Setting 2507 inside the runnable keeps later
                    // clicks from opening it again. This path clears 2515, while the adjust-height
                    // path sets it, and these are the two places that open handler 16.
                    if (Global.option.getFlag(70)) {
                        if (!Global.option.getFlag(2507)) {
                            // new Handler() binds to the calling thread's Looper, so performClick
                            // must run on a Looper thread, such as the main thread, for this post
                            // to work.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Global.option.setFlag(2507,
                                            true);
                                    Global.option.setFlag(2515, false);
                                    Global.keymapPopupView.setPopupHandler(
                                            (byte) 16);
                                    Global.keymapPopupView.show(
                                            Global.imeService.getKeymapViewManager().getKeymapContainer());
                                }
                            }, 200);
                        }
                    }
                }
                break;

            // 繁简体
            case CLICK_INDEX_TRADITIONAL:
            case CLICK_INDEX_SIMPLIFIED:
                // The toast text depends on which entry was clicked, but key37Enabled is inverted
                // without reading the function. The entry shown must therefore match the current
                // state for the toast to agree with the new value.
                String updateStr = String.valueOf(Character.toChars(0X1F44C));
                String resultStr = null;
                if (function == MenuFunction.CLICK_INDEX_TRADITIONAL) {
                    resultStr = String.format(imeService.getString(R.string.toast_menuicon_traditional_open),
                            updateStr);
                } else if (function == MenuFunction.CLICK_INDEX_SIMPLIFIED) {
                    resultStr = String.format(imeService.getString(R.string.toast_menuicon_traditional_close),
                            noEntry);
                }

                // Candidate flags are reset and the candidate view is redrawn before the new
                // setting is stored.
                Global.imeService.candidateView.candHandler.resetFlags(false, false);
                Global.imeService.candidateView.invalidate();
                Global.option.addCount((short) 38);
                ActionLogger.getInstance().log(120);
                // The new value is persisted under the key PreferenceKeys maps for PREF_KEY_BIG5,
                // and resetSysState then runs with it already in place.
                ImePref.key37Enabled = !ImePref.key37Enabled;
                PreferenceManager.defaultPreference.putBoolean(PreferenceKeys
                        .getInstance().getValue(PreferenceKeys.PREF_KEY_BIG5), ImePref.key37Enabled).apply();
                imeService.resetSysState();
                Global.keymapPopupView.dismiss(); // LogoMenu关闭按钮

                KeyboardToastCompat
                        .showToast(resultStr, true);
                break;

            //游戏键盘
            case CLICK_INDEX_GAME_KEYBOARD_OPEN:
            case CLICK_INDEX_GAME_KEYBOARD_CLOSE:
                // The menu closes first, so the guide dialog or game keyboard is not covered by
                // it.
                if (Global.keymapPopupView != null
                        && Global.keymapPopupView.isShowing()) {
                    Global.keymapPopupView.dismiss();
                }
                // Availability is refreshed right before it is read. Without a usable corpus, both
                // entries only show the guide.
                GameKeyboardManager.getInstance().updateCorpusAvailable();
                if (GameKeyboardManager.getInstance().isCorpusAvailable()) {
                    // The decision table works like this. CLOSE outside the game-float and
                    // tiny-voice-float states shows the guide; CLOSE inside either state exits the
                    // game keyboard. OPEN outside both states enters it; OPEN inside either state
                    // shows the guide.
                    if (function == MenuFunction.CLICK_INDEX_GAME_KEYBOARD_CLOSE) {
                        if (Global.imeService.getCurentState() != Global.imeService.getGameFloatCandState()
                            && Global.imeService.getCurentState() != Global.imeService.getTinyVoiceFloatCandState()) {
                            showGameKeyboardGuide();
                        } else {
                            GameKeyboardManager.getInstance().setGameKeyboardOpen(false);
                            Global.imeService.exitGameKeyBoard();
                        }
                    } else {
                        if (Global.imeService.getCurentState() != Global.imeService.getGameFloatCandState()
                            && Global.imeService.getCurentState() != Global.imeService.getTinyVoiceFloatCandState()) {
                            GameKeyboardManager.getInstance().setGameKeyboardOpen(true);
                            Global.imeService.enterGameKeyBoard();
                        } else {
                            showGameKeyboardGuide();
                        }
                    }
                } else {
                    showGameKeyboardGuide();
                }
                break;
            //和谐语料
            case CLICK_INDEX_HARMONY_CORPUS_OPEN:
            case CLICK_INDEX_HARMONY_CORPUS_CLOSE:
                // The click is always logged. The open/closed state is recorded, and the menu
                // closed, only when toggleSensitiveWords returns true.
                ActionLogger.getInstance().log(696);
                if (GameKeyboardManager.getInstance().toggleSensitiveWords()) {
                    if (function == MenuFunction.CLICK_INDEX_HARMONY_CORPUS_OPEN) {
                        GameKeyboardManager.getInstance().setHarmonyCorpusOpen(true);
                    } else {
                        GameKeyboardManager.getInstance().setHarmonyCorpusOpen(false);
                    }
                    if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                        Global.keymapPopupView.dismiss();
                    }
                }
                break;
            // Handler 30 is shown even if the menu was not showing; only a visible menu is
            // dismissed first.
            case CLICK_INDEX_FONTSIZE: {
                if (Global.keymapPopupView != null) {
                    if (Global.keymapPopupView.isShowing()) {
                        Global.keymapPopupView.dismiss();
                    }
                    Global.keymapPopupView.setPopupHandler((byte) 30);
                    Global.keymapPopupView.show(imeService.getKeymapViewManager().getKeymapContainer());
                }
                break;
            }
            //音量调节
            case CLICK_INDEX_SOUND:
                //音量调节
                if (function == MenuFunction.CLICK_INDEX_SOUND) {
                    // Records the click and replaces the menu with popup handler 24 on the keymap
                    // container.
                    Global.option.addCount((short) 40);
                    ActionLogger.getInstance().log(122);
                    Global.keymapPopupView.dismiss();
                    Global.keymapPopupView.setPopupHandler((byte) 24);
                    Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapContainer());
                    break;
                }

                Global.option.addCount((short) 44);
                ActionLogger.getInstance().log(126);
                Global.keymapPopupView.dismiss(); // LogoMenu关闭按钮
                imeService.inputEventHandler.showMenuDialog(function);
                break;

            //震动调节
            case CLICK_INDEX_VIBRATE:
                // The function is passed on so showMenuDialog can tell which dialog to open.
                Global.option.addCount((short) 42);
                ActionLogger.getInstance().log(124);
                Global.keymapPopupView.dismiss(); // LogoMenu关闭按钮
                imeService.inputEventHandler.showMenuDialog(function);
                break;

            // 手写切换
            case CLICK_INDEX_KEYWRITE:
            case CLICK_INDEX_NO_KEYWRITE:
                // When the handwriting file is ready, popup handler 27 replaces the menu.
                // Otherwise an alert is anchored on the soft keyboard view, and the menu is not
                // dismissed by this case.
                if (Global.isHandWritingFileReady()) {
                    Global.keymapPopupView.dismiss(); // CLOSE LogoMenu
                    Global.keymapPopupView.setPopupHandler((byte) 27);
                    Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapContainer());
                    ActionLogger.getInstance().log(406);
                } else {
                    HWKeyHandAlertDailog
                            .show(Global.getAppContext(), Global.imeService.softKeyboardView);
                }
                break;

            //小工具
            case CLICK_INDEX_TOOL_MANAGER:
                SysInfo.checkSdcard(imeService);
                // Android resource ids are positive, so a value above 0 means the SD card is
                // missing. In that case a toast appears and the click returns before the menu
                // closes or anything is counted.
                int warningResource = !Global.sdcardReady ? R.string.mm_nosd : 0;
                if (warningResource > 0) {
                    //给出提示
                    KeyboardToastCompat
                            .showToast(imeService.getString(warningResource), false);
                    return;
                }

                CandHandler.resetMenuState();
                Global.keymapPopupView.dismiss(); // LogoMenu关闭按钮
                IntentManager.startTarget(imeService, (byte) 47,
                        null);
                // Counter 370 and flag 1713 are each guarded against a null option.
                if (Global.option != null) {
                    Global.option.addCount((short) 370);
                }
                ActionLogger.getInstance().log(128);
                if (Global.option != null) {
                    Global.option.setFlag(1713, true);
                }
                break;

            //笔锋
            case CLICK_INDEX_HANDWRITE_MODE:
                // The handwriting recognition popup is created with the application context after
                // the menu closes.
                Global.keymapPopupView.dismiss(); // LogoMenu关闭按钮
                HwRecModeAlertDialog.showHwRecPopup(imeService.getApplicationContext());
                break;

            // 意见反馈
            case CLICK_INDEX_FEEDBACK:
                // Opens target 58 without closing the menu or resetting menu state.
                IntentManager.startTarget(imeService, (byte) 58, null);
                break;

            //平板-手机 换肤
            case CLICK_INDEX_PADMODE:
            case CLICK_INDEX_NON_PADMOD:
                // padFlag is true only for CLICK_INDEX_NON_PADMOD. That same function picks the
                // open_pad_skin toast, and the other picks close_pad_skin.
                boolean padFlag = function == MenuFunction.CLICK_INDEX_NON_PADMOD;
                Global.imeService.skinStatus.getPadUtil().setPadMode(padFlag);
                CandHandler.resetMenuState();
                Global.imeService.inputStat.setPadMode(padFlag);
                // In float mode, key code 96 is sent. Otherwise the current layout is looked up by
                // the language type and the layout code in inputStat, then reselected through a
                // new adapter. When no layout matches, nothing is reselected.
                if (Global.isFloatMode()) {
                    Global.imeService.inputEventHandler.handleKey(96);
                } else {
                    // reload keymap
                    ILanguageSetting langSetting = LanguageManager.getInstance().getLanguageSetting(Global.isPortrait);
                    Layout layout = LanguageCompat.findLayoutByCode(
                            langSetting.getTypeForLanguage(LanguageFactory.getCurrentLanguage()),
                            Global.imeService.inputStat.layoutCode);
                    if (layout != null) {
                        LayoutLeafNodeAdapter adapter = new LayoutLeafNodeAdapter(layout, langSetting);
                        adapter.setSelected(true);
                    }
                }
                Global.keymapPopupView.dismiss();
                KeyboardToastCompat.showToast(
                        imeService.getString(function == MenuFunction.CLICK_INDEX_NON_PADMOD ?
                                R.string.open_pad_skin : R.string.close_pad_skin), true);
                break;


            //浮动键盘关闭，开启
            case CLICK_INDEX_NOT_FLOAT_MODE:
            case CLICK_INDEX_FLOAT_MODE:
                // Four counters cover the orientation and direction: 538 and 540 in portrait, 554
                // and 556 in landscape. Only the portrait clicks are also logged.
                if (Global.option != null) {
                    if (Global.isPortrait) {
                        if (function == MenuFunction.CLICK_INDEX_FLOAT_MODE) {
                            Global.option.addCount(
                                    (short) 538);
                            ActionLogger.getInstance().log(58);
                        } else {
                            Global.option.addCount(
                                    (short) 540);
                            ActionLogger.getInstance().log(60);
                        }
                    } else {
                        if (function == MenuFunction.CLICK_INDEX_FLOAT_MODE) {
                            Global.option.addCount(
                                    (short) 554);
                        } else {
                            Global.option.addCount(
                                    (short) 556);
                        }
                    }
                }
                if (Global.imeService.candidateView.candHandler != null) {
                    Global.imeService.candidateView.candHandler.resetFlags(false, false);
                }
                Global.keymapPopupView.dismiss(); // CLOSE LogoMenu
                // Both the float and not-float entries send key code 96.
                imeService.inputEventHandler.handleKey(96);
                break;

            case CLICK_INDEX_EDITOR:
                // Editor, search and card search only forward their key codes (83, 82, 82) to the
                // input handler, which decides what happens next.
                imeService.inputEventHandler.handleKey(83);
                break;

            case CLICK_INDEX_SEARCH:
                imeService.inputEventHandler.handleKey(82);
                break;

            case CLICK_INDEX_CARD_SEARCH:
                imeService.inputEventHandler.handleKey(82);
                break;

            //语音按钮
            case CLICK_INDEX_VOICE:
                // Voice input starts only when RomUtil reports the required SDK level; otherwise a
                // not-supported toast is shown.
                if (RomUtil.isSdkAtLeast9()) {
                    startVoiceInput();
                } else {
                    KeyboardToastCompat
                            .showToast(imeService.getString(
                                    R.string.voice_rec_not_supported), false);
                }
                break;

            //表情开关
            case CLICK_INDEX_EMOJI:
                // A pending emoji logo animation count is cleared, along with flag 1709.
                if (Global.logoAnimCounts[1] > 0) {
                    Global.logoAnimCounts[1] = 0;
                    Global.option.setFlag(1709, false);
                }
                Global.option.addCount((short) 108);
                // Clearing 2895 and flag 2783 means isVisible's emoji case no longer returns
                // early, so visibility falls back to the LogoAnimManager status.
                Global.option.clearValue(2460);
                Global.option.setFlag(2783, false);
                Global.option.setInt(2895, 0);
                ActionLogger.getInstance().log(134);

                // Key code 7 is sent before the menu is dismissed.
                imeService.inputEventHandler.handleKey(7);
                Global.keymapPopupView.dismiss();
                break;

            //懒音开关
            case CLICK_INDEX_LAZY:
                // After key code 77, flags 2876 and 2814 and int 2897 are cleared. This makes
                // isVisible's lazy case fall through to the LogoAnimManager status. The menu is
                // not dismissed here.
                imeService.inputEventHandler.handleKey(77);
                Global.option.setFlag(2876, false);
                Global.option.setFlag(2814, false);
                Global.option.setInt(2897, 0);
                break;

            case CLICK_INDEX_SYN:
                IntentManager.startTarget(imeService, (byte) 31, null);
                break;

            case CLICK_INDEX_INPUT_MANAGER:
            case CLICK_INDEX_INPUT_MANAGER_2:
                imeService.inputEventHandler.handleKey(84);
                break;

            case CLICK_INDEX_SUG:
                Global.keymapPopupView.dismiss();
                // This instance is passed as the dismiss listener, so onDismiss closes the
                // Global.floatPopupWindow assigned on the next line.
                SugSettingView sugSettingView = ClassUtils.createSugSettingView(imeService, this);
                Global.floatPopupWindow = new FloatPopupWindow(sugSettingView);
                int[] location = new int[2];
                // getImeLocation fills location, and the popup is placed at its negation relative
                // to the anchor. For example, an IME at (0, 1200) gives the offsets (0, -1200).
                // update then sizes the popup to the default keyboard width and height.
                Global.getImeLocation(location);
                Global.floatPopupWindow.setClippingEnabled(false);
                Global.floatPopupWindow.setFloatEnabled(true);
                // 根据中屏高度位置进行计算
                Global.floatPopupWindow.showAtLocation(imeService.getKeymapViewManager().getAnchorView(),
                        Gravity.NO_GRAVITY, -location[0], -location[1]);
                Global.floatPopupWindow.update(Global.keyboardWidthDefault, Global.keyboardHeightDefault);
                break;

            //关闭logoMenu
            case CLICK_INDEX_CLOSE_LOGOMENU:
                // This is the only case whose sole effect is closing the menu, and it tolerates a
                // null popup view.
                if (Global.keymapPopupView != null) {
                    Global.keymapPopupView.dismiss();
                }
                break;

            //隐藏键盘
            case CLICK_INDEX_HIDE_SOFTVIEW:
                // Hiding the keyboard is left to the input handler through key code 8.
                imeService.inputEventHandler.handleKey(8);
                break;

            //emoji表情颜色反转打开 ，关闭
            case CLICK_INDEX_EMOJI_INVER_OPEN:
            case CLICK_INDEX_EMOJI_INVER_CLOSE:
                //处理view
                if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                    Global.keymapPopupView.dismiss();
                }
                //打开功能
                if (function == MenuFunction.CLICK_INDEX_EMOJI_INVER_OPEN) {
                    TwoStepConfirmDelegate popupDelegate = new TwoStepConfirmDelegate(Global.keymapPopupView);
                    popupDelegate.setStep(0);
                    Global.keymapPopupView.setPopupHandler(popupDelegate, (byte) 31);
                    Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getPopupContainer());
                } else {
                    //关闭功能
                    PreferenceManager.defaultPreference.putBoolean(224, false).apply();
                    KeyboardToastCompat
                            .showToast(String.format(imeService.getString(R.string.toast_menuicon_emoji_inver_close),
                                    noEntry), false);
                }
                break;

            //自定义logoMenu
            case CLICK_INDEX_LOGOMENU_DIY:
                // The hidden menu part is revealed only outside compact mode, and only when the
                // current popup handler is a LogoMenuDelegate. The menu itself stays open.
                if (!DraggableManager.isCompactMode()) {
                    AbsPopupDelegate currentDelegate = Global.keymapPopupView.getPopupHandler();
                    if (currentDelegate instanceof LogoMenuDelegate) {
                        ((LogoMenuDelegate) currentDelegate).setMenuVisible(true);
                        ActionLogger.getInstance().log(362);
                    }
                }
                break;

            //国际化-语言切换
            case CLICK_INDEX_LANGUAGE:
                // Popup handler 47 always replaces any visible menu. The statistic 50144 is tagged
                // "intl" or "cn_logo" depending on whether the keymap is switchable.
                if (Global.keymapPopupView.isShowing()) {
                    Global.keymapPopupView.dismiss();
                }
                Global.keymapPopupView.setPopupHandler((byte) 47);

                Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapContainer());
                if (Global.isKeymapSwitchable()) {
                    StatisticsManager2.getInstance().record(50144,
                            "intl");
                } else {
                    StatisticsManager2.getInstance().record(50144,
                            "cn_logo");
                }
                break;

            //智能小秘书 开关
            case CLICK_INDEX_SMART_REPLY_ON:
                // The ON entry switches the feature off: it disables auto reply, resets the
                // manager, redraws candidates and shows the close text.
                SmartReplyManager.getInstance().disableAutoReply();
                SmartReplyManager.getInstance().resetAll();
                Global.imeService.candidateView.invalidate();
                KeyboardToastCompat
                        .showToast(SmartReplySwitch.getInstance().getCloseText(imeService), true);
                break;

            case CLICK_INDEX_SMART_REPLY_OFF:
                // The OFF entry switches it on. In test mode, target 37 opens first, and a static
                // callback calls toggleSmartReply for any result byte; an error does nothing.
                // Outside test mode, it toggles at once.
                if (Global.isTestMode()) {
                    IntentManager.startTarget(Global.imeService, (byte) 37, "38");
                    ImeUserExperienceActivity.callback = new ImeUserExperienceActivity.ResultCallback() {
                        @Override
                        public void onResult(byte result) {
                            toggleSmartReply();
                        }
                        @Override
                        public void onError(byte cause) {
                        }
                    };
                } else {
                    toggleSmartReply();
                }
                break;

            // 翻译
            case CLICK_INDEX_TRANSLATE:
                // Translation (122) and OCR (126) are forwarded as key codes only.
                imeService.inputEventHandler.handleKey(122);
                break;

            // OCR
            case CLICK_INDEX_OCR:
                imeService.inputEventHandler.handleKey(126);
                break;

            //游戏面板语料编辑
            case CLICK_INDEX_GAME_KEYBOARD_CORPUS_CLOSE:
            case CLICK_INDEX_GAME_KEYBOARD_CORPUS_OPEN:
                // Any open corpus edit window is closed first. A second click while the popup
                // shows only dismisses it, so the entry toggles popup handler 51. Opening it also
                // hides the floating container's soft view.
                if (GameCorpusSetting.getEditWindow() != null
                    && GameCorpusSetting.getEditWindow().isShowing()) {
                    GameCorpusSetting.getEditWindow().dismiss();
                }
                if (Global.keymapPopupView != null) {//打开 模式选择view
                    if (Global.keymapPopupView.isShowing()) {
                        Global.keymapPopupView.dismiss();
                    } else {
                        Global.keymapPopupView.setPopupHandler((byte) 51);
                        Global.keymapPopupView.show(imeService.getKeymapViewManager().getKeymapContainer());
                        KeyboardFloatingContainer.getInstance(Global.getAppContext()).setSoftViewVisible(View.INVISIBLE);
                    }
                }
                break;

            case CLICK_INDEX_GAMEFLOATKEYBOARD_FLOATTINYVOICE_SWITCH: {
                if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                    Global.keymapPopupView.dismiss();
                }
                if (GameCorpusSetting.getEditWindow() != null
                        && GameCorpusSetting.getEditWindow().isShowing()) {
                    GameCorpusSetting.getEditWindow().dismiss();
                }
                // Leaving a non-zero game state switches to the tiny-voice candidate state and
                // resets the state to 0. The corpus view is then toggled if it is open, or
                // released if it is not. In state 0, nothing beyond closing the popups happens.
                if (GameKeyboardManager.getInstance().getCurrentState() != 0) {
                    //跳转到普通面板
                    Global.imeService.switchToFloatTinyVoiceCandState();
                    GameKeyboardManager.getInstance().setCurrentState(0);
                    if (GameKeyboardManager.getInstance().isGameCorpusViewOpen()) {
                        KeyboardFloatingContainer.getInstance(Global.getAppContext()).toggleGameCorpus();
                    } else {
                        KeyboardFloatingContainer.getInstance(Global.getAppContext()).releaseGameCorpus();
                    }
                }
                break;
            }
            //飞单录音
            case CLICK_INDEX_MEETING:
                // The soft keyboard is hidden before the note list opens.
                ActionLogger.getInstance().log(750); // 飞单入口点击

                if (Global.imeService != null) {
                    Global.imeService.hideSoft(true);
                }

                Intent intent = new Intent(Global.imeService, NoteListActivity.class);
                // Starting an activity from the application context requires
                // FLAG_ACTIVITY_NEW_TASK, since that context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Global.getAppContext().startActivity(intent);
                break;
        }

        // This is reached only through a break; the early returns above never place the second
        // icon.
        boolean hasToggle = MenuFunction.hasToggle(function);
        if (hasToggle) {
            FLauncherManager.getInstance().placeSecondIcon();
        }
    }

    /**
     * Shared by the OFF entry and the test-mode callback. When SmartReplyManager reports
     * isAcsReady, auto reply is enabled, the bar check runs, candidates are redrawn and the open
     * text is shown; otherwise only the guide dialog appears.
     */
    private void toggleSmartReply() {
        if (SmartReplyManager.getInstance().isAcsReady()) {
            SmartReplyManager.getInstance().enableAutoReply();
            SmartReplyManager.getInstance().shouldShowBar();
            Global.imeService.candidateView.invalidate();
            KeyboardToastCompat
                    .showToast(SmartReplySwitch.getInstance().getOpenText(Global.imeService), true);
        } else {
            SmartReplyManager.getInstance().showGuideDialog();
        }
    }

    /**
     * The menu always closes. Key code 72 is sent only outside input types 40 and 53, with
     * entrance 1 set before the key so the voice panel sees it.
     */
    private void startVoiceInput() {
        Global.keymapPopupView.dismiss(); // CLOSE LogoMenu
        if (Global.imeService.inputStat.inputType != 40
                && Global.imeService.inputStat.inputType != 53) {
            VoicePanelEntranceManager.setEntrance(1);
            Global.imeService.inputEventHandler.handleKey(72);
            Stats.get(StatsReporter.class).recordByte((byte) 4, (byte) 1, (byte) 1);
        }
    }

    /**
     * Without a custom icon, a new bitmap is built from the factory on every call and replaces the
     * field. getIconDrawable and getIconBitmap both go through here.
     */
    public Bitmap getIcon() {
        if (!hasCustomIcon) {
            icon = MenuIconFactory.createIcon(function);
        }
        return icon;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public MenuFunction getMenuFunction() {
        return function;
    }

    /**
     * Returns false for every function; performClick relies on MenuFunction.hasToggle instead.
     */
    @Override
    public boolean isToggleable() {
        return false;
    }

    @Override
    public Bitmap getIconBitmap() {
        return getIcon();
    }

    /**
     * Returns false for every function; performClick dismisses Global.keymapPopupView itself in
     * the cases that need it.
     */
    @Override
    public boolean isCloseOnClick() {
        return false;
    }

    /**
     * Also changes which bitmap the next getIcon call builds when the icon is not custom.
     */
    public void setFunction(MenuFunction function) {
        this.function = function;
    }

    /**
     * Two instances are equal whenever their functions match, even if their names, codes or icons
     * differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof MenuIcon)) {
            return false;
        } else {
            MenuIcon item = (MenuIcon) obj;
            return function == item.function;
        }
    }

    @Override
    public int hashCode() {
        // Evaluates to 527 plus the function's hash, which matches equals. An enum's hashCode is
        // identity-based, so the value is stable only within one process.
        return 17 * 31 + function.hashCode();
    }

    @Override
    public short getCode() {
        return code;
    }

    @Override
    public boolean isVisible() {
        // Returns true early for the four red-dot functions in the states checked below.
        // Everything else falls through to the logo animation status.
        boolean ret = true;

        switch (function) {
            case CLICK_INDEX_THEME:
                // Returns true when 2894 is 1 or 2, or when flag 1736 is off. After a theme click
                // sets 2894 to 0 and 1736 on, neither holds, so the result comes from
                // LogoAnimManager.
                if (Global.option.getInt(2894) == 1 ||
                        Global.option.getInt(
                                2894
                        ) == 2
                        || !Global.option.getFlag(1736)) {
                    return ret;
                }
                break;
            case CLICK_INDEX_CK:
                // Returns true when 2896 is 1 or 2, or when flag 2162 is set.
                if (Global.option.getInt(2896) == 1 ||
                        Global.option.getInt(
                                2896
                        ) == 2
                        || Global.option.getFlag(2162)) {
                    return ret;
                }
                break;
            case CLICK_INDEX_EMOJI:
                // Returns true when 2895 is 1 or 2, or when flag 2783 is set. The emoji click
                // clears both.
                if (Global.option.getInt(2895) == 1 ||
                        Global.option.getInt(
                                2895
                        ) == 2
                        || Global.option.getFlag(2783)) {
                    return ret;
                }
                break;
            case CLICK_INDEX_LAZY:
                // Returns true when 2897 is 1 or 2, or when flag 2876 is set. The lazy click
                // clears both.
                if (Global.option.getInt(2897) == 1 ||
                        Global.option.getInt(
                                2897
                        ) == 2
                        || Global.option.getFlag(2876)) {
                    return ret;
                }
                break;
            default:
                break;
        }

        int logoStatusForKey
                = LogoAnimManager.getInstance().getLogoStatusForKey(getDisplayName());
        // Only statuses 1 and 2 count as visible. Any other value, such as 0, makes this return
        // false.
        return logoStatusForKey == 2 || logoStatusForKey == 1;
    }

    @Override
    public void onDismiss(boolean dismissedByParent) {
        // Closes the float popup opened by the SUG case, whether or not the parent caused the
        // dismissal.
        if (Global.floatPopupWindow != null) {
            Global.floatPopupWindow.dismiss();
        }
    }

    private void showGameKeyboardGuide() {
        // Each call builds a new guide dialog, anchored on the keymap anchor view.
        GameKeyboardGuideDialog dialog = new GameKeyboardGuideDialog();
        dialog.showAt(Global.imeService.getKeymapViewManager().getAnchorView());
    }
}
