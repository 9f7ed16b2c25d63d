/*
 * Keeps a recording free of disturbance. As a VoiceView, it mutes the ring and notification
 * streams when recognition is ready and restores the saved levels on exit, in both cases only
 * while the anti-interference preference is on. Separately, a broadcast receiver for phone state
 * changes installs a TelephonyManager listener on its first broadcast and reports ringing to the
 * caller's OnCallState. The other VoiceView callbacks do nothing.
 */
package com.baidu.input.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.view.VoiceView;

public class PreventDisturbHelper implements VoiceView {

    private AudioManager mAudioManager;
    /**
     * These hold the levels captured by onReady, and onExit writes back whatever they hold.
     */
    private int savedCallVolume;
    private int savedNotifyVolume;
    private PhoneStateReceiver phoneStateReceiver;

    public PreventDisturbHelper(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Without READ_PHONE_STATE nothing is registered, so no ringing is ever reported.
     */
    public void listenPhoneState(Context context, OnCallState callStateListener) {
        if (PermissionUtils.checkSelfPermission("android.permission.READ_PHONE_STATE")) {
            phoneStateReceiver = new PhoneStateReceiver(callStateListener);
            context.registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
    }

    /**
     * Stops the telephony listener before unregistering the receiver. It does nothing if
     * listenPhoneState never registered a receiver.
     */
    public void stopListenPhoneState(Context context) {
        if (phoneStateReceiver != null) {
            phoneStateReceiver.stopListen(context);
            context.unregisterReceiver(phoneStateReceiver);
        }
    }

    public interface OnCallState {
        void onRing();
    }

    @Override
    public void setIsUsingOfflineVoice(boolean isUsingOffline) {

    }

    @Override
    public void onReady() {
        // The preference is read on every call, so onReady and onExit each decide on their own
        // whether to touch the volumes.
        if (!PreferenceManager.mmkvPreference.getBoolean(
                "meeting_record_anti_interference", false)) {
            return;
        }

        if (mAudioManager == null) {
            return;
        }

        savedCallVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        savedNotifyVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        // Passing flags 0 requests no volume UI and no feedback sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
    }

    @Override
    public void onBegin(String sId) {

    }

    @Override
    public void onPcmData(byte[] pcm, int pcmLen, int reserved) {

    }

    @Override
    public void onVolume(int volume, int maxVolume) {

    }

    @Override
    public void onEnd(String sId) {

    }

    @Override
    public void onResult(String text, String sId, int type) {

    }

    @Override
    public void onFinish(String sId, NluResult nluResult, String text, String aiVoiceText, VoiceError error, int type) {

    }

    @Override
    public void onExit() {
        if (!PreferenceManager.mmkvPreference.getBoolean(
                "meeting_record_anti_interference", false)) {
            return;
        }

        if (mAudioManager == null) {
            return;
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, savedCallVolume, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedNotifyVolume, 0);
    }

    /**
     * The broadcast only acts as a trigger. The first one creates and registers a
     * PhoneStateListener, and later ones find it set and do nothing. Ringing is then reported
     * through that listener, not through the broadcast intent.
     */
    static class PhoneStateReceiver extends BroadcastReceiver {

        private OnCallState callStateListener;
        private PhoneStateListener phoneStateListener;

        public PhoneStateReceiver(OnCallState callStateListener) {
            this.callStateListener = callStateListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && phoneStateListener == null) {
                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        switch (state) {
                            // Only the ringing state is forwarded; idle and off-hook states fall
                            // to default and are ignored.
                            case TelephonyManager.CALL_STATE_RINGING: // incoming call is ringing
                                if (callStateListener != null) {
                                    callStateListener.onRing();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        /**
         * Called before unregistering the receiver; it clears the field so that a later broadcast
         * would install a fresh listener.
         */
        private void stopListen(Context context) {
            if (phoneStateListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
                phoneStateListener = null;
            }
        }
    }
}
