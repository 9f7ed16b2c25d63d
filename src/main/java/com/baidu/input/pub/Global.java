/*
 * Keeps the input method's process-wide state in static fields and drives the lifecycle of the
 * native ImeCore. initGlobal sets up the context, cipher, resources, device info, preferences and
 * display. It then calls enableCangJie, which creates the core: system files are installed, and
 * the core is published and loaded with the resolved ipt file paths while its monitor is held.
 * checkCangJieInstall may then close and reload the core if the Cangjie table chosen by the
 * preferences is missing. Calls into the core run inside synchronized (imeCore) blocks, and
 * updateImeConfig packs the ImePref options into the shared configBytes buffer for the core. The
 * other methods derive account, notice and IME-selection state, read and write a properties file
 * on the sdcard, and compute window and screen positions of the keyboard views.
 */
package com.baidu.input.pub;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.aiboard.ImeService;
import com.baidu.IdProvider;
import com.baidu.ServiceState;
import com.baidu.bbm.waterflow.implement.WaterflowAppEvent;
import com.baidu.facemoji.LatinManager;
import com.baidu.facemoji.keyboard.external.KeyboardExt;
import android.support.v4.view.ViewCompat;
import com.baidu.input.ImeGuiderActivity;
import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.accessibility.AccessibilityHelperManager;
import com.baidu.input.ai.view.AssistantManager;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.ime.FastInputManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.RecSymbolHandler;
import com.baidu.input.ime.RecentSymbolManager;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.hardkeyboard.HardKeyboardManager;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.ime.params.HintParam;
import com.baidu.input.ime.params.InputParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.searchservice.frame.AbsCandState;
import com.baidu.input.location.GeoInforManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PathManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.multimedia.MutiErrHandler;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.noti.ForceUpdateManager;
import com.baidu.input.noti.NotiReport;
import com.baidu.input.runner.AbsRunner;
import com.baidu.input.runner.ContactRunner;
import com.baidu.input.common.share.WeChatManager;
import com.baidu.HashedWordCache;
import com.baidu.util.ChiperEncrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Every field is static, so all services, views and activities in the process share one copy;
 * apart from ready, which goes through synchronized accessors, this class reads and writes the
 * fields without locking.
 */
