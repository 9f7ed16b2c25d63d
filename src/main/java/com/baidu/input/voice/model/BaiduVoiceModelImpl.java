/*
 * Connects the speech SDK's EventManager to the VoiceModel interface. start() checks permissions
 * and rejects a second session, then builds a listener that maps SDK event names to numbered cases
 * and forwards each case to the caller's VoiceCallback. It registers that listener and sends
 * asr.start, first sending asr.kws.load when decoder is non-zero. After handling any event while
 * recognizing is false, the listener copies VoiceInfo's live lists into last-session copies and
 * unregisters itself. The recognizing and longSpeech flags, voiceprintBuffer and VoiceInfo's
 * static lists are shared between start() and the listener. In debug mode the constructor also
 * copies this process's logcat lines to a file on a background thread.
 */
package com.baidu.input.voice.model;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import android.support.v4.content.ContextCompat;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.voice.common.Constant;
import com.baidu.input.voice.common.VoiceConfig;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.MicrophoneInputStream;
import com.baidu.speech.utils.LogUtil;
import com.baidu.speech.utils.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduVoiceModelImpl implements VoiceModel {
    /**
     * Every command is sent through this manager, and each start() registers a new listener on it.
     */
    private EventManager eventManager;
    /**
     * Set just before the listener is registered and cleared by asr.exit, or by
     * asr.long-speech.finish in long-speech mode; while it is set, start() returns 1000/1000004.
     */
    boolean recognizing;
    /**
     * True when start() got vad.endpoint-timeout 0. It changes the finish subtypes to 16 and 17
     * and makes update(1) send nothing.
     */
    boolean longSpeech;
    /**
     * Built with 16000 by initRecorder and closed and cleared by releaseRecorder, both under this
     * object's lock.
     */
    MicrophoneInputStream microphoneStream;

    public BaiduVoiceModelImpl(EventManager eventManager) {
        this.eventManager = eventManager;

        if (VoiceConfig.getInstance().getContext() != null) {
            // Only runs when a Context is set; the manager it returns is not kept.
            EventManagerFactory.create(VoiceConfig.getInstance().getContext(), "netInit");
        }
        // logDir stays null when there is no Context or no external files directory, and that
        // skips the logcat backup below.
        String logDir = null;
        if (VoiceConfig.getInstance().getContext() != null) {
            if (VoiceConfig.getInstance().getContext().getExternalFilesDir("logcat") != null) {
                logDir = VoiceConfig.getInstance().getContext().getExternalFilesDir("logcat").getAbsolutePath();
            }
        }
        // 启动后进行logcat日志备份
        if (VoiceConfig.getInstance().isDebug() && !TextUtils.isEmpty(logDir)) {
            final String logDirPath = logDir;
            // A single-thread executor of its own runs the task. Calling shutdown() right after
            // submitting lets that thread end once the task returns, without cancelling the task.
            final ExecutorService logExecutor = Executors.newSingleThreadExecutor();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    BufferedReader reader = null;
                    BufferedWriter writer = null;
                    try {
                        // Pipes logcat through a shell and keeps only the lines that contain this
                        // process id as text.
                        java.lang.Process logProcess = Runtime.getRuntime().exec(new String[]{"sh", "-c", "logcat -v time | grep " + android.os.Process.myPid()});
                        //读取
                        reader = new BufferedReader(new InputStreamReader(logProcess.getInputStream()));
                        String str = null;
                        //创建日志文件
                        File file = new File(logDirPath + "/voicelog_" + currentTimestamp());
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // FileWriter truncates the file, so a second construction within the same
                        // second overwrites the first log.
                        writer = new BufferedWriter(new FileWriter(file));
                        // logcat -v time keeps streaming until it is stopped, so readLine blocks
                        // and this loop normally lasts as long as the process.
                        while ((str = reader.readLine()) != null) {
                            writer.write(str + "\n");
                        }
                    } catch (IOException e) {
                        // An I/O failure ends the backup with only a stack trace; the model itself
                        // still works.
                        e.printStackTrace();
                    } finally {
                        try {
                            if (reader != null) reader.close();
                            if (writer != null) writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(logExecutor);
            logExecutor.shutdown();
        }
    }

    /**
     * Creates the stream only once. A failure returns 1000/1000002 and leaves microphoneStream
     * null; success returns a new all-zero VoiceError, which equals NO_ERROR and is not an error.
     */
    @Override public synchronized VoiceError initRecorder() {
        VoiceError error = new VoiceError();
        try {
            if (microphoneStream == null) {
                microphoneStream = new MicrophoneInputStream(16000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.mErrorCode = 1000;
            error.subErrorCode = 1000002;
        }
        return error;
    }


    /**
     * If close() throws, the field keeps the stream, so the next call tries to close it again. The
     * method returns NO_ERROR in both cases.
     */
    @Override public synchronized VoiceError releaseRecorder() {
        if (microphoneStream != null) {
            try {
                microphoneStream.close();
                microphoneStream = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return VoiceError.NO_ERROR;
    }

    @Override public synchronized VoiceError start(Map<String, Object> params, VoiceCallback
            callback) {
        // Logs the caller's params before the debug and log keys below are added to the same map.
        if (VoiceConfig.getInstance().isDebug()) {
            BDLog.i("voice_debug", "start: " + new JSONObject(params).toString());
            BDLog.i("voice_debug", "start net work: " + Utility.getWifiOr2gOr3G(VoiceConfig
                    .getInstance().getContext()));
        }

        // When storage permission is needed, both entries of Constant.permissions must be granted;
        // otherwise only RECORD_AUDIO is checked.
        final boolean needsStoragePermission = VoiceConfig.getInstance().needsStoragePermission();
        // 检查有没有获得相关权限
        String[] permissions;

        if (needsStoragePermission) {
            permissions = Constant.permissions;
        } else {
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
        }

        // The permission check comes first, so a caller without permission gets 1000006 even while
        // a session is running.
        if (!hasPermissions(permissions)) {
            return new VoiceError(1000, 1000006);
        }

        if (recognizing) {
            return new VoiceError(1000, 1000004);
        }
        // Each start() gets its own listener, so sn and the unregister call apply only to this
        // session.
        final EventListener listener = new EventListener() {
            // Set by asr.sn and passed to onBegin and onEnd; it is null if either of those events
            // arrives first.
            private String sn;

            @SuppressWarnings("PMD.NPathComplexity") @Override public void onEvent(String name,
                                                                                   String params, byte[] data, int offset, int length) {
                if (VoiceConfig.getInstance().isDebug()
                        && !"asr.volume".equals(name) && !"asr.audio".equals(name)) {
                    BDLog.i("voice_debug", "name: " + name + ", params: " + params);
                }
                try {
                    // Names are first mapped to small numbers. Any unlisted name stays -1 and
                    // falls through to onUnknownEvent.
                    int event = -1;
                    switch (name) {
                        case "asr.ready":
                            event = 0;
                            break;
                        case "asr.sn":
                            event = 1;
                            break;
                        case "asr.begin":
                            event = 2;
                            break;
                        case "asr.audio":
                            event = 3;
                            break;
                        case "asr.cancel":
                            event = 4;
                            break;
                        case "asr.volume":
                            event = 5;
                            break;
                        case "asr.end":
                            event = 6;
                            break;
                        case "asr.finish":
                            event = 7;
                            break;
                        case "asr.partial":
                            event = 8;
                            break;
                        case "asr.exit":
                            event = 9;
                            break;
                        case "asr.long-speech.finish":
                            event = 10;
                            break;
                        default:
                            break;
                    }

                    switch (event) {
                        case 0:
                            // Start of a session: clears the live volume and corpus lists and any
                            // partly collected voiceprint. The last-session copies are kept.
                            VoiceInfo.volumes.clear();
                            VoiceInfo.corpusNos.clear();
                            voiceprintBuffer = null;
                            callback.onReady();
                            break;
                        case 1:
                            // A JSONException from a missing sn drops only this event.
                            sn = parseSn(params);
                            break;
                        case 2:
                            callback.onBegin(sn);
                            break;
                        case 3:
                            // 音频数据在data中，从offset开始，长度为length
                            callback.onPcmData(data, offset, length);
                            break;
                        case 4:
                            // Cancel reports a finish with an empty sn, no error and subtype 32;
                            // recognizing stays true until asr.exit arrives.
                            callback.onFinish("", VoiceError.NO_ERROR, 32);
                            break;
                        case 5:
                            // Both values come from the same params; only the percent is added to
                            // VoiceInfo.volumes, which feeds the average and the maximum.
                            int volumeValue = getVolume(params);
                            int volumePercent = getVolumePercent(params);
                            VoiceInfo.volumes.add(volumePercent);
                            callback.onVolume(volumeValue, volumePercent);
                            break;
                        case 6:
                            callback.onEnd(sn);
                            break;
                        case 7:
                            //通知识别结束
                            VoiceError error = parseError(params);
                            String originSn = parseOriginSn(params);
                            boolean errorOccur = error != null && error.isError();
                            if (longSpeech) {
                                callback.onFinish(originSn, error, errorOccur ? 17 : 16);
                            } else {
                                callback.onFinish(originSn, error, 0);
                            }
                            break;
                        case 8:
                            // 处理识别结果
                            JSONObject resultObject = new JSONObject(params);
                            String resultType = getResultType(resultObject);
                            switch (resultType) {
                                case "partial_result":
                                    // Partial and final results also record corpus_no, and both
                                    // fail with a JSONException when origin_result is missing.
                                    recordCorpusNo(resultObject);
                                    callback.onResult(getSn(resultObject), getRecognitionResult
                                            (resultObject), 0);
                                    break;
                                case "final_result":
                                    recordCorpusNo(resultObject);
                                    callback.onResult(getSn(resultObject), getRecognitionResult
                                            (resultObject), 1);
                                    break;
                                case "nlu_result":
                                    callback.onResult("", decodeNluResult(data, offset, length), 2);
                                    break;
                                case "third_result":
                                    callback.onResult("", decodeThirdResult(data, offset, length),
                                            3);
                                    break;
                                case "voiceprint_result":
                                    String voiceprintResult = decodeVoiceprint(data, offset,
                                            length);
                                    // decodeVoiceprint returns null until the closing chunk
                                    // arrives, so onResult fires once for each complete
                                    // voiceprint.
                                    if (!TextUtils.isEmpty(voiceprintResult)) {
                                        callback.onResult("", voiceprintResult, 4);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 9:
                            // asr.exit ends the session in every mode, and that triggers the
                            // snapshot and unregister code below.
                            recognizing = false;
                            callback.onExit();
                            break;
                        case 10:
                            // Only in long-speech mode does this event end the session, with a
                            // finish of subtype 17. Otherwise the event is ignored.
                            if (longSpeech) {
                                recognizing = false;
                                callback.onFinish("", VoiceError.NO_ERROR, 17);
                            }
                            break;
                        default:
                            callback.onUnknownEvent(name, params);
                            break;

                    }
                } catch (JSONException e) {
                    if (VoiceConfig.getInstance().isDebug()) {
                        BDLog.i("voice_debug", "Json e : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // 识别结束，取消注册监听器
                if (!recognizing) {
                    // These are copies of the live lists, so the next asr.ready leaves the
                    // last-session lists intact.
                    VoiceInfo.lastCorpusNos = new ArrayList<>(VoiceInfo.corpusNos);
                    VoiceInfo.lastVolumes = new ArrayList<>(VoiceInfo.volumes);
                    // Unregistering keeps this finished session's listener from receiving events
                    // that belong to the next start().
                    eventManager.unregisterListener(this);
                }
            }
        };
        if (VoiceConfig.getInstance().isDebug()) {
            // log_level is stored as a Byte, 6 in debug mode and 0 otherwise.
            params.put("log_level", (byte) 6);
            // Debug mode needs a Context and a decoder-server.glb entry in params. If that entry
            // is missing, get() returns null and toString() throws NullPointerException.
            File audioDir = new File(VoiceConfig.getInstance().getContext().getFilesDir().getAbsolutePath());
            if (!audioDir.exists()) {
                audioDir.mkdirs();
            }
            // Raw audio is written to the app's files directory under the name given by
            // decoder-server.glb.
            File vadAudioFile = new File(audioDir, params.get("decoder-server.glb").toString());
            params.put("outfile", vadAudioFile.getAbsolutePath());
            // 设置为true后才会有asr.audio回调
            params.put("accept-audio-data", true);
        } else {
            params.put("log_level", (byte) 0);
        }
        try {
            boolean kws = false;
            // Both values must be Integers. For example, decoder 2 sends asr.kws.load before
            // asr.start, and vad.endpoint-timeout 0 marks long speech while any other number such
            // as 800 does not.
            if (params.containsKey("decoder")) {
                kws = (Integer) params.get("decoder") != 0;
            }
            // Reset on every call so that a previous session's mode does not carry over when the
            // key is absent.
            longSpeech = false;
            if (params.containsKey("vad.endpoint-timeout")) {
                longSpeech = (Integer) params.get("vad.endpoint-timeout") == 0;
            }
            // Set before registering, so the first event already sees an active session and the
            // listener stays registered.
            recognizing = true;
            eventManager.registerListener(listener);
            startEngine(kws, params);
        } catch (ClassCastException e) {
            // Puts both flags back, so a rejected map does not leave start() reporting a running
            // session.
            longSpeech = false;
            recognizing = false;
            throw new IllegalArgumentException("map must " +
                    "contains \"decoder\" with int value and \"vad.endpoint-timeout\" with int value");
        }
        return VoiceError.NO_ERROR;
    }

    /**
     * Only sends asr.cancel; the state changes arrive later through the listener's asr.cancel and
     * asr.exit events.
     */
    @Override public synchronized void cancel() {
        if (VoiceConfig.getInstance().isDebug()) {
            BDLog.i("voice_debug", "cancel");
        }
        eventManager.send("asr.cancel", new JSONObject().toString(), null, 0, 0);
    }

    @Override public synchronized void stop() {
        if (VoiceConfig.getInstance().isDebug()) {
            BDLog.i("voice_debug", "stop");
        }
        // Like cancel(), this only sends a command; the session ends through the listener's finish
        // and exit events.
        eventManager.send("asr.stop", new JSONObject().toString(), null, 0, 0);
    }

    /**
     * Mode 1 turns on vad_enable_long_press through asr.config, but only for a session not started
     * as long speech; other modes send nothing.
     */
    @Override public void update(int mode) {
        if (VoiceConfig.getInstance().isDebug()) {
            BDLog.i("voice_debug", "update");
        }
        if (mode == 1 && !longSpeech) {
            JSONObject params = new JSONObject();
            try {
                params.put("vad_enable_long_press.bool", true);
                eventManager.send("asr.config", params.toString(), null, 0, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override public synchronized void destroy() {
        if (VoiceConfig.getInstance().isDebug()) {
            BDLog.i("voice_debug", "destroy");
        }
        // Sends asr.kws.unload only; the recorder and any registered listener are left as they
        // are.
        eventManager.send("asr.kws.unload", new JSONObject().toString(), null, 0, 0);
    }

    /**
     * Below Android M it returns true. From M on it returns true only for a non-empty array whose
     * entries are all granted for the configured Context, so an empty or null array gives false.
     */
    private boolean hasPermissions(String[] permissions) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        int permissionGranted = PackageManager.PERMISSION_GRANTED;
        boolean hasPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions != null) {
                int len = permissions == null ? 0 : permissions.length;
                if (len > 0) {
                    hasPermission = true;
                    for (int i = 0; i < len; i++) {
                        hasPermission &= ContextCompat.checkSelfPermission(VoiceConfig.getInstance().getContext(), permissions[i]) == permissionGranted;
                    }
                    ret = hasPermission;
                }
            }
        }
        return ret;
    }

    private void startEngine(boolean kws, Map params) {
        if (VoiceConfig.getInstance().isDebug()) {
            BDLog.i("voice_debug", "innerStart");
        }
        if (VoiceConfig.getInstance().isDebug()) {
            LogUtil.setLogLevel(0);
        }
        // asr.kws.load and asr.start both get the same JSON built from the mutated params.
        JSONObject jsonObject = new JSONObject(params);
        if (kws) {
            //唤醒
            eventManager.send("asr.kws.load", jsonObject.toString(), null, 0, 0);
        }
        eventManager.send("asr.start", jsonObject.toString(), null, 0, 0);
    }

    private String decodeNluResult(byte[] data, int offset, int length) {
        // Decodes the byte range with the platform default charset.
        return new String(data, offset, length);
    }


    private String decodeThirdResult(byte[] data, int offset, int length) {
        // Returns the range after its first 12 bytes: offset 0 and length 100 give 88 bytes
        // starting at index 12. It needs data and length under 65536 and length - 12 > offset +
        // 12; otherwise it returns null, and onResult still receives that null.
        if (data.length < (64 * 1024) && length < (64 * 1024) && length - 12 > offset + 12) {
            return new String(data, offset + 12, length - 12);
        }
        return null;
    }


    /**
     * Returns the first entry of results_recognition, or null for an empty array. A missing key
     * throws JSONException and drops the event.
     */
    private String getRecognitionResult(JSONObject jsonObject) throws JSONException {
        JSONArray results = jsonObject.getJSONArray("results_recognition");
        if (results != null && results.length() > 0) {
            return results.getString(0);
        }
        return null;
    }

    /**
     * Adds each distinct corpus_no once, in first-seen order, and always updates the latest value.
     * optString gives an empty string when the field is absent, and that value is recorded as
     * well.
     */
    private void recordCorpusNo(JSONObject json) throws JSONException {
        JSONObject originResult = json.getJSONObject("origin_result");
        if (originResult != null) {
            String corpusNo = originResult.optString("corpus_no");
            if (!VoiceInfo.corpusNos.contains(corpusNo)) {
                VoiceInfo.corpusNos.add(corpusNo);
            }
            VoiceInfo.corpusNo = corpusNo;
        }
    }

    private String getResultType(JSONObject jsonObject) throws JSONException {
        return jsonObject.getString("result_type");
    }

    /**
     * Throws when origin_result is absent; a missing sn gives an empty string.
     */
    private String getSn(JSONObject jsonObject) throws JSONException {
        JSONObject originResult = jsonObject.getJSONObject("origin_result");
        return originResult.optString("sn");
    }

    /**
     * Collects voiceprint bytes across events until a closing chunk arrives; cleared at asr.ready
     * and after each completed result.
     */
    private List<Byte> voiceprintBuffer;

    /**
     * Works on the whole data array: byte 0 is the status, and bytes 1 onward are appended to the
     * buffer. For example, chunks {'0',a,b} then {'1',c} return the string of a, b and c and clear
     * the buffer.
     */
    private String decodeVoiceprint(byte[] data, int offset, int length) {
        String resultString = null;
        if (data.length < 1) {
            return null;
        }
        if (voiceprintBuffer == null) {
            voiceprintBuffer = new ArrayList<>();
        }
        // 第一个字节为状态
        byte status = data[0];
        // 记录声纹数据
        for (int i = 1; i < data.length; i++) {
            voiceprintBuffer.add(data[i]);
        }
        // 状态为'1'时拼出完整结果
        if ((int) '1' == status) {
            // Copies the boxed Bytes into a primitive array and decodes it with the default
            // charset.
            Byte[] bytes = voiceprintBuffer.toArray(new Byte[0]);
            byte[] resultBytes = new byte[bytes.length];
            int index = 0;
            for (byte b : bytes) {
                resultBytes[index++] = b;
            }
            resultString = new String(resultBytes, 0, resultBytes.length);
            voiceprintBuffer = null;
            if (VoiceConfig.getInstance().isDebug()) {
                BDLog.i("voice_debug", resultString);
            }
        }
        return resultString;
    }

    private int getVolume(String params) throws JSONException {
        JSONObject jsonObject = new JSONObject(params);
        return jsonObject.getInt("volume");
    }

    private String parseSn(String params) throws JSONException {
        JSONObject jsonObject = new JSONObject(params);
        return jsonObject.getString("sn");
    }

    private int getVolumePercent(String params) throws JSONException {
        JSONObject jsonObject = new JSONObject(params);
        return jsonObject.getInt("volume-percent");
    }

    /**
     * error is required. sub_error defaults to 0, so {"error":2} gives 2/0, which isError()
     * reports as an error.
     */
    private VoiceError parseError(String params) throws JSONException {
        JSONObject jsonObject = new JSONObject(params);
        VoiceError error = new VoiceError();
        error.mErrorCode = jsonObject.getInt("error");
        error.subErrorCode = jsonObject.has("sub_error") ? jsonObject.getInt("sub_error") : 0;
        return error;
    }

    /**
     * Empty string when origin_result is absent or has no sn.
     */
    private String parseOriginSn(String params) throws JSONException {
        JSONObject jsonObject = new JSONObject(params);
        String originSn = "";
        if (jsonObject.has("origin_result")) {
            JSONObject originResult = jsonObject.getJSONObject("origin_result");
            originSn = originResult.optString("sn");
        }
        return originSn;
    }

    /**
     * Uses the default time zone; the pattern has no year, so names repeat each year and contain
     * colons.
     */
    private String currentTimestamp() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd_HH:mm:ss");
        return sdf.format(date);
    }
}
