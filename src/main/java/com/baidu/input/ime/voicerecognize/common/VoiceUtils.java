/*
 * Decides whether voice input is allowed and whether recognition should run offline. It also
 * probes the device (CPU features from /proc/cpuinfo, microphone availability), converts text to
 * simplified characters through the input core, copies the recognition licence asset to external
 * storage and reports voice statistics as JSON log entries. The allow check combines a preference
 * switch, a whitelist mode and several block lists. getCpuFeatures caches its result in a static
 * field after the first read, and voiceEnabled only counts in whitelist mode.
 */
package com.baidu.input.ime.voicerecognize.common;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.inputmethod.EditorInfo;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.ime.voicerecognize.VoiceAddressWLManager;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.voice.model.VoiceInfo;
import com.baidu.LogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUtils {

    /**
     * -1 means not read yet; after the first getCpuFeatures call this holds a bit mask from 0 to 3
     * for the life of the process.
     */
    private static int cpuFeatureFlags = -1;
    /**
     * Not changed in this class; isVoiceSwitchOn consults it only in whitelist mode, where it
     * turns voice on even when preference 280 is false.
     */
    public static boolean voiceEnabled = false;

    public static boolean isVoiceInputAllowed() {
        // All four conditions must hold; networkType 0 on its own turns voice input off.
        return Global.networkType != 0 &&
                TranslateManager.getInstance().isNormalRecognition() &&
                isVoiceSwitchOn() &&
                !isVoiceBlocked();
    }

    public static boolean isVoiceSwitchOn() {
        // Preference 280 defaults to false, so voice stays off until it is stored as true, unless
        // whitelist mode and voiceEnabled allow it.
        boolean isSwitchedOn = PreferenceManager.defaultPreference.getBoolean(280, false);
        if (isVoiceWhitelistMode()) {
            return voiceEnabled || isSwitchedOn;
        }
        return isSwitchedOn;
    }

    public static boolean isVoiceBlocked() {
        // Scene one with flag 2 counts as a blacklist. An enabled scene three blocks voice
        // regardless of its flag, and so does a blocked address.
        boolean isBlacklist = VoiceEntryWLManager.getInstance().isSceneOneEnabled()
                && VoiceEntryWLManager.getInstance().getFirstSceneFlag()
                == 2;
        boolean isAttention = VoiceEntryWLManager.getInstance().isSceneThreeEnabled();
        return VoiceAddressWLManager.getInstance().isAddressBlocked()
                || isBlacklist || isAttention;
    }

    public static boolean isVoiceWhitelistMode() {
        // Scene one with flag 3 is whitelist mode; flag 2 of the same scene is the blacklist, so
        // the two modes exclude each other.
        return VoiceEntryWLManager.getInstance().isSceneOneEnabled()
                && VoiceEntryWLManager.getInstance().getFirstSceneFlag()
                == 3;
    }

    public static boolean isOfflineRecognition() {
        // Refreshing first keeps Global.networkType current for the checks below.
        NetworkStateUtils.refreshNetworkState(Global.getAppContext());
        // 1 selects offline recognition
        int recognizeBy = 2;
        TranslateManager translateManager = TranslateManager.getInstance();
        // Offline is only considered when normal voice input is not allowed; otherwise recognizeBy
        // stays 2 and the result is online. Example: networkType 0, offline engine available, NEON
        // bit set and normal recognition gives 1, so true.
        if (!isVoiceInputAllowed()) {
            // only focus on offline
            int net_type = Global.networkType;
            int cpuFeatures = VoiceUtils.getCpuFeatures();
            // networkType 1 to 3 needs option 2481, an available offline engine, NEON (bit 0x2) and
            // normal recognition.
            if (net_type > 0 && net_type < 4) {
                if (Global.option.getFlag(2481)
                        && OfflineVoiceManager.getInstance().isOfflineAvailable() && (cpuFeatures & 0x2) != 0
                        && translateManager.isNormalRecognition()) {
                    recognizeBy = 1;
                }
            } else if (net_type == 0) {
                if (OfflineVoiceManager.getInstance().isOfflineAvailable()
                        && (cpuFeatures & 0x2) != 0) {
                    if (translateManager.isNormalRecognition()) {
                        recognizeBy = 1;
                    }
                    // without offline
                } else if (translateManager.isTranslating() || translateManager.isNormalRecognition()) {
                    recognizeBy = 0;
                }
            } else if (net_type != 4) {
                recognizeBy = 1;
            }
        }
        boolean isOffline = false;
        // Only 1 yields true; 0 and 2 both give false, so the three-way value collapses to a
        // boolean.
        switch (recognizeBy) {
            case 1:
                isOffline = true;
                break;
            case 0:
            case 2:
                isOffline = false;
                break;
            default:
                break;
        }
        return isOffline;
    }


    public static int getCpuFeatures() {
        // A cached 0 (no ARM, no NEON) still counts as read, so the file is not parsed again.
        if (cpuFeatureFlags >= 0) {
            return cpuFeatureFlags;
        }
        File cpuFile = new File("/proc/cpuinfo");
        BufferedReader reader = null;
        int cpufeatures = 0; // bit 0x1: ARM processor, bit 0x2: NEON support
        String cpuInfoStr = "";
        try {
            reader = new BufferedReader(new FileReader(cpuFile));
            while ((cpuInfoStr = reader.readLine()) != null) {
                // Lines are matched by substring: a "Processor" line containing "ARM" sets 0x1,
                // and a "Features" line containing "neon" sets 0x2. For example, "Features : half
                // thumb vfp neon" gives 0x2.
                if (cpuInfoStr.contains("Processor")) {
                    if (cpuInfoStr.contains("ARM")) {
                        cpufeatures |= 0x1;
                    }
                } else if (cpuInfoStr.contains("Features")) {
                    if (cpuInfoStr.contains("neon")) {
                        cpufeatures |= 0x2;
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            // keep the features found so far
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {

                }

            }
            // Stored in finally, so a read error still caches whatever bits were found, and later
            // calls do not retry.
            cpuFeatureFlags = cpufeatures;
        }
        return cpuFeatureFlags;
    }

    /**
     * 转成简体
     *
     * @param params 原文本
     * @return 返回转换后的文本
     */
    public static String toSimplified(String params) {
        // An empty input returns the empty string without touching the input core; a null input
        // throws on toCharArray.
        String returnValue = "";
        char[] temp = params.toCharArray();
        int len = temp.length;
        if (len > 0) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < len; i++) {
                // Characters 1 to 127 are copied unchanged. 0 and every non-ASCII character are
                // converted one at a time through PlFindFT, under a lock on the shared core
                // object. For example, in "ab" followed by a Chinese character, only the third
                // character goes to the core.
                if (temp[i] > 0 && temp[i] < 128) {
                    result.append(temp[i]);
                } else {
                    synchronized (Global.imeCore) {
                        result.append(Global.imeCore.PlFindFT(String.valueOf(temp[i])));
                    }
                }
            }
            returnValue = result.toString();
        }
        return returnValue;
    }

    public static void copyLicenseFile() {
        // Copies only when the target file does not exist yet, so an existing copy is never
        // overwritten.
        if (!new File(FilesManager.getInstance().getSdcardPath("license-android-easr-ime.dat")).exists()) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // The asset is opened in the form that throws when it is missing (FileUtils.openAsset
                // returns null), so a missing licence ends the copy in the catch below.
                inputStream = Global.getAppContext().getAssets().open("license-android-easr-ime.dat");
                // The length passed to copyBytes is whatever available() reports for the asset
                // stream.
                int nLinceseFieSize = inputStream.available();
                outputStream = FileUtils.openOutputStream(FilesManager.getInstance()
                        .getSdcardPath("license-android-easr-ime.dat"), false);
                IOUtils.copyBytes(inputStream, outputStream, 0, nLinceseFieSize, 50);
            } catch (IOException e) {
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    public static void reportStat(Voice8410Data data) {
        // Every record has id and a timestamp in ms. Id 0 adds network, app, editor action,
        // keyboard and build details; id 7 adds error details; id 2 adds mode and DNS values.
        JSONObject json = new JSONObject();
        try {
            json.put("id", data.id);
            json.put("ms", System.currentTimeMillis());
            if (data.id == 0) {
                json.put("net_type", Global.networkType);
                json.put("app", Global.getCurrentPackageName());
                // Only the action bits of the editor's IME options are kept.
                json.put("ime_option", Global.imeService.imeOptions & EditorInfo.IME_MASK_ACTION);
                json.put("is_tiny", Global.imeService.softKeyboardView.keymap.keymapType == 22);
                json.put("is_long", data.isLong);
                json.put("is_meeting", data.isMeeting);
                json.put("version_name", Global.versionName);
                json.put("platcode", Global.platformCode);
                json.put("channel", Global.channel);
            }
            if (data.id == 7) {
                json.put("mode", data.mode);
                // Id 7 needs error set, or these calls throw a NullPointerException, which the
                // JSONException handler does not catch.
                json.put("error", data.error.getErrorCode());
                json.put("sub_error", data.error.getSubErrorCode());
                // Both DNS values come from system properties; when unset, getProperty returns
                // null, and put with a null value removes the key instead of failing.
                json.put("dns-ip", System.getProperty("asr-dns-ip"));
                json.put("dns-cost", System.getProperty("asr-dns-cost"));
                json.put("with_recognization", data.withRecognition);
                json.put("whisper", data.whisper);
                json.put("speech_id", VoiceInfo.getCorpusNo());
            }
            if (data.id == 2) {
                json.put("mode", data.mode);
                json.put("dns-ip", System.getProperty("asr-dns-ip"));
                json.put("dns-cost", System.getProperty("asr-dns-cost"));
            }
            // For example, id 7 gets sn, while id 8 or a negative id carries only id and ms.
            if (data.id >= 0 && data.id <= 7) {
                json.put("sn", data.sn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logged even after a failed put, with whatever keys were added before the exception.
        LogManager.getInstance().addLog(1, json.toString());
    }

    public static boolean canRecordAudio() {
        boolean available = false;
        // Without record permission no recorder is created, and false is returned.
        if (PermissionUtils.hasRecordAudioPermission()) {
            AudioRecord test = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_DEFAULT, 44100);
            try {
                // A new recorder must report the stopped state. Starting it and reading the state
                // back shows whether the microphone can actually be taken.
                available = test.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED;
                test.startRecording();
                // available stays true only if the stopped check passed and the recorder now
                // reports recording.
                if (test.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    available = false;
                    test.stop();
                }
                test.stop();
            } catch (IllegalStateException ise) {
                available = false;
            } finally {
                test.release();
                test = null;
            }
        }
        return available;
    }
}
