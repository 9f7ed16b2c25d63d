/*
 * Interface for a voice-input presenter. It manages the attached views, drives a recognition
 * session through start, update, stop, cancel and destroy, and reports recorder errors.
 */
package com.baidu.input.voice.presenter;

import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.voiceparam.StartParam;
import com.baidu.input.voice.view.VoiceView;

import java.util.List;

public interface VoicePresenter {
    VoiceError getStartError();

    VoiceError getStopError();

    List<VoiceView> getViews();

    void clearViews();

    void addView(VoiceView view);

    void cancel();

    void removeView(VoiceView view);

    void destroy();

    void stop();

    void update(int finish);

    boolean start(StartParam param);
}
