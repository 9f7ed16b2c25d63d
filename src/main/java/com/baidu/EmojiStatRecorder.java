package com.baidu;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the payload of one statistics upload as JSON. Message records (a code and the tag of
 * what the user acted on) gather in the process until a main upload clears them.
 */
public class EmojiStatRecorder {

    private static final int OPTION_FIRST = 256;
    private static final int OPTION_LAST = 1700;
    private static final List<JSONArray> messageRecords = new ArrayList<>();
    private static final List<JSONArray> appEventLog = new ArrayList<>();

    private final JSONObject payload = new JSONObject();

    public static void appendMessageRecord(int code, String tag) {
        JSONArray record = new JSONArray();
        record.put(code).put(tag).put(System.currentTimeMillis());
        synchronized (messageRecords) {
            messageRecords.add(record);
        }
    }

    public static void clearMessageRecord() {
        synchronized (messageRecords) {
            messageRecords.clear();
        }
    }

    public static void clearAppEventLog() {
        synchronized (appEventLog) {
            appEventLog.clear();
        }
    }

    private void put(String key, Object value) {
        try {
            payload.put(key, value);
        } catch (JSONException e) {
            // keys are fixed and values are plain, so put does not fail
        }
    }

    private void putFile(String key, FileCache cache) {
        byte[] data = cache.readData();
        if (data != null) {
            put(key, new String(Base64Encoder.B64Encode(data), StandardCharsets.US_ASCII));
        }
    }

    public void collectDeviceStats(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        put("model", Build.MODEL);
        put("sdk", Build.VERSION.SDK_INT);
        put("width", metrics.widthPixels);
        put("height", metrics.heightPixels);
        put("dpi", metrics.densityDpi);
        putFile("net_log", LogManager.getInstance());
    }

    public void collectSecondaryStats(Context context) {
        putFile("labels", LabelRecorder.getInstance());
    }

    public void collectMainStats(Context context) {
        JSONArray options = new JSONArray();
        for (int i = OPTION_FIRST; i <= OPTION_LAST; i++) {
            options.put(Global.option.getByte(i));
        }
        put("options", options);
        synchronized (messageRecords) {
            put("messages", new JSONArray(messageRecords));
        }
        synchronized (appEventLog) {
            put("app_events", new JSONArray(appEventLog));
        }
    }

    public byte[] toBytes() {
        return payload.toString().getBytes(StandardCharsets.UTF_8);
    }
}
