/*
 * Lowers media (STREAM_MUSIC) volume while voice input runs and ramps it back afterwards.
 * lowerVolumeForVoice saves the current level and sets zero, but only if music is playing and the
 * volume is above zero. restoreVolume then posts message 0 to DeviceVolumeHandler, which raises
 * the level in steps 100 ms apart until it reaches the saved value. volumeChanged pairs the two
 * calls: a repeated lower or an unmatched restore does nothing.
 */
package com.baidu.input.voice.presenter.devicevolume;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.input.voice.common.VoiceConfig;

import java.lang.ref.WeakReference;

public class DefaultDeviceVolumeStrategy implements IDeviceVolumeStrategy {

    private final String TAG="VolumeStrategy";

    private AudioManager mAudioManager;
    /**
     * Level before lowering. It is kept across a cancelled ramp so the first saved level wins.
     */
    private int savedVolume;
    private int maxVolume;

    /**
     * True from a lower that actually changed the volume until the next restore.
     */
    private boolean volumeChanged;

    /**
     * Created in the constructor with the no-argument Handler constructor, so the constructor must
     * run on a thread that has a Looper.
     */
    private DeviceVolumeHandler volumeHandler;
    public DefaultDeviceVolumeStrategy(Context context){
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Read once. Later changes to the stream's maximum are not seen.
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeHandler = new DeviceVolumeHandler(this);

        if (VoiceConfig.getInstance().isDebug()) {
            Log.i(TAG, "DefaultDeviceVolumeStrategy create: "
                    + "mMaxMediaVoice: " + maxVolume);
        }
    }

    @Override
    public void lowerVolumeForVoice() {
        if (VoiceConfig.getInstance().isDebug()) {
            Log.i(TAG,"volumeChangeWhenVoiceStart: mHasChangeVoiceVolume : "
                    + volumeChanged);
        }
        if (!volumeChanged) {
            int currentVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (VoiceConfig.getInstance().isDebug()) {
                Log.i(TAG,"currentMediaVoice: " + currentVolumn);
            }
            // 如果当前没有在播放或者音量已经处于最低值, 则不操作
            if(mAudioManager.isMusicActive()
                    && currentVolumn>(int)(maxVolume*0.0F)){
                // 如果正在恢复音量，则先取消恢复 (消息 0: 逐步恢复音量)
                if (volumeHandler.hasMessages(0)) {
                    // A ramp was still running, so currentVolumn is a partly restored level.
                    // savedVolume keeps the original target instead.
                    volumeHandler.removeMessages(0);
                } else {
                    savedVolume = currentVolumn;
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        (int)(maxVolume*0.0F), 0);
                if (VoiceConfig.getInstance().isDebug()) {
                    Log.i(TAG,"setStreamVolume to "
                        + (int)(maxVolume*0.0F));
                }
                // Set only when the volume was actually changed, so a later restore does nothing
                // if nothing was lowered.
                volumeChanged =true;
            }
        }
    }

    @Override
    public void restoreVolume() {
        if (VoiceConfig.getInstance().isDebug()) {
            Log.i(TAG,"volumeChangeWhenVoiceFinish");
        }
        if (volumeChanged) {
            int currentVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (VoiceConfig.getInstance().isDebug()) {
                Log.i(TAG,"volumeChangeWhenVoiceFinish: currentVolumn: "
                        + currentVolumn);
            }
            // 仅当音量仍为降低后的值时才逐步恢复
            if((int)(maxVolume * 0.0F) == currentVolumn ){

                // arg1 carries the lowered start level and arg2 the saved target. The handler
                // recomputes its step from these each time.
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = currentVolumn;
                msg.arg2 = savedVolume;
                if (VoiceConfig.getInstance().isDebug()) {
                    Log.i(TAG,"volumeChangeWhenVoiceFinish: mCurrentMediaVoice: "
                            + savedVolume);
                }

                // Handled on the handler's Looper thread, not necessarily the caller's.
                volumeHandler.sendMessage(msg);
            }
            // Cleared even when the user moved the volume and no ramp was posted, leaving their
            // setting untouched.
            volumeChanged = false;
        }
    }

    /**
     * Holds the strategy through a WeakReference so delayed messages do not keep it reachable. If
     * it has been collected, the messages are ignored.
     */
    static class DeviceVolumeHandler extends Handler {

        private final String TAG="VolumeStrategy";

        private WeakReference<DefaultDeviceVolumeStrategy> strategyRef;

        DeviceVolumeHandler(DefaultDeviceVolumeStrategy strategy) {
            strategyRef = new WeakReference<>(strategy);
        }

        @Override
        public void handleMessage(Message msg) {
            DefaultDeviceVolumeStrategy realStrategy = strategyRef.get();
            if(null != realStrategy){
                switch (msg.what) {
                    case 0:
                        // The current level is read fresh each step, so a user change during the
                        // ramp becomes the new base.
                        int currentVolumn = realStrategy.mAudioManager
                                .getStreamVolume(AudioManager.STREAM_MUSIC);
                        int startVolumn = msg.arg1;
                        int endVolumn = msg.arg2;
                        // The step is a fifth of the range plus one. For example, start 0 and end
                        // 10 give a step of 3: the levels go 3, 6, 9, then 9+3≥10 sets 10.
                        int incVolumn = (int) (0.2F * (endVolumn - startVolumn) + 1.0F);
                        if (VoiceConfig.getInstance().isDebug()) {
                            Log.i(TAG,"MSG_INCREASE_VOICE_VOLUME: "
                                    + currentVolumn + ";" + startVolumn + ";"
                                    + endVolumn + ";" + incVolumn);
                        }
                        // Reaching or passing the target sets exactly the target and ends the ramp
                        // without posting more messages.
                        if ((currentVolumn + incVolumn) >= endVolumn) {
                            realStrategy.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    endVolumn, 0);
                        } else {
                            realStrategy.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    currentVolumn + incVolumn, 0);

                            Message msgNew = Message.obtain();
                            msgNew.what = 0;
                            msgNew.arg1 = startVolumn;
                            msgNew.arg2 = endVolumn;

                            // arg1 stays the original start, so the step size is the same on every
                            // pass.
                            sendMessageDelayed(msgNew, 100);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
