/*
 * Holds the input method's settings in static fields that other classes read directly. load fills
 * these fields from the default preference store, from Global.option, and from the SoundUtils,
 * KeymapLoader, FloatModeManager and GameKeyboardManager helpers. While it reads, load also pushes
 * some values outward: the default-mode state, the voice entry and game corpus switches,
 * Global.searchEnabled and Global.option flag 2481. keyboardConfigBytes is built only by load with
 * set true, and pushKeyboardConfig sends whatever array that last built, or null before any such
 * load. The tail of load derives resolvedMode from handWritingMode, the qwerty option and Global's
 * state fields.
 */
package com.baidu.input.ime;

import android.content.Context;

import com.baidu.ServiceLocator3;
import com.baidu.AiPrefKeys;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.ime.toucheffect.SoundUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;

public final class ImePref {
    /**
     * Four switches filled by load: index 0 from PREF_KEY_EMOJI_ON_INPUT, 1 from
     * PREF_KEY_EMOJI_ON_LX, 2 from PREF_KEY_CIKUAUTOIMPORT and 3 from PREF_KEY_HASHARD. Index 3
     * also decides whether the tail of load clears Global's state.
     */
    public static boolean[] featureFlags = new boolean[4];
    public static boolean presetEnabled = true;
    @Deprecated
    public static int legacyValue = 0;
    @Deprecated
    public static boolean legacyFlag = false;
    /**
     * Parsed from PREF_KEY_UPFREQ_5_2 as an int and then narrowed to a byte, so stored text "300"
     * becomes 44. Text that fails to parse gives 0.
     */
    public static byte key87Level = 0;
    public static boolean presetOption = true;
    public static boolean key163Enabled = true;
    public static boolean key164Enabled = true;
    public static boolean key165Enabled = false;
    public static boolean presetSwitch = true;
    public static boolean presetToggle = true;
    public static int key97Value = 0;
    public static int key297Value = 0;
    public static boolean key60Enabled = false;

    public static boolean extraFlag;
    /**
     * Set to true on each load with set true instead of being read from the store, and
     * alwaysEnabledCopy is given the same value right after it.
     */
    public static boolean alwaysEnabled;
    public static boolean alwaysEnabledCopy;
    public static boolean key67Enabled;
    public static boolean key66Enabled;
    public static boolean key65Enabled;
    public static boolean key56Enabled;
    public static boolean key223Enabled;
    /**
     * This and key44Level, key12Level, key54Level and key64Level each take the first character of
     * a stored string minus '0', so "1" becomes 1.
     */
    public static byte key43Level;
    public static byte key44Level;
    public static boolean constantEnabled;
    public static boolean key39Enabled;
    public static boolean baseEnabled;
    public static boolean key40Enabled;
    /**
     * The AND of baseEnabled and key40Enabled. load sets baseEnabled to true just before computing
     * this, so after a load it equals key40Enabled.
     */
    public static boolean key40Effective;
    public static boolean key37Enabled;
    public static boolean deviceOption;
    public static boolean key53Enabled;
    public static byte key54Level;
    public static boolean key55Enabled;
    /**
     * 0 when PREF_KEY_PHRASE_4_SWITCH is off. Otherwise it is parsed from PREF_KEY_CPIDX, with "3"
     * as the default text.
     */
    public static byte key125Level;
    public static byte key12Level;
    public static boolean key72Enabled;
    public static String key138Text;
    public static String key77Text;
    public static boolean key57Enabled;
    /**
     * Holds the stored candidate size doubled plus 20, so the default size 2 gives 24.
     */
    public static byte key78Level;

    /**
     * 夜间模式
     */
    public static boolean nightMode;
    public static boolean key109Enabled;
    public static byte key64Level;
    public static boolean key106Enabled;
    public static boolean key142Enabled;
    /**
     * Once this is positive it stays through later loads; see the read in load.
     */
    public static byte key182Level;
    public static boolean key42Enabled;
    public static boolean key203Enabled;

