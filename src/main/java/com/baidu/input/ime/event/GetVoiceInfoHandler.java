/*
 * Returns voice information to the web page: it asks VoiceInfoCallback for a string and forwards
 * it only if it parses as a JSON object, otherwise it forwards null.
 */
package com.baidu.input.ime.event;

import android.text.TextUtils;

import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVoiceInfoHandler implements JSBridgeHandler {

    private VoiceInfoCallback callback;

    public GetVoiceInfoHandler(VoiceInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // The callback is dereferenced unchecked, so the constructor must receive a non-null one.
        String voiceInfo = callback.getVoiceInfo();
        JSONObject result = null;
        if(!TextUtils.isEmpty(voiceInfo)){
            try {
                result = new JSONObject(voiceInfo);
            } catch (JSONException e) {
            }
        }
        if (null != function) {
            // Passing the parsed text through JSONObject.toString normalises it; an empty or
            // non-object string reaches the page as null.
            function.onCallBack(result != null ? result.toString() : null);
        }
    }

    public interface VoiceInfoCallback {
        String getVoiceInfo();
    }
}
