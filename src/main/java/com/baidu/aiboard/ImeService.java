/*
 * Android input method service that wires the keyboard's modules together and drives them through
 * the framework's lifecycle callbacks. Creation builds the views, cand states and handlers;
 * onStartInput and onStartInputViewInternal set them up for each editor; onWindowHidden,
 * onFinishInput and onDestroy take them down. Most callbacks first offer the event to an
 * ObservableImeService module hook and run their own body only when that hook returns false, or -1
 * for the int-returning key and evaluation hooks. Candidate bar behaviour belongs to one current
 * ICandState out of eight prebuilt ones, switched through changeCandState, which also tracks the
 * previous state and the reset state. State is shared through static Global fields, stateFlags,
 * keymapState and inputStat; deferred keymap work is queued on keymapState and carried out by
 * run(), which startRunner posts on messageHandler.
 */
package com.baidu.aiboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.baidu.ServiceLocator2;
import com.baidu.CoreModuleRegistry;
import com.baidu.AppContextHolder;
import com.baidu.EmotionModuleRegistry;
import com.baidu.DeviceInfo;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.FeatureSwitch;
import okhttp3.ResponseBody;
import com.baidu.facemoji.LatinListener;
import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.input.ImeAppRecommendReceiver;
import com.baidu.input.ImeListEditorActivity;
import com.baidu.input.accessibility.AccessibilityHelperManager;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ai.record.TimeRecords;
import com.baidu.input.ai.state.AIAbsenceVoiceMode;
import com.baidu.input.ai.state.AICommandVoiceMode;
import com.baidu.input.ai.state.AIWakeUpVoiceMode;
import com.baidu.input.ai.state.IAIVoiceMode;
import com.baidu.input.ai.view.AIDefaultCandView;
import com.baidu.input.ai.view.AIKeyMapVoice;
import com.baidu.input.ai.wakeup.LazyWakeupManager;
import com.baidu.input.cocomodule.ai.IAIInput;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.core.ImeInputObserver;
import com.baidu.input.cocomodule.input.IBaseInput;
import com.baidu.input.cocomodule.international.IIntl;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.cocomodule.panel.ImePanelObserver;
import com.baidu.input.cocomodule.settings.ISettings;
import com.baidu.input.common.blocking.BlockingAsyncTaskEngine;
import com.baidu.input.common.blocking.IWaiter;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.common.whitelist.update.IUpdateListener;
import com.baidu.input.emotion.cocomodule.IEmotion;
import com.baidu.input.emotion.common.WindowHiddenEvent;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.gamekeyboard.GameCorpusFileManager;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.gamekeyboard.state.GameFloatCandState;
import com.baidu.input.gamekeyboard.state.TinyVoiceFloatCandState;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ContactsHandler;
import com.baidu.input.ime.HintView;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputCodeHandler;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.KeyMapSwitcher;
import com.baidu.input.ime.KeymapMac;
import com.baidu.input.ime.OperationHintDetector;
import com.baidu.input.ime.SceneHandler;
import com.baidu.input.ime.SmartPredictor;
import com.baidu.input.ime.SubList;
import com.baidu.input.ime.browserintercept.SpecialBrowserManager;
import com.baidu.input.ime.cand.AbsHKCand;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.CandidateView;
import com.baidu.input.ime.cand.DigiHKCand;
import com.baidu.input.ime.cand.FullHKCand;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.cloudinput.manage.CloudRequester;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.connection.InputConnectionProxyFactory;
import com.baidu.input.ime.connection.InputConnectionWrapper;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.editor.popupdelegate.EditControlManagerDelegate;
import com.baidu.input.ime.editor.popupdelegate.LanguageSwitchDialogDelegate;
import com.baidu.input.ime.editor.popupdelegate.SceneDelegate;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.floatmode.FakeSoftView;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.FloatPaint;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.front.clipboard.ClipboardConfig;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.front.utils.ClipManager;
import com.baidu.input.ime.hardkey.AbsHardkeyAdapter;
import com.baidu.input.ime.hardkey.DigiHardkeyAdapter;
import com.baidu.input.ime.hardkey.FullHardkeyAdapter;
import com.baidu.input.ime.hardkeyboard.HardKeyboardManager;
import com.baidu.input.ime.hardkeyboard.IHardKeyboardManager;
import com.baidu.input.ime.insert.InsertTextHandler;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.ImeSkinCompatActivity;
import com.baidu.input.ime.international.util.LanguageCompat;
import com.baidu.input.ime.international.util.SkinCompatHelper;
import com.baidu.input.ime.keymap.CandFrameAgent;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.keymap.KeymapVoice;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.keymap.emoji.KeyMapEmoji;
import com.baidu.input.ime.keymap.more.MoreCandidateWordView;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.logoanim.LogoBitmapReplaceBean;
import com.baidu.input.ime.logoanim.LogoReplaceBitmapParser;
import com.baidu.input.ime.ocr.OcrHelper;
import com.baidu.input.ime.ocr.ui.OcrCandView;
import com.baidu.input.ime.paneleasteregg.PanelEasterEggHandler;
import com.baidu.input.ime.paneleasteregg.particle.ParticleSystemManager;
import com.baidu.input.ime.params.AbsIniLoader;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.ListParam;
import com.baidu.input.ime.params.SkinRenderCallback;
import com.baidu.input.ime.params.anim.KeyboardAnimationUtil;
import com.baidu.input.ime.params.event.NavigationEvent;
import com.baidu.input.ime.params.event.PanelChangeEvent;
import com.baidu.input.ime.params.util.SkinAnimationUtil;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.ime.pubevent.CandHandlerChangeEvent;
import com.baidu.input.ime.pubevent.InputMethodHideEvent;
import com.baidu.input.ime.pubevent.InputMethodShowEvent;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.searchservice.SearchInputConnection;
import com.baidu.input.ime.searchservice.acs.AcsFullScreenSearch;
import com.baidu.input.ime.searchservice.acs.AcsHandler;
import com.baidu.input.ime.searchservice.acs.ChatSceneHandler;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.event.SearchChangeEvent;
import com.baidu.input.ime.searchservice.frame.AbsCandState;
import com.baidu.input.ime.searchservice.frame.FloatCandState;
import com.baidu.input.ime.searchservice.frame.HardKeyboardCandState;
import com.baidu.input.ime.searchservice.frame.ICandState;
import com.baidu.input.ime.searchservice.frame.MockCandState;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandState;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandStateConfiguration;
import com.baidu.input.ime.searchservice.frame.StandardCandState;
import com.baidu.input.ime.searchservice.frame.TinyVoiceCandState;
import com.baidu.input.ime.searchservice.intellisearch.SmartSearchSuggestHelper;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.ime.smartreply.info.InformationManager;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;
import com.baidu.input.ime.view.InputContainerView;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.ime.viewmanager.implement.container.CandContainerImpl;
import com.baidu.input.ime.viewmanager.implement.container.SoftContainerImpl;
import com.baidu.input.ime.viewmanager.implement.keymap.DefaultSoft;
import com.baidu.input.ime.viewmanager.implement.keymap.DefineKeymapView;
import com.baidu.input.ime.voicerecognize.ScrollGuideManager;
import com.baidu.input.ime.voicerecognize.VoiceAddressWLManager;
import com.baidu.input.ime.voicerecognize.controller.StandardVoiceController;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.ime.voicerecognize.voicetrace.TraceHelper;
import com.baidu.input.initial.DirectBootInterceptor;
import com.baidu.input.initial.view.CandLoading;
import com.baidu.input.initial.view.SoftLoading;
import com.baidu.input.inputconnection.InputConnectionEvent;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.FontSizeAdjustManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.modular.Initializer;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.input.modular.switcher.IModuleViewSwitcher;
import com.baidu.input.module.ModuleViewSwitcherExecutor;
import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PanelPermissionPolicy;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.noti.ForceUpdateManager;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.noti.NotificationInfo;
import com.baidu.input.notification.ImeNotiManager;
import com.baidu.input.pub.EventReceiver;
import com.baidu.input.ime.front.floatwindow.FloatWindowReceiver;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.runner.ContactRunner;
import com.baidu.input.runner.FirstStartRunner;
import com.baidu.input.runner.ThemeInstallRunner;
import com.baidu.input.searchfloat.SearchFloatWindowManager;
import com.baidu.input.switchguide.InfoCol;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.update.SkinTouchAreaCorrector;
import com.baidu.input.theme.update.ThemeUpdateManager;
import com.baidu.input.whitelist.instance.SmartReplyWLManager;
import com.baidu.AutoSendController;
import com.baidu.ThemeStatLogger;
import com.baidu.DailyUsageTracker;
import com.baidu.LogcatSxStats;
import com.baidu.LogcatSuStats;
import com.baidu.StatsReporter;
import com.baidu.ServiceState;
import com.baidu.FileCache;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;
import com.hwangjr.rxbus.RxBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements LatinListener so the AI keyboard engine can push suggestions, keyboard changes and
 * the emoji request here, and Runnable so run() can be posted on messageHandler as the deferred
 * keymap worker.
 */