    public static boolean key79Enabled;
    public static boolean voiceBarEnabled;
    public static boolean voiceTinyEnabled;
    public static boolean key11Enabled;
    public static byte soundLevel;
    public static int soundValue;
    public static int soundType;
    /**
     * A byte taken from either the skin-vibrate key or the plain vibrate key, depending on
     * KeymapLoader.themeMode.
     */
    public static byte vibrateLevel;
    public static byte key58Level;
    public static boolean presetState = true;
    public static boolean key192Enabled = true;
    public static boolean floatModeEnabled = false;
    public static boolean floatModeShown = false;
    public static boolean floatModeFlag = false;
    /**
     * 255 until the first load with set true, which replaces it with
     * FloatModeManager.getFloatAlpha().
     */
    public static int floatModeAlpha = 255;
    public static boolean key216Enabled = false;
    public static boolean key283Enabled = false;
    public static boolean key294Enabled = false;
    /**
     * Default texts for the portrait and landscape mode keys. The value 7 is outside the accepted
     * range 0 to 2, and load also maps out-of-range or unparsable values to 7.
     */
    public static final String DEFAULT_VALUE_45 = String.valueOf(7);
    public static final String DEFAULT_VALUE_46 = String.valueOf(7);
    public static byte key296Level;
    /**
     * Ends in the range -3 to 5 after the clamp and shift done in load.
     */
    public static byte offsetLevel;
    public static boolean key63Enabled;
    public static boolean key73Enabled;
    public static boolean key74Enabled;
    public static boolean key75Enabled;
    public static byte key47Level;

    /**
     * 0, 1 or 2 when the stored value is in range, otherwise 7. It becomes 1 whenever
     * SysInfo.isStandardDevice() is false.
     */
    public static int key45Mode;
    public static int key46Mode;
    public static byte key49Level;

    /**
     * Derived in the tail of load: 2 while Global.stateActive is true, otherwise handWritingMode
     * narrowed to a byte.
     */
    public static byte resolvedMode;

    /**
     * These three game switches are handed to GameCorpusSetting right after they are read, as
     * history, corpus and whitelist settings in that order.
     */
    public static boolean gameCorpusEnabled;
    public static boolean gameCorpusSwitch;
    public static boolean gameWhitelistReady;

    public static int key229Value;
    public static int presetCount = 1;

    public static int handWritingMode;
    /**
     * A new 32-byte array on each load with set true. Only indexes 0 to 19, apart from 14 and 15,
     * can ever hold 1.
     */
    public static byte[] keyboardConfigBytes;

    public static boolean coreOption0, coreOption1, coreOption5, coreOption6, coreOption7,
            coreOption8, coreOption9, coreOption16, coreOption29, coreOption38, coreOption42;
    public static byte coreLevel12, coreLevel17;
    public static boolean cellDictEnabled = true;
    public static boolean cellDictOption;
    public static boolean cellSyncEnabled, cellAutoUpgrade, dnSyncEnabled;
    public static boolean autoUpdateEnabled = true;
    public static boolean autoUpgradeEnabled, detailedMsg;
    public static int hotwordUpdateDays = 1;
    public static boolean ctRetryEnabled, dualCaseInput;
    public static boolean shuangpinEnabled, isCangjie, isCzuMode;
    public static boolean capsDefault, alphaLookup;
    public static boolean cAhFlag, resetEnglishOnSymbol, leftKeyCommits, useAltLanguageLayout;
    public static boolean englishCountEnabled, englishKeyOption;
    public static boolean composingEditSoftKeyboard, composingEditHardKeyboard, unlimitedInputMode4;
    public static boolean noInlineComposing, cloudFilterEnabled, logEditorText;
    public static int predictMode, predictModeAlt;
    public static int symbolListType, preloadMode;
    public static boolean keyHighlight = true;
    public static boolean highlightCandidate = true;
    public static boolean highlightPressed = true;
    public static boolean searchHintEnabled = true;
    public static boolean pressEffectEnabled = true;
    public static boolean hotLetterSwitch, keyLineEnabled, collectKeyCodes;
    public static boolean keyStatsEnabled, keyLayoutReportEnabled, inputStatEnabled;
    public static boolean voiceLongPressEnabled, longPressVoiceEnabled, longVoiceHintDisabled;
    public static boolean usingOfflineVoice, voiceEntryFlagA, voiceEntryFlagB;
    public static boolean candInKeymap, compactCand, compactCandBar, compactMode, showCandInfo;
    public static boolean isCandidateEmbedded, skipCandidateOffset, candidateKeyNavigation;
    public static boolean ornamentPopupMode, hideHeterotype, themeOrnEnabled;
    public static boolean themeOrnamentEnabled, showAccessory, layoutReady, refreshInputOnInit;
    public static boolean prefEnabled, floatModeAlphaAuto;
    public static byte defaultCandFlag, recAdaptLevel;
    public static float textSizeLevel = 1.0f;
    public static boolean[] hardKeyOptions = new boolean[4];
    public static boolean hardKeyboardHint, hardKeyboardInited;
    public static byte handWriteMode;
    public static int cmeHwRecMode, cuHwRecMode, portraitHwMode, landscapeHwMode;
    public static int primaryHwRecMode, secondaryHwRecMode;
    public static int fullScreenRecType, halfScreenRecType, hwFullRecType, hwHalfRecType;
    public static int singleRecTypeIndex, dualRecTypeIndex, hwColorIndex;
    public static boolean hwAutoRecognize = true;
    public static boolean showHwCorners, showHwEntrance;
    public static boolean editAfterHandWrite, modifiedHandWritingEnabled, shouldConvertText;