public final class Global extends ImeBaseGlobal {
    public static int candExtraHeight, candMargin, inputMode;
    public static int bottomBarHeight, bottomMargin, extraBarHeight, extraHeight, floatTopOffset;
    public static int minPanelHeight, paddingUnit, panelPadding, pixelUnit, sidePadding;
    public static int altTopOffset, availableHeight, baseHeight, baseTopOffset, borderPx, bubbleOffset, buttonOffset, byteI;
    public static int candBarMode, candBarPadding, candBaseOffset, candDisplayMode;
    public static int capsState, clipTop, currentLayoutId, defaultKeymapHeight, dipUnit, displayLongSide;
    public static int displayShortSide, downloadMode, emojiType, emojiSubType;
    public static int flingThreshold, floatAreaBottom, floatBarHeight, floatOffsetY, floatTopMargin, floatWidth, fullModeExtraHeight;
    public static int fullWidth, gifState, guideLaunchType, guideState, handwritingState, heightOffset, hintLevel, imeStatus;
    public static int inputMethodType, intG, keyboardExtraHeight;
    public static int keyboardLayout, keyboardOffsetX, keymapScaleLevel, lastKeyboardHeight;
    public static int leftPadding, logMode, loginGuideCount, mainCandHeight, maxLogoSize, moveThreshold;
    public static int normalModeExtraHeight, panelBackgroundMode, panelHeaderHeight, panelPopupBaseY, popupAreaHeight;
    public static int popupHeight, popupMaxHeight, popupOffsetY, popupTopMargin, prefVersionCode, processType, resCount;
    public static int reservedHeight, rootViewHeight, roundCornerSize, screenTopOffset, sideBarState, sideInset, skinUpdateFlag;
    public static int slideThreshold, smallGap, spacing, stripHeight, strokePadding, systemEmojiLevel, topPanelHeight, totalHeight;
    public static int touchMargin, updateCount, verticalLeft, verticalRight, intJQ;
    public static short primaryMaxImageSize, secondaryMaxImageSize, shortJU, keyboardWidthLandscape;
    public static byte byteJO, byteU;
    public static float keymapOffset, fullKeyboardWidth, screenSize;
    public static boolean miniMapEnabled, systemKeyMode, autofixDisabled, bottomMarginEnabled, chineseMode, cloudAllowed;
    public static boolean commaAsSymbol, dataReady, fileListEnabled, flagC, flagT, forceHttp, forcePhoneLayout;
    public static boolean forceShowCand, gramHintEnabled, handWritingOff, hwMode;
    public static boolean inlineMode, inputBlocked, isAlternateList, isCikuReady, isComposing, isDualHwRec, isHwFullMode;
    public static boolean isHwFullScreen, isInputActive, isLimitedDevice, isNarrowLayout, isQwerty, isSmallScreen;
    public static boolean isTablet, isWideScreen, logoDisabled, menuDisabled, needPostWeChatTask, needRegisterWeChat;
    public static boolean notificationDisabled, notifyEnabled, queryKeyTap, searchBarLocked, searchEnabled;
    public static boolean shortCandBar, showCandAlways, showVoiceHint, skipNotificationUpdate, startChecksDisabled, stateLocked;
    public static boolean threeLineInput, topOffsetEnabled, useAltShuangpin, useCompactMargins, useInputProxy, usePrimaryMaxImageSize;
    public static boolean useStarKey, useSystemTitle, variantWubi, wechatSdkReady, withSoftKeyboard;
    public static String ERROR_CODE_GAME_CORPUS, platform, stringW, altShuangpinScheme, shuangpinScheme;
    public static String commonParams, composeText, composingHint, debugInfo;
    public static String defaultSkinPrefix, deviceParams, inputChannel, nullStringY, pageName, platformName;
    public static String platformCode, skinPath, userAgent, inputWord, pendingCleanCode, pendingCleanWord, clientInfo;
    public static int[] intArrayT = new int[3], guideCounts, logoAnimCounts;
    public static String[] fixedSymbols, cachedWords, cachedWordCodes, keyCodeCache, keyLabelCache, associateList, listItems;
    public static boolean[] commitKeepFlags, symbolFixedFlags;
    public static String traceExtra;
    public static Dialog menuDialog;
    public static android.widget.PopupWindow sugWindow, menuPopup, popup, extraPopup, guideWindow;
    /**
     * A shared lock object that callers may synchronize on; the methods in this class lock on the
     * imeCore instance instead.
     */
    public static final Object coreLock = new Object();
    public static Rect voiceTouchRect;
    public static String pendingInput, pendingSelection;
    public static java.util.Map<String, Object> keymapCache;
    public static boolean candBarEnabled = true;
    public static int fontSize = 16;
    public static int scalePercent = 100;
    public static int floatScalePercent = 100;
    public static float baseScreenWidth = 1080f;
    public static final int[] popupColors = {-16777216, -16263771, -6274273, -6965677, -932328, -243040,
            -11621614, -10823978, -16777216, -12548097};
    public static final String nullString = null;
    public static String channel;
    public static AlertDialog confirmDialog;
    public static short secondShort;
    public static short coolDownShort;
    public static int topOffset;
    public static short modeShort;
    public static int modeInt;
    public static boolean modeFlag;
    public static boolean layoutFlag;
    public static ImeService imeService;
    public static KeymapPopupView keymapPopupView;
    public static LatinManager latinManager;
    public static boolean[] stateFlags;
    public static String[] nameArray;
    public static String[] valueArray;
    public static int selectedIndex;
    public static short currentShort;
    public static byte currentByte;
    public static short lastShort;
    public static NotiReport notiReport;
    public static ImeCore imeCore;
    public static RecentSymbolManager recentSymbolManager;
    public static EmojiPkgManager emojiPkgManager;
    public static FastInputManager fastInputManager;
    public static String extraString;
    public static String secondaryString;
    public static boolean pendingFlag;
    public static boolean enabledFlag;
    public static byte stateByte;
    public static boolean activeFlag;
    public static byte themeState;
    public static boolean visibleFlag;
    /**
     * True while a core object exists; it is set only through refreshCoreState, and read and
     * written through synchronized accessors so a value set on one thread is seen by the others.
     */
    private static boolean ready;
    public static Rect statusRect;
    public static boolean showingFlag;
    public static HintParam hintParam;
    public static InputParam inputParam;
    public static byte keyboardType;
    public static byte inputByte;
    public static boolean switchFlag;
    public static boolean toggleFlag;
    public static byte modeByte;
    public static CoreString coreString;
    public static String inputString;
    public static String cachedLocation;
    public static byte typeByte;
    public static long lastTime;
    public static AccessibilityHelperManager accessibilityManager;
    public static final AppTypeDetector appTypeDetector = new AppTypeDetector();
    public static int offlineVoiceParam;
    public static int activityType;
    public static int displayInt;
    public static int extraInt;
    public static WaterflowAppEvent waterflowEvent;
    public static boolean firstFlag;
    public static boolean secondFlag;
    public static boolean markFlag;
    public static boolean noticeFlag;
    public static byte tipType;
    public static String tipString;
    public static int regionLeft;
    public static int regionTop;
    public static int regionRight;
    public static int regionBottom;
    public static short paddingLeft;
    public static short paddingTop;
    public static short paddingRight;
    public static int paddingBottom;
    public static byte miniMapMode;
    public static TextSymbolManager textSymbolManager;
    public static Option option;
    public static MutiErrHandler errHandlerA;
    public static MutiErrHandler errHandlerB;
    public static byte syncByte;
    public static RecSymbolHandler recSymbolHandler;
    public static HashedWordCache hashedWordCache;
    public static boolean extraConfigFlag;
    public static boolean extraFlag;
    public static String queryString;
    public static AccountManager accountManager;
    public static GeoInforManager geoInforManager;
    public static String locationString;
    public static boolean locatedFlag;
    public static long startTime;
    public static FloatPopupWindow floatPopupWindow;
    private static AssistantManager assistantManager;
    private static boolean skinApplyPending;
    public static KeyboardExt mKeyboardExt;
    public static int targetSdkVersion;
    public static boolean imeRunning = false;
    public static long[] timestamps = new long[13];
    public static boolean defaultFlag = true;
    public static String pendingText = null;
    /**
     * Reused buffer that updateImeConfig fills and passes to the core; that method writes indices
     * 0 to 38, 41 and 42 only, so 39, 40 and 43 to 47 keep whatever value they last held.
     */
    public static byte[] configBytes = new byte[48];
    public static int[] configInts = null;
    /**
     * updateImeConfig records the keymap-recreation request at index 5 and the value sent in byte
     * 16 at index 53.
     */
    public static boolean[] featureFlags = new boolean[66];
    public static boolean keyFlag = false;
    public static boolean lockFlag = false;
    public static boolean moveFlag = false;
    public static boolean freshFlag = false;
    public static boolean openFlag = false;
    public static boolean primaryFlag = true;
    public static boolean queueFlag = false;
    public static boolean resetFlag = false;
    public static boolean syncFlag = false;
    public static int[] bounds = new int[4];
    public static int totalCount = 0;
    public static int pageCount = 0;
    public static boolean candidateFlag = false;
    public static boolean handledFlag = false;
    public static int retryCount = 0;
    public static boolean busyFlag = false;
    public static int stateInt = 0;
    public static boolean pausedFlag = false;
    public static boolean guideFlag = false;
    public static boolean shownFlag = false;
    public static int configVersion = 65538;
    public static boolean autoFlag = true;
    private static File cacheDir = null;
    private static List<File> fileList = new ArrayList<File>();
    public static boolean allowFlag = true;
    public static boolean blockFlag = false;
    public static String versionString = "0";
    public static boolean loadedFlag = false;
    public static int keyHeight = 81;
    public static int keyWidth = 65;
    public static int rowCount = 4;
    public static int keyGap = 80;
    public static boolean keyVisible = true;
    public static float scaleFactor = 3.0f;
    public static boolean popupFlag = false;
    public static boolean themeApplying = false;
    public static boolean initialFlag = true;
    public static String emptyString = "";
    private static boolean animationEnabled = true;
    public static boolean sdcardReady;
    public static boolean sdcardAvailable;
    public static AlertDialog currentDialog;
    public static int imeViewHeight;
    public static boolean ignoreDisplaySize;
    public static boolean guideEnabled;
    public static float customKeyboardWidth;
    public static float customKeyboardHeight;
    public static int[] coreLibState;
    public static AlertDialog activeDialog;
    public static AlertDialog prefDialog;
    public static AlertDialog popupDialog;
    public static Dialog optionDialog;
    public static Dialog loadingDialog;
    public static String packageName;
    public static String appName;
    public static String lastCommitText;
    public static String currentLanguage;
    public static int updateMode;
    public static int statusBarHeight;
    public static long lastCikuSyncTime;
    public static long lastLoginCheckTime;
    public static long lastDailyCheckTime;
    public static boolean flagP;
    public static boolean flagK;
    public static boolean fullFeatureEnabled;
    public static boolean wordsIoRunning;
    public static boolean biwordInstalled;
    public static boolean statsUploaded;
    public static boolean prefClicked;
    public static boolean configActive;
    public static boolean settingsChanged;
    public static boolean notiCenterResumed;
    public static boolean accountCenterResumed;
    public static boolean cloudEnabled;
    public static boolean reloadOnStartInputView;
    public static boolean adInfoUploadDone;
    public static int[] notiCounts;
    public static int hardKeyboardType;
    public static boolean hardKeyboardActive;
    public static boolean hardKeyboardPending;
    public static boolean inputViewKept;
    public static boolean coreInaccessible;
    public static boolean inputStateDirty;
    public static boolean screenLocked;
    public static boolean pendingStartKey;
    public static boolean firstStartAllowed;
    public static int candPageIndex;
    public static String languageCode = "";
    public static boolean gramCheckEnabled = true;
    public static String browserPackage;
    public static String versionName;
    public static int versionCode;
    public static short panelHeight;
    public static int inputBarHeight;
    public static int textBaselineOffset;
    public static int spCode;
    // input state shared by the keyboard's handlers
    public static boolean flagE;
    public static boolean flagJy;
    public static boolean ekvFlag;
    public static byte byteF;
    public static int intJS;
    public static String[] bdChars;
    public static String[] fhChars;
    public static byte cloudState;
    public static byte cloudBackState;
    public static CoreString cloudCoreString;
    public static boolean emojiCommitted;
    public static String associateWord;
    public static String composingString;
    public static String composingPrefix;
    public static String composingSuffix;
    public static boolean coldStartPending;
    public static boolean fullscreenDisabled;
    public static boolean latinCandSelect;
    public static boolean composingActive;
    public static boolean contractHintPending;
    public static boolean contractHintMatched;
    public static byte coreExtra;
    public static boolean customEditorFlag;
    public static int defaultFlags;
    public static int deleteHintState;
    public static boolean dialogShowing;
    public static boolean digitHardKeyboard;
    public static boolean digitLock;
    public static boolean englishLocaleInitPending;
    public static boolean hardHintShown;
    public static boolean hotLetterResetPending;
    public static boolean imeiCheckRequired;
    public static boolean inputRefreshing;
    public static boolean keyLayoutReportPending;
    public static int keyboardState;
    public static boolean keymapChanged;
    public static boolean keymapsCleared;
    public static int lastKeyCode;
    public static int layoutMode;
    public static boolean[] listItemLocks;
    public static boolean menuPageRestore;
    public static boolean needsRedraw;
    public static boolean needRefresh;
    public static boolean noCandidate;
    public static boolean pendingKeyReset;
    public static boolean ppiUpdated;
    public static String previewCommitText;
    public static String recordText;
    public static int selectState;
    public static boolean skipCommitOnReturn;
    public static boolean smartSearchShown;
    public static boolean spMapDirty;
    public static boolean srUpdate;
    public static boolean stateActive;
    public static int stateValue;
    public static boolean statusRectActive;
    public static boolean statusRectHandled;
    public static String stringJq;
    public static boolean themeChanged;
    public static boolean themeModified;
    public static boolean touchConsumed;
    public static String traceText;
    public static AlertDialog permissionDialog;
    public static Dialog versionDialog;
    // candidate bar state
    public static int candRefreshFlag;
    public static int candRedrawFlag;
    public static int candRefreshType;
    public static int candMode;
    public static int candState;
    public static int candUpdateMode;
    public static int candidateMode;
    public static boolean candidateListMode;
    public static boolean candTouchCanceled;
    public static int candLineHeight;
    public static int candInset;
    public static int candContentOffset;
    public static int boutiqueTabState;
    // keyboard geometry set while laying out
    public static int floatOffset;
    public static int extraOffset;
    public static int inputBarWidth;
    public static int inputHeight;
    public static int popupBaseY;
    public static int virtualHeight;
    public static int widthPercent;
    public static byte panelHeightStep;
    public static short miniMapLeft;
    public static short miniMapRight;
    public static short miniMapPadding;
    public static int miniMapRatio;

