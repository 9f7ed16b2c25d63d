/*
 * Turns a JS bridge call into a voice mode switch: "type" set to "tiny_voice" calls
 * onVoiceModeChanged(true), "normal" calls it with false, and any other value changes nothing.
 */
package com.baidu.input.ime.event;

import android.text.TextUtils;

import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class StartTinyVoiceHandler implements JSBridgeHandler {
    private StartTinyVoiceCallback callback;

    public StartTinyVoiceHandler(StartTinyVoiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handler(final String param, final CallBackFunction callBackFunction) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            // getString throws when "type" is absent, and that error is swallowed like malformed
            // JSON. The JS callback still receives null afterwards in every case.
            String type = jsonObject.getString("type");
            if (!TextUtils.isEmpty(type) && type.equals("tiny_voice")) {
                callback.onVoiceModeChanged(true);
            }
            if (!TextUtils.isEmpty(type) && type.equals("normal")) {
                callback.onVoiceModeChanged(false);
            }
        } catch (JSONException e) {
        }

        if(callBackFunction != null) {
            callBackFunction.onCallBack(null);
        }
    }

    public interface StartTinyVoiceCallback {
        void onVoiceModeChanged(boolean isTheOpen);
    }

}
