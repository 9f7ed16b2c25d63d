/*
 * Decides whether to pop up the smart clipboard bar for text saved in the mmkv preference store,
 * and if so builds it, shows it and links it to the candidate area through RxBus events. The close
 * callback undoes what showing did: it clears the saved text and posts the opposite wakeup and
 * icon events.
 */
package com.baidu.input.ime.front.smartclipboard;

import android.graphics.Color;
import android.text.TextUtils;

import com.baidu.AiPrefKeys;
import com.hwangjr.rxbus.RxBus;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.ime.pubevent.CandViewIconEvent;
import com.baidu.input.ime.pubevent.SwitchLazyWakeupEvent;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.ActionLogger;

public class SmartClipManager {

    public static SmartClipboardDialog showCommDialog() {
        SmartClipboardDialog sClipboard = null;
        String content = PreferenceManager.mmkvPreference.getString("smart_clip_content", "");
        long time = PreferenceManager.mmkvPreference.getLong("smart_clip_time", 0);
        boolean isCommSwitchOpen = PreferenceManager.defaultPreference.getBoolean(AiPrefKeys.SMART_CLIP_COMM_SWITCH, true);
        // The bar is shown only when the saved text is non-empty, was saved at most 30,000 ms ago,
        // and the switch is on (default true). E.g. text saved 12,000 ms ago passes and text saved
        // 31,000 ms ago fails; the default time 0 always fails.
        if (!TextUtils.isEmpty(content) && System.currentTimeMillis() - time <= 1000 * 30
                && isCommSwitchOpen) {
            RxBus.get().post(new CandViewIconEvent(false));
            sClipboard = new SmartClipboardDialog.Builder()
                    .setContent(content)
                    .setTvFinishColor(Color.BLACK)
                    .setSegUiBottomColor(Color.WHITE)
                    .setIsShowClipAnim(true)
                    .setCloseCallback(() -> {
                        // Clearing the stored text keeps the same clip from being offered again on
                        // the next call.
                        PreferenceManager.mmkvPreference
                                .putString("smart_clip_content", "").apply();
                        RxBus.get().post(new SwitchLazyWakeupEvent(true));
                        RxBus.get().post(new CandViewIconEvent(true));
                    })
                    .create();
            sClipboard.showClipboard();
            if (Macro.ACTION_LOG_ENABLED) {
                ActionLogger.getInstance().logAction(890);
            }
            // This runs after the bar is shown; the close callback posts true again.
            RxBus.get().post(new SwitchLazyWakeupEvent(false));

        }
        return sClipboard;
    }
}