    /**
     * Setting the check flag first makes the checkCangJieInstall call at the end of initImeCore
     * actually test for the Cangjie file; without the flag that check returns false at once.
     */
    public static final void enableCangJie(Context ctx) {
        PreferenceManager.mmkvPreference.putBoolean("KEY_cang_jie_check", true).apply();
        initImeCore(ctx);
    }

    /**
     * Creates the core only when none exists and ctx is non-null; checkCangJieInstall runs in
     * every case, so a repeated call still re-checks the Cangjie file against the existing core.
     */
    private static final void initImeCore(Context ctx) {
        if (imeCore == null && ctx != null) {
            Context appCtx = ctx.getApplicationContext();
            // Option is fetched here because flag 1915 is read from it next; isInitialized later
            // treats a non-null option as the sign that this has run.
            if (option == null) {
                option = Option.getInstance();
            }
            // Flag 1915 requests a one-time removal of the first system file before installFiles
            // runs; the flag is cleared and saved at once, so the deletion is not repeated on the
            // next init.
            if (option.getFlag(1915)) {
                appCtx.deleteFile(StrGroup.sysFiles[0]);
                option.setFlag(1915, false);
                option.save(true);
            }
            FileSys.installFiles(appCtx, StrGroup.sysFiles);
            // The core is assigned to imeCore while its own monitor is held, so any other thread
            // that sees the new reference and synchronizes on it waits until the files are loaded
            // and the gram file is checked.
            ImeCore core = new ImeCore();
            synchronized (core) {
                imeCore = core;
                loadImeFiles(appCtx);
                imeCore.checkGramFile(appCtx);
            }
        }

        checkCangJieInstall();
    }

    /**
     * Resolves the ipt file list into paths and starts the core on them, retrying once from
     * freshly resolved paths if initCore reports failure; the retry's result is not checked.
     * imeCore must be non-null when this is called.
     */
    public static void loadImeFiles(Context ctx) {

        // Both arrays hold two fewer entries than iptFiles; with 46 listed files, for example,
        // each has 44 slots.
        String[] fileNames = new String[StrGroup.iptFiles.length - 2];
        String[] replaceable = new String[StrGroup.iptFiles.length - 2];
        FileSys.resolveFiles(ctx, StrGroup.iptFiles, null, fileNames, replaceable);
        if (!imeCore.initCore(ctx, fileNames, replaceable)) {
            // Both arrays are reset to null so the second resolveFiles starts from empty slots
            // rather than from the paths that just failed.
            Arrays.fill(fileNames, null);
            Arrays.fill(replaceable, null);
            FileSys.resolveFiles(ctx, StrGroup.iptFiles, null, fileNames, replaceable);
            imeCore.initCore(ctx, fileNames, replaceable);
        }
    }


    /**
     * Works like enableCangJie but reloads an existing core instead of creating one; with no core
     * it only refreshes ready and runs the check.
     */
    public static final void resetCangJie(Context ctx) {
        PreferenceManager.mmkvPreference.putBoolean("KEY_cang_jie_check", true).apply();
        reloadCangJie(ctx);
    }