@SuppressLint("NewApi")
public final class ImeService extends ObservableImeService implements
		LatinListener, Runnable {

    /**
     * Static, so it is shared across service instances, and not assigned in this class;
     * flushInputState and saveToCore check it for null, while onWindowHidden, resetSysState and
     * requestVoiceTinyView call it directly.
     */
    public static InputCodeHandler inputCodeHandler;
    /**
     * Application resources from the ISettings module, set in onCreate4NonDirectBoot; onStartInput
     * copies its configuration and resetInputState refreshes metrics and loads hardware tips from
     * it.
     */
    private Resources appResources;
    /**
     * Replaced by applyPendingRefresh with a digit adapter for hardware keyboard type 1 or a full
     * adapter otherwise; while it is null, onKeyDown and onKeyUp leave keys to the framework.
     */
    public AbsHardkeyAdapter hardkeyAdapter;
    public SoftKeyboardView softKeyboardView;
    private FloatWindowManager floatWindowManager;
    private InputConnectionWrapper inputConnectionWrapper;
    private InputConnection fakeInputConnection;

    /**
     * The state that currently receives clicks and lifecycle calls. It is changed only through
     * changeCandState and nulled by releaseCurrentCandState, releaseCandStates and the search
     * service exit in onWindowHidden.
     */
    public ICandState curCandState;
    /**
     * The last standard or float state entered; onStartInputViewInternal re-enters it after a hide
     * while candRestorePending is set.
     */
    private ICandState resetCandState;
    /**
     * Set by onWindowHidden and cleared by the next onStartInputViewInternal, whether or not the
     * restore happened.
     */
    private boolean candRestorePending;

    /**
     * Each prebuilt state is created once in initCandStates, and the switching code compares them
     * by identity with the getters below.
     */
    private ICandState standardCandState;
    private ICandState searchServiceCandState;
    private ICandState floatCandState;
    private ICandState mockCandState;
    private ICandState tinyVoiceCandState;
    private ICandState hardKeyboardCandState;
    private ICandState tinyVoiceFloatCandState;
    private ICandState gameFloatCandState;
    /**
     * The state that was current before the last switch. It is not updated when leaving the game
     * float, tiny voice float, search service or mock states, so it keeps pointing at the state to
     * return to from those.
     */
    private ICandState preCandState;
    /**
     * Null while no AI voice mode runs; startAIVoiceMode and stopAIVoiceMode keep at most one mode
     * started.
     */
    private IAIVoiceMode currentVoiceMode;
    private AcsFullScreenSearch fullScreenSearch;
    private SmartPredictor smartPredictor;
    public final ImeGuideManager guideManager = new ImeGuideManager();
    public final ImePanelController panelController = new ImePanelController();
    /**
     * Locale waiting for the language switch guide. applyLocale sets it, and
     * checkLanguageSwitchGuide clears it once the guide is shown or judged unneeded.
     */
    private Locale pendingLocale;
    public SceneHandler sceneHandler;
    /**
     * Set by updateState: true only for the three text password variations in a non-number,
     * non-phone class.
     */
    private boolean passwordEditor;
    public int stateValue;
    /**
     * True when switchCandHandler could not initialise the candidate view because the service had
     * not finished initialising.
     */
    public boolean candHandlerDeferred;
    public FakeSoftView fakeSoftViewSecondary;
    public CandidateView candidateView;
    public FakeSoftView fakeSoftViewPrimary;
    public MoreCandidateWordView moreCandidateView;
    public InputEventHandler inputEventHandler;
    public InputStatMac inputStat;
    public KeymapMac keymapState;
    public SkinStatus skinStatus;
    public CloudRequester cloudRequester;
    /**
     * hintText, imeOptions and fieldId describe the current editor; imeOptions holds the value
     * updateState returns, which is the options unchanged.
     */
    public CharSequence hintText;
    public int imeOptions;
    public int fieldId;
    /**
     * Number of times handleBackKeyToast may still show its toast; it only counts down in this
     * class.
     */
    public byte backKeyCount;
    public InsertTextHandler insertTextHandler;
    public ImeSession session;
    /**
     * Copy of the application configuration taken at each onStartInput. onConfigurationChanged
     * compares against it, and treats null as input not yet started.
     */
    private Configuration lastConfiguration;
    private ImeAppRecommendReceiver appRecReceiver;
    private AbsHKCand hardKeyCand;
    private SubList hardSubList;
    private ListParam hardListParam;
    private CandFrameAgent candFrameAgent;
    /**
     * Handler that runs this Runnable and delayed posts. onFinishInput removes posted runs and
     * nulls it; onStartInput and getMainHandler create it again. While it is null, startRunner
     * does nothing.
     */
    private MessageHandler messageHandler;
    /**
     * Toast kept by makeToast so that a null message can cancel it.
     */
    private Toast keyToast;
    private String backKeyToastText;
    private NavSettingObserver settingsObserver;
    /**
     * Chooses whether the navigation bar setting is read from Settings.Global or Settings.System;
     * fixed at creation by isNavBarMinimized and reused by NavSettingObserver.
     */
    private boolean navMinUseGlobal;
    private IModuleViewSwitcher moduleViewSwitcher;
    /**
     * Shared flags by index as this class uses them: 0 a null input type, 1 a configuration change
     * or hardware switch not yet followed by a view start, 2 the orientation recorded by
     * applyPendingRefresh (true for portrait), 3 a pending first start, 5 being inside
     * onStartInputViewInternal, 6 that onUnbindInput should also ask to hide, 7 a flipped password
     * state.
     */
    public boolean[] stateFlags = new boolean[9];
    /**
     * Set by updateState for IME_FLAG_NO_EXTRACT_UI or a null input type; it vetoes the
     * framework's fullscreen choice in onEvaluateFullscreenMode.
     */
    private boolean fullscreenSuppressed = false;
    private boolean softHidden = true;
    /**
     * The three AI voice modes are created once per service, so startAIVoiceMode and
     * isAiCommandVoiceMode can compare them by identity.
     */
    private IAIVoiceMode aiWakeUpMode = new AIWakeUpVoiceMode();
    private IAIVoiceMode aiCommandMode = new AICommandVoiceMode();
    private IAIVoiceMode aiAbsenceMode = new AIAbsenceVoiceMode();
    /**
     * Set by onFinishInputView for the emoji keymap in portrait when option byte 2592 is 3; the
     * next view start relayouts the candidate view in portrait and clears it.
     */
    private boolean refreshCandPending = false;
    /**
     * One event object reused for every navigation bar post; NavSettingObserver sets its state
     * before posting it.
     */
    private NavigationEvent navigationEvent = new NavigationEvent();
    /**
     * Installed as the module interceptor in the constructor, prepared at the end of creation and
     * released at the end of onInit4NonDirectBoot.
     */
    private DirectBootInterceptor directBootInterceptor;
    /**
     * Guarded by its own monitor; addWaiter fills it and executeAllDestroyWaiter drains it.
     */
    private final List<IWaiter> destroyWaiters = new ArrayList<IWaiter>();

    /**
     * Registers the module interfaces before any lifecycle callback, so the ServiceLocator2
     * lookups made during creation find them, and publishes this instance as Global.imeService,
     * which much code here reads instead of this.
     */
    public ImeService() {
        CoreModuleRegistry.init();
        EmotionModuleRegistry.init();
        Initializer.register(this, IBaseInput.class);
        Initializer.register(this, ISettings.class);
        Initializer.register(this, IIntl.class);
        Initializer.register(this, IInputCore.class);
        Initializer.register(this, IEmotion.class);
        Initializer.register(this, IPanel.class);
        Initializer.register(this, IAIInput.class);

        directBootInterceptor = new DirectBootInterceptor(this);
        setInterceptor(directBootInterceptor);

        Global.imeService = this;
    }

    /**
     * Main initialization of the input method component. Most of the real work
     * is deferred to other functions.
     */
    @Override
    public final void onCreate() {
        // The application context is stored before anything else reads it.
        AppContextHolder.sContext = getApplicationContext();
        ServiceState.getInstance().setActive(true);
        // onCreateModule returning true means the module layer took over creation, and the full
        // setup in onCreate4NonDirectBoot is not run here.
        if (!super.onCreateModule()) {
            onCreate4NonDirectBoot();
        }
    }

    private FloatWindowReceiver floatWindowReceiver;

    /**
     * Full creation path: skin rendering and the candidate frame come first, then the input event
     * handler and its registration with IBaseInput, the navigation bar observer, the loading
     * container, options, cand states, keyboard views, the locale guide and the panel module's
     * keymap views. inputEventHandler is created before any callback can call waitForCoreThread on
     * it, and the cand states before anything calls changeCandState.
     */
    public void onCreate4NonDirectBoot() {
        initSkinRender();
        initViews();
        appResources = ServiceLocator2.get(ISettings.class).getAppResources();

        inputEventHandler = new InputEventHandler(this);
        ServiceLocator2.get(IBaseInput.class).setInputEventHandler(inputEventHandler);
        skinStatus = new SkinStatus();
        KeyMapSwitcher.setInputStat(inputStat);

        KeyMap.bindImeService(this);
        AbsHKCand.bindServices(this);

        // The observer watches the same table in which isNavBarMinimized found the setting;
        // onDestroy unregisters it.
        navMinUseGlobal = isNavBarMinimized(this);
        Uri nv;
        if (navMinUseGlobal) {
            nv = Settings.Global.getUriFor("navigationbar_is_min");
        } else {
            nv = Settings.System.getUriFor("navigationbar_is_min");
        }
        if (nv != null) {
            settingsObserver = new NavSettingObserver(this);
            ContentResolver cr = getContentResolver();
            if (cr != null) {
                cr.registerContentObserver(nv, true, settingsObserver);
            }
        }
        floatWindowReceiver = new FloatWindowReceiver();
        floatWindowReceiver.register(this);
        // Marks the cold start as done and stores the creation time in slot 2 of
        // Global.timestamps; slot 4 gets the time of each fresh view start.
        Global.coldStartPending = false;
        long curTime = System.currentTimeMillis();
        Global.timestamps[2] = curTime;
        // The notice counts exist before any cand handler reads them: a hardware keyboard inits
        // its cand bar before an input view, if any, starts.
        if (Global.notiCounts == null) {
            Global.notiCounts = new int[4];
        }
        AbsIniLoader.setContext(this);
        AbsLinkHandler.setContext(this);
        // The accessibility helper is optional: a SecurityException leaves
        // Global.accessibilityManager null, and its users here check for null.
        if (RomUtil.isSdkAtLeast14()) {
            try {
                Global.accessibilityManager = new AccessibilityHelperManager(this);
            } catch (SecurityException se) {
                // service not added to the accessibility settings
            }
        }
        // The more-candidates view gets its own loading container here; the soft keyboard and
        // candidate views get theirs in initSoftKeyboardView and initCandidateView.
        InputContainerView container = new InputContainerView(this);
        moreCandidateView = new MoreCandidateWordView(this, container);
        container.setInputView(moreCandidateView);
        container.startLoading();
        // stateFlags[3] starts true and is cleared on interface init once option flag 1800 is off.
        stateFlags[3] = true;
        // Global.option is static, so a later service in the same process reuses the options
        // already loaded.
        if (Global.option == null) {
            Global.option = Option.load();
        }
        Global.option.setFlag(2439, true);
        // If the version lookup throws or returns an empty name, Global.versionString keeps its
        // previous value.
        try {
            String version = DeviceInfo.getVersionName();
            if (!TextUtils.isEmpty(version)) {
                Global.versionString = version;
            }
        } catch (Exception e) {
        }

        insertTextHandler = new InsertTextHandler();
        session = new ImeSession();

        // The cand states exist before the views, so every later changeCandState call finds
        // non-null targets.
        initCandStates();

        // The null checks let onInit4NonDirectBoot call the same helpers without rebuilding views
        // made here.
        if (softKeyboardView == null) {
            initSoftKeyboardView();
        }
        if (candidateView == null) {
            initCandidateView();
        }

        // Queues the system locale for the language switch guide if it is new;
        // checkLanguageSwitchGuide shows the guide at view start.
        applyLocale(Locale.getDefault());

        smartPredictor = new SmartPredictor();
        GameKeyboardManager.getInstance().prepare();

        directBootInterceptor.prepare();
        // The panel module receives one AIDefaultCandView in both roles of DefineKeymapView plus
        // the default soft and container implementations; getKeymapViewManager reads the manager
        // it builds from them.
        AIDefaultCandView defaultCandView = new AIDefaultCandView(this);
        DefineKeymapView keymapView = new DefineKeymapView(defaultCandView, defaultCandView);
        ServiceLocator2.get(IPanel.class).initKeymapViews(keymapView, new DefaultSoft(),
                new CandContainerImpl(), new SoftContainerImpl(), this);

        moduleViewSwitcher = new ModuleViewSwitcherExecutor(this);
    }

    /**
     * Initialises the skin locator with one callback object in both callback roles, then sets the
     * floating colours; the foreground is a fixed ARGB value when HwTheme reports its theme,
     * otherwise a resource colour.
     */
    private void initSkinRender() {
        SkinRenderCallback callback = new SkinRenderCallback();
        ServiceLocator3.init(this, callback, callback);
        ThemeColors.ConfigBuilder builder = new ThemeColors.ConfigBuilder();
        builder.setBgColor(Global.getColor(R.color.color_float_def))
                .setFgColor(HwTheme.isHwTheme() ? 0xFF00ACC1 :
                        Global.getColor(R.color.color_float_selected_def))
                .setPressedColor(Global.getColor(R.color.color_float_unselected_def));
        ServiceLocator3.getColorManager().setColorConfig(builder.build());
    }

    /**
     * Delegates to the panel module, so the result is only usable after initKeymapViews ran in
     * onCreate4NonDirectBoot.
     */
    public KeymapViewManager getKeymapViewManager() {
       return ServiceLocator2.get(IPanel.class).getKeymapViewManager();
    }

    /**
     * Installs candFrameAgent as the framework's candidates view. The overridden setCandidatesView
     * later wraps other views in this agent when the current state supports floating, and
     * onComputeInsets reads its insets.
     */
    private void initViews() {
        candFrameAgent = new CandFrameAgent(this);
        super.setCandidatesView(candFrameAgent);
    }

    @Override
    public final void onInitializeInterface() {
        if (!super.onInitializeInterfaceModule()) {
            onInit4NonDirectBoot();
        }
    }

    /**
     * Runs on each interface init, which the framework requests after creation and after
     * configuration changes. It resets input and popup state, applies the chosen font, makes sure
     * the fake and real keyboard views exist, reattaches the panel module's input and candidate
     * views, and then enters a cand state.
     */
    public void onInit4NonDirectBoot() {
        inputEventHandler.waitForCoreThread();
        // Releasing the current and reset states first leaves curCandState null, so the
        // changeCandState at the end cannot be skipped as a same-state switch.
        releaseCurrentCandState();
        Global.keyboardType = 0;

        // Preference 220 picks the font: acgfont, the system font token (also the default), or a
        // custom family that is used only while option flag 2811 is on and otherwise falls back to
        // the system font. Preference 221 is the preview text passed with a custom family.
        String fontFamily = PreferenceManager.defaultPreference.getString(220, "systemfontoken");
        String showFontText = PreferenceManager.defaultPreference.getString(221,
                getString(R.string.acgfont_preview));
        if (fontFamily != null) {
            if (fontFamily.equals("acgfont")) {
                AcgfontUtils.useAcgFont(this);
            } else if (fontFamily.equals("systemfontoken")) {
                AcgfontUtils.useSystemFont(this);
            } else if (!Global.option.getFlag(2811)) {
                AcgfontUtils.useSystemFont(this);
            } else {
                AcgfontUtils.useCustomFont(this, fontFamily, showFontText);
            }
        }
        AcgfontUtils.apply();

        inputEventHandler.resetKeyActions(false);
        inputEventHandler.clearState();
        if (softKeyboardView != null && keymapState.compositionOn) {
            softKeyboardView.setHandWritingPending(false);
        }
        inputEventHandler.refreshInputBar();
        inputEventHandler.dismissSugBar();
        inputEventHandler.dismissAllDialogs();
        if (Global.keymapPopupView == null) {
            Global.keymapPopupView = new KeymapPopupView(this);
        } else if (Global.keymapPopupView.isShowing()) {
            Global.keymapPopupView.dismiss();
        }
        keymapState.compositionOn = false;

        // stateFlags[3] is cleared once option flag 1800 is off.
        if (stateFlags[3] && !Global.option.getFlag(1800)) {
            stateFlags[3] = false;
        }
        skinStatus.refreshSkinEnabled();
        if (fakeSoftViewPrimary == null) {
            fakeSoftViewPrimary = new FakeSoftView(this);
        }
        if (fakeSoftViewSecondary == null) {
            fakeSoftViewSecondary = new FakeSoftView(this);
        }

        // FloatModeManager receives the float state before the views are attached and a state is
        // entered.
        FloatModeManager.setCandState(getFloatCandState());
        SysInfo.updateMetrics(getResources());
        ImePref.load(this, true);
        KeyboardFloatingContainer.releaseAll();

        if (softKeyboardView == null) {
            initSoftKeyboardView();
        }
        if (candidateView == null) {
            initCandidateView();
        }
        // The views may still hang in the parent from an earlier init; adding a view that already
        // has a parent throws IllegalStateException, so they are detached first.
        removeViewFromParent(getKeymapViewManager().getInputView());
        removeViewFromParent(getKeymapViewManager().getCandView());
        setInputView(getKeymapViewManager().getInputView());
        setCandidatesView(getKeymapViewManager().getCandView());

        // Priority: float mode, then an active search service, then the standard state.
        if (Global.isFloatMode()) {
            changeCandState(getFloatCandState());
        } else if (isSearchServiceOn()) {
            changeCandState(getSearchServiceCandState());
        } else {
            changeCandState(getStandardCandState());
        }
        directBootInterceptor.releaseResources();
    }

    /**
     * Wraps a new CandidateView in its own container, which shows a CandLoading view while
     * loading.
     */
    public final void initCandidateView() {
        InputContainerView container = new InputContainerView(this);
        candidateView = new CandidateView(this, container);
        container.setInputView(candidateView);
        container.setLoadingView(new CandLoading());
        container.startLoading();
    }

    /**
     * Wraps a new SoftKeyboardView in its own container, which shows a SoftLoading view while
     * loading.
     */
    public final void initSoftKeyboardView(){
        InputContainerView container = new InputContainerView(this);
        softKeyboardView = new SoftKeyboardView(this, container);
        container.setInputView(softKeyboardView);
        container.setLoadingView(new SoftLoading());
        container.startLoading();
    }

    public SmartPredictor getSmartPredictor() {
        return smartPredictor;
    }

    /**
     * Detaches the view from its parent when it has one; the view must not be null.
     */
    public void removeViewFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * This is the main point where we do our initialization of the input
     * field.
     */
    @Override
    public final void onStartInput(EditorInfo attribute, boolean restarting) {
        // Per-editor setup, unless the module layer handles it: refreshes lastConfiguration,
        // resets key actions and panel state, reads the hint and selection, reruns
        // resetInputState, then handles first start, hardware keyboard entry, empty editors in
        // listed packages, pending OCR text, font adjustment, auto-send and a voice keymap on
        // restart.
        if (!super.onStartInputModule(attribute, restarting)) {
            inputEventHandler.waitForCoreThread();
            // On a restart with the input view kept, the expanded list (candMode 2 with the
            // more-candidates view showing) or input state 50 is left untouched. && binds tighter
            // than ||, so state 50 alone is enough to return.
            if (Global.inputViewKept && restarting) {
                if ((inputStat.candMode == 2)
                        && moreCandidateView.isShowing()
                        || (inputStat.currentState == 50)) {
                    return;
                }
            }

            if (lastConfiguration == null) {
                lastConfiguration = new Configuration();
            }
            lastConfiguration.updateFrom(appResources.getConfiguration());
            inputEventHandler.resetKeyActions(false);
            inputEventHandler.onPanelsClosed();
            ContactsHandler.getInstance().onStartInput();
            keymapState.panelOpen = false;
            keymapState.useFactory = false;
            keymapState.keymapReady = false;
            // A fresh start, or a restart after stateFlags[1] was set, resets the keyboard type to
            // 0 so that onStartInputViewInternal chooses it again.
            if (!restarting || stateFlags[1]) {
                Global.keyboardType = 0;
            }

            hintText = attribute.hintText;
            // The framework reports -1 for an unknown selection bound, so a selection counts as
            // present when either bound is 0 or more.
            inputStat.hasSelection = (attribute.initialSelStart >= 0)
                            || (attribute.initialSelEnd >= 0);
            // Without a selection, hardware type 2 is dropped, and a pending hardware keyboard is
            // cancelled when the configuration reports no keys and a hidden hardware keyboard.
            if (!inputStat.hasSelection) {
                if (Global.keyboardType == 2) {
                    Global.keyboardType = 0;
                }
                if ((lastConfiguration.keyboard == Configuration.KEYBOARD_NOKEYS)
                        && (lastConfiguration.hardKeyboardHidden
                        == Configuration.HARDKEYBOARDHIDDEN_YES)) {
                    Global.hardKeyboardPending = false;
                }
            }
            // Rebuilds the editor flags through updateState and reloads preferences; it needs
            // inputEventHandler and appResources from creation.
            resetInputState(attribute.inputType, attribute.imeOptions,
                    attribute.fieldId);
            // Recreated here because onFinishInput nulls it; the no-argument Handler constructor
            // binds to the calling thread's looper.
            if (messageHandler == null) {
                messageHandler = new MessageHandler();
            }
            keymapState.setStateFlag((byte) 10, false);
            // do nothing if the ime core is in inaccessible state
            if (Global.coreInaccessible) {
                return;
            }

            // First start runs once: flag 1800 is cleared before FirstStartRunner starts, so a
            // later start input does not launch it again.
            if (Global.option.getFlag(1800)
                    && Global.firstStartAllowed
                    && FirstStartRunner.shouldRun()) {
                Global.option.setFlag(1800, false);
                new FirstStartRunner(this).start();
            }
            if (Global.hardKeyboardActive) {
                enterHardKeyboardMode(attribute.inputType);
            }
            insertTextHandler.setEnabled(false);
            stateFlags[6] = false;

            SearchFloatWindowManager.getInstance().onPackageChanged(attribute.packageName);

            GameKeyboardManager.getInstance();

            GameKeyboardManager.init();

            // An editor with TYPE_NULL and IME_NULL hides the window at once when its package is
            // on the VoiceEntryWLManager list, the same test onEvaluateInputViewShown applies.
            if (attribute.inputType == EditorInfo.TYPE_NULL
                && attribute.imeOptions == EditorInfo.IME_NULL && isNeedHideWhenEditorInfoNull(attribute.packageName)) {
                hideWindow();
            }

            // Pending OCR text is set as composing text and then finished, which commits it, only
            // when the editor matches the one recorded for it. pendingCommit is cleared either
            // way, so a mismatch drops the commit but keeps the text.
            if (!TextUtils.isEmpty(OcrHelper.pendingText) && OcrHelper.pendingCommit) {
                if (OcrHelper.matchesEditor(attribute.imeOptions, attribute.inputType, attribute.fieldId,
                        attribute.packageName)) {
                    InputConnection ic = this.getCurrentInputConnection();
                    ic.setComposingText(OcrHelper.pendingText, 0);
                    ic.finishComposingText();
                    OcrHelper.pendingText = null;
                    OcrCandView.getInstance().dismiss();
                }
                OcrHelper.pendingCommit = false;
            }

            if (FontSizeAdjustManager.isAdjusting()) {
                getCurrentInputConnection().finishComposingText();
            }

            if (AcsHandler.getInstance(this).isEnabled()) {
                AutoSendController.resetForUnknownPackage(attribute.packageName);
            }

            // On a restart while a voice keymap is shown, its presenter is paused and the trace
            // and lazy wake-up state are reset.
            if (restarting) {
                SoftKeyboardView keyboardView = Global.imeService.softKeyboardView;
                if (keyboardView != null && keyboardView.keymap != null
                        && (keyboardView.keymap instanceof KeymapVoice
                        || keyboardView.keymap instanceof AIKeyMapVoice)) {
                    AbsVoiceHandler voiceHandler = getVoiceHandler(keyboardView.keymap);
                    if (voiceHandler != null) {
                        voiceHandler.onPresenterPause();
                        TraceHelper.onRestart();
                        LazyWakeupManager.getInstance().reset();
                    }
                }
            }
        }
    }

    /**
     * Returns the voice handler of either voice keymap class, or null for any other keymap,
     * including a null one.
     */
    private AbsVoiceHandler getVoiceHandler(KeyMap keyMap) {
        return keyMap instanceof KeymapVoice ? ((KeymapVoice) keyMap).getVoiceHandler() :
            keyMap instanceof AIKeyMapVoice ?
                ((AIKeyMapVoice) keyMap).getVoiceHandler() : null;
    }

    /**
     * Closes dialogs, clears pending and current input, commits what the code handler holds and
     * pushes the keyboard configuration; it runs at each view start before the new editor's state
     * applies.
     */
    private void flushInputState() {
        inputEventHandler.dismissAllDialogs();
        inputEventHandler.resetPendingState();
        inputEventHandler.resetState();
        if (inputCodeHandler != null) {
            inputCodeHandler.commitAndReset();
        }
        ImePref.pushKeyboardConfig();
    }

    /**
     * Called when the soft keyboard is about to become visible to the user.
     */
    @Override
    protected void onStartInputViewInternal(EditorInfo info, boolean restarting) {
        // Runs with the soft keyboard about to show. Order: flush old input, restore the cand
        // state from before the last hide, update scene and status icon, choose the keyboard type,
        // recount notifications on a fresh start, route game and voice modes, reset the system
        // state, then run guides, smart reply and full-screen search.
        inputEventHandler.waitForCoreThread();
        session.start();
        flushInputState();

        OcrCandView.getInstance().onStartInput(info);
        ImeInputConnHelper.getInstance().onStart();
        smartPredictor.setEnabled(true);
        SmartReplyManager.getInstance().resetReply();
        if (null != KeymapLoader.rootCss && null != KeymapLoader.rootCss.conditionLoader) {
            KeymapLoader.rootCss.conditionLoader.finishComposers();
        }
        // After a hide, the last standard or float state is entered again, except when the
        // hardware cand state is current in hardware keyboard mode or a game or tiny voice float
        // state is current; those keep their state.
        if (candRestorePending) {
            if ((!Global.isHardKeyboardMode() || !isHardKeyboardCandState())
                    && getCurentState() != getGameFloatCandState()
                    && getCurentState() != getTinyVoiceFloatCandState()) {
                changeCandState(resetCandState);
            }
            candRestorePending = false;
        }

        FloatModeManager.onPackageChanged(info.packageName);
        sceneHandler.updateScene(Global.getCurrentPackage());

        if (ImePref.key192Enabled) {
            try {
                showStatusIcon(R.drawable.logo);
            } catch (RuntimeException e) {
                // ignore something like the window is disposed, etc
            }
        }
        ForceUpdateManager.setPopupPending(true);

        if (Global.inputViewKept) {
            Global.inputViewKept = false;
            if (restarting) {
                if ((inputStat.candMode == 2)
                        && moreCandidateView.isShowing()
                        || (inputStat.currentState == 50)) {
                    softKeyboardView.requestLayout();
                    return;
                }
            }
        }
        stateFlags[5] = true;
        inputStat.hasSelection = (info.initialSelStart >= 0) || (info.initialSelEnd >= 0);
        // Global.inputStateDirty is set by onFinishInput and onConfigurationChanged and cleared by
        // resetInputState, so the editor state is rebuilt here only if it went stale after
        // onStartInput.
        if (Global.inputStateDirty) {
            resetInputState(info.inputType, info.imeOptions,
                    info.fieldId);
        }

        // Hardware type 2 is kept. Otherwise type 1 is chosen and the input type applied on a
        // fresh start, a restart from another type, after a configuration change, with a null
        // input type recorded, or after a password flip; a plain restart of the soft keyboard
        // keeps its keymap.
        if (Global.keyboardType != 2) {
            if (!restarting || (Global.keyboardType != 1) || stateFlags[1] || stateFlags[0]
                    || stateFlags[7]) {
                Global.keyboardType = 1;
                stateFlags[7] = false;
                stateFlags[0] = (info.inputType == EditorInfo.TYPE_NULL);
                Global.inputType = info.inputType;
                inputEventHandler.applyInputType(info.inputType);
            }
        }
        // Editors of category 1 receive a private ime_on command, paired with ime_off in
        // onWindowHidden.
        if (isMmEdit()) {
            getCurrentInputConnection().performPrivateCommand("ime_on", null);
        }

        KeyMap.hotLetterEnabled = true;
        // Only a fresh start recounts notifications: slot 0 holds the unread count, slot 2 the
        // count of type 10, slot 1 is set to 1 by option flag 1709, and slot 3 is the badge total
        // under option flag 2150, plus one under flag 2162 when type 10 items exist. Example: 3
        // unread and 2 of type 10 with both flags give slot 3 = 4.
        if (!restarting) {
            Global.timestamps[4] = System.currentTimeMillis();
            if (Global.notiCounts != null) {
                Global.notiCounts[0] = 0;
                Global.notiCounts[3] = 0;
                Global.notiCounts[2] = 0;
            }
            Global.notiReport = null;
            if (Global.option.getFlag(1709)) {
                Global.notiCounts[1] = 1;
            }
            NotificationArranger.getInstance().refreshVisible();
            List<NotificationInfo> unread =
                    NotificationArranger.getInstance().getUnread();
            Global.notiCounts[0] = unread == null ? 0 : unread.size();
            Global.notiCounts[2] = NotificationArranger.getInstance().countType(10);
            if (Global.option.getFlag(2150)) {
                Global.notiCounts[3] = Global.notiCounts[0];
                if (Global.option.getFlag(2162)
                        && (Global.notiCounts[2] > 0)) {
                    Global.notiCounts[3]++;
                }
            }
            Global.notiReport = NotificationArranger.getInstance().buildReport();
            // Once option byte 1913 reaches the prompt threshold it is reset to 0, and the stored
            // notification file, decoded as UTF-16LE, is posted as auto-cancelling notification 68
            // that opens the update intent. An empty file posts nothing, and any exception is
            // swallowed.
            int freq = NotificationArranger.getPromptThreshold();
            if (Global.option.getByte(1913) >= freq) {
                Global.option.setByte(1913, 0);
                byte[] data = FileSys.readFile(FilesManager.getInstance().
                        getFilePath("notification"), true);
                if (data != null && data.length > 0) {
                    try {
                        String msg = new String(data, "UTF-16LE");
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        PendingIntent activityIntent = PendingIntent.getActivity(this, -1,
                                IntentManager.createUpdateIntent(this, 4, -1, true),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                        builder.setSmallIcon(R.drawable.noti)
                                .setTicker(getString(R.string.ciku_biword))
                                .setWhen(System.currentTimeMillis())
                                .setContentTitle(getString(R.string.ciku_biword))
                                .setContentText(msg)
                                .setContentIntent(activityIntent)
                                .setAutoCancel(true);
                        nm.notify(68, builder.build());
                    } catch (Exception e) {
                    }
                }
            }
        }

        keymapState.setStateFlag((byte) 6, false);
        Global.featureFlags[14] = false;
        // The idle timer and InputMethodShowEvent listeners learn that the keyboard shows;
        // onWindowHidden sends the matching hide calls.
        ServiceLocator3.getIdleTimer().onShow();
        InnerEventBus.getInstance().post(new InputMethodShowEvent());

        // Each whitelist check runs at once if its list is loaded, or from a load callback that
        // reads the editor state current when loading ends.
        notifyVoiceAddress();
        notifySpecialBrowser();

        VoiceEntryWLManager.getInstance().checkEditor(imeOptions,
               ImeBaseGlobal.getInputType(), info.hintText);

        GameKeyboardManager.getInstance().refreshState();
        ScrollGuideManager.check();

        // Exactly one branch runs: a game package enters the game keyboard; outside AI keyboard
        // mode a whitelisted voice entry or a pending voice panel switches to tiny voice; an input
        // type the game keyboard rejects leaves it; otherwise a leftover tiny voice state receives
        // clickTinyVoice(false).
        if (GameKeyboardManager.getInstance().isGameMode()) {
            enterGameKeyBoard();
        } else if (!Global.isAiKeyboardMode() && (VoiceEntryWLManager.
                getInstance().isVoiceEntry() || VoicePanelEntranceManager.isPendingVoice())) {
            switchToTinyVoice();
        } else if (GameKeyboardManager.getInstance().shouldExitForInputType(info.inputType)) {
            exitGameKeyBoard();
        } else if (curCandState instanceof TinyVoiceCandState) {
            clickTinyVoice(false);
        }

        // Below API 23 there are no runtime permissions, so the contact tip is triggered here;
        // from API 23 on, onEvaluateInputViewShown requests permissions.
        if (!RomUtil.isSdkAtLeast23()) {
            PermissionManager.getInstance().triggerContactTip();
        }

        // While a theme install holds its lock, the keyboard is not rebuilt. Auto-capitalisation
        // is requested by feature flags 60 or 29, which updateState sets for number or datetime
        // and for password editors, but never in game mode.
        if (!ThemeInstallRunner.getInstance().isLocked()) {
            boolean autoCap = Global.featureFlags[60] || Global.featureFlags[29];
            resetSysState(GameKeyboardManager.getInstance().isGameMode() ? false : autoCap);
            softKeyboardView.requestLayout();
        }

        if ((curCandState != null) && curCandState.isVoiceActive()) {
            curCandState.resumeVoice();
        }

        if ((Global.accessibilityManager != null) && Global.accessibilityManager.isEnabled()) {
            KeyMap keymap = softKeyboardView.keymap;
            if (keymap != null) {
                Global.accessibilityManager.bindKeyMap(keymap);
            }
        }
        // A queued start key is replayed once as key 1 and the runner posted, unless the expanded
        // list shows or stateFlags[1] is still set.
        if (Global.pendingStartKey
                && !moreCandidateView.isShowing()
                && !stateFlags[1]) {
            Global.pendingStartKey = false;
            inputEventHandler.handleKey(1);
            Global.featureFlags[64] = true;
            startRunner(0);
        }
        // stateFlags[1] is cleared only after the keyboard type choice and the start key check
        // have read it.
        stateFlags[1] = false;
        insertTextHandler.setEnabled(true);

        if (!restarting) {
            Stats.get(StatsReporter.class).recordByte((byte) 22, (byte) 4, keymapState.keymapType);
        }
        if ((inputEventHandler.hintDetector != null) && (keymapState.actionType == 0)) {
            keymapState.actionType = inputEventHandler.hintDetector.resolveHintType(info);
        }
        stateFlags[5] = false;
        if (candidateView != null) {
            candidateView.skinAnimation.start();
        }
        checkIfLockScreen();

        // if search service is on and doing search mode, set mock search state to show up
        if (SearchFloatWindowManager.getInstance().isSearchOn()
                && !SearchFloatWindowManager.getInstance().isShowing()) {
            SearchFloatWindowManager.getInstance().showMock(false);
        }

        DailyUsageTracker.getInstance().recordUsage();
        SmartSearchSuggestHelper.getInstance().onStartInput();

        // The guide that applyLocale queued is shown only now, once the input view exists to
        // anchor its popup.
        checkLanguageSwitchGuide();

        // On a restart, && skips both calls. Otherwise the non-short-circuit | runs
        // refreshFullScreenSearch even when updateFullScreenSearch already returned true, and the
        // panel shows if either enabled it. Reply words count as invalid when smart reply just
        // took clipboard text.
        boolean updateReplyWords = handleSmartReplyClipboard();
        if (!restarting && updateFullScreenSearch(!updateReplyWords) | refreshFullScreenSearch()) {
            fullScreenSearch.show();
        }

        if (info != null) {
            GameKeyboardManager.getInstance().onPackageStarted(info.packageName);
        }

        // The OCR popup is pending only for this app's own package with a field id in the excluded
        // set; every other editor is remembered as the OCR target.
        OcrHelper.popupPending = (!OcrHelper.excludedFieldIds.contains(Integer.valueOf(info.fieldId)) ||
                !getPackageName().equals(info.packageName)) ? false : true;
        if (!OcrHelper.popupPending) {
            OcrHelper.lastEditorInfo = info;
        }
        if (refreshCandPending) {
            if (Global.isPortrait) {
                Global.imeService.candidateView.requestLayout();
            }
            refreshCandPending = false;
        }

        long showTime =
                Global.imeService.getKeymapViewManager().getInputView().getNotifyWindowShowTimestamp();
        // The notify window time is logged only before the keyboard window was first shown.
        if (showTime > 0L && (ImeInputObserver.getLastWindowShownTime() == 0L)) {
            ThemeStatLogger.record(3329, showTime);
        }
        // positions may be wrong after a font change, correct them at input start
        Global.imeService.candidateView.correctPosition();
        Global.imeService.softKeyboardView.correctPosition();
    }

    /**
     * The soft container's notice that its window was drawn after a show. The container keeps the
     * time of the notice, which onStartInput logs; the service has nothing more to do here.
     */
    public void notifyWindowShow() {
    }

    /**
     * Checks the current package and editor against the special browser list, loading the list
     * first when needed; the load callback reads the editor state current at that time, which may
     * belong to a later editor.
     */
    private void notifySpecialBrowser(){
        if (SpecialBrowserManager.getInstance().isInit()) {
            SpecialBrowserManager.getInstance().checkBrowser(
                    Global.getCurrentPackage(),
                    Global.imeService.imeOptions,
                    ImeBaseGlobal.getInputType());
        } else {
            SpecialBrowserManager.getInstance().load(
                    new IUpdateListener() {

                        @Override
                        public void onUpdate(Object data) {
                            SpecialBrowserManager.getInstance().checkBrowser(
                                    Global.getCurrentPackage(),
                                    Global.imeService.imeOptions,
                                    ImeBaseGlobal.getInputType());
                        }
                    });
        }
    }

    /**
     * Same pattern as notifySpecialBrowser for the voice address whitelist.
     */
    private void notifyVoiceAddress(){
        if (VoiceAddressWLManager.getInstance().isInit()) {
            VoiceAddressWLManager.getInstance().check(
                Global.getCurrentPackage(), Global.imeService.imeOptions,
                ImeBaseGlobal.getInputType());
        } else {
            VoiceAddressWLManager.getInstance()
                .load(new IUpdateListener() {

                    @Override
                    public void onUpdate(Object data) {
                        VoiceAddressWLManager.getInstance().check(
                                Global.getCurrentPackage(),
                                Global.imeService.imeOptions,
                                ImeBaseGlobal.getInputType());
                    }
                });
        }
    }

    /**
     * Called on entering the hardware keyboard. Only with float mode on and the float state
     * current, it stores the inverse of ImePref.floatModeEnabled, reloads preferences and metrics,
     * releases floating containers, lets the state handle clickFloatMode and reloads the skin with
     * type 3, which rebuilds keymaps at once.
     */
    private void applyFloatModeChange() {
        if (Global.isFloatMode() && (curCandState instanceof FloatCandState)) {
            PreferenceManager.defaultPreference.putBoolean(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE),
                    !ImePref.floatModeEnabled).apply();
            ImePref.load(this, true);
            SysInfo.updateMetrics(Global.imeService.getResources());
            KeyboardFloatingContainer.releaseAll();
            clickFloatMode();
            Global.imeService.reloadSkin((byte) 3);
        }
    }

    /**
     * Masks the editor action out of imeOptions; example: 0x40000006 gives 6, and 0 means
     * IME_ACTION_UNSPECIFIED.
     */
    public int getActionOption() {
        return imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    /**
     * Returns either the action byte or the options with the action byte cleared, using the same
     * rules updateState uses to pick the action flags. The IME_ACTION_NEXT test compares the
     * whole value, so on a multi-line editor only an options value of exactly 5, with no flag
     * bits, keeps the action. Examples: single-line with 0x00000006 gives 6. Multi-line with
     * 0x00000006 gives 0. Multi-line plain text with 0x40000006 gives 0x40000000. Multi-line URI
     * with 0x40000006 gives 6.
     */
    public int getHighOption(int p_imeOptions) {
        boolean singleLine = (ImeBaseGlobal.getInputType() & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) == 0;

        if (((EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION) & p_imeOptions) == 0) {
            if (!singleLine && p_imeOptions != EditorInfo.IME_ACTION_NEXT) {
                return p_imeOptions & ~EditorInfo.IME_MASK_ACTION;
            }
        } else if (singleLine || (ImeBaseGlobal.getInputType() & EditorInfo.TYPE_MASK_VARIATION) != EditorInfo.TYPE_TEXT_VARIATION_URI) {
            return p_imeOptions & ~EditorInfo.IME_MASK_ACTION;
        }
        return p_imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    /**
     * When smart reply and the clipboard feature are both on and a smart clip is pending, its
     * content is posted to smart reply 100 ms later on the main looper and the clip time cleared;
     * true tells the caller not to use reply words for full-screen search.
     */
    private boolean handleSmartReplyClipboard() {
        boolean updateReplyWords = false;
        if (SmartReplyManager.getInstance().isEnabled()
                && ClipboardConfig.getInstance().isEnabled()
                && ClipManager.hasPendingSmartClip()) {
            if (messageHandler == null) {
                messageHandler = new MessageHandler(Looper.getMainLooper());
            }
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SmartReplyManager.getInstance().onClipboard(ClipManager.getSmartClipContent());
                    ClipManager.clearSmartClipTime();
                }
            }, 100L);
            updateReplyWords = true;
        }
        return updateReplyWords;
    }

    /**
     * Enables the full-screen search panel with smart reply words only when smart reply is on, the
     * current package is one of three fixed chat packages allowed by the smart reply whitelist,
     * and the caller passes true; otherwise the panel is disabled. The panel is created lazily and
     * shared with refreshFullScreenSearch.
     */
    private boolean updateFullScreenSearch(boolean replyWordsValid) {
        boolean enabledSearchMode = SmartReplyManager.getInstance().isEnabled()
                && ("com.tencent.mobileqq".equals(Global.getCurrentPackage())
                || "com.android.mms".equals(Global.getCurrentPackage())
                || "com.baidu.hi".equals(Global.getCurrentPackage()))
                && SmartReplyWLManager.getInstance().isPackageAllowed(Global.getCurrentPackage());
        // & on booleans evaluates both sides; with these operands the result equals &&.
        enabledSearchMode = (enabledSearchMode & replyWordsValid);

        if (fullScreenSearch == null) {
            fullScreenSearch = new AcsFullScreenSearch(this);
        }
        if (enabledSearchMode) {
            fullScreenSearch.enable(SmartReplyManager.getInstance().getReplyWords());
        } else {
            fullScreenSearch.disable(SmartReplyManager.getInstance().getReplyWords());
        }
        return enabledSearchMode;
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // The session ends before the module hook, so it ends even when the module layer handles
        // the rest.
        byte phoneticSetting = Global.option.getByte(2592);
        if (softKeyboardView.keymap instanceof KeyMapEmoji && 3 == phoneticSetting && Global.isPortrait) {
            refreshCandPending = true;
        }
        session.finish();
        if (!super.onFinishInputViewModule(finishingInput)) {
            inputEventHandler.waitForCoreThread();
        }
    }

    /**
     * From float mode with the float state current, the float setting is first toggled and the
     * skin reloaded with type 5. Then tiny voice is entered through the state's clickTinyVoice,
     * or, if it is already current, only the input state is set to 53.
     */
    private void switchToTinyVoice() {
        if (Global.isFloatMode() && curCandState instanceof FloatCandState) {
            FloatModeManager.setFloatEnabled(!ImePref.floatModeEnabled);
            ImePref.load(this, true);
            SysInfo.updateMetrics(Global.imeService.getResources());
            KeyboardFloatingContainer.releaseAll();
            clickFloatMode();
            Global.imeService.reloadSkin((byte) 5);
        }
        if (!(curCandState instanceof TinyVoiceCandState)) {
            clickTinyVoice(false);
        } else {
            Global.imeService.inputStat.setState((byte) 53);
        }
    }

    /**
     * Returns from the game keyboard according to preCandState: from float it re-enters the game
     * float path, from tiny voice it restores tiny voice (toggling float mode first when needed),
     * and for any other state key 127 goes to the input event handler.
     */
    private void restoreFromGameKeyboard() {
        if (getPreCandState() == getFloatCandState()) {
            FloatModeManager.setCandState(getFloatCandState());
            ImePref.load(this, true);
            SysInfo.updateMetrics(Global.imeService.getResources());
            clickGameFloatMode();
            Global.imeService.reloadSkin((byte) 5);
        } else if (getPreCandState() == getTinyVoiceCandState()) {
            if (Global.isFloatMode() && curCandState instanceof FloatCandState) {
                FloatModeManager.setFloatEnabled(!ImePref.floatModeEnabled);
                ImePref.load(this, true);
                SysInfo.updateMetrics(Global.imeService.getResources());
                KeyboardFloatingContainer.releaseAll();
                clickGameFloatMode();
                Global.imeService.reloadSkin((byte) 5);
            }
            if (!(curCandState instanceof TinyVoiceCandState)) {
                clickTinyVoice(false);
            } else {
                Global.imeService.inputStat.setState((byte) 53);
            }
        } else {
            inputEventHandler.handleKey(127);
        }
    }

    /**
     * Leaves the floating tiny voice state: back to tiny voice when that was the previous state;
     * otherwise FloatModeManager gets the float state, the float setting is toggled when the
     * previous state was not a float state, and the current state handles clickTinyVoice before a
     * type 5 skin reload.
     */
    private void restoreFromTinyVoiceFloat() {
        ICandState previous = getPreCandState();
        if (previous == getTinyVoiceCandState()) {
            switchToTinyVoice();
        } else if (!(previous instanceof FloatCandState)) {
            FloatModeManager.setCandState(getFloatCandState());
            FloatModeManager.setFloatEnabled(!ImePref.floatModeEnabled);
            ImePref.load(this, true);
            SysInfo.updateMetrics(Global.imeService.getResources());
            KeyboardFloatingContainer.releaseAll();
            clickFloatTinyVoice(true);
            Global.imeService.reloadSkin((byte) 5);
        } else {
            FloatModeManager.setCandState(getFloatCandState());
            ImePref.load(this, true);
            SysInfo.updateMetrics(Global.imeService.getResources());
            clickFloatTinyVoice(true);
            Global.imeService.reloadSkin((byte) 5);
        }
    }

    /**
     * Game keyboard mode 0 uses the floating tiny voice state and any other mode the game float
     * keyboard; corpus data loads afterwards when pending or not yet loaded.
     */
    public void enterGameKeyBoard() {
        if (GameKeyboardManager.getInstance().getKeyboardMode() == 0) {
            switchToFloatTinyVoiceCandState();
        } else {
            switchToGameFloatKeyBoardCandState();
        }
        if (GameKeyboardManager.getInstance().hasPendingCorpus()) {
            GameKeyboardManager.getInstance().loadCorpus();
        }
        if (!GameCorpusFileManager.getInstance().isLoaded()) {
            GameCorpusFileManager.getInstance().load();
        }
    }

    /**
     * Theme colours are invalidated, as releaseCurrentCandState also does for the game float
     * states; the restore path depends on whether the floating tiny voice state is current, and
     * the game manager and corpus are released last.
     */
    public void exitGameKeyBoard() {
        ThemeColors.invalidateCache();
        if (getCurentState() == getTinyVoiceFloatCandState()) {
            restoreFromTinyVoiceFloat();
        } else {
            restoreFromGameKeyboard();
        }
        GameKeyboardManager.getInstance().release();
        GameKeyboardManager.getInstance().releaseCorpus();
    }

    /**
     * The game float state is entered directly only in float mode; otherwise key 127 goes to the
     * input event handler. Nothing happens when it is already current.
     */
    public void switchToGameFloatKeyBoardCandState() {
        if (curCandState != getGameFloatCandState()) {
            if (Global.isFloatMode()) {
                FloatModeManager.setCandState(getGameFloatCandState());
                ImePref.load(this, true);
                SysInfo.updateMetrics(Global.imeService.getResources());
                clickGameFloatMode();
                Global.imeService.reloadSkin((byte) 5);
            } else {
                inputEventHandler.handleKey(127);
            }
        }
    }

    /**
     * An expanded list is collapsed with key 4 first. If the floating tiny voice state is current,
     * only the input state becomes 53; otherwise FloatModeManager gets that state, float mode is
     * toggled on when off with a type 5 skin reload, the current state handles clickTinyVoice, and
     * the floating container updates.
     */
    public void switchToFloatTinyVoiceCandState() {
        if (inputStat.isExpanded()) {
            inputEventHandler.handleKey(4);
            inputEventHandler.update();
        }
        if (curCandState == getTinyVoiceFloatCandState()) {
            Global.imeService.inputStat.setState((byte) 53);
        } else {
            FloatModeManager.setCandState(getTinyVoiceFloatCandState());
            if (!Global.isFloatMode()) {
                FloatModeManager.setFloatEnabled(!ImePref.floatModeEnabled);
                ImePref.load(this, true);
                SysInfo.updateMetrics(Global.imeService.getResources());
                KeyboardFloatingContainer.releaseAll();
                Global.imeService.reloadSkin((byte) 5);
            } else {
                ImePref.load(this, true);
                SysInfo.updateMetrics(Global.imeService.getResources());
            }
            clickFloatTinyVoice(true);
            if (Global.isFloatMode()) {
                KeyboardFloatingContainer.getInstance(Global.getAppContext()).update(false);
            }
        }
    }

    /**
     * Enables or disables the full-screen search panel with its own current search words,
     * following isChatSearchAvailable, and returns that result.
     */
    private boolean refreshFullScreenSearch() {
        boolean chatSearch = isChatSearchAvailable();
        if (fullScreenSearch == null) {
            fullScreenSearch = new AcsFullScreenSearch(this);
        }
        if (chatSearch) {
            fullScreenSearch.enable(fullScreenSearch.getSearchWords());
        } else {
            fullScreenSearch.disable(fullScreenSearch.getSearchWords());
        }
        return chatSearch;
    }

    /**
     * Chat search needs a supported ROM, portrait, no float mode, a chat scene and a core search
     * version above 0; the version is read under the core's monitor, and a null core counts as -1.
     */
    private boolean isChatSearchAvailable() {
        if (RomUtil.isSupportedRom() && Global.isPortrait && !Global.isFloatMode()
                && ChatSceneHandler.getInstance().isChatScene()) {
            int version = -1;
            if (Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    version = Global.imeCore.PlGetSearchVersion();
                }
            }
            if (version > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the search service state's closeLargeImageWindow result, or false when that state is
     * missing or not a SearchServiceCandState.
     */
    public boolean closeLargeImageWindow() {
        return searchServiceCandState != null && searchServiceCandState instanceof SearchServiceCandState
                && ((SearchServiceCandState) searchServiceCandState).closeLargeImageWindow();
    }

    /**
     * This is called when the user is done editing a field. We can use
     * this to reset our state.
     */
    @Override
    public final void onFinishInput() {
        // Leaving a field: pending runs are removed and the handler dropped, handwriting
        // composition is turned off, toasts and dialogs close, the editor state is marked stale
        // for the next view start, and keymaps are released unless a theme install holds the lock.
        if (!super.onFinishInputModule()) {
            inputEventHandler.waitForCoreThread();
            if (messageHandler != null) {
                messageHandler.removeCallbacks(this);
                messageHandler = null;
            }
            if (keymapState.compositionOn) {
                keymapState.compositionOn = false;
                softKeyboardView.setHandWritingEnabled(false);
                Global.bdChars = null;
                Global.fhChars = null;
            }
            makeToast(null, 0);
            inputEventHandler.dismissAllDialogs();
            Global.inputStateDirty = true;
            if (!ThemeInstallRunner.getInstance().isLocked()) {
                cleanKeyMaps(false);
            }

            // the ime may be hidden without finishing the input view, so reset the keyboard type here
            if (!isInputViewShown()) {
                Global.keyboardType = 0;
            }
            Global.pendingSelection = null;
        }
    }

    @Override
    public final void onDestroy() {
        // The service is marked inactive before the module hook. Full teardown unregisters the
        // observer and receivers, releases cand states, keymaps and managers, cancels
        // notifications, saves cloud and whitelist data, then waits for every destroy waiter;
        // System.exit ends the process, so nothing after it runs.
        ServiceState.getInstance().setActive(false);
        if (!super.onDestroyModule()) {
            if (settingsObserver != null) {
                getContentResolver().unregisterContentObserver(settingsObserver);
                settingsObserver = null;
            }
            floatWindowReceiver.unRegister(this);
            inputEventHandler.waitForCoreThread();
            releaseCandStates();
            cleanKeyMaps(true);
            TouchEffectFactory.getInstance().release();
            DraggableManager.onExit();
            ContactsHandler.getInstance().release();
            registerAppRec(false);
            ReqManager.clearAll();

            AdInfoManager.release();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(4369);

            InfoCol.flush(getApplicationContext());
            SearchFloatWindowManager.getInstance().release();
            ImeNotiManager.getInstance().clean();
            ThemeArranger.getInstance().release();

            if (RomUtil.isSdkAtLeast14() && Global.accessibilityManager != null) {
                Global.accessibilityManager.destroy();
                Global.accessibilityManager = null;
            }
            NotificationManager nm = (NotificationManager) Global.getAppContext()
                    .getSystemService(NOTIFICATION_SERVICE);
            try {
                nm.cancelAll();
            } catch (Exception e) {
            }

            CloudDataManager.getInstance().save();
            VoiceEntryWLManager.getInstance().save();
            InformationManager.getInstance().release();

            AREmojiManager.getInstance(Global.getAppContext()).release();
            // Blocks until the observers' waiters and those added through addWaiter finish, so
            // registered saves complete before the process exits.
            executeAllDestroyWaiter();

            Global.notifyProcessState();

            System.exit(0);
        }
    }

    /**
     * Posts InputConnectionEvent(0) only while the current connection is a SearchInputConnection.
     */
    private void notifySearchInputConnection() {
		if (Global.imeService.getCurrentInputConnection() instanceof SearchInputConnection) {
			InnerEventBus.getInstance().post(new InputConnectionEvent(0));
		}
	}

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The module hook returns 1 for consumed, 0 for not consumed, and -1 to let this method
        // decide.
        int ret = super.onKeyDownModule(keyCode, event);
        if (ret != -1) {
            return ret == 1;
        }

        inputEventHandler.waitForCoreThread();
        // While the core is inaccessible or the keymap is playing, every key is consumed.
        if (Global.coreInaccessible || keymapState.isPlaying()) {
            return true;
        }
        switch (keyCode) {
            // On the soft keyboard (type 1) back hides the input windows and is consumed, except
            // in a category 1 editor with feature flag 21 (search action) set. With a hardware
            // keyboard (type 2) a back toast may consume it, then a composing candidate view hides
            // the windows; other cases pass back to the app.
            case KeyEvent.KEYCODE_BACK: {
                boolean isEditing = isMmEdit() && Global.featureFlags[21];
                switch (Global.keyboardType) {
                    case 1:
                        inputEventHandler.hideInputWindows();
                        return !isEditing;
                    case 2:
                        if (Global.featureFlags[4] && handleBackKeyToast()) {
                            return true;
                        }
                        if (candidateView.isComposing()) {
                            inputEventHandler.hideInputWindows();
                            return !isEditing;
                        }
                        return false;
                    default:
                        return false;
                }
            }
            // Directional keys go to the input event handler, whose result decides consumption.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return inputEventHandler.handleDpadKeyDown(keyCode);
            // Volume, camera, focus and search keys always pass through unconsumed.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_SEARCH:
                return false;
            // Menu is consumed on the soft keyboard while shouldConsumeBackKey holds; otherwise it
            // continues to the hardware keyboard handling below.
            case KeyEvent.KEYCODE_MENU:
                if (Global.keyboardType == 1 && shouldConsumeBackKey()) {
                    return true;
                }
                break;
            // For number and phone input types, all other keys go to the framework without the
            // hardware keyboard logic below.
            default:
                if (ImeBaseGlobal.getInputType() != EditorInfo.TYPE_CLASS_PHONE && ImeBaseGlobal.getInputType() != EditorInfo.TYPE_CLASS_NUMBER) {
                    break;
                }
                return false;
        }

        // On API 23 and older, the first printable key (unicode 32 and up, keycode up to 127)
        // while the editor reported a selection switches into hardware keyboard mode. A positive
        // Global.keymapHeight then relayouts the soft view.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M &&
                inputStat.hasSelection && Global.keyboardType != 2 && !Global.hardKeyboardActive
                && ImePref.hardKeyOptions[3]
                && event.getUnicodeChar() >= 32 && keyCode <= 127) {
            // hardKeyboardPending is true only when no hardware keyboard type is known yet (0),
            // and themeState bit 1 asks applyPendingRefresh to load the key mapping.
            Global.hardKeyboardPending = Global.hardKeyboardType == 0;
            Global.themeState |= 1;
            Global.hardKeyboardActive = true;
            enterHardKeyboardMode(ImeBaseGlobal.getInputType());
            if (Global.keymapHeight > 0) {
                updateInputViewShown();
                softKeyboardView.requestLayout();
            }
        }

        // With no known hardware keyboard type, with no active hardware keyboard in a null-type
        // editor, or with no adapter, the framework handles the key.
        if (Global.hardKeyboardType == 0) {
            return super.onKeyDown(keyCode, event);
        }
        if (!Global.hardKeyboardActive
                && (ImeBaseGlobal.getInputType() == EditorInfo.TYPE_NULL)) {
            return super.onKeyDown(keyCode, event);
        }
        if (hardkeyAdapter == null) {
            return super.onKeyDown(keyCode, event);
        }
        // From keyboard type 0, on API 24 and up the window is shown when the system would show
        // the IME with this hardware keyboard; otherwise any key except menu and search enters
        // hardware keyboard mode.
        if (Global.keyboardType == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && onEvaluateInputViewShownSuper()) {
                showWindow(true);
            } else if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_SEARCH) {
                enterHardKeyboardMode(ImeBaseGlobal.getInputType());
            }
        }
        // In hardware mode the adapter sees the key only when the hardware cand state is current
        // or the input view would not show; a key it consumes stops here.
        if (Global.keyboardType == 2) {
            if (!isHardKeyboardCandState() && onEvaluateInputViewShown()) {
                return super.onKeyDown(keyCode, event);
            }
            if (hardkeyAdapter.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown: -1 from the module hook lets this method decide, back and menu are
        // consumed on the soft keyboard while shouldConsumeBackKey holds, and other keys reach the
        // hardware adapter under the same conditions. Key up never switches into hardware mode.
        int ret = super.onKeyUpModule(keyCode, event);
        if (ret != -1) {
            return ret == 1;
        }

        inputEventHandler.waitForCoreThread();
        if (Global.coreInaccessible || keymapState.isPlaying()) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                if (Global.keyboardType == 1 && shouldConsumeBackKey()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_SEARCH:
                return false;
            default:
                if (ImeBaseGlobal.getInputType() != EditorInfo.TYPE_CLASS_PHONE && ImeBaseGlobal.getInputType() != EditorInfo.TYPE_CLASS_NUMBER) {
                    break;
                }
                return false;
        }
        // the back key is handled by this class itself
        if (keyCode == KeyEvent.KEYCODE_BACK || Global.hardKeyboardType == 0) {
            return super.onKeyUp(keyCode, event);
        }
        if (!Global.hardKeyboardActive
                && (ImeBaseGlobal.getInputType() == EditorInfo.TYPE_NULL)) {
            return super.onKeyUp(keyCode, event);
        }
        if (hardkeyAdapter == null) {
            return super.onKeyUp(keyCode, event);
        }
        if (Global.keyboardType == 2) {
            if (!isHardKeyboardCandState() && onEvaluateInputViewShown()) {
                return super.onKeyUp(keyCode, event);
            }
            if (hardkeyAdapter.onKeyUp(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * True while feature flag 4 is set, the handwriting handler is active, the insert text handler
     * is active with a soft keyboard view, or the keymap popup shows type 8 or 15.
     */
    private final boolean shouldConsumeBackKey() {
        return Global.featureFlags[4] ||
                (softKeyboardView != null
                && softKeyboardView.handWritingEventHandler != null
                && softKeyboardView.handWritingEventHandler.isActive())
                || (softKeyboardView != null
                && insertTextHandler != null
                && insertTextHandler.isActive())
                || ((Global.keymapPopupView != null)
                && Global.keymapPopupView.isShowing()
                && ((Global.keymapPopupView.getType() == 8)
                || (Global.keymapPopupView.getType() == 15)));
    }

    /**
     * Outside fullscreen, the content and visible top insets both come from candFrameAgent; in
     * fullscreen or when the module layer handled it, the framework's values stand.
     */
    @Override
    public final void onComputeInsets(InputMethodService.Insets outInsets) {
        if (!super.onComputeInsetsModule(outInsets) &&
                !isFullscreenMode()) {
            outInsets.contentTopInsets =
                    outInsets.visibleTopInsets = candFrameAgent.getInsets();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // The keymap view manager hears of the change only after the first onStartInput created
        // lastConfiguration.
        if (lastConfiguration != null) {
            getKeymapViewManager().onConfigurationChanged();
        }
        inputEventHandler.waitForCoreThread();
        // In landscape, a display width other than the larger of the default keyboard width and
        // the screen height triggers a type 4 skin reload. Example: stored 1080 and 2340 give
        // 2340, so a reported width of 2280 reloads.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            short longSide = (short) (Global.keyboardWidthDefault > Global.screenHeight
                    ? Global.keyboardWidthDefault : Global.screenHeight);
            if ((short) displayMetrics.widthPixels != longSide) {
                reloadSkin((byte) 4);
            }
        }
        releaseCurrentCandState();
        KeyboardAnimationUtil.setEnabled(false);
        PanelEasterEggHandler.getInstance().resetEggs(true);
        // A language change reloads strings and reopens the core with the new files under the
        // core's monitor; the same language leaves the core open.
        String language = Global.normalizeLanguage(configuration.locale.getLanguage());
        if (!Global.languageCode.equals(language)) {
            Global.languageCode = language;
            StrGroup.reload(this);
            if (Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    Global.closeImeCore();
                    Global.loadImeFiles(this);
                }
            }
        }
        if (inputEventHandler.floatPanel != null) {
            inputEventHandler.floatPanel.dismiss();
        }
        // stateFlags[1] makes the next start choose the keyboard type again, and Global.flagP is
        // passed once to ImePref.load by the next resetInputState.
        stateFlags[1] = true;
        Global.flagP = true;
        // With a hardware keyboard and a configuration equal to the one saved at the last
        // onStartInput, nothing below runs.
        if (Global.keyboardType != 2 || lastConfiguration == null || !lastConfiguration.equals(configuration)) {
            if (Global.keyboardType == 1) {
                softKeyboardView.dismissPopups();
                keymapState.symbolMode = false;
                if (inputStat.getInputMode() != 0 && softKeyboardView.handWritingEventHandler != null) {
                    softKeyboardView.handWritingEventHandler.reset();
                }
            }
            if (inputStat.isExpanded() && moreCandidateView != null) {
                moreCandidateView.dismiss();
            }
            Global.option.save(false);
            // An orientation that differs from the one recorded by applyPendingRefresh sets
            // themeState to 3, which means a full keymap reload plus the hardware mapping, for
            // the display measured now. Otherwise a visible hardware keyboard adds bit 1 only.
            if (stateFlags[2] != (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                SysInfo.updateMetrics(getResources());
                GameKeyboardManager.getInstance().refreshState();
                Global.inputViewKept = false;
                Global.themeState = 3;
                if (GameKeyboardManager.getInstance().isGameMode() && Global.option != null
                        && Global.option.getFlag(70)) {
                    hideSoft(true);
                }
            } else if (configuration.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES) {
                Global.themeState |= 1;
            }
            Global.inputStateDirty = true;
            // If the module layer leaves the change here, onUnbindInput will also ask to hide
            // (stateFlags[6]), the float window manager relayouts, and the new locale is queued
            // for the language guide.
            if (!super.onConfigurationChangedModule(configuration)) {
                stateFlags[6] = true;
                if (floatWindowManager != null) {
                    floatWindowManager.onConfigureChaned(configuration);
                }
                applyLocale(configuration.locale);
            }
        }
    }

    /**
     * Any earlier pending locale is dropped first; the new one is kept only if its string differs
     * from the saved one and LanguageManager knows a language for it. Example: saved en_US and a
     * new zh_TW with a known language leave zh_TW pending. A null locale or an empty language
     * changes nothing.
     */
    private void applyLocale(Locale locale) {
        if (locale != null && !TextUtils.isEmpty(locale.getLanguage())) {
            clearPendingLocale();
            String saved = PreferenceManager.defaultPreference.getString("KEY_intl_current_config_locale", null);
            if ((saved == null || !saved.equals(locale.toString()))
                    && LanguageManager.getInstance().getLanguage(locale.toString()) != null) {
                pendingLocale = locale;
            }
        }
    }

    /**
     * Outside game mode, if no guide is needed the pending locale is saved as seen and cleared;
     * otherwise, with the popup present and hidden, the guide shows 100 ms later. The delayed run
     * checks again that the locale is pending, the popup hidden and popups not blocked, and only
     * then saves and clears it, so a blocked attempt is retried at the next view start.
     */
    private void checkLanguageSwitchGuide() {
        if (pendingLocale != null && !TextUtils.isEmpty(pendingLocale.getLanguage())
                && !GameKeyboardManager.getInstance().isGameMode()) {
            Language currentLanguage = LanguageManager.getInstance().getCurrentLanguage();
            final Language targetLanguage = LanguageManager.getInstance().getLanguage(
                    pendingLocale.toString());
            if (!shouldShowLanguageSwitch(currentLanguage, targetLanguage, pendingLocale)) {
                PreferenceManager.defaultPreference.putString("KEY_intl_current_config_locale",
                        pendingLocale.toString()).apply();
                clearPendingLocale();
            } else if (softKeyboardView != null && Global.keymapPopupView != null) {
                final KeymapPopupView popupView = Global.keymapPopupView;
                if (!popupView.isShowing()) {
                    getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingLocale != null && !popupView.isShowing() && !Global.isPopupBlocked()) {
                                popupView.setPopupHandler(new LanguageSwitchDialogDelegate(
                                        Global.keymapPopupView, targetLanguage,
                                        getInputTypeForLocale(pendingLocale)));
                                popupView.show(Global.imeService.getKeymapViewManager().getInputView());
                                PreferenceManager.defaultPreference.putString("KEY_intl_current_config_locale",
                                        pendingLocale.toString()).apply();
                                clearPendingLocale();
                            }
                        }
                    }, 100L);
                }
            }
        }
    }

    /**
     * Only for a known target whose language code is on the guide list: a different language
     * always shows the guide. For the same Chinese language it shows when the locale's input type
     * differs from the current one, or, for a locale with no special type, when the current type
     * is one of the two isZhuyinOrCangjie types.
     */
    private boolean shouldShowLanguageSwitch(Language current, Language target, Locale locale) {
        boolean show = false;
        if (target != null && locale != null && isGuideLanguage(locale.getLanguage())) {
            if (!target.equals(current)) {
                show = true;
            } else if (LanguageFactory.isChinese(target)) {
                InputType localeType = getInputTypeForLocale(locale);
                InputType currentType = LanguageManager.getInstance()
                        .getLanguageSetting(Global.isPortrait).getTypeForLanguage(current);
                if (localeType != null) {
                    show = !localeType.equals(currentType);
                } else if (isZhuyinOrCangjie(currentType)) {
                    show = !currentType.equals(localeType);
                }
            }
        }
        return show;
    }

    /**
     * Exact, case-sensitive match of the language code against the language_guide_list resource.
     */
    private boolean isGuideLanguage(String language) {
        String[] guideLanguages = getResources().getStringArray(R.array.language_guide_list);
        if (guideLanguages != null) {
            for (String guideLanguage : guideLanguages) {
                if (TextUtils.equals(guideLanguage, language)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps zh_TW and zh_HK, each part compared case-insensitively, to the two fixed input type
     * names that isZhuyinOrCangjie also tests; every other locale gives null.
     */
    private InputType getInputTypeForLocale(Locale locale) {
        InputType type = null;
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            if ("TW".equalsIgnoreCase(locale.getCountry())) {
                type = LanguageManager.getInstance().findInputType("\u6ce8\u97f3");
            } else if ("HK".equalsIgnoreCase(locale.getCountry())) {
                type = LanguageManager.getInstance().findInputType("\u4ed3\u9889");
            }
        }
        return type;
    }

    private boolean isZhuyinOrCangjie(InputType type) {
        return type != null && ("\u6ce8\u97f3".equals(type.getLocale()) || "\u4ed3\u9889".equals(type.getLocale()));
    }

    private void clearPendingLocale() {
        pendingLocale = null;
    }

    /**
     * Before a switch to a Chinese language, voice closes and smart reply resets; for any other
     * language, tiny voice is left through clickTinyVoice(true) or active voice is closed, and
     * smart reply is disabled.
     */
    public void onBeforeLanguageSwitch(Language language) {
        if (LanguageFactory.isChinese(language)) {
            if (curCandState != null) {
                curCandState.closeVoice();
            }
            SmartReplyManager.getInstance().resetReply();
        } else {
            if (curCandState instanceof TinyVoiceCandState) {
                clickTinyVoice(true);
            } else if (curCandState != null && curCandState.isVoiceActive()) {
                curCandState.closeVoice();
            }
            SmartReplyManager.getInstance().disable();
        }
    }

    /**
     * True only when an input connection exists and Global.editorCategory is 1.
     */
    public final boolean isMmEdit() {
        return getCurrentInputConnection() != null ? Global.editorCategory == 1 : false;
    }

    @Override
    public final void onWindowHidden() {
        // Teardown when the window hides: commits pending codes, stops connection and idle
        // tracking, posts hide events, flushes stats, closes popups and panels, resets input,
        // stops animations, may start a theme install, checks offline voice, may fetch the
        // festival logo, pauses and releases voice, reply and game managers, and leaves the search
        // service state. candRestorePending makes the next view start re-enter the reset state.
        if (!super.onWindowHiddenModule()) {
            TimeRecords.reset();
            Global.recordText = "";
            inputCodeHandler.commitAndReset();
            inputEventHandler.waitForCoreThread();
            ImeInputConnHelper.getInstance().onStop();
            ServiceLocator3.getIdleTimer().onHide();
            InnerEventBus.getInstance().post(new InputMethodHideEvent());
            notifySearchInputConnection();
            if (Global.isFloatMode()) {
                KeyboardFloatingContainer.getInstance(Global.getAppContext()).dismiss();
            }
            hideStatusIcon();
            if (isMmEdit()) {
                getCurrentInputConnection().performPrivateCommand("ime_off", null);
            }
            Stats.get(StatsReporter.class).recordByte((byte) 19, (byte) 7, (byte) 0);
            Stats.get(StatsReporter.class).flush(true);
            inputEventHandler.resetKeyActions(true);
            if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                Global.keymapPopupView.dismiss();
            }
            if (inputEventHandler.floatPanel != null) {
                inputEventHandler.floatPanel.dismiss();
            }
            if (Global.keyboardType == 1) {
                inputEventHandler.resetPendingState();
                keymapState.symbolMode = false;
            }
            makeToast(null, 0);
            inputEventHandler.clearState();
            inputEventHandler.dismissAllDialogs();
            inputEventHandler.onPanelsClosed();
            if (Global.keyboardType == 1 && keymapState.compositionOn) {
                softKeyboardView.setHandWritingPending(false);
            }
            inputEventHandler.refreshInputBar();
            inputEventHandler.dismissSugBar();
            inputEventHandler.resetState();
            inputEventHandler.cancelPendingTasks();
            inputEventHandler.releaseArInput();
            // A shown input view keeps the soft type 1; otherwise counters reset and a soft type
            // drops to 0, while hardware type 2 is kept.
            if (isInputViewShown()) {
                Global.keyboardType = 1;
            } else {
                keymapState.countG = 0;
                inputStat.candMode = 0;
                if (Global.keyboardType == 1) {
                    Global.keyboardType = 0;
                }
            }
            // A list editor requested while typing opens now as a new-task activity, given the
            // primary mode and the keymap's sub-list names.
            if (inputStat.openListEditor) {
                inputStat.openListEditor = false;
                Intent intent = new Intent();
                intent.setClass(this, ImeListEditorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key", 48424);
                intent.putExtra("langtype", (int) inputStat.primaryMode);
                intent.putExtra("label", softKeyboardView.keymap.subListNames);
                startActivity(intent);
                if (floatWindowManager != null) {
                    floatWindowManager.updateLayout();
                }
            }
            Global.inputViewKept = false;
            if (Global.imeService.candidateView != null) {
                SkinAnimationUtil skinAnimation = Global.imeService.candidateView.skinAnimation;
                if (skinAnimation.canAnimate()) {
                    skinAnimation.pause();
                }
            }
            KeyboardAnimationUtil.setEnabled(false);
            ParticleSystemManager.stopAll();
            PanelEasterEggHandler.getInstance().resetEggs(true);
            LogoAnimManager.getInstance().playing = false;
            LogoAnimManager.getInstance().cancelAnimations();
            LogoAnimManager.getInstance().release();
            SceneDelegate.sceneShowing = false;
            if (Global.isFloatMode()) {
                KeyboardFloatingContainer.getInstance(this).dismiss();
            }
            ImeSkinCompatActivity.finishIfExist();
            SearchFloatWindowManager manager = SearchFloatWindowManager.getInstance();
            if (manager.isShowing()) {
                manager.hide();
            }
            DailyUsageTracker.getInstance().recordUsage();
            if (ThemeUpdateManager.getInstance().isRestartNeeded()) {
                ThemeUpdateManager.getInstance().startInstall();
            }
            ThemeInstallRunner.setEnabled(true);
            checkOfflineVoiceState();
            SkinTouchAreaCorrector.getInstance().correct();
            // The festival logo config is fetched when more than 86400000 ms (one day) have passed
            // since the time in option long 2720. Without network, that stored time is moved one
            // hour (3600000 ms) forward instead.
            if (System.currentTimeMillis() - Global.option.getLong((short) 2720) > 86400000L) {
                if (Global.networkType > 0) {
                    APIWrapper.getInstance().fetchFestivalLogo(new com.baidu.input.common.rx.Callback<ResponseBody>() {
                        @Override
                        public void onFail(int code, String message) {}

                        @Override
                        public void onSuc(ResponseBody response) {
                            try {
                                saveFestivalLogoConfig(response.string());
                            } catch (Exception e) {}
                        }
                    });
                } else {
                    Global.option.setLong((short) 2720, Global.option.getLong((short) 2720) + 3600000L);
                }
            }
            SugStrategy.cloudSugShown = false;
            candRestorePending = true;
            SmartSearchSuggestHelper.getInstance().onHide();
            if (curCandState != null && curCandState.isVoiceActive()) {
                ((AbsCandState) curCandState).pauseVoice();
            }
            VoiceEntryWLManager.getInstance().release();
            StandardVoiceController.running = false;
            SmartReplyManager.getInstance().release();
            GameKeyboardManager.getInstance().release();
            smartPredictor.setEnabled(false);
            smartPredictor.clear();
            Global.smartSearchShown = false;
            // Leaving the search service state nulls curCandState, so the next changeCandState
            // cannot be skipped as a same-state switch.
            if (curCandState != null && curCandState == getSearchServiceCandState()) {
                curCandState.onExit(false);
                curCandState = null;
            }
            TranslateManager.getInstance().reset();
            OcrCandView ocrCandView = OcrCandView.getInstance();
            if (ocrCandView.isOcrActive()) {
                ocrCandView.dismiss();
            }
            RxBus.get().post(new WindowHiddenEvent());
            ImageLoader.clearMemory(this);
            TraceHelper.onHide();
        }
    }

    /**
     * Stores the fetched text in the private file festival_logo_config, replacing anything that
     * does not parse as a JSON object with {}. For each parsed entry whose id plus _festival_logo
     * file is absent, the parent directory is created and the image downloaded to a file named
     * from SysInfo.md5 of its URL. Option long 2720 is updated only if no step throws; exceptions
     * reach the caller, which swallows them.
     */
    private void saveFestivalLogoConfig(String config) throws Exception {
        try {
            new JSONObject(config);
        } catch (Exception e) {
            config = "{}";
        }
        FileOutputStream stream = FileUtils.openFileOutput(this, "festival_logo_config", 0);
        try {
            stream.write(config.getBytes());
            stream.flush();
        } finally {
            stream.close();
        }
        List<LogoBitmapReplaceBean> beans = new LogoReplaceBitmapParser().parse(config);
        if (beans != null) {
            for (int i = 0; i < beans.size(); i++) {
                LogoBitmapReplaceBean bean = beans.get(i);
                char[] nameChars = SysInfo.md5(bean.getImageUrl());
                if (nameChars != null) {
                    String fileName = new String(nameChars);
                    File file = new File(FilesManager.getInstance().getDirPath("/.download/") + bean.getId()
                            + "_festival_logo");
                    if (!file.exists()) {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        Downloader.Builder builder = new Downloader.Builder();
                        builder.setUrl(bean.getImageUrl()).setTargetFile(new File(FilesManager.getInstance().getDirPath("/.download/")
                                + fileName));
                        builder.build().subscribe(new com.baidu.input.common.rx.Callback<Downloader.Result>() {
                            @Override
                            public void onFail(int code, String message) {}

                            @Override
                            public void onSuc(Downloader.Result result) {}
                        });
                    }
                }
            }
        }
        Global.option.setLong((short) 2720, System.currentTimeMillis());
    }

    @Override
    public final void onBindInput() {
        if (!super.onBindInputModule()) {
            inputEventHandler.waitForCoreThread();
            inputEventHandler.dismissAllDialogs();
        }
    }

    @Override
    public final void onUnbindInput() {
        // On unbind, a pending hardware keyboard is cleared, first-start work runs if still due
        // and allowed after SysInfo.checkFirstStart, and the window hides; a showing floating
        // container always also asks to hide, otherwise only when stateFlags[6] is set.
        if (!super.onUnbindInputModule()) {
            inputEventHandler.waitForCoreThread();
            Global.hardKeyboardPending = false;
            if (Global.option.getFlag(1800) && FirstStartRunner.shouldRun()) {
                SysInfo.checkFirstStart(this);
                if (Global.firstStartAllowed) {
                    Global.option.setFlag(1800, false);
                    new FirstStartRunner(this).start();
                }
            }
            inputEventHandler.dismissAllDialogs();
            if (Global.isFloatMode() && KeyboardFloatingContainer.getInstance(this).isShowing()) {
                hideSoft(true);
            } else {
                hideSoft(stateFlags[6]);
            }
        }
    }

    /**
     * Before the module hook, one package and editor category 11 always get false. Afterwards
     * float mode and voice entry editors get false, panel type 1 forces fullscreen and 2 forbids
     * it; otherwise with preference key 75 the framework decides unless fullscreen is disabled
     * globally or suppressed by updateState, and without it fullscreen is used only in landscape
     * while the float window's content shows.
     */
    @Override
    public final boolean onEvaluateFullscreenMode() {
        // landscape sharing in this app cannot show keyboard and panel together
        if ("com.netease.cloudmusic".equals(Global.getCurrentPackage()) ||
                (Global.editorCategory == 11)) {
            return false;
        }
        int ret = super.onEvaluateFullscreenModeModule();
        if (ret != -1) {
            return ret == 1;
        }

        inputEventHandler.waitForCoreThread();
        if (softKeyboardView == null) {
            return false;
        }
        if (Global.isFloatMode() || VoiceEntryWLManager.getInstance().isVoiceEntry()) {
            return false;
        }
        switch (softKeyboardView.getPanelType()) {
            case 1:
                return true;
            case 2:
                return false;
            default:
                if (ImePref.key75Enabled) {
                    if (Global.fullscreenDisabled) {
                        return false;
                    }
                    return super.onEvaluateFullscreenMode() && !fullscreenSuppressed;
                }
                return !Global.isPortrait
                        && floatWindowManager != null
                        && floatWindowManager.isContentShown();
        }
    }

    /**
     * After initialisation, a tap in the editor dismisses float mode's outside paint; with search
     * service type 3 it resets input, hides the search cursor and posts InputConnectionEvent(0);
     * with the mock state on it sends clickMock.
     */
    @Override
    public void onViewClicked(boolean focusChanged) {
        if (!super.onViewClickedModule(focusChanged) &&
                isServiceInitialFinished()) {
            inputEventHandler.waitForCoreThread();
            if (Global.isFloatMode()) {
                FloatPaint.dismissOutside();
            }
            if (isSearchServiceOn()) {
                if (3 == searchServiceCandState.getType()) {
                    inputEventHandler.resetState();
                    ((SearchServiceCandState) searchServiceCandState).getSearchView().hideCursor();
                    InnerEventBus.getInstance().post(new InputConnectionEvent(0));
                }
            } else if (isMockOn()) {
                clickMock();
            }
            if (Global.featureFlags[4]) {
                ActionLogger.getInstance().log(662);
            }
        }
    }

    /**
     * Places the hardware keyboard candidate window near the cursor, only when the current state
     * has type 6, the hardware cand state.
     */
    @Override
    @TargetApi(21)
    public void onUpdateCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {
        super.onUpdateCursorAnchorInfo(cursorAnchorInfo);
        inputEventHandler.waitForCoreThread();
        if (cursorAnchorInfo == null || curCandState == null
                || curCandState.getType() != 6) {
            return;
        }
        IHardKeyboardManager hardKeyboardManager =
                ((HardKeyboardCandState) curCandState).getHardKeyboardManager();
        // Values 2 and 5 of the 3x3 matrix are the x and y translation, turning the view-local
        // marker into screen coordinates.
        Matrix matrix = cursorAnchorInfo.getMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        // left is the marker's screen x; bottom is the space from the marker's bottom to the
        // screen height minus the status bar.
        int left = (int) (values[2] + cursorAnchorInfo.getInsertionMarkerHorizontal());
        int bottom = (int) (Global.screenHeight - Global.statusBarHeight
                - values[5] - cursorAnchorInfo.getInsertionMarkerBottom());
        // offset starts at twice the marker height plus Global.topOffset. A space at least that
        // big becomes the offset; a smaller non-negative space is added to it; a negative space
        // leaves it. Example: marker top 100, bottom 140, topOffset 10 give 90; a space of 60
        // gives 150, a space of 300 gives 300.
        int offset = ((int) (cursorAnchorInfo.getInsertionMarkerBottom()
                - cursorAnchorInfo.getInsertionMarkerTop()) << 1) + Global.topOffset;
        if (bottom < offset) {
            if (bottom >= 0) {
                offset += bottom;
            }
        } else {
            offset = bottom;
        }
        hardKeyboardManager.updatePosition(left, offset);
    }

    @Override
    public final void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd, int candidatesStart,
                                  int candidatesEnd) {
        // After initialisation each selection change goes to the international module, the
        // connection helper, the predictor, the input event handler and the handwriting drawer;
        // then English capitalisation is adjusted, the edit control popup refreshed, and the
        // suggestion bar may close.
        if (!super.onUpdateSelectionModule(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd) && isServiceInitialFinished()) {
            inputEventHandler.waitForCoreThread();

            ServiceLocator2.get(IIntl.class).updateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd);
            ImeInputConnHelper.getInstance().updateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd);
            smartPredictor.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart,
                    candidatesEnd);
            if (Global.isFloatMode()) {
                FloatPaint.dismissOutside();
            }
            if (inputEventHandler != null) {
                inputEventHandler.onCursorUpdate(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                        candidatesStart, candidatesEnd);
            }
            if (softKeyboardView != null && softKeyboardView.handWritingComposeDrawer != null) {
                softKeyboardView.handWritingComposeDrawer.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart,
                        newSelEnd, candidatesStart, candidatesEnd);
            }

            // Capitalisation applies with preference key 57 in primary mode 16, a collapsed
            // cursor, symbol mode off or the cursor at 0, and no expanded list. When capitals are
            // due but feature flags 1 and 2 are both off, key 10 turns them on or the popup is
            // told to; when they are set but not due, they are cancelled by a reset, the popup or
            // resetComposition.
            if (ImePref.key57Enabled && inputStat.primaryMode == 16
                    && (newSelEnd == newSelStart)
                    && (!keymapState.symbolMode || (newSelStart == 0))
                    && !moreCandidateView.isShowing()) {
                if (Global.keymapPopupView != null) {
                    Global.keymapPopupView.setNeedEnCap(false);
                }
                boolean shouldCap = inputEventHandler.shouldAutoCapitalize();
                if (shouldCap && !Global.featureFlags[1] && !Global.featureFlags[2]) {
                    if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                        Global.keymapPopupView.setNeedEnCap(true);
                    } else {
                        inputEventHandler.handleKey(10);
                        inputEventHandler.update();
                    }
                } else if (!shouldCap && (Global.featureFlags[1] || Global.featureFlags[2])) {
                    // cancel capital
                    if (Global.featureFlags[9]) {
                        inputEventHandler.resetState();
                    } else if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                        Global.keymapPopupView.setNeedEnCap(true);
                    } else if ((inputEventHandler.commitMode != 1 || !inputStat.isComposing()
                            || inputStat.hasInput()) && Global.featureFlags[1]) {
                        inputEventHandler.resetComposition();
                    }
                }
            }
            // The XOR is true only when the selection switches between collapsed and non-empty;
            // then an edit control popup with a non-zero clip state refreshes its keymap.
            if (Global.keymapPopupView != null
                    && Global.keymapPopupView.isShowing()
                    && (((newSelEnd - newSelStart) == 0) ^ ((oldSelEnd - oldSelStart) == 0))
                    && Global.keymapPopupView.getPopupHandler() != null
                    && Global.keymapPopupView.getPopupHandler() instanceof EditControlManagerDelegate) {
                EditControlManagerDelegate handler =
                        (EditControlManagerDelegate) Global.keymapPopupView.getPopupHandler();
                if (handler.getClipState() != 0) {
                    handler.refreshKeymap();
                }
            }

            // moving the cursor back to (0,0) while only the sug bar shows closes the bar
            if (!inputEventHandler.getComposer().hasInputText() && inputEventHandler.isSugBarShowing()
                    && (newSelStart == 0 && newSelEnd == 0) && !(oldSelStart == 0 && oldSelEnd == 0)) {
                inputEventHandler.dismissSugBar();
            }
        }
    }

    /**
     * This handles messages we have posted for ourself.
     */
    static final class MessageHandler extends Handler {
        /**
         * Binds to the given looper; getMainHandler and handleSmartReplyClipboard pass the main
         * looper.
         */
        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Binds to the calling thread's looper, as the no-argument Handler constructor does;
         * onStartInput uses it.
         */
        public MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public InputMethodService getInputMethodService() {
        return this;
    }

    /**
     * AI engine callback: the external keyboard is stored in Global.mKeyboardExt and the AI
     * switcher reloads the keymap, only for a non-Chinese language in AI keyboard mode with a
     * simple skin layout.
     */
    @Override
    public void invalidateKeyboard(int keyboardId, KeyboardExt mKeyboardExt) {
        if (mKeyboardExt != null && Global.isNonChineseLanguage() && Global.isAiKeyboardMode()
                && ServiceLocator3.getSkinInfo().isSimpleLayout()) {
            Global.mKeyboardExt = mKeyboardExt;
            KeymapSwitcherFactory.getAiSwitcher().switchKeymap(false, false);
        }
    }

    /**
     * Suggestions show only in AI keyboard mode and while no keymap popup is showing.
     */
    @Override
    public void showSuggestionStrip(SuggestedWords suggestedWords) {
        if (Global.isAiKeyboardMode() &&
                (Global.keymapPopupView == null ||
                        !Global.keymapPopupView.isShowing())) {
            showSuggestions(suggestedWords);
        }
    }

    @Override
    public void showGesturePreviewAndSuggestionStrip(SuggestedWords suggestedWords,
                                                     boolean dismissGestureFloatingPreviewText) {
        if (Global.isAiKeyboardMode()) {
            showSuggestions(suggestedWords);
        }
    }

    /**
     * Resets the candidate handler, gives it the words and redraws, always on the main thread.
     */
    private void showSuggestions(final SuggestedWords suggestedWords) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Global.imeService.candidateView.candHandler.resetCandidateState(true);
                candidateView.candHandler.setSuggestedWords(suggestedWords);
                candidateView.invalidate();
            }
        });
    }

    /**
     * Runs inline on the main looper, otherwise posts to the main handler, so view calls stay on
     * the UI thread.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * The emoji request becomes key 7 for the input event handler, if it exists.
     */
    @Override
    public void showEmojiKeyboard() {
        if (inputEventHandler != null) {
            inputEventHandler.handleKey(7);
        }
    }

    /**
     * Recreates the handler lazily on the main looper, because onFinishInput sets it
     * to null.
     */
    private Handler getMainHandler() {
        if (messageHandler == null) {
            messageHandler = new MessageHandler(Looper.getMainLooper());
        }
        return messageHandler;
    }

    /**
     * Use this to post periodic jobs.
     */
    @Override
    public final void run() {
        // Consumes work queued by reloadSkin and other callers. panelOpen reloads keymaps,
        // useFactory resets the system state, and the low two bits of countG pick a full
        // keymap reset (1) or only a redraw (2). None of this runs while the keyboard type is 0,
        // but the pending-input reset and the floating container update still do.
        if (Global.keyboardType != 0) {
            if (keymapState.panelOpen) {
                keymapState.panelOpen = false;
                cleanKeyMaps(true);
                KeymapLoaderWrapper.loadKeymap((byte) 0);
            }
            if (keymapState.useFactory) {
                keymapState.useFactory = false;
                Global.option.clearValue(1912);
                resetSysState(keymapState.consumePendingFlag());
                Stats.get(StatsReporter.class).recordByte((byte) 8, (byte) 4, keymapState.keymapType);
                curCandState.onNightModeChanged(ImePref.nightMode);
            }
            if (keymapState.countG != 0) {
                switch ((byte) (keymapState.countG & 3)) {
                    case 1:
                        // Full reset: the keymap is rebuilt, key actions reset, and a list
                        // selection is cleared in candMode 1 (for input modes 3 and 4 only with
                        // latin candidate selection); the more-candidates view rebinds, skin mode
                        // 2 swaps the cand handler, and candidates refresh.
                        softKeyboardView.resetKeyMap();
                        keymapState.countG = 0;
                        KeyMap.currentAction.reset();
                        inputEventHandler.resetKeyActions(false);
                        switch (inputStat.getInputMode()) {
                            case 1:
                            case 2:
                                if (inputStat.candMode == 1) {
                                    inputEventHandler.getListState().setSelectedIndex(-1);
                                }
                                break;
                            case 3:
                            case 4:
                                if (inputStat.candMode == 1 && Global.latinCandSelect) {
                                    inputEventHandler.getListState().setSelectedIndex(-1);
                                }
                                break;
                            default:
                                break;
                        }
                        moreCandidateView.initKeyMap();
                        if (ServiceLocator3.getSkinInfo().getMode() == 2) {
                            switchCandHandler();
                            softKeyboardView.requestLayout();
                        }
                        moreCandidateView.showPopup(softKeyboardView.getView());
                        inputEventHandler.refreshCandidates();
                        softKeyboardView.afterKeyMapReady();
                        break;
                    // Redraw only; the candidate view redraws only once the keymap is ready.
                    case 2:
                        KeyMap.currentAction.reset();
                        inputEventHandler.resetKeyActions(false);
                        if (keymapState.keymapReady) {
                            candidateView.postInvalidate();
                        }
                        softKeyboardView.postInvalidate();
                        break;
                    default:
                        break;
                }
            }
        }

        if (!inputEventHandler.isPendingSymbolState()) {
            inputEventHandler.resetPendingState();
        }

        if (Global.isFloatMode() && KeyboardFloatingContainer.getInstance(this).isShowing()) {
            KeyboardFloatingContainer.getInstance(this).update(false);
        }
    }

    /**
     * Tell the framework whether our view should be shown.
     */
    @Override
    public final boolean onEvaluateInputViewShown() {
        // The module hook may decide with 1 or 0; -1 falls through.
        int ret = super.onEvaluateInputViewShownModule();
        if (ret != -1) {
            return ret == 1;
        }

        inputEventHandler.waitForCoreThread();
        // An empty editor (null type, unspecified action) in a listed package never shows the
        // keyboard, and the package is recorded.
        if ((ImeBaseGlobal.getInputType() == EditorInfo.TYPE_NULL)
                && (getActionOption() == EditorInfo.IME_ACTION_UNSPECIFIED)
                && isNeedHideWhenEditorInfoNull(Global.getCurrentPackage())) {
            StatisticsManager2.getInstance().record(50179, Global.getCurrentPackage());
            return false;
        }
        checkIfLockScreen();
        // From API 23 on, missing permissions are requested while the screen is unlocked, and
        // setResultPending(true) blocks further requests until that flag is cleared.
        if (RomUtil.isSdkAtLeast23() && !Global.screenLocked) {
            PermissionManager manager = PermissionManager.getInstance();
            if (!manager.isResultPending()) {
                // A positive priority selects the permission set and is passed back as the code.
                // The callback marks that code as requested, rereads contacts if READ_CONTACTS is
                // granted, and initialises offline voice when external storage writing is granted.
                final int permissionCount = manager.getPolicyPriority();
                if (permissionCount > 0) {
                    manager.setResultPending(true);
                    manager.requestPermissions(
                            PanelPermissionPolicy.getPermissionsForCode(permissionCount),
                            permissionCount,
                            new IPermissionListener() {
                                @Override
                                public void onPermissonChecked(boolean[] result, int permCount) {
                                    PanelPermissionPolicy.markRequested(permissionCount);
                                    refreshContacts(true, false);
                                    if (PermissionUtils.checkSelfPermission(
                                            "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                        OfflineVoiceManager.getInstance().init();
                                    }
                                }
                            }, false);
                }
            }
        }

        // From API 24 the framework's answer can veto showing; up to API 23 with a hardware
        // keyboard only the hardware cand state shows the view.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (!super.onEvaluateInputViewShown()) {
                return false;
            }
        } else if (Global.keyboardType == 2) {
            // with a hardware keyboard the soft keyboard is only shown for the hard keyboard cand state
            return isHardKeyboardCandState();
        }
        // Option byte 1888 equal to 3 opens target 36 once and clears the byte, and a theme
        // restart opens the update activity; both leave the view hidden for this evaluation.
        // Otherwise the framework's answer gates tryInstallTheme, and a negative answer resets the
        // keyboard type to 0.
        if (Global.option.getByte(1888) == 3) {
            Global.option.clearValue(1888);
            IntentManager.startTarget(this, (byte) 36, null);
        } else if (ThemeUpdateManager.getInstance().isRestartNeeded()) {
            ThemeUpdateManager.getInstance().openUpdateActivity(this);
        } else if (super.onEvaluateInputViewShown()) {
            return tryInstallTheme();
        } else {
            Global.keyboardType = 0;
        }
        return false;
    }

    /**
     * True when the system setting to show the IME with a hardware keyboard is on, or the hardware
     * keyboard is hidden.
     */
    public boolean onEvaluateInputViewShownSuper(){
        return shouldShowImeWithHardKeyboard() || getResources().
                getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
    }

    /**
     * Reads the private field mSettingsObserver declared on InputMethodService and calls its
     * shouldShowImeWithHardKeyboard method by reflection. Any failure, such as the field or method
     * being absent, falls back to the framework's onEvaluateInputViewShown.
     */
    public boolean shouldShowImeWithHardKeyboard() {
        boolean result;
        try {
            Field field = InputMethodService.class.getDeclaredField("mSettingsObserver");
            field.setAccessible(true);
            Object settingsObserver = field.get(this);
            Method method = settingsObserver.getClass().getDeclaredMethod("shouldShowImeWithHardKeyboard");
            method.setAccessible(true);
            result = (Boolean) method.invoke(settingsObserver);
        } catch (Exception e) {
            // fall back to the default evaluation
            result = super.onEvaluateInputViewShown();
        }
        return result;
    }

    /**
     * Returns whether the view may show. If tryLock fails, the keyboard hides if shown and a hint
     * toast appears, giving false. Otherwise ThemeInstallRunner.setEnabled(false) runs and the
     * lock is released in finally even if that throws, giving true.
     */
    private boolean tryInstallTheme() {
        boolean isThemeUnInstalled = false;
        if (!ThemeInstallRunner.getInstance().tryLock()) {
            if (isInputViewShown()) {
                hideSoft(true);
            }
            ToastUtil.showText(this, getString(R.string.evaluate_input_shown_hint),
                    Toast.LENGTH_SHORT);
        } else {
            try {
                ThemeInstallRunner.setEnabled(false);
            } catch (Throwable e) {
            } finally {
                if (ThemeInstallRunner.getInstance().isLocked()) {
                    ThemeInstallRunner.getInstance().unlock();
                }
            }
            isThemeUnInstalled = true;
        }
        return isThemeUnInstalled;
    }

    /**
     * Always resets the candidate page, marks keymaps cleared, resets panel change tracking and
     * releases the soft and more-candidates keymaps. refreshAll also drops switchers, hint and
     * input params, candidate bitmaps, loader caches and the keymap cache, and sets keymapType to
     * -1.
     */
    public final void cleanKeyMaps(boolean refreshAll) {
        Global.candPageIndex = 0;
        Global.keymapsCleared = true;
        PanelChangeEvent.getInstance().reset();
        if (softKeyboardView != null) {
            softKeyboardView.releaseKeyMaps();
        }
        if (moreCandidateView != null) {
            moreCandidateView.releaseKeyMap();
        }
        if (refreshAll) {
            KeymapSwitcherFactory.release();
            Global.hintParam = null;
            Global.inputParam = null;
            CandHandler.clearBitmaps();
            KeymapLoaderWrapper.clearKeymapCaches();
            KeymapLoaderWrapper.resetAll();
            if (keymapState != null) {
                keymapState.keymapType = -1;
            }
            if (Global.keymapCache != null) {
                Global.keymapCache.clear();
            }
        }
    }

    /**
     * Derives editor flags and returns the options unchanged. Action flags apply only without
     * IME_FLAG_NO_ENTER_ACTION and IME_FLAG_NO_ACCESSORY_ACTION: single-line editors map GO,
     * SEARCH, SEND and NEXT to feature flags 23, 21, 27 and 17, multi-line ones only NEXT. With
     * either flag set, a multi-line URI editor still gets flag 23.
     */
    public int updateState(int inputType, int options) {
        // Both IME_FLAG_NO_EXTRACT_UI and a null input type suppress fullscreen in
        // onEvaluateFullscreenMode.
        fullscreenSuppressed = (options & EditorInfo.IME_FLAG_NO_EXTRACT_UI) == EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        fullscreenSuppressed = inputType == EditorInfo.TYPE_NULL | fullscreenSuppressed;
        Global.featureFlags[17] = false;
        Global.featureFlags[21] = false;
        Global.featureFlags[23] = false;
        Global.featureFlags[27] = false;
        Global.featureFlags[63] = false;
        Global.featureFlags[57] = false;
        Global.featureFlags[60] = false;
        Global.featureFlags[65] = false;
        // The previous editor's password flag is kept so a change can be detected at the end.
        boolean passwordBefore = Global.featureFlags[29];
        Global.featureFlags[29] = false;
        boolean singleLine = (EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE & inputType) == 0;
        int variation = inputType & EditorInfo.TYPE_MASK_VARIATION;
        if (((EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION) & options) == 0) {
            int action = options & EditorInfo.IME_MASK_ACTION;
            if (singleLine) {
                switch (action) {
                    case EditorInfo.IME_ACTION_GO:
                        Global.featureFlags[23] = true;
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        Global.featureFlags[21] = true;
                        break;
                    case EditorInfo.IME_ACTION_SEND:
                        Global.featureFlags[27] = true;
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        Global.featureFlags[17] = true;
                        break;
                    default:
                        break;
                }
            } else if (action == EditorInfo.IME_ACTION_NEXT) {
                Global.featureFlags[17] = true;
            }
        } else if (!singleLine && (inputType & EditorInfo.TYPE_MASK_VARIATION) == EditorInfo.TYPE_TEXT_VARIATION_URI) {
            Global.featureFlags[23] = true;
        }
        // Variation values 1952, 1984 and 2000 select editor categories 5, 10 and 11 in both
        // globals; any other value gives 0.
        if (variation == 1952) {
            Global.editorCategory = 5;
            ImeBaseGlobal.editorCategory = 5;
        } else if (variation == 1984) {
            Global.editorCategory = 10;
            ImeBaseGlobal.editorCategory = 10;
        } else if (variation == 2000) {
            Global.editorCategory = 11;
            ImeBaseGlobal.editorCategory = 11;
        } else {
            Global.editorCategory = 0;
            ImeBaseGlobal.editorCategory = 0;
        }
        // Only the default branch can mark a password editor.
        switch (inputType & EditorInfo.TYPE_MASK_CLASS) {
            // Number and datetime set flag 60 and phone sets 65. In the default branch URI sets
            // 63, email 57, and the password variations set 29 and passwordEditor. Example:
            // TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD (0x81) is marked, while a numeric
            // password (0x12) takes the number branch and is not.
            case EditorInfo.TYPE_CLASS_NUMBER:
            case EditorInfo.TYPE_CLASS_DATETIME:
                Global.featureFlags[60] = true;
                passwordEditor = false;
                break;
            case EditorInfo.TYPE_CLASS_PHONE:
                Global.featureFlags[65] = true;
                passwordEditor = false;
                break;
            default:
                passwordEditor = false;
                switch (inputType & EditorInfo.TYPE_MASK_VARIATION) {
                    case EditorInfo.TYPE_TEXT_VARIATION_URI:
                        Global.featureFlags[63] = true;
                        break;
                    case EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                        Global.featureFlags[57] = true;
                        break;
                    case EditorInfo.TYPE_TEXT_VARIATION_PASSWORD:
                    case EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                    case EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                        Global.featureFlags[29] = true;
                        passwordEditor = true;
                        break;
                    default:
                        break;
                }
                break;
        }
        // stateFlags[7] records a flip of the password flag and stays set until
        // onStartInputViewInternal chooses the soft keyboard again.
        stateFlags[7] = (Global.featureFlags[29] != passwordBefore) | stateFlags[7];
        return options;
    }

    public boolean isPasswordEditor() {
        return passwordEditor;
    }

    /**
     * Rebuilds per-editor state: stores field id and options, resets the composer, list and
     * handler, refreshes metrics, reloads preferences and input types, creates the hint view once,
     * clears the stale flag and feature flag 9, resets the predictor and menu mode, and loads
     * hardware tips once a hardware keyboard type is known.
     */
    private final void resetInputState(int inputType, int options, int fieldId) {
        this.fieldId = fieldId;
        imeOptions = updateState(inputType, options);

        inputEventHandler.getComposer().reset();
        inputEventHandler.getListState().setItems(null);
        inputEventHandler.reset();
        SysInfo.updateMetrics(appResources);
        // A null input type clears hardware keyboard activity.
        Global.hardKeyboardActive = inputType != EditorInfo.TYPE_NULL & Global.hardKeyboardActive;
        // flagP is passed to ImePref.load once and then cleared.
        ImePref.load(this, Global.flagP);
        Global.flagP = false;

        KeyMapSwitcher.reloadInputTypes();
        if (inputEventHandler.hintView == null) {
            inputEventHandler.hintView = new HintView(this);
        }

        Global.inputStateDirty = false;
        Global.featureFlags[9] = false;
        getSmartPredictor().reset();
        CandHandler.setMenuMode(0);
        inputEventHandler.initEditorState();
        if ((Global.hardKeyboardType != 0) && (StrGroup.hardTips == null)) {
            StrGroup.hardTips = appResources.getStringArray(R.array.hardtip);
        }
    }

    /**
     * Applies Global.themeState. Bit 2 cleans all keymaps and reloads them; otherwise bit 4
     * reloads only the layout. Bit 1 is tested on its own and rebuilds the hardware key mapping.
     * Nothing happens while a theme install holds its lock, and the flags then stay set.
     */
    private void applyPendingRefresh() {
        if ((Global.themeState != 0)
                && !ThemeInstallRunner.getInstance().isLocked()) {
            // themeState is read and cleared before the reloads, so bits set while they run wait
            // for the next call.
            byte flag = Global.themeState;
            Global.themeState = 0;
            // Bit 2 takes precedence over bit 4. Example: themeState 3, set by
            // onConfigurationChanged on rotation, takes the full reload here and then rebuilds the
            // hardware mapping.
            if ((flag & 2) != 0) {
                keymapState.hintActive = false;
                keymapState.hasHintText = false;
                cleanKeyMaps(true);
                TouchEffectFactory.getInstance().release();
                KeymapLoaderWrapper.loadKeymap((byte) 0);
            } else if ((flag & 4) != 0) {
                cleanKeyMaps(false);
                KeymapLoaderWrapper.updateLayoutScale(false);
                if (Global.hardKeyboardType != 0) {
                    KeymapLoaderWrapper.loadKeymap((byte) 0);
                    if (hardKeyCand != null && KeymapLoader.activeInstance != null) {
                        hardKeyCand.loadCandParam(KeymapLoader.activeInstance.candidate);
                    }
                }
            }

            // reload the hardware keyboard mapping file
            if (((flag & 1) != 0) && (Global.hardKeyboardType != 0)) {
                StringBuilder builder = new StringBuilder();
                byte[] keyCode;
                // With a custom label in preference key 77 the mapping comes from the keycode
                // file, otherwise from the bundled asset k12 for hardware type 1 or k26 for any
                // other type.
                if (!ImePref.key77Text.equals(StrGroup.defaultLabel)) {
                    keyCode = FileSys.readFile(builder.append(FilesManager.getInstance().getFilePath(
                            "keycode")).toString(), false);
                } else {
                    builder.append("skink/");
                    if (Global.hardKeyboardType == 1) {
                        builder.append("k12");
                    } else {
                        builder.append("k26");
                    }
                    keyCode = AssetsManager.readAsset(this, builder.toString());
                }
                // A new adapter is made on each bit 1 refresh, while the hardware cand and sub
                // list are created once and then reloaded from loader 0.
                if (Global.hardKeyboardType == 1) {
                    hardkeyAdapter = new DigiHardkeyAdapter(this);
                } else {
                    hardkeyAdapter = new FullHardkeyAdapter(this);
                }
                hardkeyAdapter.hardkeyManager.load(keyCode, true);
                KeymapLoaderWrapper.loadKeymap((byte) 0);
                if (hardKeyCand == null) {
                    if (Global.hardKeyboardType == 1) {
                        hardKeyCand = new DigiHKCand();
                    } else {
                        hardKeyCand = new FullHKCand();
                    }
                }
                if (hardSubList == null) {
                    hardSubList = new SubList();
                }
                if (KeymapLoaderWrapper.getKeymapLoader(0) != null) {
                    hardKeyCand.loadCandParam(KeymapLoaderWrapper.getKeymapLoader(0).candidate);
                    Global.hintParam = KeymapLoaderWrapper.getKeymapLoader(0).hint;
                }
                hardListParam = ImePanelObserver.createListParam(
                        hardKeyCand.candParam);
            }
            // The orientation is recorded on every applied refresh, and onConfigurationChanged
            // compares with it.
            stateFlags[2] = Global.isPortrait;
        }
    }

    /**
     * Switches to hardware type 2 once the panel module is ready: loads hardware symbols once,
     * refreshes the Chinese switcher for non-Chinese languages, toggles float mode off, picks the
     * standard state and lets it move to the hardware state, then resets the system state. On an
     * actual type change, bit 1 of themeState plus resetInputState and applyPendingRefresh load
     * the key mapping before a second reset. A theme install lock or an inaccessible core drops
     * the type back to 0.
     */
    private final void enterHardKeyboardMode(int inputType) {
        ServiceLocator2.get(IPanel.class).waitUntilReady();
        ImePref.hardKeyboardInited = false;
        inputEventHandler.resetKeyActions(false);
        if (StrGroup.hardSymbols == null) {
            StrGroup.hardSymbols = FileSys.loadStrings(this, "hardsym");
        }
        // check whether the switch language table changed when entering the hardware keyboard
        if (Global.isNonChineseLanguage()) {
            Language language = LanguageManager.getInstance().getLanguage("zh");
            KeymapSwitcherFactory.get(language).refresh(language);
        }

        boolean toChange = (Global.keyboardType != 2);
        Global.keyboardType = 2;
        applyFloatModeChange();
        if (Global.isHardKeyboardMode()) {
            Global.keyboardWidth = (short) HardKeyboardManager.getWidth();
            if (!isHardKeyboardCandState()) {
                changeCandState(getStandardCandState());
                clickHardKeyboard();
                updateInputViewShown();
            }
            // Immediate and continuous cursor updates feed onUpdateCursorAnchorInfo, which places
            // the hardware candidate window.
            getCurrentInputConnection().requestCursorUpdates(
                    InputConnection.CURSOR_UPDATE_IMMEDIATE |
                    InputConnection.CURSOR_UPDATE_MONITOR);
        } else {
            changeCandState(getStandardCandState());
        }

        stateFlags[0] = (inputType == EditorInfo.TYPE_NULL);
        inputEventHandler.applyInputType(inputType);
        // The hardware hint preference sets pointerDown, except in primary mode 16; candidates are
        // visible only if loader 0 has an input section, otherwise pointerDown is turned off too.
        keymapState.pointerDown = ImePref.hardKeyboardHint;
        if (inputStat != null && inputStat.primaryMode == 16) {
            keymapState.pointerDown = false;
        }
        if (keymapState.pointerDown) {
            if (KeymapLoaderWrapper.getKeymapLoader(0).input == null) {
                keymapState.candidateVisible = false;
                keymapState.pointerDown = false;
            } else {
                keymapState.candidateVisible = true;
            }
        }
        Global.inputParam = KeymapLoaderWrapper.getKeymapLoader(0).input;
        if (!ThemeInstallRunner.getInstance().isLocked()) {
            resetSysState();
            if (Global.coreInaccessible) {
                Global.keyboardType = 0;
            }
        } else {
            Global.keyboardType = 0;
            Global.hardKeyboardActive = false;
        }

        stateFlags[1] = false;
        if (toChange) {
            Global.themeState |= 1;
            resetInputState(inputType, imeOptions, fieldId);
            applyPendingRefresh();
            if (!ThemeInstallRunner.getInstance().isLocked()) {
                resetSysState();
                if (Global.coreInaccessible) {
                    Global.keyboardType = 0;
                }
            } else {
                Global.keyboardType = 0;
                Global.hardKeyboardActive = false;
            }

            KeyboardAnimationUtil.setEnabled(false);
            ParticleSystemManager.stopAll();
            PanelEasterEggHandler.getInstance().resetEggs(true);
        }
    }

    /**
     * Schedule a run of this service: 0 posts now, a negative value removes
     * pending runs, a positive value posts after that many milliseconds.
     *
     * @param time time in milliseconds.
     */
    public final void startRunner(int time) {
        if (messageHandler != null) {
            if (time == 0) {
                messageHandler.post(this);
            } else if (time < 0) {
                messageHandler.removeCallbacks(this);
            } else {
                messageHandler.postDelayed(this, time);
            }
        }
    }

    /**
     * Records the hide, hides candidates, resets any input mode, turns off handwriting composition
     * and hides the window, ignoring exceptions from hideWindow; with stop set it also asks the
     * framework to hide this IME. Afterwards the keyboard type is 0 and keymapType -1.
     */
    public final void hideSoft(boolean stop) {
    	Stats.get(StatsReporter.class).recordByte((byte) 8, (byte) 7, (byte) 0);
        setCandidatesViewShown(false);
        if (inputStat.getInputMode() > 0) {
            inputEventHandler.resetState();
        }
        if (keymapState.compositionOn) {
            keymapState.compositionOn = false;
            if (softKeyboardView != null) {
                softKeyboardView.setHandWritingEnabled(false);
            }
            Global.bdChars = null;
            Global.fhChars = null;
        }
        softHidden = true;
        try {
            hideWindow();
        } catch (Exception e) {
        }
        if (stop) {
            requestHideSelf(0);
        }
        Global.keyboardType = 0;
        keymapState.keymapType = -1;
    }

    @Override
    public final void onExtractedTextClicked() {
    }

    /**
     * With skin mode 2 and the skin disabled, the candidate view is initialised again first.
     * Showing happens only when candidates are wanted and not shown; hiding clears state, and
     * closes panels only when candidates are not wanted and no search service is on.
     */
    public final void changeCandState(boolean showSel) {
        if ((ServiceLocator3.getSkinInfo().getMode() == 2)
                && !ServiceLocator3.getSkinInfo().isEnabled()) {
            candidateView.init();
            if (inputStat.getInputMode() > 1 && softKeyboardView != null) {
                softKeyboardView.refreshCandBar();
            }
        }

        if (showSel) {
            if (keymapState.candidateVisible && !candidateView.isShown()) {
                setCandidatesViewShown(true);
                // Since SDK 34 the framework's fullscreen area, which holds the candidates area,
                // takes the candidates' visibility only when it lays the extract area out, which
                // setting the extract view's visibility does; it is set back as it was.
                boolean extractShown = isExtractViewShown();
                setExtractViewShown(!extractShown);
                setExtractViewShown(extractShown);
            }
        } else {
            inputEventHandler.clearState();
            if (!keymapState.candidateVisible && !isSearchServiceOn()) {
                setCandidatesViewShown(false);
                inputEventHandler.onPanelsClosed();
            }
        }
    }

    /**
     * resetSysState without auto-capitalisation.
     */
    public final void resetSysState() {
        resetSysState(false);
    }

    /**
     * Reapplies keyboard state to the core and views: creates the hint detector once, clears the
     * core keymap and the text before the cursor, sets the shuangpin scheme (the alternate one for
     * hardware type 1) and loads its code table once, switches the soft keymap or sets up the
     * hardware sub list, resets bars and lists, swaps the cand handler and refreshes input state.
     */
    public final void resetSysState(boolean shouldCap) {
        if (inputEventHandler.hintDetector == null
                && ImePref.isHintEnabled()) {
            inputEventHandler.hintDetector = new OperationHintDetector(this);
        }

        if (!inputStat.isExpanded() && Global.imeCore != null) {
            synchronized (Global.imeCore) {
                Global.imeCore.PlCleanKeyMap();
            }
        }
        if (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                Global.imeCore.PlSetStrBeforeCursor(new char[0], 0);
            }
            if (ImePref.shuangpinEnabled
                    && inputStat.isPinyinMode()) {
                if (Global.useAltShuangpin
                        && inputStat.hardKeyType == 1) {
                    Global.imeCore.PlSetSP(Global.altShuangpinScheme);
                } else {
                    Global.imeCore.PlSetSP(Global.shuangpinScheme);
                }

                if (inputCodeHandler.keyCodeTable == null) {
                    byte[] data = AssetsManager.readAsset(inputEventHandler.imeService, "sptable");
                    if (data != null) {
                        inputCodeHandler.loadCodeTable(data);
                    }
                }
            } else {
                Global.imeCore.PlSetSP("");
            }
        }

        // recompute the touch slop
        SoftKeyboardView.touchSlop = Global.keyWidth / 3;
        KeymapLoaderWrapper.setLoadMode(inputEventHandler.getLoadMode());
        if (Global.keyboardType == 1) {
            SkinCompatHelper.refresh();
            KeymapSwitcherFactory.getInstance().switchKeymap(true, shouldCap);
        } else {
            keymapState.hardModeActive = true;
            if (hardSubList != null) {
                hardSubList.setup(hardListParam);
                ServiceLocator3.getSkinInfo().setCandHeight((short) hardSubList.height);
            }
            if (!inputStat.isExpanded()) {
                Global.digitHardKeyboard = (Global.hardKeyboardType == 1);
                inputStat.bind(inputEventHandler);
            }
            Global.candPageIndex = 0;
        }

        inputEventHandler.resetKeyActions(false);
        makeToast(null, 0);
        inputEventHandler.commitMode = 0;
        inputEventHandler.getInputBarState().reset();
        // The list is initialised with pointerDown, input type 37, or any preload mode other than
        // 2.
        if (keymapState.pointerDown || ImeBaseGlobal.getInputType() == 37
                || ImePref.preloadMode != 2) {
            inputEventHandler.getListState().initItems();
        }

        if ((softKeyboardView.handWritingComposeDrawer != null)
                && Global.featureFlags[56]
                && (keymapState.countG == 0)) {
            softKeyboardView.handWritingComposeDrawer.updateDraw();
        }
        inputEventHandler.getInputBarState().refreshShowText();

        switchCandHandler();
        if (keymapState.candidateVisible) {
            changeCandState(true);
        }

        inputEventHandler.refreshInputState();
        inputEventHandler.refreshCloudBar();
        inputEventHandler.releaseArInput();

        // Soft keyboard: fullscreen mode is re-evaluated. Hardware keyboard: the hint may show as
        // a toast with the default key 77 label, the status icon updates, and the adapter
        // refreshes as digit (type 1) or full.
        switch (Global.keyboardType) {
            case 1:
                updateFullscreenMode();
                break;
            case 2:
                if (ImePref.key77Text.equals(StrGroup.defaultLabel)
                        && (inputEventHandler.hintDetector != null)) {
                    String hint = inputEventHandler.hintDetector.buildHintText();
                    if (hint.length() > 0) {
                        KeyboardToastCompat.show(hint, false);
                    }
                }
                Global.hardHintShown = false;
                inputEventHandler.updateStatusIcon();
                if (hardkeyAdapter != null) {
                    hardkeyAdapter.refreshKeyMap(Global.hardKeyboardType == 1);
                }
                break;
            default:
                break;
        }
        if (Global.keyboardType == 2) {
            inputStat.hardKeyType = (byte) Global.hardKeyboardType;
        }
        inputStat.notifyChanged(inputEventHandler.statListener, getApplicationContext());

        Global.updateMode = 1;
        inputEventHandler.update();
    }

    /**
     * Only with the game float state current and a change between values 1 and 2 in either
     * direction are metrics refreshed and the skin reloaded with type 5; other pairs, equal values
     * included, do nothing.
     */
    public void checkNeedReloadSkin(byte old, byte cur) {
        if ((getCurentState() == getGameFloatCandState())
            && ((old == 1 && cur == 2) || (old == 2 && cur == 1))) {
            SysInfo.updateMetrics(getResources());
            reloadSkin((byte) 5);
        }
    }

    /**
     * Applies the shift state only when the adapter reports 0; hardkeyAdapter must be set.
     */
    public final void handleShiftStat() {
        if (hardkeyAdapter.getShiftState() == 0) {
            hardkeyAdapter.applyShiftState();
        }
    }

    /**
     * Feature flag 59 always uses the soft keyboard's handler. Otherwise the soft keyboard uses
     * its handler unless the list is expanded, where skin mode 2 clears it; the hardware keyboard
     * marks the keymap ready and uses the hardware cand and sub list; type 0 leaves the handler
     * unchanged.
     */
    public final void switchCandHandler() {
        if (Global.featureFlags[59]) {
            candidateView.setCandHandler(softKeyboardView.candHandler);
        } else {
            switch (Global.keyboardType) {
                case 1:
                    if (inputStat.isExpanded()) {
                        if (ServiceLocator3.getSkinInfo().getMode() == 2) {
                            candidateView.setCandHandler(null);
                        }
                    } else {
                        candidateView.setCandHandler(softKeyboardView.candHandler);
                    }
                    break;
                case 2:
                    keymapState.keymapReady = true;
                    inputEventHandler.setSubList(hardSubList);
                    candidateView.setCandHandler(hardKeyCand);
                    break;
                default:
                    break;
            }
        }
        // in direct boot mode the cand handler cannot be initialized before the service finishes initializing
        if (Global.keyboardType != 2 && !isServiceInitialFinished()) {
            candHandlerDeferred = true;
        } else {
            candidateView.init();
            InnerEventBus.getInstance().post(new CandHandlerChangeEvent());
            candHandlerDeferred = false;
        }
    }

    /**
     * The level is stored with an offset of 3, so height 5 gives offsetLevel 2; only a change
     * clears keymaps, rescales the layout, resets the system state and relayouts both views.
     */
    public final void onKeyboardHeightChanged(int height) {
        int newLevel = height - 3;
        if (ImePref.offsetLevel != newLevel) {
            ImePref.offsetLevel = (byte) newLevel;
            cleanKeyMaps(false);
            KeymapLoaderWrapper.updateLayoutScale(false);
            resetSysState();
            softKeyboardView.requestLayout();
            candidateView.requestLayout();
        }
    }

    /**
     * Dismisses the popup while tiny voice shows, commits pending codes unless the list is
     * expanded, sends key 40, resets the system state and relayouts the keyboard.
     */
    public void requestVoiceTinyView(){
        if (isTinyVoiceOn() && Global.keymapPopupView != null) {
            Global.keymapPopupView.dismiss();
        }
        if (!inputStat.isExpanded()) {
            inputCodeHandler.commitAndReset();
        }
        inputEventHandler.handleKey(40);
        resetSysState();
        softKeyboardView.requestLayout();
    }

    /**
     * Runs saveToCore on a BlockingAsyncTaskEngine and returns its waiter; handing it to addWaiter
     * makes executeAllDestroyWaiter wait for it.
     */
    public final IWaiter save2Core(final boolean fireAll, final boolean syncRemote) {
        return new BlockingAsyncTaskEngine().execute(
                () -> saveToCore(fireAll, syncRemote)
        );
    }

    /**
     * The waiter is awaited, together with the observers' tasks, before the process ends.
     */
    public final void addWaiter(IWaiter waiter) {
        if (waiter != null) {
            synchronized (destroyWaiters) {
                destroyWaiters.add(waiter);
            }
        }
    }

    /**
     * The list is copied and cleared under its lock, then each waiter is awaited without a time
     * limit outside the lock, so addWaiter is not blocked meanwhile; an interrupt sets the
     * thread's interrupt flag again and moves on to the next waiter.
     */
    @Override
    public void executeAllDestroyWaiter() {
        super.executeAllDestroyWaiter();
        List<IWaiter> waiters;
        synchronized (destroyWaiters) {
            waiters = new ArrayList<IWaiter>(destroyWaiters);
            destroyWaiters.clear();
        }
        for (IWaiter waiter : waiters) {
            try {
                waiter.await(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Reads the address book again; with checkPermission set, only when READ_CONTACTS is granted.
     */
    public final void refreshContacts(boolean checkPermission, boolean fromUser) {
        if (checkPermission
                && !PermissionUtils.checkSelfPermission("android.permission.READ_CONTACTS")) {
            return;
        }
        // ContactRunner runs with the application context and the fromUser flag.
        new ContactRunner(null, (byte) 0, Global.getAppContext(), fromUser).start();
    }

    /**
     * With a code handler and a core, the input buffer is flushed under the core's monitor, except
     * that with fireAll and syncRemote both false and the keyboard showing the method returns
     * before saving anything. Otherwise options are saved, then symbols, stats, word cache, error
     * logs, notifications, theme stats and file caches, each given fireAll.
     */
    private void saveToCore(boolean fireAll, boolean syncRemote) {
        if (inputCodeHandler != null
                && Global.imeCore != null) {
            synchronized (Global.imeCore) {
                if (!fireAll && !syncRemote
                        && isInputViewShown()) {
                    return;
                }
                inputCodeHandler.flushBuffer(fireAll, syncRemote);
            }
        }
        Global.option.save(true);
        if (Global.option.getFlag(1812) && Global.recSymbolHandler != null) {
            Global.recSymbolHandler.save(fireAll);
        }
        if (inputCodeHandler != null) {
            Global.textSymbolManager.save(fireAll);
        }
        Stats.get(LogcatSuStats.class).flush(fireAll);
        Stats.get(StatsReporter.class).flush(fireAll);

        if (Global.option.getFlag(1815) && (Global.hashedWordCache != null)) {
            Global.hashedWordCache.save(fireAll);
        }
        if (Global.errHandlerA != null) {
            Global.errHandlerA.flush(fireAll);
        }
        if (Global.errHandlerB != null) {
            Global.errHandlerB.flush(fireAll);
        }

        Stats.get(LogcatSxStats.class).flush(fireAll);

        NotificationArranger.getInstance().saveToDisk(fireAll);

        ThemeStatLogger.save();
        FileCache.flushAll(fireAll);
    }

    /**
     * Type 0 reload, which only queues a keymap reload for run().
     */
    public final void reloadSkin() {
        reloadSkin((byte) 0);
    }

    /*
     * @param type the type which reload skin
     */
    public final void reloadSkin(byte type) {
        // Types 0, 1 and 2 only set panelOpen so run() reloads keymaps later; type 1 also flips
        // night mode and stores it in option flag 32, and type 5 invalidates colours. Other types
        // clean and reload keymaps at once and, before initialisation finishes, set lastKeyOk and
        // stop. Then useFactory is set and run() posted, which resets the system state.
        FLauncherManager.getInstance().dismiss();
        // Keymap type 0 or input state 53 first sends key 4.
        if ((keymapState.keymapType == 0) ||
                (inputStat.currentState == 53)) {
            inputEventHandler.handleKey(4);
        }
        if (type == 1) {
            ImePref.setNightMode(!ImePref.nightMode);
            Global.option.setFlag(32, ImePref.nightMode);
            ThemeColors.invalidateCache();
        }
        if (type == 5) {
            ThemeColors.invalidateCache();
        }
        keymapState.hintActive = false;
        keymapState.hasHintText = false;
        boolean simpleRefresh = (type == 0) || (type == 2) || (type == 1);
        if (simpleRefresh) {
            keymapState.panelOpen = true;
        } else {
            cleanKeyMaps(true);
            KeymapLoaderWrapper.loadKeymap((byte) 0);
            if (!isServiceInitialFinished()) {
                keymapState.lastKeyOk = true;
                return;
            }
        }
        Global.featureFlags[14] = false;
        keymapState.useFactory = true;
        startRunner(0);
        inputEventHandler.dismissSugBar();
    }

    /**
     * Stores the entry visibility in feature flag 54 and reselects the switcher for the current
     * state before updating.
     */
    public final void refreshSwitchWithHW(boolean entryVisible) {
        Global.featureFlags[54] = entryVisible;
        KeyMapSwitcher.selectByKey(inputStat.currentState);
        Global.updateMode = 1;
        inputEventHandler.update();
    }

    /**
     * Copies from the expanded list in candMode 1, otherwise from the candidate bar unless it is
     * locked.
     */
    public final void copyFirstWord() {
        if (inputStat.candMode == 1) {
            moreCandidateView.copyFirstWord();
        } else if (!Global.isCandLocked()) {
            candidateView.copyFirstWord();
        }
    }

    /**
     * Registers the package added and changed receiver at most once while connected, and
     * unregisters it otherwise; onDestroy passes false.
     */
    public final void registerAppRec(final boolean connected) {
        if (connected) {
            if (appRecReceiver == null) {
                appRecReceiver = new ImeAppRecommendReceiver();
                IntentFilter ft = new IntentFilter();
                ft.addAction(Intent.ACTION_PACKAGE_ADDED);
                ft.addAction(Intent.ACTION_PACKAGE_CHANGED);
                ft.addDataScheme("package");
                // the permission keeps other apps from receiving this broadcast
                registerReceiver(appRecReceiver, ft,
                        "com.baidu.aiboard.permission.REGISTERRECEIVE", null);
            }
        } else if (appRecReceiver != null) {
            unregisterReceiver(appRecReceiver);
            appRecReceiver = null;
        }
    }

    /**
     * @param msg message to show, or null to cancel the current toast
     * @param duration duration
     */
    public final void makeToast(String msg, int duration) {
        if (msg == null) {
            if (keyToast != null) {
                keyToast.cancel();
                keyToast = null;
            }
        } else {
            keyToast = Toast.makeText(this, msg, duration);
            TypefaceUtils.getInstance().applyTypeface(keyToast, "typefacename");
            keyToast.show();
        }
    }

    /**
     * While backKeyCount is positive it is decremented and the toast shown above the keyboard,
     * offset by the keymap, candidate, input bar and navigation bar heights. Example: a count of 2
     * shows the toast on two presses, after which it returns false.
     */
    private final boolean handleBackKeyToast() {
        boolean ret = false;
        if (backKeyCount > 0) {
            --backKeyCount;
            if (backKeyToastText == null) {
                backKeyToastText = getString(R.string.toast_backkey);
            }
            makeToast(backKeyToastText, Toast.LENGTH_SHORT);
            keyToast.setGravity(
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    Global.keymapHeight + Global.candBarHeight + Global.inputBarHeight +
                            ImeBaseGlobal.navBarHeight);
            ret = true;
        }
        return ret;
    }

    /**
     * With a visible soft keyboard whose active type index differs from keymapId, the inactive
     * type is replaced by the type for that code unless it already matches, then key 107 switches.
     */
    public final void switchKeymapByOptionId(byte keymapId) {
        if (softKeyboardView != null && softKeyboardView.isShown()) {
            InputType type = KeyMapSwitcher.getActiveType();
            if (type != null && LanguageCompat.getInputTypeIndex(type.getType()) != keymapId) {
                InputType nowSwitchType = KeyMapSwitcher.getInactiveType();
                if (nowSwitchType != null
                        && LanguageCompat.getInputTypeIndex(nowSwitchType.getType()) != keymapId) {
                    KeyMapSwitcher.setInputType(LanguageCompat.findInputTypeByCode(
                            LanguageFactory.getCurrentLanguage(), keymapId));
                }
                inputStat.setKeymapId(keymapId);
                inputEventHandler.handleKey(107);
                inputEventHandler.update();
            }
        }
    }

    /**
     * Checks whether the offline voice state changed and clears the tutorial
     * flag once offline voice is installed.
     */
    private void checkOfflineVoiceState() {
        IPreference preference = PreferenceManager.defaultPreference;
        if (null != preference) {
            boolean isUserHasClickedOfflineVoiceTutorial = preference.getBoolean(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_OFFLINE_NEED_WIFI_DOWN), false);
            if (OfflineVoiceManager.getInstance().isInstalled()) {
                if (isUserHasClickedOfflineVoiceTutorial) {
                    preference.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_OFFLINE_NEED_WIFI_DOWN), false)
                            .apply();
                }
            } else if (isUserHasClickedOfflineVoiceTutorial) {
                // Offline voice is not installed but the user chose the tutorial: the download
                // starts only on network type 3, after the listener is unregistered.
                NetworkStateUtils.updateNetworkStateQuick(this);
                if (Global.networkType == 3) {
                    OfflineVoiceManager.getInstance().unregisterListener();
                    OfflineVoiceManager.getInstance().startDownload(4);
                }
            }
        }
    }

    /**
     * Outside float mode, stores the space between the keyboard view's bottom (screen top plus
     * visible height) and the screen height. Example: top 1500 and height 700 on a 2340 screen
     * give 140; a bottom past the screen gives 0.
     */
    public void initVirtualHeight() {
        View keyboardView = softKeyboardView.getView();
        if (Global.isFloatMode()) {
            FakeSoftView virtualView = fakeSoftViewSecondary;
        } else {
            Rect rect = new Rect();
            keyboardView.getGlobalVisibleRect(rect);
            int top = 0;
            top += rect.height();
            int[] locations = new int[2];
            keyboardView.getLocationOnScreen(locations);
            top += locations[1];
            Global.virtualHeight = (top <= Global.screenHeight) ?
                    (Global.screenHeight - top) : 0;
        }
    }

    /**
     * Creates each of the eight states only if it is still null.
     */
    private void initCandStates() {
        if (standardCandState == null) {
            standardCandState = new StandardCandState(this);
        }
        if (floatCandState == null) {
            floatCandState = new FloatCandState(this);
        }
        if (searchServiceCandState == null) {
            searchServiceCandState = new SearchServiceCandState(this);
        }
        if (mockCandState == null) {
            mockCandState = new MockCandState(this);
        }
        if (tinyVoiceCandState == null) {
            tinyVoiceCandState = new TinyVoiceCandState(this);
        }
        if (hardKeyboardCandState == null) {
            hardKeyboardCandState = new HardKeyboardCandState(this);
        }
        if (gameFloatCandState == null) {
            gameFloatCandState = new GameFloatCandState(this);
        }
        if (tinyVoiceFloatCandState == null) {
            tinyVoiceFloatCandState = new TinyVoiceFloatCandState(this);
        }
    }

    /**
     * Releases and nulls the current and reset states together with the prebuilt states listed
     * here; called from onDestroy.
     */
    private void releaseCandStates() {
        if (standardCandState != null) {
            standardCandState.release();
            standardCandState = null;
        }
        if (floatCandState != null) {
            floatCandState.release();
            floatCandState = null;
        }
        if (searchServiceCandState != null) {
            searchServiceCandState.release();
            searchServiceCandState = null;
        }
        if (mockCandState != null) {
            mockCandState.release();
            mockCandState = null;
        }
        if (tinyVoiceCandState != null) {
            tinyVoiceCandState.release();
            tinyVoiceCandState = null;
        }
        if (curCandState != null) {
            curCandState.release();
            curCandState = null;
        }
        if (resetCandState != null) {
            resetCandState.release();
            resetCandState = null;
        }
        if (hardKeyboardCandState != null) {
            hardKeyboardCandState.release();
            hardKeyboardCandState = null;
        }
    }

    public final ICandState getHardKeyboardCandState() {
        return hardKeyboardCandState;
    }

    public ICandState getFloatCandState() {
        return floatCandState;
    }

    public ICandState getSearchServiceCandState() {
        return searchServiceCandState;
    }

    public ICandState getStandardCandState() {
        return standardCandState;
    }

    public ICandState getMockCandState() {
        return mockCandState;
    }

    public ICandState getTinyVoiceCandState() {
        return tinyVoiceCandState;
    }

    public ICandState getTinyVoiceFloatCandState() {
        return tinyVoiceFloatCandState;
    }

    public ICandState getGameFloatCandState() {
        return gameFloatCandState;
    }

    public ICandState getResetCandState() {
        return resetCandState;
    }

    /**
     * On the RxUtils executor, matches the editor against the cloud suggestion whitelist and
     * clears the core's text before the cursor under its monitor.
     */
    private void notifyCandStateChanged() {
        RxUtils.getExecutor().execute(() -> {
            // notify the cloud requester about the current editor
            Global.imeService.cloudRequester.getSugWhiteList().matchSuggestion(
                    ImeBaseGlobal.getInputType(), imeOptions, hintText);
            if (Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    Global.imeCore.PlSetStrBeforeCursor(new char[0], 0);
                }
            }
        });
    }

    /**
     * Null or the current state is ignored. The old state exits, with true only from search
     * service to mock; preCandState records it unless it was a game float, tiny voice float,
     * search service or mock state. The new state enters, resets its views unless this is a
     * standard and search service swap, starts, and a SearchChangeEvent with old and new types is
     * posted; standard or float also becomes the reset state.
     */
    public void changeCandState(ICandState newCandState) {
        if (newCandState == null || curCandState == newCandState) {
            return;
        }
        ICandState oldCandState = curCandState;
        if (oldCandState != null) {
            if (getSearchServiceCandState() == oldCandState
                    && getMockCandState() == newCandState) {
                oldCandState.onExit(true);
            } else {
                oldCandState.onExit(false);
            }
        }
        if ((oldCandState != getGameFloatCandState())
                && (oldCandState != getTinyVoiceFloatCandState())
                && (oldCandState != getSearchServiceCandState())
                && (oldCandState != getMockCandState())) {
            preCandState = curCandState;
        }
        curCandState = newCandState;
        // The candidates view is forced visible for the search service state while the input view
        // shows.
        if (curCandState == getSearchServiceCandState()
                && isInputViewShown()) {
            setCandidatesViewShown(true);
        }
        newCandState.onEnter();
        if (isNotSearchSwitch(oldCandState, newCandState)) {
            newCandState.resetViews();
        }
        newCandState.start();
        int oldType = 0;
        if (oldCandState != null) {
            oldType = oldCandState.getType();
        }
        InnerEventBus.getInstance().post(new SearchChangeEvent(oldType, newCandState.getType()));
        if (getStandardCandState() == newCandState ||
                getFloatCandState() == newCandState) {
            resetCandState = newCandState;
        }
        // notify cloud word input about the cand state change
        notifyCandStateChanged();
    }

    /**
     * Releases and nulls the current and reset states; game float and tiny voice float also
     * invalidate cached theme colours.
     */
    private void releaseCurrentCandState() {
        if (curCandState != null) {
            if (curCandState == getGameFloatCandState() || curCandState == getTinyVoiceFloatCandState()) {
                ThemeColors.invalidateCache();
            }
            curCandState.release();
            curCandState = null;
        }
        if (resetCandState != null) {
            resetCandState.release();
            resetCandState = null;
        }
    }

    /**
     * @return false when switching between the standard and the search service cand state
     */
    private boolean isNotSearchSwitch(ICandState oldCandState, ICandState newCandState) {
        return (getStandardCandState() != oldCandState || getSearchServiceCandState() != newCandState)
                && (getSearchServiceCandState() != oldCandState || getStandardCandState() != newCandState);
    }

    public void clickSearch() {
        if (curCandState != null) {
            curCandState.clickSearch();
        }
    }

    public void goToSearchService(SearchServiceCandStateConfiguration configuration) {
        if (curCandState != null) {
            curCandState.goToSearchService(configuration);
        }
    }

    /**
     * This and the other click methods forward to the current state and do nothing without one.
     */
    public void clickFloatMode() {
        if (curCandState != null) {
            curCandState.clickFloatMode();
        }
    }

    public void clickHardKeyboard() {
        if (curCandState != null) {
            curCandState.clickHardKeyboard();
        }
    }

    public void clickMock() {
        if (curCandState != null) {
            curCandState.clickMock();
        }
    }

    public void clickTinyVoice(boolean isFromBtn) {
        if (curCandState != null) {
            curCandState.clickTinyVoice(isFromBtn);
        }
    }

    /**
     * Enters the floating tiny voice state, or leaves it for the state before: the states'
     * clickTinyVoice, which both callers (switchToFloatTinyVoiceCandState and
     * restoreFromTinyVoiceFloat) expect.
     */
    public void clickFloatTinyVoice(boolean isFromBtn) {
        if (curCandState != null) {
            curCandState.clickTinyVoice(isFromBtn);
        }
    }

    public void clickGameFloatMode() {
        if (curCandState != null) {
            curCandState.clickGameFloatMode();
        }
    }

    public ICandState getPreCandState() {
        return preCandState;
    }

    public VerticalCategoryBean findCategoryByEditorContent() {
        if (isSearchServiceOn() && isSearchInputConnection()) {
            return ((SearchServiceCandState) curCandState).findCategoryByEditorContent();
        }
        return null;
    }

    public boolean isSearchServiceOn() {
        if (curCandState != null) {
            return curCandState.isSearchServiceOn();
        }
        return false;
    }

    public boolean isTinyVoiceOn() {
        if (curCandState != null) {
            return curCandState.isVoiceShowing();
        }
        return false;
    }

    /**
     * Voice mode 0 means no voice entrance; the current state is cast to AbsCandState.
     */
    public boolean isVoiceEnranceOn() {
        if (curCandState != null) {
            return ((AbsCandState) curCandState).getVoiceMode() != 0;
        }
        return false;
    }

    /**
     * Type 6 identifies the hardware keyboard cand state.
     */
    public boolean isHardKeyboardCandState() {
        return curCandState != null && curCandState.getType() == 6;
    }

    public boolean isSearchInputConnection() {
        return (getCurrentInputConnection() instanceof SearchInputConnection);
    }

    public boolean isMockOn() {
        if (curCandState != null) {
            return curCandState.isMockOn();
        }
        return false;
    }

    /**
     * With Global.useInputProxy and a live connection the framework connection is wrapped in a
     * proxy; otherwise a direct wrapper is made, even for null.
     */
    public InputConnection getSysConnection() {
        InputConnection delegateIc = super.getCurrentInputConnection();
        return Global.useInputProxy && delegateIc != null ?
                InputConnectionProxyFactory.createProxy(delegateIc) :
                InputConnectionProxyFactory.createDirect(delegateIc);
    }

    public InputConnection getParentInputConnection() {
        return super.getCurrentInputConnection();
    }

    /**
     * Prefers the module's connection. Without one it asks the lazily created wrapper, and if that
     * has none while its mode is not 0, posts InputConnectionEvent(0) and asks once more; the
     * result may still be null.
     */
    @Override
    public InputConnection getCurrentInputConnection() {
        InputConnection inputConnection = super.getCurrentInputConnectionModule();
        if (inputConnection == null) {
            if (inputConnectionWrapper == null) {
                inputConnectionWrapper = new InputConnectionWrapper(this);
            }
            inputConnection = inputConnectionWrapper.getCurrentInputConnection();
            if (inputConnection == null && inputConnectionWrapper.getMode() != 0) {
                InnerEventBus.getInstance().post(new InputConnectionEvent(0));
                inputConnection = inputConnectionWrapper.getCurrentInputConnection();
            }
        }
        return inputConnection;
    }

    public InputConnection getFakeInputConnection() {
        return fakeInputConnection;
    }

    public void setFakeInputConnection(InputConnection fakeInputConnection) {
        this.fakeInputConnection = fakeInputConnection;
    }

    public ICandState getCurentState() {
        return curCandState;
    }

    /**
     * When the current state supports floating, the view is put inside candFrameAgent, which is
     * detached from its old parent and handed to the framework; otherwise the view is set
     * directly.
     */
    @Override
    public void setCandidatesView(View view) {
        if (curCandState != null && curCandState.isFloatSupported()) {
            candFrameAgent.removeFromParent();
            candFrameAgent.setCandidatesView(view);
            super.setCandidatesView(candFrameAgent);
        } else {
            super.setCandidatesView(view);
        }
    }

    public boolean isSearchCandAvailable() {
        return curCandState instanceof StandardCandState
                && ((StandardCandState) curCandState).isSearchCandAvailable();
    }

    public boolean isNeedHideWhenEditorInfoNull(String pkg) {
        return VoiceEntryWLManager.getInstance().containsPackage(pkg);
    }

    /**
     * Delete cancels the predictor only when nothing is pending, the four arrow keys leave it
     * running, and any other key cancels it; the key is sent in every case.
     */
    @Override
    public void sendDownUpKeyEvents(int keyEventCode) {
        if (keyEventCode == KeyEvent.KEYCODE_DEL) {
            if (!smartPredictor.hasPending()) {
                smartPredictor.cancel();
            }
        } else if (keyEventCode != KeyEvent.KEYCODE_DPAD_UP
                && keyEventCode != KeyEvent.KEYCODE_DPAD_DOWN
                && keyEventCode != KeyEvent.KEYCODE_DPAD_LEFT
                && keyEventCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            smartPredictor.cancel();
        }
        super.sendDownUpKeyEvents(keyEventCode);
    }

    public boolean isHardwareAccelerated() {
        return ServiceLocator2.get(ISettings.class).isHardwareAccelerated();
    }

    /**
     * Installs the hardware cand, sub list and list param that resetSysState and switchCandHandler
     * use.
     */
    public void setHardCand(AbsHKCand hardCand, SubList subList, ListParam listParam) {
        hardKeyCand = hardCand;
        hardSubList = subList;
        hardListParam = listParam;
    }

    /**
     * Ends candidate loading and prepares the soft container, then relayouts both views.
     */
    @Override
    public void onInitFinish(EditorInfo info, boolean restarting) {
        Global.imeService.candidateView.finishLoading();
        Global.imeService.candidateView.requestLayout();
        Global.imeService.softKeyboardView.getContainer().prepare();
        Global.imeService.softKeyboardView.requestLayout();
    }

    public void checkIfLockScreen() {
        Global.screenLocked = FeatureSwitch.isScreenLocked();
    }

    @Override
    public void setInputView(View view) {
        super.setInputView(view);
    }

    /**
     * Landscape only, API 17 and up: recomputes the default and current keyboard width from the
     * real and usable display widths and navigation bar mode 1. Outside float mode the popup
     * closes, and on a width change or forceRefresh input resets (unless feature flag 9 is set)
     * and either tiny voice is rebuilt with keymap type 22 or the skin reloads.
     */
    public final void adjustKeyboardWidth(boolean forceRefresh) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !Global.isPortrait) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            short realWidth = (short) metrics.widthPixels;
            windowManager.getDefaultDisplay().getMetrics(metrics);
            short widthPixels = (short) metrics.widthPixels;
            short old = Global.keyboardWidth;
            SysInfo.updateMetrics(getResources());
            Global.keyboardWidthDefault = Global.resolveDisplayWidth(windowManager.getDefaultDisplay(),
                    widthPixels, realWidth, EventReceiver.navBarMode == 1);
            Global.keyboardWidth = Global.getKeyboardWidthPx();

            if (!Global.isFloatMode()) {
                if (Global.keymapPopupView != null
                        && Global.keymapPopupView.isShown()) {
                    Global.keymapPopupView.dismiss();
                }
                if (old != Global.keyboardWidth || forceRefresh) {
                    if (!Global.featureFlags[9]) {
                        inputEventHandler.resetState();
                    }
                    if (getCurentState() == getTinyVoiceCandState()) {
                        softKeyboardView.setKeymapType((byte) 22, false);
                        resetSysState();
                        requestVoiceTinyView();
                    } else {
                        reloadSkin();
                    }
                }
            }
        }
    }

    /**
     * @param context context
     * @return true if the global setting for a minimized navigation bar exists
     */
    private static boolean isNavBarMinimized(Context context) {
        // Any value other than 0 or 1, including the -1 default for a missing setting, or any
        // exception, gives false.
        try {
            int isMinBar = Settings.Global.getInt(context.getContentResolver(),
                    "navigationbar_is_min", -1);
            if (isMinBar == 0 || isMinBar == 1) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public IAIVoiceMode getAiWakeUpVoiceMode() {
        return aiWakeUpMode;
    }

    public IAIVoiceMode getAiCommandVoiceMode() {
        return aiCommandMode;
    }

    public boolean isAiCommandVoiceMode() {
        return getCurrentVoiceMode() == getAiCommandVoiceMode();
    }

    public IAIVoiceMode getAiAbsenceVoiceMode() {
        return aiAbsenceMode;
    }

    public IAIVoiceMode getCurrentVoiceMode() {
        return currentVoiceMode;
    }

    /**
     * The running mode is stopped before the new one starts.
     */
    public void startAIVoiceMode(IAIVoiceMode voiceMode) {
        if (voiceMode == null || currentVoiceMode == voiceMode) {
            // voiceMode is null or has been started
            return;
        }

        if (currentVoiceMode != null) {
            currentVoiceMode.onStop();
        }

        currentVoiceMode = voiceMode;
        currentVoiceMode.onStart();
    }

    public void stopAIVoiceMode() {
        if (currentVoiceMode != null) {
            currentVoiceMode.onStop();
            currentVoiceMode = null;
        }
    }

    /**
     * Delivers on the service's main looper. On API 17 and up, a change of the watched setting to
     * 0 sets navBarMode 2 and to 1 sets mode 1, updates the shared navigationEvent and forces a
     * keyboard width refresh; other values are ignored. The event is posted for every
     * notification, including other URIs.
     */
    final class NavSettingObserver extends ContentObserver {
        private ImeService owner;

        private NavSettingObserver(ImeService owner) {
            super(new Handler(owner.getMainLooper()));
            this.owner = owner;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (RomUtil.isSdkAtLeast17()) {
                Uri navUri = navMinUseGlobal ? Settings.Global.getUriFor("navigationbar_is_min")
                        : Settings.System.getUriFor("navigationbar_is_min");
                if (navUri != null && navUri.equals(uri)) {
                    int value;
                    if (navMinUseGlobal) {
                        value = Settings.Global.getInt(owner.getContentResolver(), "navigationbar_is_min", 0);
                    } else {
                        value = Settings.System.getInt(owner.getContentResolver(), "navigationbar_is_min", 0);
                    }
                    if ((value == 0) || (value == 1)) {
                        if (value == 0) {
                            EventReceiver.navBarMode = 2;
                            navigationEvent.setState(0);
                        } else {
                            EventReceiver.navBarMode = 1;
                            navigationEvent.setState(1);
                        }
                        owner.adjustKeyboardWidth(true);
                    }
                }
                InnerEventBus.getInstance().post(navigationEvent);
            }
        }
    }
}
