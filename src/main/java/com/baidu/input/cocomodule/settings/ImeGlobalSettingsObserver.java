/*
 * Runs the input method service's global set-up through its lifecycle callbacks. onInit measures
 * display values and hands the slower set-up to execute. onWindowShown registers broadcast
 * receivers once and posts the greeting toast and daily messages. onStartInput records stats and,
 * for non-restarting starts, runs the daily config check, the float-window update and the
 * throttled update or notification checks. onWindowHidden and onDestroy save core state, and
 * onDestroy also undoes the registrations. State is shared through fields such as homePackages and
 * pendingCheck and through the static Global holder, whose lazily created members are null-checked
 * before use.
 */
package com.baidu.input.cocomodule.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.hwangjr.rxbus.RxBus;
import okhttp3.ResponseBody;
import com.baidu.FeatureSwitch;
import com.baidu.LogcatSuStats;
import com.baidu.LogcatSxStats;
import com.baidu.StatsReporter;
import com.baidu.input.common.share.WeChatManager;
import com.baidu.HashedWordCache;
import com.baidu.aiboard.ImeService;
import com.baidu.input.ai.bean.GreetingBean;
import com.baidu.input.ai.bean.IPassiveHitVoiceMemoData;
import com.baidu.input.ai.greeting.GreetingManager;
import com.baidu.input.ai.presenter.GreetingPresenter;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.common.blocking.IWaiter;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emojis.EmojiPicsDrawer;
import com.baidu.input.emojis.data.TietuRecommendManager;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.homemanager.HomeKeyManager;
import com.baidu.input.ime.FastInputManager;
import com.baidu.input.ime.RecSymbolHandler;
import com.baidu.input.ime.SceneHandler;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.front.utils.ClipManager;
import com.baidu.input.ime.pubevent.PassiveCreateMemoCloseEvent;
import com.baidu.input.ime.pubevent.PassiveCreateMemoMessageNotifyEvent;
import com.baidu.input.ime.pubevent.ShowSmartClipEvent;
import com.baidu.input.ime.toucheffect.HeadsetPlugReceiver;
import com.baidu.input.location.GeoInforManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.Initializer;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.noti.NotificationTrigger;
import com.baidu.input.pub.EventReceiver;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.runner.PlanBRunner;
import com.baidu.input.runner.UpdateRunner;
import com.baidu.input.rxbus.InputAlertDialogMessageBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Initializes global settings, registers the service's receivers once and runs start-up tasks
 * of the input method service.
 */
public class ImeGlobalSettingsObserver extends ImeAbstractObserver {

    /**
     * Hour added to the stored random offset when the daily cycle time is computed; with the
     * offsets drawn by scheduleDailyCycle (under 3600 s), the cycle falls in the hour that starts
     * at noon.
     */
    private static final int CYCLE_HOUR_START = 12;
    /**
     * Minimum gap between daily config fetches: 86,400,000 ms.
     */
    private static final int ONE_DAY_MS = 24 * 60 * 60 * 1000;

    /**
     * Core size of the static pool; with one thread, scheduled triggers run one at a time, and the
     * pool is shared by every instance.
     */
    private static int threadCount = 1;

    // runs delayed notification triggers
    private static ScheduledThreadPoolExecutor executor =
                new ScheduledThreadPoolExecutor(threadCount);

    private ImeService imeService;
    /**
     * Target package seen at the last float-window update; it is null until the first update,
     * which therefore takes the changed-package branch.
     */
    private String lastPackageName = null;
    /**
     * Package names that resolve the home intent, accumulated by refreshHomePackages; null before
     * the first refresh or after a refresh throws.
     */
    private ArrayList<String> homePackages;
    /**
     * Set to null if any of its registrations threw, and onDestroy checks for that before
     * unregistering.
     */
    private EventReceiver eventReceiver;
    private HeadsetPlugReceiver headsetReceiver;
    /**
     * Stays true unless detectHardwareAcceleration runs on an SDK below 21 and enabling
     * acceleration fails.
     */
    private boolean hardwareAccelerated = true;
    private Resources appResources;
    /**
     * True while no daily config request is in flight; fetchConfig clears it and both request
     * callbacks set it back.
     */
    private AtomicBoolean fetching = new AtomicBoolean(true);
    private InputAlertDialogMessageBus alertMessageBus;

    /**
     * Whether need pending check or not.
     */
    private boolean pendingCheck = false;

