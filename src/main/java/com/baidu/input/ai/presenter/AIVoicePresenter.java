/*
 * Drives one voice recognition session for the assistant. start creates the voice presenter on
 * first use, attaches the view and starts recognition with a fresh StartParam. stop detaches that
 * view, stops, destroys and drops the presenter, so the next start creates a new one.
 * createStartParam gathers the request settings: the editor's current text, recognition mode and
 * key, model and license paths, and a realtime log string.
 */
package com.baidu.input.ai.presenter;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.baidu.input.R;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.voicerecognize.common.VoiceConstant;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.controller.BasicVoiceLogicController;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.translate.VoiceModeParam;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.input.voice.Injection;
import com.baidu.input.voice.presenter.VoicePresenterImpl;
import com.baidu.input.voice.presenter.voiceparam.StartParam;
import com.baidu.input.voice.view.VoiceView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AIVoicePresenter {

    private VoicePresenterImpl voicePresenter;
    /**
     * The parameters of the latest start; getStartParam returns null before the first start.
     */
    private StartParam startParam;
    private VoiceView voiceView;

    public void start(VoiceView voiceView) {
        if (voicePresenter == null) {
            voicePresenter = new VoicePresenterImpl(Injection.createVoiceModel(Global.getAppContext()));
        }
        voicePresenter.addView(voiceView);
        startRecognition();
        // The view is stored after recognition starts, and it is the view stop later removes.
        this.voiceView = voiceView;
    }

    public void stop() {
        if (voicePresenter != null) {
            voicePresenter.removeView(voiceView);
            voicePresenter.stop();
            voicePresenter.getStopError();
            voicePresenter.destroy();
            // Clearing the field makes stop do nothing until start runs again, and that start then
            // builds a new presenter.
            voicePresenter = null;
        }
    }

    private StartParam createStartParam() {
        final StartParam param = new StartParam();
        // Each start gets a new random serial number.
        param.setSn(UUID.randomUUID().toString());
        param.setAddText(Global.getAppContext().getString(R.string.voice_correct_trigger_word));
        param.setExtractedText(getExtractedText2());
        // Single-shot mode follows whether voice input is allowed.
        param.setSingleShot(VoiceUtils.isVoiceInputAllowed());

        VoiceModeParam modeParam = TranslateManager.getInstance().getVoiceModeParam();
        param.setPidAndKey(modeParam.getPid(), modeParam.getKey());
        // Only pid 597 adds the extra audio_compression_type entry.
        if (modeParam.getPid() == 597) {
            param.addExtraParams(new HashMap<String, Object>() {{
                put("audio_compression_type", 3);
            }});
        }
        param.setPunctuationMode(BasicVoiceLogicController.getPunctuationMode());
        param.setDecoderType(BasicVoiceLogicController.getRecognitionMode());
        param.setLicenseFilePath(FilesManager.getInstance().getFilePath("license-android-easr-ime.dat"));
        String baseFilesDir = FilesManager.getInstance().getBaseDir();
        param.setAsrBaseFilePath(baseFilesDir + VoiceConstant.OFFLINE_MODEL_PATH);
        Map<String, Object> extraParams = new HashMap<>();
        try {
            // The log value joins five fields with &: the fixed word INPUT, the app version name,
            // the input channel, the panel entrance and the cuid. It goes into a JSON object under
            // realtime-log, which is stored as a string under realtime-data.
            String realTimeLog = "INPUT&" + Global.versionName +
                    "&" + Global.inputChannel + "&" + VoicePanelEntranceManager.getEntrance()
                    + "&" + Global.getCuid();
            String key = "realtime-data";
            JSONObject object = new JSONObject();
            object.put("realtime-log", realTimeLog);
            extraParams.put(key, object.toString());
        } catch (JSONException e) {
        }
        param.addExtraParams(extraParams);
        return param;
    }

    private void startRecognition() {
        startParam = createStartParam();
        voicePresenter.start(startParam);
    }

    public StartParam getStartParam() {
        return startParam;
    }

    private ExtractedText getExtractedText2() {
        // Returns null when the IME has no input connection; the connection is looked up once for
        // the check and again for the request.
        if (Global.imeService.getCurrentInputConnection() != null) {
            return Global.imeService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
        }
        return null;
    }

}