    /**
     * Returns false when there is no default preference store. Otherwise it returns the stored
     * hint value, which defaults to true.
     */
    public static boolean isHintEnabled() {
        IPreference mgr = PreferenceManager.defaultPreference;
        return mgr == null ? false : mgr.getBoolean(AiPrefKeys.HINT_KEY, true);
    }

    /**
     * With set false nothing is read; only the tail after the big branch runs, using handWritingMode
     * from an earlier load (0 if none). With set true and no preference store, the method returns
     * at once and skips that tail as well.
     */
    public static final void load(Context con, boolean set) {
        // Holds PREF_KEY_KEYWRIATE when set is true and false otherwise. It is read only by the
        // resolvedMode step at the end.
        boolean isQwerty;

        if (set) { // 读取配置
            IPreference sharedPref = PreferenceManager.defaultPreference;
            if (sharedPref == null)
                return;
            key142Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_IS_MM_PRIVATE), true);
            key97Value = sharedPref.getInt(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_WBMODE), 0);
            key297Value = sharedPref.getInt(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_CJMODE), 0);
            key60Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SPACEVOICE), false);

            // The two voice entry switches are read by raw key numbers 264 and 267 rather than
            // through PreferenceKeys. Each is handed to VoiceEntryWLManager before it is kept
            // here.
            loadVoiceBar(sharedPref);
            loadVoiceTiny(sharedPref);

            featureFlags[0] = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_EMOJI_ON_INPUT), false);

            featureFlags[1] = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_EMOJI_ON_LX), true);
            // Forced true rather than read from the store, and copied before anything else reads
            // it.
            alwaysEnabled = true;
            alwaysEnabledCopy = alwaysEnabled;

            key67Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SHOWHINT), true);
            key66Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SHOWDRAGLINE),
                    true);
            key65Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SHOWPRESS), true);
            key56Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_ADDSPACE), false);
            shuangpinEnabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SHUANGPIN),
                    false);
            key223Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SUG_LOCAL_SWITCH),
                    true);
            // A level that is already positive from an earlier load is kept. Only a level of zero
            // or below is replaced, by 1 or 0 from PREF_KEY_ZISHIYING.
            key182Level = key182Level > 0 ? key182Level : (byte) (sharedPref.getBoolean(
                    PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_ZISHIYING), false) ? 1 : 0);
            key55Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_T9), true);

            baseEnabled = true;
            constantEnabled = true;
            key39Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_KP_TIP_SHOW), true);
            key40Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_MIXENCH_SENTENCE), true);
            key40Effective = baseEnabled & key40Enabled;
            key37Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_BIG5), false);
            key11Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_BHCUT),
                    true);
            // The sound level and value come from SoundUtils, not from the preference store.
            soundLevel = SoundUtils.getSoundLevel();
            soundValue = SoundUtils.getSoundValue();

            // When KeymapLoader.themeMode is set (not -1), key 210 is read with it as the
            // default; otherwise key 70 is read with default 0.
            if (KeymapLoader.themeMode != -1)
                vibrateLevel = (byte) sharedPref.getInt(
                        PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_VIBRATE_SKIN), KeymapLoader.themeMode);
            else
                vibrateLevel = (byte) sharedPref.getInt(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_VIBRATE),
                        0);
            key42Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_WBPY), true);
            key203Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_WB_CODE_HINT), true);
            // The stored text's first character minus '0' becomes the level, so the default "1"
            // gives 1. An empty stored string makes charAt throw StringIndexOutOfBoundsException,
            // which ends load.
            key43Level = (byte) (sharedPref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_YUNSHURU),
                    String.valueOf(1)).charAt(0) - '0');
            key57Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_CAP_FIRST_WORD), false);
            key44Level = (byte) (sharedPref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_PY26LISTFILTER),
                    "1").charAt(0) - '0');

            key138Text = sharedPref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SKT1), StrGroup.defaultLabel);

            // Default mode is on while key138Text still equals StrGroup.defaultLabel. The corpus
            // check below must come second, because its call overrides this one and turns the mode
            // off while the game keyboard corpus is active.
            ServiceLocator3.getState().setDefaultMode(key138Text.equals(StrGroup.defaultLabel));
           if(GameKeyboardManager.getInstance().isCorpusActive()){
               ServiceLocator3.getState().setDefaultMode(false);
            }

            key77Text = sharedPref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_BDT4), StrGroup.defaultLabel);
            key12Level = (byte) (sharedPref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_WORDASSCO),
                    "1").charAt(0) - '0');
            key72Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SPACE2LX), false);
            featureFlags[2] = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_CIKUAUTOIMPORT), true);
            key106Enabled = sharedPref.getBoolean(
                    PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_CIKUPCIMPORT), true);
            // Allocated fresh, so when PREF_KEY_MOHU is off every entry stays 0 and nothing from
            // an earlier load survives.
            keyboardConfigBytes = new byte[32];
            if (sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_MOHU), false)) {
                // Reads store keys i + 17, that is 17 to 36, and skips i = 14 and 15, so those two
                // bytes stay 0. Indexes 0, 1, 2, 6, 7 and 8 default to on and the rest to off; for
                // example, i = 3 reads key 20 with default false.
                for (byte i = 0; i < 20; ++i) {
                    if (i == 14
                            || i == 15) {
                        continue;
                    }
                    keyboardConfigBytes[i] = (byte) (sharedPref.getBoolean(
                            PreferenceKeys.getInstance().getKey(i + 17),
                            i == 0 || i == 1 || i == 2
                                    || i == 6 || i == 7 || i == 8) ? 1 : 0);
                }
            }
            featureFlags[3] = sharedPref.getBoolean(
                    PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_HASHARD), false);
            // The size is doubled and 20 is added: the default 2 gives (2 << 1) + 20 = 24, and a
            // stored 5 gives 30. Sizes above 53 wrap when cast to a byte, because 54 gives 128,
            // which becomes -128.
            key78Level = (byte) ((sharedPref.getInt(
                    PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_CANDSIZE), 2) << 1) + 20);
            key79Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_HARDINPUT), false);
            loadSearchHint(sharedPref);
            // The search service switch of the smart assistant settings (key 258, on by default,
            // as the installer and the backup write it).
            Global.searchEnabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SMART_SEARCH_SWITCH), true);
            // Byte.parseByte throws NumberFormatException for non-numeric text or values outside
            // -128 to 127, and nothing here catches it, so such text stops the rest of load.
            key58Level = Byte.parseByte(sharedPref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_ENSORT), String.valueOf(0)));
            key296Level = Byte.parseByte(sharedPref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_PUNCTUATION2), String.valueOf(2)));
            // temp is used only to set Global.option flag 2481, which becomes true when the stored
            // value is 1. The flag is left unchanged when Global.option is null.
            byte temp = Byte.parseByte(sharedPref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_OFFLINE_VOICE_SCENE), String.valueOf(0)));
            if (Global.option != null) {
                Global.option.setFlag(2481, temp == 1);
            }
            // Byte 30 is used in landscape and byte 31 otherwise. The value is clamped to 0 to 8
            // and then lowered by 3, so a stored 10 clamps to 8 and becomes 5, and a stored 1
            // becomes -2.
            if (Global.isLandscape) {
                offsetLevel = Global.option.getByte(30);
            } else {
                offsetLevel = Global.option.getByte(31);
            }
            if (offsetLevel < 0)
                offsetLevel = 0;
            else if (offsetLevel > 8)
                offsetLevel = 8;
            offsetLevel = (byte) (offsetLevel - 3);
            key73Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_KEYMASK), false);
            key74Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_FORCE9D), true);
            key75Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_EXVIEW), true);
            key63Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_POPICON), true);
            key47Level = (byte) (sharedPref.getInt(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_HWSPEED), 2));
            try {
                hwColorIndex = Integer.parseInt(sharedPref.getString(
                        PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_HWCOLORIDX), "0"));
                // Falls back to 0 on unparsable text or an index outside Global.popupColors.
                if (hwColorIndex < 0 || hwColorIndex >= Global.popupColors.length)
                    hwColorIndex = 0;
            } catch (NumberFormatException e) {
                hwColorIndex = 0;
            }
            key49Level = (byte) (sharedPref.getInt(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_HWBRUSH), 2));
            key53Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_ARROWCTRL), false);
            // When SysInfo.isSoundAvailable() is true the option is read from PREF_KEY_TRACEOPT1
            // with default true; otherwise it is read from PREF_KEY_TRACEOPT2 with default false.
            if (SysInfo.isSoundAvailable())
                deviceOption = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_TRACEOPT1),
                        true);
            else
                deviceOption = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_TRACEOPT2), false);
            // Only 0, 1 or 2 are kept as stored. Text such as "5", or text that does not parse,
            // becomes 7.
            try {
                key45Mode = Integer.parseInt(sharedPref.getString(
                        PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_PORTHWRECMODE), DEFAULT_VALUE_45));
                if (key45Mode < 0 || key45Mode > 2)
                    key45Mode = 7;
                if (!SysInfo.isStandardDevice())
                    key45Mode = 1;
            } catch (NumberFormatException e) {
                key45Mode = 7;
                if (!SysInfo.isStandardDevice())
                    key45Mode = 1;
            }
            // The same range rule applies to the landscape key: values outside 0 to 2 and
            // unparsable text become 7.
            try {
                key46Mode = Integer.parseInt(sharedPref.getString(
                        PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_LANDHWRECMODE), DEFAULT_VALUE_46));
                if (key46Mode < 0 || key46Mode > 2)
                    key46Mode = 7;
                if (!SysInfo.isStandardDevice())
                    key45Mode = 1;
            } catch (NumberFormatException e) {
                key46Mode = 7;
                if (!SysInfo.isStandardDevice())
                    key45Mode = 1;
            }
            // On a device where SysInfo.isStandardDevice() is false, both modes end as 1 whatever
            // was stored, overriding the results of the two blocks above.
            if (!SysInfo.isStandardDevice()) {
                key46Mode = 1;
                key45Mode = 1;
            }

            key54Level = (byte) (sharedPref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_HWLIAN),
                    "2").charAt(0) - '0');

            // The default 2 for handWritingMode is also the value the tail of load compares
            // against when it decides whether to write settings byte 1801.
            handWritingMode = sharedPref.getInt(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_KEYHANDMODE), 2);

            isQwerty = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_KEYWRIATE), false);

            autoUpdateEnabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_AUTOUP), true);
            key109Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_WIFI_AUTO_DOWN), true);
            // Night mode is forced off while the game keyboard corpus is active; otherwise it
            // follows Global.option flag 32.
            if(GameKeyboardManager.getInstance().isCorpusActive()){
                setNightMode(false);
            }else {
                setNightMode(Global.option.getFlag(32));
            }

            if (sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_PHRASE_4_SWITCH), true)) {
                key125Level = Byte.parseByte(sharedPref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_CPIDX), "3"));
            } else {
                key125Level = 0;
            }
            key64Level = (byte) (sharedPref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SLIDINGSETTING),
                    "1").charAt(0) - '0');
            // Applied only when Global.option int 20 is positive. The step is a sixth of that
            // value, and a height below 120 scaled pixels falls back to 150 scaled. For example,
            // with screenScale 2.0 a stored 200 gives step 33 and, being under 240, becomes 300.
            // The negative check catches values that wrap when cast to short.
            int heightValue = Global.option.getInt(20);
            if (heightValue > 0) {
                Global.panelHeightStep = (byte) (heightValue / 6);
                Global.panelHeight = (short) heightValue;
                if (Global.panelHeight < 0 ||
                        Global.panelHeight < 120.0F * Global.screenScale)
                    Global.panelHeight = (short) (int) (150.0F * Global.screenScale);
            }

            String str = sharedPref.getString(
                    PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_UPFREQ_5_2), String.valueOf(0));
            try {
                key87Level = (byte) Integer.parseInt(str);
            } catch (Exception e) {
                key87Level = 0;
            }
            key163Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_EN_FIND_PORT), true);
            key164Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_EN_FIND_LAND), true);
            key165Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_EN_FIND_HARD), false);
            // When float mode is on, key63Enabled is forced true even if its stored value was
            // false.
            floatModeEnabled = FloatModeManager.isFloatEnabled();
            if (!key63Enabled && floatModeEnabled) {
                key63Enabled = true;
            }
            floatModeShown = FloatModeManager.isFloatShown();
            floatModeAlpha = FloatModeManager.getFloatAlpha();
            key192Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_FLOAT_INPUT_STATUS_ICON), false);
            key216Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_DIY_THEME_EXPERIENCE),
                    false);
            key283Enabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_USE_OFFLINE_VOICE),
                    false);
            key229Value = sharedPref.getInt(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_CAND_SEARCH_TYPE), 0);
            /**
             * 游戏词库
             */
            gameCorpusEnabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_GAME_KEYBOARD_STATE), false);
            gameCorpusSwitch = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_GAME_BOARD_CORPUS_SEND_SWITCH), true);
            gameWhitelistReady = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_GAME_BOARD_VOICE_SEND_SWITCH), true);
            GameCorpusSetting.setHistoryEnabled(gameCorpusEnabled);
            GameCorpusSetting.setCorpusEnabled(gameCorpusSwitch);
            GameCorpusSetting.setWhitelistReady(gameWhitelistReady);
            // Like the voice keys, key 294 is read by its raw number.
            key294Enabled = sharedPref.getBoolean(294, false);
        } else {
            // With no store read, the qwerty option counts as off, so settings byte 1801 is never
            // written on this path.
            isQwerty = false;
        }

        // Runs whether or not set was true. When featureFlags[3] is off and the state is not
        // locked, the state is cleared, so resolvedMode comes from handWritingMode.
        if (!featureFlags[3] && !Global.stateLocked) {
            Global.stateValue = 0;
            Global.stateActive = false;
        }

        // An active state forces mode 2. Otherwise handWritingMode is narrowed to a byte, and settings
        // value 1801 becomes 2 when flag 1801 and the qwerty option are on and the mode is 2.
        if (Global.stateActive) {
            resolvedMode = 2;
        } else {
            resolvedMode = (byte) handWritingMode;
            // For example, handWritingMode 2 with flag 1801 and the qwerty option both on gives
            // resolvedMode 2 and also writes 2 into settings byte 1801.
            if (Global.option.getFlag(1801) && isQwerty && resolvedMode == 2) {
                Global.option.setByte(1801, 2);
            }
        }
    }

    /**
     * Sends keyboardConfigBytes with argument 3 while holding the Global.imeCore lock, the same
     * lock InputCodeHandler takes for its engine calls. Nothing is sent while Global.imeCore is
     * null.
     */
    public static void pushKeyboardConfig() {
        if (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                Global.imeCore.PlConfig(keyboardConfigBytes,
                        3);
            }
        }
    }

    /**
     * Reads key 264 with default true, hands it to VoiceEntryWLManager, then keeps the same value
     * in voiceBarEnabled.
     */
    private static void loadVoiceBar(IPreference sharedPref) {
        boolean currentVoiceBar = sharedPref.getBoolean(264, true);
        VoiceEntryWLManager.getInstance().setBarEnabled(currentVoiceBar);
        voiceBarEnabled = currentVoiceBar;

    }

    /**
     * Reads key 267 with default true, hands it to VoiceEntryWLManager, then keeps the same value
     * in voiceTinyEnabled.
     */
    private static void loadVoiceTiny(IPreference sharedPref) {
        boolean currentVoiceTiny = sharedPref.getBoolean(267, true);
        VoiceEntryWLManager.getInstance().setTinyEnabled(currentVoiceTiny);
        voiceTinyEnabled = currentVoiceTiny;

    }

    /**
     * Public, so searchHintEnabled can be refreshed from a given store without a full load; load
     * calls it with the default store.
     */
    public static void loadSearchHint(IPreference sharedPref) {
        searchHintEnabled = sharedPref.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SOFTINPUT), true);
    }

    /**
     * Only writes the field. load decides the value from the game corpus state and Global.option
     * flag 32.
     */
    public static void setNightMode(boolean nightMode) {
        ImePref.nightMode = nightMode;
    }
}
