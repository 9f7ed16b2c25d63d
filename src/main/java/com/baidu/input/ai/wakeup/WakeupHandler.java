/*
 * Drives the speech SDK's wake-word engine for a single keyword and reports a detection through a
 * callback. start stores the callback, lazily creates an event manager registered to this object,
 * builds JSON parameters (sample rate, keyword from a string resource, license path, model assets,
 * detection switches, an audio time) and sends wp.start. onEvent receives engine events, and each
 * wp.data event calls the callback with an empty string. stop sends wp.stop, unregisters and drops
 * the manager, so the next start builds a new one.
 */
package com.baidu.input.ai.wakeup;

import android.content.Context;

import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.asr.EventManagerAsr;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WakeupHandler implements EventListener {

    /**
     * Created by init and set to null by stop; while non-null, this object is registered for its
     * events.
     */
    private EventManager eventManager;
    private int delayMillis = 1500;
    private Callback<String> callback;
    private final Context context;
    private boolean running = false;

    public WakeupHandler(final Context context) {
        this.context =context;
    }

    /**
     * Creates and registers a manager only when none exists, so repeated starts reuse it.
     */
    private void init() {
        if (eventManager == null) {
            eventManager = EventManagerFactory.create(context, "wp");
            eventManager.registerListener(this);
            EventManagerAsr.getSDKVersion();
        }
    }

    public void start(final Callback<String> callback) {
        // Stored before init so the callback is in place before any event can arrive.
        this.callback = callback;
        init();
        running = true;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("log_level", 6);
        int sample = 16000; // 采样率
        params.put("sample", sample);
        String keyWord = Global.getAppContext().getString(R.string.voice_correct_trigger_word);

        JSONArray jsonArray = new JSONArray().put(keyWord);
        params.put("words", jsonArray);
        // 授权文件不存在时先准备好
        if ((new File(FilesManager.getInstance().getFilePath("license-android-easr-ime.dat"))).exists() == false){
            VoiceUtils.copyLicenseFile();
        }
        params.put("license-file-path", FilesManager.getInstance().getFilePath("license-android-easr-ime.dat"));

        params.put("wakeup_dat_filepath", "assets:///esis_20180912_am_shoubai-20180912191132-fVZjpQ.pkg");
        params.put("wakeup_decision_model_filepath", "assets:///esis_20180912_dm_shoubai-20180912191132-rv1IWE.pkg");

        params.put("wp.kwd_enable", true); // 关键字检测使能
        params.put("wp.vad_enable", true);

        // With the default 1500 this passes a wall-clock time 1.5 s before now; a value of 0 or
        // less leaves the key out.
        if(delayMillis > 0){
            long audioMilis = System.currentTimeMillis() - delayMillis;
            params.put("audio.mills", audioMilis);
        }

        String paramsString = new JSONObject(params).toString();

        if (eventManager != null) {
            eventManager.send("wp.start", paramsString, null, 0, 0);
        }
    }

    private void stopWakeup(){
        if (eventManager != null) {
            eventManager.send("wp.stop", null, null, 0, 0);
        }
    }

    private void print(final String m) {
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {

        if (name.equals("wp.enter")) {
                print("SpeechConstant.CALLBACK_EVENT_WAKEUP_STARTED");
        }
        if (name.equals("wp.ready")) {
                print("SpeechConstant.CALLBACK_EVENT_WAKEUP_READY");
         }

        if (name.equals("wp.exit")) {
                print("SpeechConstant.CALLBACK_EVENT_WAKEUP_STOPED");

        }

        // The callback fires for every wp.data event whatever errorCode holds, even when parsing
        // fails, since the call sits outside the try block; the detected word is not passed on.
        if (name.equals("wp.data")) {

                // 唤醒成功，结果在此
                print("SpeechConstant.CALLBACK_EVENT_WAKEUP_SUCCESS");

                try {
                    JSONObject json = new JSONObject(params);
                    int errorCode = json.getInt("errorCode");
                    if (errorCode == 0) {
                        String word = json.getString("word"); // 唤醒词
                        print("唤醒成功: " + word + " json:" + json.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuc("");
        }

        if (name.equals("wp.error")) {
            print("SpeechConstant.CALLBACK_EVENT_WAKEUP_ERROR " + params);
            try {
                JSONObject json = new JSONObject(params);
                print( "errorDomain: " + json.get("errorDomain") + " errorCode: " + json.get("errorCode") + " errorDesc: " + json.get("errorDesc"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (name.equals("wp.oneshot")) {
            print("SpeechConstant.CALLBACK_EVENT_WAKEUP_ONESHOT " + params);
            try {
                JSONObject json = new JSONObject(params);
                print( "SpeechConstant.CALLBACK_EVENT_WAKEUP_ONESHOT "  +  json.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing eventManager after unregistering means stopWakeup and later sends are skipped until
     * start runs init again.
     */
    public void stop(){
        running = false;
        stopWakeup();
        if (eventManager != null) {
            eventManager.unregisterListener(this);
            eventManager = null;
        }
    }
}