    /**
     * Whether receiver is registered or not.
     */
    private boolean receiversRegistered = false;

    private GreetingManager greetingManager;
    private GreetingPresenter greetingPresenter;
    /**
     * Created lazily in onWindowShown, on the thread that calls it; it delays the greeting toast
     * and its hiding.
     */
    private Handler mHandler;

    public ImeGlobalSettingsObserver(ObservableImeService owner) {
        super(owner);
        // The owner is cast to ImeService, so this observer can only be attached to that service
        // type.
        imeService = (ImeService) owner;
        alertMessageBus = new InputAlertDialogMessageBus(imeService);
    }

    /**
     * Probes only on SDKs below 21; on newer ones hardwareAccelerated keeps its default true. Any
     * Throwable from the probe, not just an Exception, leaves it false.
     */
    public void detectHardwareAcceleration() {
        if (!RomUtil.isSdkAtLeast21()) {
            try {
                hardwareAccelerated = imeService.enableHardwareAcceleration();
            } catch (Throwable ignored) {
                hardwareAccelerated = false;
            }
        }
    }

    @Override
    public void onInit() {
        detectHardwareAcceleration();
        // appResources must be set here, before the status bar lookup below reads it.
        appResources = imeService.getResources();
        SysInfo.init();
        SysInfo.updateMetrics(appResources);
        SysInfo.initContext(imeService);

        // fetch status bar height
        try {
            // A missing identifier or a zero size falls back to 37.5 density-scaled pixels, for
            // example 75 px at density 2.0; the catch applies the same fallback.
            int resourceId = appResources.getIdentifier("status_bar_height", "dimen", "android");
            Global.statusBarHeight = appResources.getDimensionPixelSize(resourceId);
            if (Global.statusBarHeight == 0) {
                Global.statusBarHeight = (int) (Global.getDensity() * 37.5f);
            }
        } catch (Exception e) {
            Global.statusBarHeight = (int) (Global.getDensity() * 37.5f);
        }

        Global.initGlobal(imeService);
        // sceneHandler is assigned synchronously so the deferred block can call initScene on it.
        imeService.sceneHandler = new SceneHandler();
        // The remaining setup is handed to execute. Globals created there are null-checked,
        // so a repeated initialize reuses them.
        execute(() -> {
            imeService.sceneHandler.initScene();
            // Fills homePackages early so that updateFloatWindow usually finds it already set.
            refreshHomePackages();
            WeChatManager.initApi(imeService);
            if (Global.geoInforManager == null) {
                Global.geoInforManager = new GeoInforManager(imeService);
            }

            NotificationArranger.getInstance().load();

            if (Global.fastInputManager == null) {
                Global.fastInputManager = new FastInputManager(imeService);
            }

            // Option 1888 is counted only while its stored short is under 3 and both the SDK check
            // and the application flag bit hold, so no further counts are added once its value
            // reaches 3.
            if (Global.sdkVersion >= Build.VERSION_CODES.FROYO
                    && Global.option.getShort(1888) < 3
                    && (imeService.getApplicationInfo().flags
                    & 0x40000) != 0) {
                Global.option.addCount(1888);
            }
            runTietuRecommend();
        });
    }

    private boolean isReceiverRegistered() {
        return receiversRegistered;
    }

    /**
     * Guarded by receiversRegistered so repeated onWindowShown calls register only once. Each
     * registration names the permission a broadcaster must hold for its intents to be delivered.
     */
    private void registerReceiver() {
        if (!isReceiverRegistered()) {
            // register broadcast receivers
            try {
                eventReceiver = new EventReceiver(imeService);
                imeService.registerReceiver(eventReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN),
                        "com.baidu.aiboard.permission.REGISTERRECEIVE", null);
                imeService.registerReceiver(eventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF),
                        "com.baidu.aiboard.permission.REGISTERRECEIVE", null);
                imeService.registerReceiver(eventReceiver, new IntentFilter(
                                ConnectivityManager.CONNECTIVITY_ACTION),
                        "com.baidu.aiboard.permission.REGISTERRECEIVE", null);
                imeService.registerReceiver(eventReceiver, new IntentFilter("com.baidu.input.mm"),
                        "com.baidu.aiboard.permission.REGISTERRECEIVE", null);
                IntentFilter packageInstallFilter = new IntentFilter();
                packageInstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                packageInstallFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                packageInstallFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                packageInstallFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                packageInstallFilter.addAction("android.intent.action.PACKAGE_INSTALL");
                packageInstallFilter.addDataScheme("package");
                imeService.registerReceiver(eventReceiver, packageInstallFilter,
                        "com.baidu.aiboard.permission.REGISTERRECEIVE", null);
            } catch (Exception ignored) {
                // A failure here ends only this block; clipboard monitoring and the headset
                // registrations below still go ahead.
                eventReceiver = null;
            }

