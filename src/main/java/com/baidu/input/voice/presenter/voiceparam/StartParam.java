/*
 * Collects the settings for starting recognition through setters, then flattens them with
 * toParamMap into a key/value map of engine parameters. The map's content depends on decoderType,
 * singleShot and the optional editor text. Extra parameters are merged last. The server URL is
 * read from the VoiceConfig singleton each time the map is built. toParamMap only reads fields, so
 * it can be called repeatedly after the setters.
 */
package com.baidu.input.voice.presenter.voiceparam;

import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;

import com.baidu.input.voice.common.VoiceConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <ul>
 * <li>Description:  用于录音、停止录音等param</li>
 * </ul>
 */
public class StartParam {

    private int punctuationMode;
    private boolean singleShot;
    /**
     * Defaults to 2, which toParamMap maps to decoder 0 and which skips the license and base file
     * paths.
     */
    private int decoderType = 2;
    private String sn;
    private String licenseFilePath;
    private String asrBaseFilePath;
    private ExtractedText extractedText; //编辑框里需要编辑的文字
    private int pid;
    /**
     * Created by addExtraParams on first use; stays null until a non-empty map is added.
     */
    private Map<String, Object> extraParams;
    private String addText;
    private String key;

    public void setPidAndKey(int pid, String key) {
        this.pid = pid;
        this.key = key;
    }

    public String getSn() {
        return sn;
    }

    public ExtractedText getExtractedText() {
        return extractedText;
    }

    public boolean isSingleShot() {
        return singleShot;
    }

    public int getDecoderType() {
        return decoderType;
    }

    public int getPid() {
        return pid;
    }

    public void setPunctuationMode(int punctuationMode) {
        this.punctuationMode = punctuationMode;
    }

    public void setSingleShot(boolean singleShot) {
        this.singleShot = singleShot;
    }

    public void setDecoderType(int decoderType) {
        this.decoderType = decoderType;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setLicenseFilePath(String licenseFilePath) {
        this.licenseFilePath = licenseFilePath;
    }

    public void setAsrBaseFilePath(String asrBaseFilePath) {
        this.asrBaseFilePath = asrBaseFilePath;
    }

    public void setExtractedText(ExtractedText extractedText) {
        this.extractedText = extractedText;
    }

    /**
     * Null or empty maps are ignored; a later map overwrites earlier values for the same key.
     */
    public void addExtraParams(Map<String, Object> map) {
        if (map != null && !map.isEmpty()) {
            if (extraParams == null) {
                extraParams = new HashMap<>(1);
            }
            extraParams.putAll(map);
        }
    }

    public Map<String, Object> toParamMap() {
        Map<String, Object> map = new HashMap<>();
        // The decoder-server.glb entry is added only when sn is non-empty.
        if (!TextUtils.isEmpty(sn)) {
            map.put("decoder-server.glb", sn);
        }
        //标点模式
        map.put("punctuation-mode", punctuationMode);
        map.put("wp.enable-oneshot", false);
        //入参
        if (extractedText != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("is_correct", 1);
                object.put("correct_txt", extractedText.text);
                if (!TextUtils.isEmpty(addText)) {
                    object.put("add_text", addText);
                }
                // Orders the selection so cursor_start never exceeds cursor_end; selectionStart 8
                // and selectionEnd 3 are sent as cursor_start 3 and cursor_end 8.
                if (extractedText.selectionStart > extractedText.selectionEnd) {
                    object.put("cursor_start", extractedText.selectionEnd);
                    object.put("cursor_end", extractedText.selectionStart);
                } else {
                    object.put("cursor_start", extractedText.selectionStart);
                    object.put("cursor_end", extractedText.selectionEnd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The whole JSON is dropped when its string form is longer than 20 * 1024 = 20480
            // characters, so long editor text sends no decoder-server.pam entry at all.
            if (object.toString().length() <= 20 * 1024) {
                map.put("decoder-server.pam", object.toString());
            }
        }
        //vad
        if (singleShot) {
            map.put("vad.endpoint-timeout", 0);
            map.put("vad.end-frame", 800);
        } else {
            map.put("vad.endpoint-timeout", 1300);
        }
        map.put("vad", "dnn");
        //解码
        switch (decoderType) {
            case 1:
                map.put("decoder", 1);
                map.put("tiny-early-return-vuale", 0);
                map.put("tiny-punctuation-value", punctuationMode);
                break;
            case 2:
                map.put("decoder", 0);
                break;
            case 3:
                map.put("decoder", 4);
                break;
            default:
                break;
        }
        // Every type except 2, unknown values included, gets both file paths; these are null if
        // their setters were never called.
        if (decoderType != 2) {
            map.put("license-file-path", licenseFilePath);
            map.put("asr-base-file-path", asrBaseFilePath);
        }
        // Type 1 sends the server URL under two keys and no auth or key entries. Every other type
        // sends the auth flags as false, the URL and the key from setPidAndKey.
        if (decoderType == 1) {
            map.put("decoder-server.url", VoiceConfig.getInstance().getServerUrl());
            map.put("url", VoiceConfig.getInstance().getServerUrl());
            map.put("pid", pid);
        } else {
            map.put("auth", false);
            map.put("pid", pid);
            map.put("decoder-server.auth", false);
            map.put("url", VoiceConfig.getInstance().getServerUrl());
            map.put("key", key);
        }
        map.put("dec-type", 1);
        map.put("basic.smart-finish", false);
        map.put("prop", 20000);
        map.put("basic.dec-type", 1); //识别接口type
        map.put("turbonet_net_mode", 3); //智能加速设置
        // Merged last, so extra parameters override any key set above; for example, an extra "vad"
        // entry replaces "dnn".
        if (extraParams != null && !extraParams.isEmpty()) {
            map.putAll(extraParams);
        }
        return map;
    }

    public void setAddText(String addText) {
        this.addText = addText;
    }
}
