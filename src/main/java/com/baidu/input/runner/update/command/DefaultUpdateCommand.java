/*
 * Runs periodic housekeeping: an hourly traffic record, a buffer flush, a daily login-guide check,
 * an ad notification at most every ten minutes, a theme check every six hours, and daily trace
 * processing. Each throttle compares the current time with a field in Global or TraceHelper and
 * overwrites that field before doing the work. The task count is zero, so execute returns as soon
 * as performUpdate does.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.ContactsHandler;
import com.baidu.input.ime.loginguide.LoginManager;
import com.baidu.input.ime.voicerecognize.voicetrace.TraceHelper;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.notification.ad.AdNotificationRunner;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.update.ThemeUpdateReq;

public class DefaultUpdateCommand extends BaseUpdateCommand implements
        StatsUploadCallback {

    public DefaultUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        final long currentTimeMillis = System.currentTimeMillis(), MAX_INTERVAL
                = 1000 * 60 * 60 * 24;

        if (Global.option.getFlag(1815)) {
            updateHourlyFlag(currentTimeMillis);
        }

        if (!ContactsHandler.getInstance().isReady()) {
            if (ImeService.inputCodeHandler != null) {
                ImeService.inputCodeHandler.flushBuffer(true, false);
            }
        }

        // 每天执行一次的操作
        if (currentTimeMillis - Global.lastDailyCheckTime > MAX_INTERVAL) {
            // Updated before the guide checks, so a second call within 24 hours skips this block
            // whatever the checks decide.
            Global.lastDailyCheckTime = currentTimeMillis;

            long lastGuideShownTime = 0, lastGuideFlagTime = 0;
            if (Global.option != null) {
                lastGuideShownTime = Global.option.getLong((short) 2557);
                lastGuideFlagTime = Global.option.getLong((short) 2565);
            }
            LoginManager.logoDescription = null;

            if (Global.loginGuideCount > 0) {
                if (Global.accountManager != null && !Global.accountManager.isLogin()) {
                    // The guide can start only when three days (259,200,000 ms) have passed since
                    // it was last shown, and flags 2555 and 2556 are not both set.
                    if (currentTimeMillis - lastGuideShownTime > 3 * MAX_INTERVAL
                            && Global.option != null
                            && !(Global.option.getFlag(2555)
                            && Global.option.getFlag(2556))) {
                        // Read as !flag || (flag && elapsed > 3 days). With flag 2554 clear, the
                        // guide may start; with it set, three days must also have passed since the
                        // time stored at key 2565.
                        if (!Global.option.getFlag(2554)
                                || Global.option.getFlag(2554)
                                && currentTimeMillis - lastGuideFlagTime > 3 * MAX_INTERVAL) {
                            new LoginManager(context).start();
                        }
                    }
                }
            }
        }

        tryShowAdNotification(currentTimeMillis);

        // 每六小时执行一次
        if (!ServiceLocator3.getState().isDisabled()) {
            // MAX_INTERVAL / 4 is six hours, 21,600,000 ms. For example, with timestamps[11] at
            // 1,000,000, the theme check runs once currentTimeMillis exceeds 22,600,000.
            if (currentTimeMillis > MAX_INTERVAL / 4L + Global.timestamps[11]) {
                Global.timestamps[11] = currentTimeMillis;
                new ThemeUpdateReq(true).checkThemeUpdates();
            }
        }

        // 每天执行一次
        final int DAY_24H = 1000 * 60 * 60 * 24;
        if (currentTimeMillis - TraceHelper.lastTraceTime >= DAY_24H) {
            TraceHelper.lastTraceTime = currentTimeMillis;
            TraceHelper.processTraces();
        }
    }

    private final boolean updateHourlyFlag(long currentTimeMillis) {
        boolean dirty = false;

        // 记录当前小时数（低 7 位）
        final byte hours = (byte)((currentTimeMillis / (1000 * 60 * 60)) & 0x7f);
        if (Global.option.getByte(1837)!=hours) {
            Global.option.setByte(1837, hours);
            dirty = true;

            final long accx = NetworkStateUtils.getNetworkTrafficKb();
            if (accx>Global.option.getLong((short) 1872)) {
                Global.option.setLong((short) 1872, accx);
            }
        }

        return dirty;
    }

    private final void tryShowAdNotification(long currentTimeMillis) {
        // 通知栏显示广告
        IPreference spConfig = PreferenceManager.defaultPreference;
        // A missing preference store or unset key counts as enabled. The ad is then considered at
        // most once every ten minutes (600,000 ms) after timestamps[10].
        if (((spConfig == null || spConfig.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_AD_NOTIFICATIONS),
                        true)))
                && (currentTimeMillis > 10 * 60000L + Global.timestamps[10])) {
            // The timestamp advances even when no ad info is found, so the next lookup waits
            // another ten minutes.
            Global.timestamps[10] = currentTimeMillis;

            AdInfo adInfo = AdInfoManager.getInstance().getAdInfo((byte)18);
            if (adInfo != null) {
                new AdNotificationRunner(adInfo).start();
            }
        }
    }

    @Override
    protected int getTaskCount() {
        return 0;
    }

    @Override
    public void onSuccess() {
        signalDone();
    }

    @Override
    public void onFailure() {
        signalDone();
    }
}