            // start monitoring clipboard
            ClipManager.startMonitoring(imeService);

            headsetReceiver = new HeadsetPlugReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            imeService.registerReceiver(headsetReceiver, intentFilter,
                    "com.baidu.aiboard.permission.REGISTERRECEIVE", null);
            // Below ICE_CREAM_SANDWICH the headset receiver listens for Bluetooth adapter state
            // changes; from that version on it listens for headset profile connection changes.
            if (Global.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                IntentFilter intentFilterBlue = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                imeService.registerReceiver(headsetReceiver, intentFilterBlue,
                        "com.baidu.aiboard.permission.REGISTERRECEIVE", null);
            } else {
                IntentFilter intentFilterBlue =
                        new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                imeService.registerReceiver(headsetReceiver, intentFilterBlue,
                        "com.baidu.aiboard.permission.REGISTERRECEIVE", null);
            }
            alertMessageBus.register();
            // Set last, so an exception from the headset or Bluetooth registrations leaves it
            // false.
            receiversRegistered = true;
        }
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // The editor info is updated before stats are recorded and before any deferred task is
        // queued.
        ImeBaseGlobal.updateEditorInfo(attribute);

        // isCurrent is always true here, so each non-restarting start also records the start time
        // in seconds.
        recordStartStats(restarting, true);

        // tasks that only run when the input is not restarting
        if (!restarting) {
            execute(() -> {
                long last_daily_cycle =
                        PreferenceManager.mmkvPreference.getLong("daily_cycle_connect", 0);
                long now = System.currentTimeMillis();
                // Fetches when now is at least a day past the stored cycle time, or earlier than
                // it (for example, after the clock was set back). For example, with 12:50
                // yesterday stored and 13:00 now, now is at least stored plus 86,400,000 ms, so
                // the network state is refreshed and fetchConfig runs if networkType is positive.
                // With the default of 0, the first start always qualifies.
                if ((now < last_daily_cycle) || (now >= last_daily_cycle + ONE_DAY_MS)) {
                    NetworkStateUtils.updateNetworkStateQuick(imeService);
                    if (Global.networkType > 0) {
                        fetchConfig();
                    }
                }

                // True only when the target package switched to a home launcher, so home is
                // notified once per switch rather than on every start.
                if (updateFloatWindow()) {
                    HomeKeyManager.notifyHome(imeService);
                }
                // Created here on the executor; onWindowHidden null-checks it because it may not
                // exist yet.
                if (Global.hashedWordCache == null) {
                    Global.hashedWordCache = new HashedWordCache(imeService);
                }
                int panelType = Global.hashedWordCache.classify(Global.getTargetPackage());
                // Flag 21 takes precedence: when both 21 and 23 are set, only option 1907 is
                // counted and the word count is bumped with 8.
                if (Global.featureFlags[21]) {
                    Global.option.addCount(1907);
                    Global.hashedWordCache.bumpWordCount(
                            (byte) 8, Global.getTargetPackage());
                } else if (Global.featureFlags[23]) {
                    Global.option.addCount(1906);
                    Global.hashedWordCache.bumpWordCount(
                            (byte) 4, Global.getTargetPackage());
                }
                // Stats are recorded only while inputStat is active; the package string is skipped
                // when empty, and the flags byte comes from buildStatsFlags.
                if (imeService.inputStat.active) {
                    if (!TextUtils.isEmpty(Global.getTargetPackage())) {
                        Stats.get(StatsReporter.class)
                                .recordString((byte) 21,
                                        (byte) 24, Global.getTargetPackage());
                    }
                    Stats.get(StatsReporter.class)
                            .recordByte((byte) 21, (byte) 17,
                                    buildStatsFlags());
                }
                AbsEmojiPicsManager.getInstance().setPanelType(panelType);
                EmojiPicsDrawer.getInstance().reset();

                if (Global.needRegisterWeChat) {
                    WeChatManager.registerApp();
                }
                // The WeChat runnable is posted with a 2000 ms delay only when both the handler
                // and the runnable are non-null.
                if (Global.needPostWeChatTask && WeChatManager.handler != null &&
                        WeChatManager.runnable != null) {
                    WeChatManager.handler.postDelayed(WeChatManager.runnable, 2000);
                }
            });
        }


        // checks run on every second start of a non-restarting input
        if (!restarting && !Global.startChecksDisabled &&
                Initializer.isModuleAvailable(IInputCore.class) &&
                !FeatureSwitch.isScreenLocked()) {
            // An active input resets pendingCheck, so two inactive non-restarting starts must come
            // in a row: the first sets the flag, and the second clears it and goes on.
            if (!imeService.inputStat.active) {
                if (pendingCheck) {
                    pendingCheck = false;
                    long c = System.currentTimeMillis();
                    // Throttles these checks to once per 600,000 ms through timestamps[3], which
                    // is written only when they run. For example, after a run at t, a start at
                    // t+300,000 is skipped and one at t+600,001 runs.
                    if (c > 600000L + Global.timestamps[3]) {
                        NetworkStateUtils.updateNetworkStateQuick(imeService);
                        Global.timestamps[3] = c;

                        // When not ready, an upgrade block starts UpdateRunner. Otherwise, if this
                        // is the default IME and notifications are enabled, a NotificationTrigger
                        // runs at once, or, in quiet hours, after its random delay on the shared
                        // executor.
                        if (!Global.getReady()) {
                            if (Global.isUpgradeBlocked()) {
                                new UpdateRunner(imeService, true).start();
                            } else if (Global.isDefaultIme(imeService)) {
                                if (!Global.notificationDisabled) {
                                    NotificationTrigger trigger = new NotificationTrigger();
                                    if (!trigger.isInQuietHours()) {
                                        trigger.start();
                                    } else {
                                        long delayOfDraw = trigger.randomDelayMillis();
                                        executor.schedule(trigger, delayOfDraw, TimeUnit.MILLISECONDS);
                                    }
                                }
                            }
                        }

                        // PlanBRunner needs a positive networkType, more than 7 days (604800000
                        // ms) since option time 1784, and more than 6 hours (21600000 ms) since
                        // lastRunTimes[2].
                        if ((Global.networkType > 0) &&
                                c > (Global.option.getLong((short) 1784) + 604800000L)) {
                            // timestamps[2] is written only when PlanBRunner actually starts.
                            if (c > (Global.timestamps[2] + 21600000L)) {
                                Global.timestamps[2] = c;
                                new PlanBRunner(imeService).start();
                            }
                        }
                    }
                } else {
                    pendingCheck = true;
                }
            } else {
                pendingCheck = false;
            }
        }
    }

    @Override
    public void onWindowHidden() {
        // trigger the end process of a typing session
        imeService.save2Core(false, false);

        // Runs on the background executor and null-checks hashedWordCache, because that cache is
        // created only in onStartInput's deferred block.
        RxUtils.backgroundExecutor().execute(() -> {
            if (Global.option.getFlag(1815)
                    && Global.hashedWordCache != null) {
                Global.hashedWordCache.bumpWordCount(
                        (byte) 2, Global.getTargetPackage());
            }
        });
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
        }
        // The memo close event is posted on every hide, after the save request above.
        RxBus.get().post(new PassiveCreateMemoCloseEvent(true));
    }


    @Override
    public void onDestroy() {
        // Saves with both flags true and passes the returned waiter to the service.
        IWaiter waited = imeService.save2Core(true, true);
        imeService.addWaiter(waited);
        // Unregisters only when registerReceiver got to its end; whenever that flag is set,
        // headsetReceiver has been assigned.
        if (isReceiverRegistered()) {
            // eventReceiver is null when its registration threw.
            if (eventReceiver != null) {
                imeService.unregisterReceiver(eventReceiver);
            }
            imeService.unregisterReceiver(headsetReceiver);
            // stop monitoring clipboard
            ClipManager.stopMonitoring(imeService);
            alertMessageBus.unregister();
        }
    }

    @Override
    public void onWindowShown() {
        // Called on every show, but it registers only the first time.
        registerReceiver();
        // show greeting toast
        if (!PixelUtils.isLandscape()) {
            // Greetings are skipped in landscape. The manager and handler are created lazily, and
            // the greeting is picked now for the current target package but shown 400 ms later.
            if (greetingManager == null) {
                greetingManager = new GreetingManager();
            }
            long time = System.currentTimeMillis();
            if (mHandler == null) {
                mHandler = new Handler();
            }
            GreetingBean greeting = greetingManager.pickGreeting(Global.getTargetPackage(), time);
            mHandler.postDelayed(() -> {
                if (greeting != null && !TextUtils.isEmpty(greeting.getContent())) {
                    if (greetingPresenter == null) {
                        greetingPresenter = new GreetingPresenter();
                    }
                    // The shown flag is reset before showing. The 3000 ms follow-up hides the
                    // toast and marks the greeting shown only if the flag is still false at that
                    // time.
                    greetingPresenter.setGreetingShown(false);
                    greetingPresenter.showGreetingToast(greeting);
                    mHandler.removeCallbacks(null);
                    mHandler.postDelayed(() -> {
                        if (!greetingPresenter.getGreetingShown()) {
                            greetingPresenter.hideToast();
                            greetingManager.markAsShown(Global.getTargetPackage(), greeting);
                        }
                    }, 3000);
                }
            }, 400);
        }

        // Runs in landscape too, after any greeting has been scheduled.
        showFirstTimeMessages();

        // A pending text insertion is completed once the window is visible.
        if (imeService.insertTextHandler.getPending()) {
            imeService.insertTextHandler.onAction(false);
        }
    }

    /**
     * The memo message notification is sent at most once a day; the smart clip event is
     * posted every time.
     */
    private void showFirstTimeMessages() {
        String bfTimeStr = PreferenceManager.mmkvPreference
                .getString("first_time_show_message_animation", "");

        // Today's date, formatted yyyy-MM-dd in the default time zone, is compared with the stored
        // one. The new date is saved before the memo event is posted, so later shows on the same
        // day skip the event.
        String nowTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!nowTimeStr.equals(bfTimeStr)) {
            PreferenceManager.mmkvPreference.putString("first_time_show_message_animation", nowTimeStr).apply();

            if (!IPassiveHitVoiceMemoData.MEMOS.isEmpty()) {
                RxBus.get().post(new PassiveCreateMemoMessageNotifyEvent(true));
            }
        }
        RxBus.get().post(new ShowSmartClipEvent(false, true));
    }

    @Override
    protected ExecutorService getExecutor() {
        return RxUtils.getExecutor();
    }

    /**
     * Skips when a request is already in flight. Success and failure both reschedule the daily
     * cycle and reopen the gate, so a failed fetch also waits for the next cycle.
     */
    private void fetchConfig() {
        if (fetching.get()) {
            fetching.set(false);
            APIWrapper.getInstance()
                    .requestDailyConfig(new Callback<ResponseBody>() {
                        @Override
                        public void onSuc(ResponseBody body) {
                            scheduleDailyCycle();
                            fetching.set(true);
                        }

                        @Override
                        public void onFail(int code, String message) {
                            scheduleDailyCycle();
                            fetching.set(true);
                        }
                    });
        }
    }

    private void scheduleDailyCycle() {
        // The random offset in seconds (0 to 3599) is drawn once and persisted. A draw of 0 is
        // stored as 0, which reads as unset, so it is drawn again on the next call.
        long cycleTime = PreferenceManager.mmkvPreference.getLong("daily_cycle_connect_random ", 0);
        if (0L == cycleTime) {
            cycleTime = new Random().nextInt(3600);
            PreferenceManager.mmkvPreference.putLong("daily_cycle_connect_random ", cycleTime).apply();
        }

        // Stores the latest cycle time at or before now; onStartInput measures the next day's gap
        // from that stored time.
        long delay = computeNextCycleTime(CYCLE_HOUR_START, cycleTime, System.currentTimeMillis());
        PreferenceManager.mmkvPreference.putLong("daily_cycle_connect", delay).apply();
    }

    private long computeNextCycleTime(int cycleStartHour, long cycleTime, long baseTime) {
        // Splits cycleTime seconds into hours, minutes and seconds. For example, 3000 gives 0 h,
        // 50 min and 0 s; with cycleStartHour 12, the calendar is set to 12:50:00 on baseTime's
        // day and keeps baseTime's milliseconds.
        int hour = (int) (cycleTime / TimeUnit.HOURS.toSeconds(1));
        int minute = (int) ((cycleTime - TimeUnit.HOURS.toSeconds(hour)) / TimeUnit.MINUTES.toSeconds(1));
        int second = (int) (cycleTime % TimeUnit.MINUTES.toSeconds(1));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(baseTime);
        calendar.set(Calendar.HOUR_OF_DAY, hour + cycleStartHour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // If that moment is after baseTime, it steps back one day, so the result never exceeds
        // baseTime: at 10:00 it gives yesterday's 12:50, and at 14:00 it gives today's.
        if (calendar.getTimeInMillis() > baseTime) {
            calendar.add(Calendar.DATE, -1);
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Stats objects are prepared and started only for non-restarting starts, in the order
     * LogcatSuStats, StatsReporter, LogcatSxStats. The RecSymbolHandler check at the end runs on
     * every start.
     */
    private void recordStartStats(boolean restarting, boolean isCurrent) {
        if (!restarting) {
            Stats.prepare(LogcatSuStats.class);
            Stats.get(LogcatSuStats.class).start();

            Stats.prepare(StatsReporter.class);
            Stats.get(StatsReporter.class).start();

            Stats.prepare(LogcatSxStats.class);
            Stats.get(LogcatSxStats.class).start();

            if (isCurrent) {
                Stats.get(StatsReporter.class).recordInt((byte) 22, (byte) 10,
                        (int) (System.currentTimeMillis() / 1000L));
            }
        }
        if (Global.option.getFlag(1812)
                && Global.recSymbolHandler == null) {
            Global.recSymbolHandler = new RecSymbolHandler();
        }
    }

    /**
     * Only adds names: packages that stop resolving the home intent stay in the list, and
     * contains() keeps out duplicates. If the query throws, the list becomes null, so the next
     * package change seen by updateFloatWindow queries again.
     */
    public final void refreshHomePackages() {
        try {
            PackageManager pm = imeService.getPackageManager();
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> packages = pm.queryIntentActivities(
                    home, PackageManager.MATCH_DEFAULT_ONLY);

            if (homePackages == null) {
                homePackages = new ArrayList<>();
            }

            for (ResolveInfo info : packages) {
                if (!homePackages.contains(info.activityInfo.packageName)) {
                    homePackages.add(info.activityInfo.packageName);
                }
            }
        } catch (Exception e) {
            homePackages = null;
        }
    }

    /**
     * Builds a new manager on each call; it is called from onInit's deferred block.
     */
    private void runTietuRecommend() {
        TietuRecommendManager tietuRecommend = new TietuRecommendManager();
        tietuRecommend.installInsideRecommend();
    }

    /**
     * Updates the float window; returns true only when the target package changed to a home
     * launcher.
     */
    private boolean updateFloatWindow() {
        // When the target is unchanged, it only reschedules with the current home membership.
        // Otherwise it refreshes a null homePackages before recording the new package, so the
        // membership test sees fresh data.
        boolean onHome = false;
        FloatWindowManager manager =
                FloatWindowManager.getInstance(imeService);
        if (lastPackageName != null &&
                lastPackageName.equals(Global.getTargetPackage())) {
            manager.scheduleUpdate(homePackages != null
                    && homePackages.contains(Global.getTargetPackage()), Global.getTargetPackage());
        } else {
            if (homePackages == null) {
                refreshHomePackages();
            }
            lastPackageName = Global.getTargetPackage();
            if (homePackages != null && homePackages.contains(Global.getTargetPackage())) {
                onHome = true;
            }
            manager.scheduleUpdate(onHome, Global.getTargetPackage());
        }
        return onHome;
    }

    public boolean isHardwareAccelerated() {
        return hardwareAccelerated;
    }

    public Resources getAppResources() {
        return appResources;
    }

    /**
     * Packs seven feature flags into one byte: 21→0x1, 23→0x2, 27→0x4, 29→0x8, 63→0x10, 57→0x20,
     * 60→0x40. For example, flags 21 and 27 set give 0x05. A null array yields 0, and the top bit
     * is never set.
     */
    private byte buildStatsFlags() {
        if (Global.featureFlags == null) {
            return 0;
        }
        byte statsFlags = 0;
        if (Global.featureFlags[21]) {
            statsFlags |= 0x1;
        }
        if (Global.featureFlags[23]) {
            statsFlags |= 0x2;
        }
        if (Global.featureFlags[27]) {
            statsFlags |= 0x4;
        }
        if (Global.featureFlags[29]) {
            statsFlags |= 0x8;
        }
        if (Global.featureFlags[63]) {
            statsFlags |= 0x10;
        }
        if (Global.featureFlags[57]) {
            statsFlags |= 0x20;
        }
        if (Global.featureFlags[60]) {
            statsFlags |= 0x40;
        }
        return statsFlags;

    }
}
