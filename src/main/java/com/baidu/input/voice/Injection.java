/*
 * Builds the voice-input model and its helpers. createVoiceModel first stores the context in the
 * VoiceConfig singleton, then wraps a speech EventManager from createEventManager. That method
 * sets QuicEngine's static flags from the debug setting and the device model before asking
 * EventManagerFactory for an "asr" manager.
 */
package com.baidu.input.voice;

import android.content.Context;
import android.os.Build;

import com.baidu.input.voice.common.VoiceConfig;
import com.baidu.input.voice.model.BaiduVoiceModelImpl;
import com.baidu.input.voice.model.VoiceModel;
import com.baidu.input.voice.presenter.devicevolume.DefaultDeviceVolumeStrategy;
import com.baidu.input.voice.presenter.devicevolume.IDeviceVolumeStrategy;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.utils.quic.QuicEngine;

public class Injection {
    public static VoiceModel createVoiceModel(Context context) {
        // The model reads the context (its permission checks, the engine's init) from VoiceConfig.
        VoiceConfig.getInstance().setContext(context);
        return new BaiduVoiceModelImpl(createEventManager(context));
    }

    public static EventManager createEventManager(Context context) {
        // These flags are static, so once set they hold for every manager created later in the
        // process; nothing here sets them back.
        if (VoiceConfig.getInstance().isDebug()) {
            QuicEngine.useTestUrl = true;
        }
        // Turbonet is turned off on this device model
        if (Build.MODEL.equals("MI PAD 2")) {
            QuicEngine.useTurbonet = false;
        }
        return EventManagerFactory.create(context, "asr");
    }

    public static IDeviceVolumeStrategy createDeviceVolumeStrategy(Context context) {
        return new DefaultDeviceVolumeStrategy(context);
    }
}
