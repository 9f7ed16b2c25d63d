/*
 * Measures how long named operations take and logs each result as JSON, but only while TIME_DEBUG
 * is on. startTrack records the start time and an optional Bundle under a keyword in a static map
 * shared by all callers. endTrack with the same keyword computes the elapsed milliseconds, logs
 * the keyword, the time and the contents of both Bundles, then removes the entry. Each keyword
 * holds one pending measurement at a time, so calls must pair up as start then end.
 */
package com.baidu.simeji.common.tracker;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeTracker {
    public static final String TAG = "TimeTracker";
    private static final String FILE_SUFFIX = ".trace";
    private static final int MAX_FILE_SIZE = 8192 * 4 + 1024 * 4;

    /**
     * 用以调试，追进性能问题
     */
    public static boolean TIME_DEBUG = false;

    public static final String EVENT_SHOW_POPUP = "event_show_popup";
    public static final String EMOJI_CHANGE_GIF = "emoji_change_gif";
    public static final String EMOJI_CHANGE_GIF_SEARCH = "emoji_change_gif_search";
    public static final String EMOJI_CHANGE_ART = "emoji_change_art";
    public static final String EMOJI_CHANGE_KAOMOJI = "emoji_change_kaomoji";
    public static final String EVENT_LANGUAGE_SWITCH = "event_language_switch";
    public static final String EVENT_PICK_SUGGESTION_ALL = "event_pick_suggestion_all";
    public static final String EVENT_CHANGE_STICKER = "event_change_sticker";
    public static final String EVENT_CHANGE_EMOJI = "event_change_emoji";
    public static final String EVENT_CHANGE_SKIN = "event_change_skin";
    public static final String EVENT_APPLY_SKIN = "event_apply_skin";
    public static final String EVENT_CHANGE_MAIN = "event_change_main";
    public static final String EVENT_CHANGE_CURSOR = "event_change_cursor";
    public static final String EVENT_LOAD_WHATS_APP_EMOJIS = "evnet_load_whatsapp_emojis";
    public static final String EVENT_CHECK_WHATS_APP_RESOURCES = "event_check_whatsapp_resources";
    public static final String EVENT_CUSTOM_LOAD_BITMAP = "event_custom_load_bitmap";
    public static final String EVENT_SUG_GET_INPUT_TEXT = "event_sug_get_input_text";
    public static final String EVENT_UPDATE_SUGGESTION_ENGINE = "event_update_suggestion_engine";
    public static final String EVENT_UPDATE_SUGGESTION_PREPARE = "event_update_suggestion_prepare";
    public static final String EVENT_UPDATE_SUGGESTION_SHOW = "event_update_suggestion_show";
    public static final String EVENT_UPDATE_SUGGESTION_PREDICT_PREPARE = "event_update_suggestion_predict_prepare";
    public static final String EVENT_GET_SUGGESTIONS_PREDICT_TOTAL = "event_get_suggestions_predict_total";
    public static final String EVENT_GET_SUGGESTIONS_TOTAL = "event_get_suggestions_total";
    public static final String EVENT_GET_SUGGESTIONS_OWN_DICT = "event_get_suggestions4own";
    public static final String EVENT_GET_SUGGESTIONS_GOOGLE_DICT = "event_get_suggestions4google";
    public static final String EVENT_OPEN_KEYBOARD = "event_open_keyboard";
    public static final String EVENT_OPEN_KEYBOARD_HOT = "event_open_keyboard_hot";
    public static final String EVENT_OPEN_KEYBOARD_COLD = "event_open_keyboard_cold";
    public static final String EVENT_CLOSE_KEYBOARD = "event_close_keyboard";
    public static final String EVENT_CLICK_WORD = "event_click_word";
    public static final String EVENT_PICK_SUGGESTION = "event_pick_suggestion";
    public static final String EVENT_CROP_GET_BITMAP_REGION = "event_get_bitmap_region";
    public static final String EVENT_CROP_PROCESS_BITMAP = "event_crop_load_bitmap";
    public static final String EVENT_CROP_SAVE_BITMAP = "event_crop_save_bitmap";
    public static final String IMAGE_UTILS_DECODE_BOUNDS = "event_image_decode_bounds";
    public static final String IMAGE_UTILS_DECODE_IMAGE = "event_image_decode_image";
    public static final String IMAGE_UTILS_SCALE = "event_image_scale_size";
    public static final String IAMGE_UTILS_ROTATE = "event_image_rotate";

    /**
     * Maps a keyword to its pending start state; startTrack adds entries and only a matching
     * endTrack removes them, so a start without an end stays here.
     */
    private static final Map<String, TrackerState> mTrackerMap = new HashMap<>();

    /**
     * Start time in milliseconds since the epoch plus the caller's Bundle, which may be null.
     */
    public static class TrackerState {
        public long time;
        public Bundle data;

        public TrackerState(long time, Bundle data) {
            this.time = time;
            this.data = data;
        }
    }

    /**
     * Starting a keyword that is already pending replaces the earlier start, so only the latest
     * start is measured.
     */
    public static void startTrack(String keyword, Bundle data) {
        if (TIME_DEBUG) {

            long time = System.currentTimeMillis();
            TrackerState trackerState = new TrackerState(time, data);
            mTrackerMap.put(keyword, trackerState);
        }

    }

    public static void endTrack(String keyword, Bundle closeData) {
        if (TIME_DEBUG) {
            // Three cases land in the error branch: an end with no pending start, a second end for
            // the same keyword, or an end whose start was made while TIME_DEBUG was off.
            if (mTrackerMap.containsKey(keyword)) {
                TrackerState trackerState = mTrackerMap.get(keyword);
                // elapsed time since startTrack
                long timeUse = System.currentTimeMillis() - trackerState.time;
                // The logged shape is {keyword, time, before, after}, with before taken from the
                // start Bundle and after from the end Bundle; for a start at 1000 ms and an end at
                // 1250 ms, time is 250.
                JSONObject json = new JSONObject();
                try {
                    json.put("keyword", keyword);
                    json.put("time", timeUse);
                    JSONObject jsonBefore = new JSONObject();
                    Bundle openData = trackerState.data;
                    // A null Bundle yields an empty "before" object rather than a missing one.
                    if (openData != null) {
                        for (String key : openData.keySet()) {
                            // Each Bundle value is copied as is; JSONObject.put rejects NaN or
                            // infinite numbers with a JSONException.
                            jsonBefore.put(key, openData.get(key));
                        }
                    }
                    json.put("before", jsonBefore);
                    JSONObject jsonAfter = new JSONObject();
                    if (closeData != null) {
                        for (String key : closeData.keySet()) {
                            jsonAfter.put(key, closeData.get(key));
                        }
                    }
                    json.put("after", jsonAfter);
                } catch (JSONException e) {
                    // After an exception the partly filled object is still logged and the entry is
                    // still removed.
                    e.printStackTrace();
                }
                Log.d(TAG, json.toString());
                // Removing the entry lets the keyword be tracked again and keeps the map from
                // growing.
                mTrackerMap.remove(keyword);
            } else {
                Log.e(TAG, "Unable to find the key:" + keyword);
            }
        }

    }
}
