package com.baidu.input.ime.voicerecognize.translate;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.google.gson.Gson;

import java.util.List;

/**
 * Downloads the voice mode list when the notice carries a newer version, stores it and hands it
 * to TranslateManager.
 */
public class VoiceModeFetcher {

    public static void fetchVoiceModes(final long version) {
        APIWrapper.fetchVoiceModes()
                .runOn(RxUtils.backgroundScheduler())
                .subscribe(new Callback<List<VoiceModeParam>>() {
                    @Override
                    public void onSuc(List<VoiceModeParam> modes) {
                        if (modes == null || modes.isEmpty()) {
                            return;
                        }
                        PreferenceManager.mmkvPreference.putString(TranslateManager.KEY_MODES, new Gson().toJson(modes))
                                .putLong("voice_input_mode_version", version).apply();
                        TranslateManager.getInstance().setVoiceModeParams(modes);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                    }
                });
    }
}