    /**
     * This method and checkCangJieInstall call each other; the recursion stops because the check
     * clears its flag before reloading, so the nested check returns false straight away.
     */
    private static final void reloadCangJie(Context ctx) {
        if (imeCore != null) {
            FileSys.installFiles(ctx, StrGroup.sysFiles);
            loadImeFiles(ctx);
        }
        refreshCoreState();
        checkCangJieInstall();
    }

    /**
     * Returns true only when it found the Cangjie table missing and reloaded the core. It acts
     * only after the ipt install is complete and while the check flag is set; the cjmode
     * preference picks the file, with mode 0 meaning iptFiles[19] and any other mode iptFiles[43].
     */
    private static boolean checkCangJieInstall() {
        boolean checked = false;
        if (IptFileInstallUtil.isInstallComplete()
                && PreferenceManager.mmkvPreference.getBoolean("KEY_cang_jie_check", false)) {
            IPreference pref = PreferenceManager.defaultPreference;
            File file = null;
            if (pref != null) {
                if (pref.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CJMODE), 0) == 0) {
                    file = new File(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[19]));
                } else {
                    file = new File(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[43]));
                }
            }

            // Nothing is done when the table exists, when no default preferences were available to
            // choose it, or when there is no core to reload.
            if (file != null && !file.exists() && imeCore != null) {
                // The flag is cleared before reloading because reloadCangJie calls back into this
                // method; with the flag still set, the two would keep calling each other for as
                // long as the file stays missing.
                PreferenceManager.mmkvPreference.putBoolean("KEY_cang_jie_check", false)
                        .apply();
                synchronized (imeCore) {
                    closeImeCore();
                    reloadCangJie(getAppContext());
                    checked = true;
                    // After the reload the options are pushed to the core without rebuilding the
                    // keymap; they count as settings-only when the input view is hidden or when no
                    // service or input state exists.
                    if (imeService != null && imeService.inputStat != null) {
                        updateImeConfig(false, !imeService.isInputViewShown());
                    } else {
                        updateImeConfig(false, true);
                    }
                }
            }
        }


        return checked;
    }

    /**
     * Closes the native side but keeps the imeCore reference, so loadImeFiles can open the same
     * object again and the monitor other code locks on stays the same.
     */
    public static final void closeImeCore() {
        if (imeCore != null) {
            imeCore.close();
        }
    }

    /**
     * Returns -1 without a core and otherwise the core's result: 0 reapplies the handwriting
     * config with its default first word, and any other value deletes the file at path.
     */
    public static final int refreshHandWriting(Context ctx, String path) {
        int res = -1;
        if (imeCore != null) {
            synchronized (imeCore) {
                res = imeCore.PlHandWritingRefresh(path);
                if (res == 0) {
                    setHandWritingConfig(0);
                } else {
                    FileSys.delete(path);
                }
            }
        }
        return res;
    }

    /**
     * Builds a seven-int config in which only the first two entries are set and the rest stay 0.
     * An init of 0 is replaced by 0x1FFF, and the second entry depends on screenScale: 2.0 gives
     * 0x12, while 1.0 gives 0xF. cachedLocation is cleared even when there is no core.
     */
    public static final void setHandWritingConfig(int init) {
        if (imeCore != null) {
            int[] cfg = new int[7];
            if (init == 0) {
                init = 0x1FFF;
            }
            cfg[0] = init;
            cfg[1] = screenScale >= 1.5 ? 0x12 : 0xF;
            synchronized (imeCore) {
                imeCore.PlHandWritingSetConfig(cfg);
            }
        }
        cachedLocation = null;
    }

    /**
     * Sends the query with arguments 0 and 43 under the core's lock; does nothing without a core.
     */
    public static final void queryHandWritingCmd() {
        if (imeCore != null) {
            synchronized (imeCore) {
                imeCore.PlQueryCmd(0, 43);
            }
        }
    }

    /**
     * Returns true only on the call that first records tag 2. That call needs the handwriting file
     * to be present and the core to report a positive handwriting version; tag 2 is saved, so
     * later calls return false. Any exception, including the one a null imeCore causes, is
     * swallowed and gives false.
     */
    public static final boolean tryEnableHandWriting() {
        try {
            if (option != null && !option.hasTag(2) && (isHandWritingFileReady())
                    && imeCore.PlHandWritingVersion() > 0) {
                option.addTag(2);
                option.save(true);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The file counts as ready only when option exists and the file at iptFiles[24] exists with a
     * non-zero length; a zero-length file counts as not ready.
     */
    public static final boolean isHandWritingFileReady() {
        boolean isReady = false;
        if (option != null) {
            File file = new File(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[24]));
            if (file.exists() && file.length() > 0) {
                isReady = true;
            }
        }
        return isReady;
    }

    /**
     * Applies a login or logout to the options and preferences. On login it first sets up the
     * account SDK: after a success this is skipped, while a failure leaves sdkReady false so the
     * next login retries. It then starts a ContactRunner unless flag 1800 is set or
     * AbsRunner.canRun() refuses, and initializes the share API. These login steps use imeService,
     * so it must be non-null when login is true; option must be non-null in either case.
     */
    public static void applyAccountState(Context context, boolean login, boolean setLayoutMode) {
        if (login) {
            if (!AccountManager.sdkReady) {
                try {
                    AccountManager.init(imeService.getApplicationContext());
                    AccountManager.sdkReady = true;
                } catch (Throwable e) {
                    AccountManager.sdkReady = false;
                }
            }
            boolean isAllowLinkmanUpload = option.getFlag(1800);
            if (!isAllowLinkmanUpload && AbsRunner.canRun()) {
                new ContactRunner(null, (byte) 0, imeService,
                        false).start();
            }
            WeChatManager.initApi(imeService);
        }
        // Flag 2439 and, when setLayoutMode asks for it, int 1802 mirror the login state as
        // true/false and 1/0; the skin flag is refreshed after the flag changes.
        option.setFlag(2439, login);
        IntlUtils.refreshSkinFlag();
        if (setLayoutMode) {
            if (login) {
                option.setInt(1802, 0x01);
            } else {
                option.setInt(1802, 0x00);
            }
        }
        // On login, an empty id read with false is requested again with true, after which the
        // device id is refreshed; on logout an empty id is left alone.
        String lastId = IdProvider.getId(getAppContext(), false);
        if (TextUtils.isEmpty(lastId) && login) {
            IdProvider.getId(getAppContext(), true);
            SysInfo.refreshDeviceId(getAppContext());
        }
        IPreference pref = PreferenceManager.defaultPreference;
        if (pref != null) {
            // key43Level is 1 after login and 0 after logout; it is stored as a decimal string, so
            // a login writes "1".
            byte rLevel = 0;
            if (login) {
                rLevel = 1;
            }
            ImePref.key43Level = rLevel;
            pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_YUNSHURU), ImePref.key43Level
                    + "");
            // key87Level is 0 after login and -1 after logout, written as "0" or "-1".
            byte llevel = -1;
            if (login) {
                llevel = 0;
            }
            ImePref.key87Level = llevel;
            pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_UPFREQ_5_2), ImePref.key87Level
                    + "");
            // Index 2 of ImePref.featureFlags, the ciku auto-import preference and int 144 all
            // follow login; none of these preferences is written when the default preferences are
            // missing.
            ImePref.featureFlags[2] = login;

            pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CIKUAUTOIMPORT), login);
            pref.putInt(144, login ? 1 : 0);
            pref.apply();
        }
    }

    /**
     * A reduced form of applyAccountState: it sets flag 2439 and refreshes the skin flag, but does
     * no SDK, contact, share or id work and never touches ImePref.featureFlags or the ciku
     * auto-import preference. Preferences are written only when setLayoutMode is true, and then
     * key87Level is set to 0 for a logout as well as a login, where the full method would use -1.
     */
    public static final void applyAccountStateLight(Context context, boolean login, boolean setLayoutMode) {
        option.setFlag(2439, login);
        IntlUtils.refreshSkinFlag();
        if (setLayoutMode) {
            if (login) {
                option.setInt(1802, 0x01);
            } else {
                option.setInt(1802, 0x00);
            }

            IPreference pref = PreferenceManager.defaultPreference;
            if (pref != null) {
                byte rLevel = 0;
                if (login) {
                    rLevel = 1;
                }
                ImePref.key43Level = rLevel;
                pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_YUNSHURU), ImePref.key43Level
                        + "");
                ImePref.key87Level = 0;
                pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_UPFREQ_5_2), ImePref.key87Level
                        + "");
                pref.putInt(144, login ? 1 : 0);
                pref.apply();
            }
        }
    }

    /**
     * Packs ImePref options into configBytes, one byte per option as 1 or 0 plus some fixed
     * values, and passes the buffer to the core under its lock. It does nothing without a core;
     * recreatekeymap is copied to featureFlags[5] and byte 3, and isOnlySetting decides byte 16.
     */
    public static final void updateImeConfig(boolean recreatekeymap, boolean isOnlySetting) {
        if (imeCore != null) {
            featureFlags[5] = recreatekeymap;
            configBytes[0] = ImePref.coreOption0 ? (byte) 1 : 0;
            configBytes[1] = ImePref.coreOption1 ? (byte) 1 : 0;
            configBytes[2] = 1;
            configBytes[3] = recreatekeymap ? (byte) 1 : 0;
            // The cell system version is read under the core's lock first; byte 4 is 1 only when
            // cell dictionaries are enabled and that version is above 0, so a core returning 0
            // turns it off even if the option is on.
            int cellversion = 0;
            if (imeCore != null) {
                synchronized (imeCore) {
                    cellversion = imeCore.PlCellGetSysVER();
                }
            }
            configBytes[4] = ImePref.cellDictEnabled && cellversion > 0 ? (byte) 1 : 0;
            configBytes[5] = ImePref.coreOption5 ? (byte) 1 : 0;
            configBytes[6] = ImePref.coreOption6 ? (byte) 1 : 0;
            configBytes[7] = ImePref.coreOption7 ? (byte) 1 : 0;
            configBytes[8] = ImePref.coreOption8 ? (byte) 1 : 0;
            configBytes[9] = ImePref.coreOption9 ? (byte) 1 : 0;
            configBytes[10] = 0;
            configBytes[11] = 0;
            configBytes[12] = ImePref.coreLevel12;
            configBytes[13] = 0;
            configBytes[14] = 0;
            configBytes[15] = 0;
            configBytes[16] = 0;
            // Byte 16 carries coreOption16 only for settings-only updates and is 0 otherwise;
            // featureFlags[53] follows the byte, so isOnlySetting false with coreOption16 true
            // leaves both off.
            if (isOnlySetting) {
                configBytes[16] = ImePref.coreOption16 ? (byte) 1 : 0;
            }
            featureFlags[53] = configBytes[16] == 1;
            configBytes[17] = ImePref.coreLevel17;
            configBytes[18] = 0;
            configBytes[19] = 1;
            configBytes[20] = 1;
            configBytes[21] = ImePref.cellDictEnabled && ImePref.cellDictOption ? (byte) 1 : 0;
            configBytes[22] = ImePref.featureFlags[0] ? (byte) 1 : 0;
            configBytes[23] = ImePref.featureFlags[1] ? (byte) 1 : 0;
            configBytes[24] = 0;
            configBytes[25] = 0;
            configBytes[26] = extraConfigFlag ? (byte) 1 : 0;
            configBytes[27] = 1;
            configBytes[28] = 1;
            configBytes[29] = ImePref.coreOption29 ? (byte) 1 : 0;
            configBytes[30] = 1;
            configBytes[31] = 0;
            configBytes[32] = 1;
            configBytes[33] = 0;
            configBytes[34] = 0;
            configBytes[35] = 1;
            configBytes[36] = 0;
            configBytes[37] = 0;
            configBytes[38] = ImePref.coreOption38 ? (byte) 1 : 0;
            // Preference 243 defaults to true, so byte 41 is 1 until that preference is stored as
            // false.
            configBytes[41] = PreferenceManager.defaultPreference
                    .getBoolean(243, true) ? (byte) 1 : 0;
            configBytes[42] = ImePref.coreOption42 ? (byte) 1 : 0;
            synchronized (imeCore) {
                imeCore.PlConfig(configBytes, 1);
            }
        }
    }

    /**
     * False when option is null. Otherwise true if any clause holds: tip type 2 with a positive
     * count in option 1891, 1886 or 1885; the low five bits of option 2100 not all set while
     * ServiceState is active; option 2476 above 0; option 1801 above 1; or both guide flags set
     * with option 1703 at 0. Because && binds tighter than ||, each clause stands alone: 2100 =
     * 0x1F gives 31 and fails its clause, while 0x0F gives 15 and passes if the service is active.
     */
    public static final boolean hasPendingNotice() {
        return option != null && (tipType == 2
                && (option.getInt(1891) > 0 || option.getInt(1886) > 0 || option.getInt(1885) > 0)
                || (option.getInt(2100) & 0x1f) != 31 && ServiceState.getInstance().isActive()
                || option.getInt(2476) > 0 || option.getInt(1801) > 1
                || guideFlag && guideEnabled && option.getInt(1703) == 0);
    }

    /**
     * True when bit 0x10 is set in option 136 or 130; for example 0x30 & 0x10 = 0x10. Otherwise a
     * hand-mode value is compared with 2: it comes from the keyhandmode preference (default 2)
     * when context is non-null, or from ImePref.handWritingMode when context is null. Any value
     * other than 2 gives true.
     */
    public static boolean shouldShowTip(Context context) {
        if (option != null
                && ((option.getInt(136) & 0x10) != 0 || (option.getInt(130) & 0x10) != 0)) {
            return true;
        } else {
            boolean isShowZoomGuide = false;

            if (context != null) {
                IPreference pref = PreferenceManager.defaultPreference;
                if (pref != null) {
                    int zoomGuideState = pref.getInt(
                            PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYHANDMODE), 2);

                    if (zoomGuideState != 2) {
                        isShowZoomGuide = true;
                    }
                }
            } else {
                if (ImePref.handWritingMode != 2) {
                    isShowZoomGuide = true;
                }
            }
            return isShowZoomGuide;
        }
    }

    public static final boolean isTestMode() {
        return false;
    }

    /**
     * Nothing happens for a null context, and the cipher is made only once. PreferenceManager must
     * be initialized before enableCangJie, which writes the mmkv preference and, through the
     * Cangjie check, reads the default preferences.
     */
    public static final void initGlobal(Context context) {
        if (context != null) {
            setContext(context);
            if (cipher == null) {
                cipher = new ChiperEncrypt();
                cipher.ChiperInit();
            }
            StrGroup.loadResources(context, true);
            SysInfo.initDeviceInfo(context);
            SysInfo.checkSdcard(context);
            PreferenceManager.init(context);
            SysInfo.updateMetrics(context.getResources());
            SysInfo.initDisplay(context);
            enableCangJie(context);
            SysInfo.refreshDeviceId(context);
            AbsLinkHandler.setContext(context);
            KeymapLoader.setContext(context);
        }
    }

    /**
     * Looks up the running process whose pid matches this one and returns its name; returns null
     * when context is null or no entry matches.
     */
    public static final String getCurrentProcessName(Context context)
            throws NullPointerException {
        if (context != null) {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager
                    .getRunningAppProcesses()) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Runs two independent checks for an activity being launched. If ForceUpdateManager reports
     * the app expired, an update dialog is shown when ime.apk exists; otherwise ImeUpdateActivity
     * is started in a new task. Then, unless the intent sets checkimestate to false, the IME state
     * decides whether to divert to the guide.
     */
    public static void handleLaunchIntent(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        boolean isOverdue = ForceUpdateManager.isExpired(activity);
        if (isOverdue) {
            File apk = new File(FilesManager.getInstance().getFilePath("ime.apk"));
            if (apk.exists()) {
                Dialog dialog = ForceUpdateManager.createUpdateDialog(activity);
                if(dialog != null){
                    dialog.show();
                }
            } else {
                Intent update = new Intent();
                update.setClass(activity.getApplicationContext(),
                        ImeUpdateActivity.class);
                update.putExtra("type", (byte) 7);
                update.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                update.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                update.putExtra("from_keyboard", true);
                activity.startActivity(update);

            }
        }
        boolean checkimestate = intent.getBooleanExtra("checkimestate", true);
        if (checkimestate) {
            int state = getImeState(activity);
            // Only states 0 (not enabled) and 1 (enabled but not default) open the guide, passing
            // the state and launch extras along, and finish this activity; 16 and 17 mean the IME
            // is already the default, so nothing happens.
            switch (state) {
                case 0:
                case 1:
                    Intent setting = new Intent(activity, ImeGuiderActivity.class);
                    setting.putExtra("state", state);
                    setting.putExtra("key", 48424);
                    setting.putExtra("from", intent.getStringExtra("from"));
                    setting.putExtra("launchFrom",
                            intent.getStringExtra("launchFrom"));
                    activity.startActivity(setting);
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns a bit set: 0x01 when this keyboard's package is among the enabled input methods and
     * 0x10 when it is the default, so the results are 0, 1, 16 or 17. When the enabled list is
     * null the default check is skipped and 0 is returned.
     */
    public static final int getImeState(Context context) {
        // 检查是否选择了ime，以及它的状态
        int enabled = 0;
        List<InputMethodInfo> list = ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .getEnabledInputMethodList();
        if (list != null) {
            String selfpkgname = "com.baidu.aiboard";
            for (short i = 0; i < list.size(); i++) {
                String pkgname = list.get(i).getPackageName();

                if (selfpkgname.equals(pkgname)) {
                    enabled = enabled | 0x01;
                    break;
                }
            }
            if (isDefaultIme(context)) {
                enabled |= 0x10;
            }
        }
        return enabled;
    }

    /**
     * The secure setting holds the default input method as a package/class component string. After
     * the context's package name, both the short form /.ImeService and the fully qualified
     * ImeService class name are accepted; an empty or missing setting means this keyboard is not
     * the default.
     */
    public static final boolean isDefaultIme(Context ctx) {
        String defaultInputMethod = Settings.Secure.getString(
                ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        if (TextUtils.isEmpty(defaultInputMethod)) {
            return false;
        }
        return defaultInputMethod.equals(ctx.getPackageName() + "/.ImeService")
                || defaultInputMethod.equals(ctx.getPackageName() + "/"
                + ImeService.class.getName());
    }

    /**
     * Reads one key from public_properties.txt under the sdcard path; returns null when the file
     * is absent, the key is missing or reading fails. The stream is closed in finally, and errors
     * on close are ignored.
     */
    public static String getPublicProperty(String key) {
        String value = null;
        File pkgInfo = new File(FilesManager.getInstance()
                .getSdcardPath("public_properties.txt"));
        FileInputStream fis = null;
        try {
            if (pkgInfo.exists()) {
                fis = new FileInputStream(pkgInfo);
                Properties prop = new Properties();
                prop.load(fis);
                value = (String) prop.get(key);
            }
        } catch (FileNotFoundException fnfe) {
            value = null;
        } catch (IOException ioe) {
            value = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
        return value;
    }

    /**
     * The text URL-encoded in GBK, as the search pages take it.
     */
    public static String encodeText(String text) {
        try {
            return java.net.URLEncoder.encode(text, "GBK");
        } catch (java.io.UnsupportedEncodingException e) {
            // If the runtime lacks the GBK charset, the text is returned unencoded.
            return text;
        }
    }

    public static boolean isFloatMode() {
        return ImePref.floatModeFlag;
    }


    // 保存key到PublicProperties中
    public static void putPublicProperty(String key, String value) {
        // Reads the whole file, sets the key and rewrites every entry with a header line naming
        // the key and value; the file is created first when missing, and I/O failures are ignored.
        // Properties is a Hashtable, so a null key or value makes put throw a
        // NullPointerException, which is not caught here.
        File pkgInfo = new File(FilesManager.getInstance()
                .getSdcardPath("public_properties.txt"));
        FileInputStream fin = null;
        FileOutputStream fou = null;
        try {
            if (!pkgInfo.exists()) {
                pkgInfo.createNewFile();
            }
            if (pkgInfo.exists()) {
                fin = new FileInputStream(pkgInfo);
                Properties prop = new Properties();
                prop.load(fin);
                // the output stream truncates the file, so it is opened only after loading
                fou = new FileOutputStream(pkgInfo);
                prop.put(key, value);
                prop.store(fou, "put key : " + key + " value : " + value);
            }

        } catch (FileNotFoundException fnfe) {
        } catch (IOException e) {
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fou != null) {
                    fou.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the window y coordinate of the topmost keyboard panel. That panel is the converter
     * view when it is attached and visible; otherwise it is the keymap view when docked or the
     * input view in float mode. Docked mode returns 0 when the service or its cand view is
     * missing.
     */
    public static final int getKeymapTopY() {
        int keymapTopY = 0;
        boolean isFloat = isFloatMode();
        if (!isFloat) {
            if (imeService == null || imeService.getKeymapViewManager().getCandView() == null) {
                return 0;
            }
            int[] location = new int[2];
            View converterPanel = imeService.getKeymapViewManager().getConverterView();
            View keymapTaller = null;
            if (converterPanel != null
                    && ViewCompat.isAttachedToWindow(converterPanel)
                    && converterPanel.getVisibility() == View.VISIBLE) {
                keymapTaller = converterPanel;
            } else {
                keymapTaller = imeService.getKeymapViewManager().getKeymapView();
            }
            keymapTaller.getLocationInWindow(location);
            keymapTopY = location[1];
        } else {
            int[] location = new int[2];
            View converterPanel = imeService.getKeymapViewManager().getConverterView();
            View keymapTaller = null;
            if (converterPanel != null
                    && ViewCompat.isAttachedToWindow(converterPanel)
                    && converterPanel.getVisibility() == View.VISIBLE) {
                keymapTaller = converterPanel;
            } else {
                keymapTaller = imeService.getKeymapViewManager().getInputView();
            }
            keymapTaller.getLocationInWindow(location);
            keymapTopY = location[1];
        }
        return keymapTopY;
    }

    /**
     * Docked, in fullscreen or a float candidate state, the top is the visible frame height minus
     * imeViewHeight and topOffset, e.g. 2000 - (800 + 50) = 1150. With the voice entrance on it is
     * the voice candidate height; otherwise it is 0. In float mode it is the candidate view's top
     * within its parent. The state check here is separate from isFloatMode, which reads the float
     * preference.
     */
    public static int getCandidateTop() {
        int top = 0;
        if (!isFloatMode()) {
            boolean isFullScreen = imeService != null
                    && imeService.isFullscreenMode();
            boolean isFloat = imeService != null
                    && imeService.getCurentState() != null
                    && imeService.getCurentState().isFloatState();
            boolean isVoice = false;
            if (imeService != null && imeService.isVoiceEnranceOn()) {
                isVoice = true;
            }
            if (isFullScreen || isFloat) {
                Rect rect = new Rect();
                imeService.getWindow().getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(rect);
                top = rect.height() - (imeViewHeight + topOffset);

            } else if (isVoice) {
                top = AbsCandState.getVoiceEntranceCandHeight(imeService);
            }
        } else {
            top = imeService.getKeymapViewManager().getCandidateView().getTop();
        }
        return top;
    }

    /**
     * Writes the keyboard's on-screen position into a two-slot array, and leaves it untouched for
     * any other length or when views are missing. Docked, it uses the cand view when the candidate
     * view is attached and the keymap root otherwise. Float mode adds the input view's measured
     * height so y is its bottom edge; for example, top 600 plus height 400 gives 1000.
     */
    public static final void getImeLocation(int[] locationInScreen) {
        if (locationInScreen == null || locationInScreen.length != 2) {
            return;
        }
        boolean isfloat = isFloatMode();
        if (!isfloat) {
            if (imeService == null || imeService.getKeymapViewManager().getCandView() == null) {
                return;
            }
            if (!ViewCompat.isAttachedToWindow(imeService.getKeymapViewManager().getCandidateView())) {
                imeService.getKeymapViewManager().getKeymapRoot().getLocationOnScreen(locationInScreen);
            } else {
                imeService.getKeymapViewManager().getCandView().getLocationOnScreen(locationInScreen);
            }
        } else {
            if (imeService == null || imeService.getKeymapViewManager().getInputView() == null) {
                return;
            }
            if (!ViewCompat.isAttachedToWindow(imeService.getKeymapViewManager().getInputView())) {
                imeService.getKeymapViewManager().getInputView().getLocationOnScreen(locationInScreen);
            } else {
                imeService.getKeymapViewManager().getInputView().getLocationOnScreen(locationInScreen);
            }
            locationInScreen[1] += imeService.getKeymapViewManager().getInputView().getMeasuredHeight();
        }
    }

    /**
     * initImeCore assigns option, so this turns true once that has run with a context.
     */
    public static boolean isInitialized() {
        return option != null;
    }

    public static File getDataDir() {
        return PathManager.getInstance().getBaseDir();
    }

    public static List<File> getDataDirs() {
        return PathManager.getInstance().getBaseDirs();
    }


    public static Context identityContext(Context context) {
        return context;
    }

    /**
     * Compact only when preference int 218 equals 1; any other stored value, or none, gives false.
     */
    public static boolean isCompactLayout() {
        return PreferenceManager.defaultPreference.getInt(218, 0) == 1;
    }

    /**
     * A positive custom width wins and is truncated, so 720.6 becomes 720; otherwise the default
     * width is used.
     */
    public static int getKeyboardWidth() {
        return getCustomKeyboardWidth() > 0 ? (int) getCustomKeyboardWidth() : keyboardWidthDefault;
    }

    public static int getKeyboardHeight() {
        return getCustomKeyboardHeight() > 0 ? (int) getCustomKeyboardHeight() : keyboardHeightDefault;
    }

    /**
     * The language check runs only when isOverseasBuild is true, which it never is here, so this
     * returns false.
     */
    public static boolean isNonChineseLanguage() {
        boolean isNonChinese = false;
        if (isOverseasBuild()) {
            Language lang = LanguageManager.getInstance().getCurrentLanguage();
            if (lang != null && !LanguageFactory.isChinese(lang)) {
                isNonChinese = true;
            }
        }
        return isNonChinese;
    }

    public static boolean isAccessibilityEnabled() {
        return accessibilityManager != null && accessibilityManager.isEnabled();
    }

    public static boolean isKeymapSwitchable() {
        return KeymapSwitcherFactory.isSwitchable();
    }

    public static boolean isRestrictedMode() {
        return false;
    }

    /**
     * 获取键盘的宽度像素值.
     */
    public static short getKeyboardWidthPx() {
        // Hard keyboard mode takes HardKeyboardManager's width, float mode takes the right edge
        // minus the left (e.g. 900 - 100 = 800), and docked mode takes the default. The cast keeps
        // only the low 16 bits, so widths above 32767 wrap.
        return (short) (isHardKeyboardMode() ? HardKeyboardManager.getWidth()
                : isFloatMode() ? FloatModeManager.getRight()
                - FloatModeManager.getLeft()
                : keyboardWidthDefault);
    }

    public static boolean isOverseasBuild() {
        return false;
    }

    /**
     * Needs both a hard-keyboard ROM and keyboardType 2; isSoftKeyboardMode checks only the type,
     * so on another ROM with type 2 both methods return false.
     */
    public static boolean isHardKeyboardMode() {
        return RomUtil.isHardKeyboardRom()
                && Global.keyboardType == 2;
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isSoftKeyboardMode() {
        return Global.keyboardType != 2;
    }

    /**
     * Compat layouts use the display's current width on API 28 and later when the display size is
     * not ignored and a display is given, and defCompatWidth otherwise. Non-compat layouts always
     * use defDisplayWidth. For example, a compat layout on API 27 returns defCompatWidth whatever
     * the display.
     */
    public static short resolveDisplayWidth(Display display,
                                            short defDisplayWidth, short defCompatWidth,
                                            boolean isCompatLayout) {
        short res = defCompatWidth;
        if (isCompatLayout) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!ignoreDisplaySize) {
                    if (display != null) {
                        Rect rect = new Rect();
                        display.getRectSize(rect);
                        res = (short) rect.width();
                    }
                }
            }
        } else {
            res = defDisplayWidth;
        }
        return res;
    }

    /**
     * Created on first use with the application context and then kept.
     */
    public static AssistantManager getAssistantManager() {
        if (assistantManager == null) {
            assistantManager = new AssistantManager(getAppContext());
        }
        return assistantManager;
    }

    public static int getColor(int id) {
        return getAppContext().getResources().getColor(id);
    }

    public static boolean isMiniMapMode() {
        return Global.miniMapMode > 0;
    }

    /**
     * Listeners are told only while the input view is shown, but the mode field is updated in
     * every case. LocalBroadcastManager delivers later on the main thread, so a receiver runs
     * after the assignment when this is called from the main thread.
     */
    public static void setMiniMapMode(byte miniMapMode) {
        if (imeService != null && imeService.isInputViewShown()) {
            Intent intent = new Intent("action_mini_map_mode_changed");
            LocalBroadcastManager.getInstance(imeService).sendBroadcast(intent);
        }
        Global.miniMapMode = miniMapMode;
    }

    public static synchronized boolean getReady() {
        return ready;
    }

    public static synchronized void setReady(boolean value) {
        ready = value;
    }

    public static boolean isHideDiySkin() {
        return false;
    }

    public static boolean getAnimationEnabled() {
        return animationEnabled;
    }

    public static void setAnimationEnabled(boolean animationEnabled) {
        Global.animationEnabled = animationEnabled;
    }

    public static boolean getSkinApplyPending() {
        return skinApplyPending;
    }

    public static void setSkinApplyPending(boolean skinApplyPending) {
        Global.skinApplyPending = skinApplyPending;
    }

    public static float getCustomKeyboardWidth() {
        return customKeyboardWidth;
    }

    public static float getCustomKeyboardHeight() {
        return customKeyboardHeight;
    }

    /**
     * True only when the app context exists and its application info carries FLAG_DEBUGGABLE.
     */
    public static boolean isDebug() {
        return appContext != null && (appContext.getApplicationInfo().flags
                & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Closes the core and opens it again on the files as they are now.
     */
    public static void reloadImeFiles(Context ctx) {
        if (imeCore != null) {
            synchronized (imeCore) {
                closeImeCore();
                loadImeFiles(ctx);
            }
        }
        // ready is refreshed whether or not a core existed, so it becomes false when there is
        // none.
        refreshCoreState();
    }

    /**
     * ready reflects only that a core object exists, not the outcome of initCore.
     */
    private static void refreshCoreState() {
        setReady(imeCore != null);
    }

    /**
     * The environment the core searches in: the category of the editor being typed into.
     */
    public static int getCoreEnv() {
        return editorCategory;
    }

    /**
     * The app the core fetches missing cells for: the package of the editor being typed into.
     */
    public static String getAppIdentifier() {
        return getEditorPackageName();
    }

    /**
     * Slot 4 of SysInfo.deviceInfo, or null when deviceInfo is null.
     */
    public static String getCuid() {
        return SysInfo.deviceInfo != null ? SysInfo.deviceInfo[4] : null;
    }

    public static String getTargetPackage() {
        return getEditorPackageName();
    }

    public static String getTopPackageName() {
        return getEditorPackageName();
    }

    public static String getBrowserPackage() {
        return browserPackage;
    }

    /**
     * Plain flags behind the accessors below; they start false.
     */
    public static boolean aiKeyboardMode, candLocked, searchMode, snVisible, systemPaintMode, upgradeBlocked,
            userConsentNeeded, fullCellHeight, operationDisabled, customDensity;
    public static int specialMode;

    public static boolean isAiKeyboardMode() {
        return aiKeyboardMode;
    }

    public static boolean isCandLocked() {
        return candLocked;
    }

    /**
     * Popups count as blocked while dialogShowing is set.
     */
    public static boolean isPopupBlocked() {
        return dialogShowing;
    }

    public static boolean isSearchMode() {
        return searchMode;
    }

    public static boolean isSnVisible() {
        return snVisible;
    }

    public static boolean isSpecialMode() {
        return specialMode != 0;
    }

    public static void setSpecialMode(int mode) {
        specialMode = mode;
    }

    public static boolean isSystemPaintMode() {
        return systemPaintMode;
    }

    public static boolean isUpgradeBlocked() {
        return upgradeBlocked;
    }

    public static boolean needsUserConsent() {
        return userConsentNeeded;
    }

    public static boolean isFullCellHeight() {
        return fullCellHeight;
    }

    public static boolean isOperationDisabled() {
        return operationDisabled;
    }

    public static boolean useCustomDensity() {
        return customDensity;
    }

    /**
     * The keymap counts as scaled when either custom dimension is positive; both at 0 means the
     * default size.
     */
    public static boolean isKeymapScaled() {
        return getCustomKeyboardWidth() > 0 || getCustomKeyboardHeight() > 0;
    }

    public static boolean isKeyboardExtMode() {
        return mKeyboardExt != null;
    }

    public static String getCurrentSkinPath() {
        return skinPath;
    }

    public static String getCustomId() {
        return channel;
    }

    /**
     * An underscore plus the keyboard width, e.g. "_1080" for a width of 1080.
     */
    public static String getResourceSuffix() {
        return "_" + getKeyboardWidth();
    }

    public static String normalizeLanguage(String language) {
        return language == null ? "" : language.toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * The name of the developer log file under the sdcard directory.
     */
    public static String getOutputTarget() {
        return "imelog.txt";
    }

    /**
     * The process is about to end: the keyboard no longer runs.
     */
    public static void notifyProcessState() {
        imeRunning = false;
    }

    /**
     * The core dropped its pending input, so nothing is composing any more.
     */
    public static void onEngineFlushed() {
        isComposing = false;
    }
}
