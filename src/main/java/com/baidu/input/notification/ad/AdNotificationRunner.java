/*
 * Tracks one ad notification at a time through a static id that every runner instance shares,
 * where -1 means none is registered. execute looks up the config registered under that id and
 * cancels it if its ad has left its time window. It then builds a config from the new ad's
 * resource info and either adds it, storing the returned id, or replaces the shown one when
 * priority allows. Each add or replace is recorded through LabelRecorder.
 */
package com.baidu.input.notification.ad;

import com.baidu.LabelRecorder;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.notification.ImeNotiManager;
import com.baidu.input.runner.AbsRunner;

/**
 * 广告通知栏Runner
 */
public class AdNotificationRunner extends AbsRunner {
    // 当前正在显示的通知栏id
    private static int notificationId = -1;

    private AdInfo adInfo;

    public AdNotificationRunner(AdInfo info) {
        super(null, 0);
        adInfo = info;
    }

    @Override
    protected void execute() {
        ImeNotiManager notiManager = ImeNotiManager.getInstance();
        AdStyleNotiConfig config = null;

        // 获得当前注册的广告AdStyleNotiConfig
        try {
            config = (AdStyleNotiConfig) notiManager.getConfig(notificationId);
        } catch (ClassCastException e) {
            // A config under this id that is not an ad config ends the run and is left untouched.
            return;
        }

        // 如果原广告已经过期了，那么cancel掉
        if (config != null && !config.getAdInfo().isInTimeWindow()) {
            notiManager.cancel(notificationId);
            // Clearing the id and the config sends the new ad down the add path below.
            notificationId = -1;
            config = null;
        }

        AdInfoManager.getInstance();

        if (adInfo == null)
            return;

        AdStyleNotiConfig newConfig = adInfo.getRscInfo().buildNotificationConfig();
        if (newConfig == null)
            return;

        if (config != null) {
            // 如果正在显示通知的优先级小于或等于待显示通知的优先级就进行替换
            if (config.getPriority() <= adInfo.getPriority()) {
                // Ties go to the new ad: a shown priority of 3 is replaced by a new priority of 3
                // but kept against 2, and when it is kept nothing is recorded.
                notiManager.updateNotification(notificationId, newConfig);
                LabelRecorder.getInstance().record(1, adInfo.getAdZone(), 1, adInfo.getAdId(),
                        null);
            }
        } else {
            // The id returned by the manager becomes the shared id that later runs look up and
            // replace.
            notificationId = notiManager.addNotification(newConfig);
            LabelRecorder.getInstance().record(1, adInfo.getAdZone(), 1, adInfo.getAdId(),
                    null);
        }
    }
}
