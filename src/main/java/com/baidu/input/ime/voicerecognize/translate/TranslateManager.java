package com.baidu.input.ime.voicerecognize.translate;

import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;

import com.baidu.input.ime.voicerecognize.VoicePidWhiteListManager;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;
import com.baidu.input.manager.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the voice modes (recognition languages and translation pairs) and the one in use, plus
 * the translate mode of the AI panel and the translation turn in progress.
 * Mode 0 is off, 1 translates on request, 2 translates each finished turn.
 */
public class TranslateManager {
    static final String KEY_MODES = "voice_input_modes";
    private static final String KEY_INDEX = "voice_input_mode_index";
    private static final int PID_ENGLISH = 591;
    private static final int PID_CANTONESE = 593;
    private static final int PID_NLU = 597;

    private static TranslateManager instance;

    private List<VoiceModeParam> voiceModeParams;
    private int currentIndex;
    private int translateMode;
    private boolean active;
    private boolean voiceRunning;
    private final StringBuilder submitted = new StringBuilder();

    public static synchronized TranslateManager getInstance() {
        if (instance == null) {
            instance = new TranslateManager();
        }
        return instance;
    }

    private TranslateManager() {
        voiceModeParams = readModes(PreferenceManager.mmkvPreference.getString(KEY_MODES, null));
        currentIndex = PreferenceManager.mmkvPreference.getInt(KEY_INDEX, 0);
        if (currentIndex < 0 || currentIndex >= voiceModeParams.size()) {
            currentIndex = 0;
        }
    }

    static List<VoiceModeParam> readModes(String json) {
        List<VoiceModeParam> modes = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                modes = new Gson().fromJson(json, new TypeToken<List<VoiceModeParam>>() {}.getType());
            } catch (Exception e) {
                modes = null;
            }
        }
        if (modes == null || modes.isEmpty()) {
            modes = new ArrayList<>();
            modes.add(new VoiceModeParam("普通话", "中", 1, PID_NLU, "com.baidu.input_nlu", 0, 0, null, null, false));
        }
        Collections.sort(modes);
        return modes;
    }

    public synchronized void setVoiceModeParams(List<VoiceModeParam> modes) {
        VoiceModeParam current = getCurrentVoiceModeParam();
        voiceModeParams = readModes(new Gson().toJson(modes));
        int index = voiceModeParams.indexOf(current);
        setCurrentIndex(index < 0 ? 0 : index);
    }

    public List<VoiceModeParam> getVoiceModeParams() {
        return voiceModeParams;
    }

    public VoiceModeParam getCurrentVoiceModeParam() {
        return voiceModeParams.get(currentIndex);
    }

    public VoiceModeParam getVoiceModeParam() {
        return getCurrentVoiceModeParam();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (index >= 0 && index < voiceModeParams.size()) {
            currentIndex = index;
            PreferenceManager.mmkvPreference.putInt(KEY_INDEX, index).apply();
        }
    }

    public int getLanguageIndex() {
        return currentIndex;
    }

    public void setLanguageIndex(int index) {
        setCurrentIndex(index);
    }

    public void setState(int index) {
        setCurrentIndex(index);
    }

    public VoicePidWhiteListManager.VoicePidParam getPidParam() {
        VoiceModeParam param = getCurrentVoiceModeParam();
        return new VoicePidWhiteListManager.VoicePidParam(param.getPid(), param.getKey());
    }

    public boolean isDefaultLanguage() {
        return currentIndex == 0;
    }

    public boolean isTranslating() {
        return getCurrentVoiceModeParam().isTrans();
    }

    public boolean isNormalRecognition() {
        return isDefaultLanguage() && translateMode == 0;
    }

    public static boolean isOfflineFallbackEnabled() {
        return getInstance().isNormalRecognition() && OfflineVoiceManager.getInstance().isOfflineAvailable();
    }

    public boolean isAvailable() {
        return isDefaultLanguage() || !isTranslating();
    }

    public boolean isCorrectSupportedLanguage() {
        return isDefaultLanguage();
    }

    public boolean isLongVoiceSupportedLanguage() {
        return !isTranslating() && getCurrentVoiceModeParam().getPid() != PID_CANTONESE;
    }

    public boolean isMandarinEnglish() {
        return getCurrentVoiceModeParam().getPid() == PID_ENGLISH;
    }

    public boolean isMandarinDialect() {
        return getCurrentVoiceModeParam().getPid() == PID_CANTONESE;
    }

    public boolean needsPunctuation() {
        return isTranslating() && getCurrentVoiceModeParam().getPuncStrat() != 0;
    }

    public boolean isSupportedLanguage(String fullName) {
        for (VoiceModeParam param : voiceModeParams) {
            if (param.getFullName().equals(fullName)) {
                return true;
            }
        }
        return false;
    }

    public String getLanguageName() {
        return getCurrentVoiceModeParam().getFullName();
    }

    public String getCurrentLanguageName() {
        return getLanguageName();
    }

    public String getLangName() {
        return getCurrentVoiceModeParam().getSimpleName();
    }

    public boolean isLangNameDisabled() {
        return isDefaultLanguage();
    }

    public boolean isEmotionState() {
        return voiceRunning && translateMode != 0;
    }

    public String getSourceLanguage() {
        return getCurrentVoiceModeParam().getFrom();
    }

    public String getTargetLanguage() {
        return getCurrentVoiceModeParam().getTo();
    }

    public String getTranslateLanguage() {
        return isTranslating() ? getTargetLanguage() : getLanguageName();
    }

    public int getTranslateMode() {
        return translateMode;
    }

    public void setTranslateMode(int mode) {
        translateMode = mode;
        if (mode == 0) {
            reset();
        }
    }

    public void setMode(int mode) {
        setTranslateMode(mode);
    }

    public boolean isTranslateMode() {
        return translateMode != 0;
    }

    public boolean isAutoTranslate() {
        return translateMode == 2;
    }

    public boolean isTranslateEnabled() {
        return translateMode != 0 || isTranslating();
    }

    public boolean isTranslateSupported() {
        return isTranslating();
    }

    public boolean isTranslateAvailable() {
        return isTranslateMode() && active;
    }

    public boolean isTranslateReady() {
        return isTranslateMode() && !active && submitted.length() > 0;
    }

    public boolean isActive() {
        return active;
    }

    public void startTranslate(ExtractedText extractedText, String sn) {
        submitted.setLength(0);
        active = true;
    }

    public void submitText(String text) {
        submitted.append(text);
    }

    public String translateText(String text) {
        return text;
    }

    public void onTurnFinished() {
        if (!isAutoTranslate()) {
            active = false;
        }
    }

    public void stopTranslate() {
        active = false;
    }

    public void prepare() {
        submitted.setLength(0);
    }

    public void beforeVoiceStart() {
        voiceRunning = false;
    }

    public void afterVoiceStart() {
        voiceRunning = true;
    }

    public void onVoiceStart() {
        voiceRunning = true;
    }

    public void onVoiceEnd() {
        voiceRunning = false;
    }

    public void finish() {
        active = false;
        voiceRunning = false;
    }

    public void cancel() {
        finish();
        submitted.setLength(0);
    }

    public void reset() {
        cancel();
    }
}
