/*
 * Base for keyboard touch feedback that plays key sounds through a SoundPool and drives the
 * vibrator. The pool, id table, levels and enable flags are static, so every subclass instance
 * shares them, while the playback thread and loaded flags belong to each instance. configure
 * either enables playback for a preview or refreshes levels, headset state and vibration. init
 * builds the pool, registers a load listener and asks the subclass to load its sounds.
 * setEffectType arms one-shot sound and vibrate flags, which playTouchEffect consumes, and release
 * tears everything down.
 */
package com.baidu.input.ime.toucheffect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;

import com.baidu.input.ime.ImePref;
import com.baidu.input.pub.Global;

import java.util.Arrays;

public abstract class AbsTouchEffect implements ITouchEffect {
    protected static SoundPool soundPool;
    /**
     * Slot per key; -1 marks an empty slot. It is built with getSoundCount entries only while
     * null, so only release lets it be rebuilt.
     */
    protected static int[] soundIds;
    /**
     * Key-press volume, 0.1 per sound level, so level 5 gives 0.5.
     */
    protected static float volume;

    protected static Vibrator vibrator;
    /**
     * Volume passed to playSound; onLoadSuccess also uses it when the default sound finishes
     * loading in autoLoad mode.
     */
    protected static float touchVolume;

    /**
     * One-shot flags: setEffectType sets them and playTouchEffect clears each before use, so each
     * key press needs its own setEffectType call.
     */
    protected static boolean soundEnabled;
    protected static boolean vibrateEnabled;

    protected static int vibrateDuration;
    /**
     * Sound mode the pool was built for; -1 forces updateDevice to release and rebuild on the next
     * configure.
     */
    protected static int lastMode;

    private HandlerThread soundThread;
    private Handler soundHandler;

    /**
     * Runs parallel to soundIds and marks which samples have finished loading; it is reset
     * whenever a new pool is built.
     */
    private boolean[] soundLoaded;

    protected SoundPool.OnLoadCompleteListener loadListener;

    protected int streamType;
    /**
     * Retry budget for failed loads: set to 20 when a pool is created and reduced by one per
     * reload attempt.
     */
    protected int pendingLoads = 0;

    protected AudioManager audioManager = (AudioManager)Global.getAppContext()
            .getSystemService(Context.AUDIO_SERVICE);
    protected int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    /**
     * Without a headset, a ring volume at or above max * volumeThreshold plays at volume *
     * volumeScale, and a muted ring plays silently. Anything between plays at 1. For example, with
     * a maximum of 15 the threshold is 1.5, so ring 1 plays at 1 and ring 2 or more plays scaled.
     */
    protected double volumeThreshold = 0.1;
    protected double volumeScale = 1;

    protected int effectType = 0;
    /**
     * Sample id waiting for its load to finish so it can play right away; only type 4 sets it.
     */
    private int pendingSoundId = -1;
    protected int lastSoundId = -1;

    @Override
    public void playTouchEffect(final Context context, int key) {
        // A key at or past the end of soundIds throws inside the try below and is swallowed.
        if (key < 0) {
            return;
        }

        // A false flag means the receiver saw a change or nothing has configured yet. Setting
        // lastMode to -1 makes updateDevice release and rebuild the pool for the current output.
        if (!HeadsetPlugReceiver.stateChanged) {
            lastMode = -1;
            configure(context, false);
            HeadsetPlugReceiver.stateChanged = true;
        }

        if (soundEnabled) {
            soundEnabled = false;
            try {
                // 添加对headsetConnected的判断，如果没有连接headset，将使用当前音量
                if (soundIds != null && soundIds[key] != -1) {
                    float tmpVolume = volume;
                    if (!HeadsetPlugReceiver.headsetConnected) {
                        int stream = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        if (stream >= max * volumeThreshold) {
                            tmpVolume = (float) (volume * volumeScale);
                        } else if (stream == 0) {
                            tmpVolume = 0;
                        } else {
                            tmpVolume = 1;
                        }
                    }

                    // The key goes as the message code and the volume as a Float object for the
                    // handler thread. Without the thread, the sound plays on the caller's thread.
                    if (soundThread != null) {
                        soundHandler.obtainMessage(key, Float.valueOf(tmpVolume)).sendToTarget();
                    } else {
                        playSoundWithVolume(key, tmpVolume);
                    }
                }
            } catch (Exception ignore) {
            }
        }
        if (vibrateEnabled) {
            vibrateEnabled = false;
            vibrator.vibrate(vibrateDuration);
        }
    }

    @Override
    public void playSound(final Context context, float volume) {
        // Preview path: the volume is stored first so that the reconfigure below, which builds the
        // pool with autoLoad, can play the default sound once it loads.
        touchVolume = volume;
        if (!HeadsetPlugReceiver.stateChanged) {
            HeadsetPlugReceiver.stateChanged = true;
            lastMode = -1;
        }
        configure(context, true);
        // 检测音效

        float tmpVolume = volume;

        // Same ring-volume scaling as playTouchEffect.
        if (!HeadsetPlugReceiver.headsetConnected) {
            int stream = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            if (stream >= max * volumeThreshold) {
                tmpVolume = (float) (volume * volumeScale);
            } else if (stream == 0) {
                tmpVolume = 0;
            } else {
                tmpVolume = 1;
            }
        }

        try {
            // If the default sample is still loading, onLoadSuccess plays it with touchVolume once
            // loading completes.
            int soundId = getDefaultSoundId();
            if (soundId != -1) {
                soundPool.play(soundId, tmpVolume, tmpVolume, 0, 0, 1);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void configure(final Context context, boolean reconfigure) {
        // The application context is what init's load listener captures for later reloads.
        Context ctx = context.getApplicationContext();

        if (reconfigure) {
            enable(ctx);
        } else {

            updateDevice(ctx);
        }
    }

    @Override
    public int getStyle(int effectType) {
        return 1;
    }

    public void refreshSoundLevel() {

        ImePref.soundLevel = SoundUtils.getSoundLevel();
    }

    @Override
    public void pause() {
        if (soundPool != null) {
            soundPool.autoPause();
        }

        soundEnabled = false;
        pendingSoundId = -1;
    }

    @Override
    public int loadSound(String path, final SoundPool.OnLoadCompleteListener listener) {
        int ret = 0;
        if (soundPool != null) {
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    listener.onLoadComplete(pool, sampleId, status);
                    pool.setOnLoadCompleteListener(loadListener);
                }
            });
            ret = soundPool.load(path, 1);
        }
        return ret;
    }

    @Override
    public void unloadSound(int soundId) {
        if (soundPool != null) {
            soundPool.unload(soundId);
        }
    }

    @Override
    public void setEffectType(int effectType) {
        this.effectType = effectType;

        // Types 4 and 5 never vibrate; vibration also needs a positive vibrate level and the
        // vibrator that updateDevice obtains.
        vibrateEnabled = effectType != 4
                && effectType != 5
                && ImePref.vibrateLevel > 0
                && vibrator != null;

        boolean exclusive = false;
        // Active music playback blocks the key sound only when streamType is the ring stream.
        if (streamType == AudioManager.STREAM_RING
                && audioManager != null) {
            exclusive = audioManager.isMusicActive();
        }

        soundEnabled = ImePref.soundLevel > 0
                && soundPool != null
                && soundIds != null
                && !exclusive;
    }

    @Override
    public int isSpecialKey(int key) {
        // Returns 1 when bits 16 to 23 of the key equal 0x0F; for example, 0x000F0041 gives 1 and
        // 0x00100041 gives 0.
        return (key & 0x00FF0000) == 0x000F0000 ? 1 : 0;
    }

    protected abstract int getStyleSoundIndex();

    public abstract int getSoundMode();

    public abstract byte getSoundCount();

    public abstract int getDefaultSoundId();

    public abstract void reloadSound(Context context, int soundIndex, int position);

    public abstract void loadSounds(Context context);

    @Override
    public int playLoaded(int soundId) {
        return (soundPool != null) ? soundPool.play(soundId, volume, volume, 0, 0, 1) : 0;
    }

    /**
     * Types 4 and 5 pause the pool's other streams first. An unloaded sample is queued in
     * pendingSoundId only for type 4, so onLoadSuccess plays it later; other types drop the press.
     */
    protected void playSoundWithVolume(int key, float tmpVolume) {

        if (effectType == 4
                || effectType == 5) {
            soundPool.autoPause();
        }

        if (!soundLoaded[key]) {
            if (effectType == 4) {
                pendingSoundId = soundIds[key];
            }
        } else {
            soundPool.play(soundIds[key], tmpVolume, tmpVolume, 0, 0, 1);

        }
    }

    /**
     * A mode change releases the old pool. A new one is built only when touchVolume is positive,
     * and then with autoLoad so the default sound plays once loaded.
     */
    protected void enable(Context context) {

        if (lastMode != getSoundMode()) {
            release();
        }
        if (touchVolume > 0) {
            init(context, true);
            lastMode = getSoundMode();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void updateDevice(Context context) {
        // Releasing when sound is off means a zero level leaves no pool behind.
        if (lastMode != getSoundMode() || ImePref.soundLevel <= 0) {
            release();
        }
        refreshSoundLevel();
        if (ImePref.soundLevel > 0) {
            // Assumes a headset, then clears the flag only when the Bluetooth headset profile
            // reports disconnected (0). Wired headsets are not checked here.
            if (!HeadsetPlugReceiver.headsetConnected) {
                HeadsetPlugReceiver.headsetConnected = true;
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (Global.sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                            && adapter != null) {
                        int state = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                        if (state == 0) {
                            HeadsetPlugReceiver.headsetConnected = false;
                        }
                    }
                } catch (Throwable ignore) {
                }
            }

            init(context, false);
            lastMode = getSoundMode();
            volume = 0.1f * ImePref.soundLevel;
        }
        if (ImePref.vibrateLevel > 0) {
            if (vibrator == null) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }

            if (ImePref.vibrateLevel == 0) {
                vibrateDuration = 0;
            } else {
                // Duration is 10 ms per vibrate level; for example, level 3 vibrates for 30 ms.
                vibrateDuration = ImePref.vibrateLevel * 10;
            }
        } else {
            // Dropping the vibrator also keeps setEffectType from enabling vibration.
            vibrator = null;
            vibrateDuration = 0;
        }
    }

    /**
     * Id tables are allocated only when absent and the count is positive; with a count of 0
     * nothing is built and no thread starts. A pool with two streams is created only when none
     * exists, and its load state is reset before loadSounds fills soundIds.
     */
    private void init(final Context context, final boolean autoLoad) {
        byte count = getSoundCount();
        if (soundIds == null && count > 0) {
            soundIds = new int[count];
            soundLoaded = new boolean[count];
            Arrays.fill(soundIds, -1);
            Arrays.fill(soundLoaded, false);
        }
        if (soundIds != null) {
            if (soundPool == null) {
                pendingLoads = 20;

                streamType = getStreamType();
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final AudioAttributes attributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .build();
                    soundPool = new SoundPool.Builder()
                            .setMaxStreams(2)
                            .setAudioAttributes(attributes)
                            .build();
                } else {
                    soundPool = new SoundPool(2, streamType, 0);
                }

                Arrays.fill(soundLoaded, false);
                pendingSoundId = -1;
                // The listener is registered before loadSounds so that the completions of those
                // loads reach it.
                if (Global.sdkInt >= Build.VERSION_CODES.FROYO) {
                    loadListener = new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                            if (status != 0) {
                                onLoadFailed(context, sampleId);
                            } else {
                                onLoadSuccess(sampleId, autoLoad);
                            }
                        }
                    };

                    soundPool.setOnLoadCompleteListener(loadListener);
                }

                loadSounds(context);
            }
            // Runs even when the pool already existed, because the thread belongs to this instance
            // while the pool is shared.
            startSoundThread();
        }
    }

    private void startSoundThread() {
        if (soundThread == null) {
            soundThread = new HandlerThread("soundplay");
            soundThread.start();
            soundHandler = new Handler(soundThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    float tmpVolume;
                    if (msg == null || msg.obj == null) {
                        return;
                    }
                    try {
                        // msg.obj is the Float sent by playTouchEffect; parsing its string form
                        // recovers the value.
                        tmpVolume = Float.parseFloat(String.valueOf(msg.obj));
                        playSoundWithVolume(msg.what, tmpVolume);
                    } catch (Exception ignore) {
                    }
                }
            };
        }
    }

    protected int getStreamType() {
        return HeadsetPlugReceiver.headsetConnected ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_SYSTEM;
    }

    /**
     * Clears a waiting press for the failed sample, then, while retries remain, asks the subclass
     * to reload the slot holding that id. The failed id is passed as soundIndex and the slot as
     * position.
     */
    public void onLoadFailed(Context ctx, int soundId) {
        if (soundId == pendingSoundId) {
            pendingSoundId = -1;
        }
        if (soundIds == null || pendingLoads <= 0)
            return;

        for (int i = 0; i < soundIds.length; i++) {
            if (soundIds[i] == soundId) {
                --pendingLoads;
                reloadSound(ctx, soundId, i);
                return;
            }
        }
    }

    /**
     * Marks the matching slot as loaded. With autoLoad, the default sound plays at touchVolume if
     * this sample is the default one. A press waiting in pendingSoundId plays at the key volume.
     */
    public void onLoadSuccess(int soundId, boolean autoLoad) {
        if (soundIds == null) {

            return;
        }
        int index = -1;
        for (int i = 0; i < soundIds.length; ++i) {
            if (soundIds[i] == soundId) {
                index = i;
                break;
            }
        }
        if (index == -1) {

            return;
        }
        soundLoaded[index] = true;
        if (autoLoad) {
            int defaultSoundId = getDefaultSoundId();
            if (defaultSoundId == -1)
                return;

            for (int i = 0; i < soundIds.length; i++) {
                if ((soundIds[i] == soundId) && defaultSoundId == soundId) {
                    soundPool.play(defaultSoundId, touchVolume, touchVolume, 0, 0, 1f);
                    break;
                }
            }
        }

        if (pendingSoundId != -1 && soundId == pendingSoundId) {
            pendingSoundId = -1;
            soundPool.play(soundId, volume, volume, 0, 0, 1f);
        }
    }

    @Override
    public void release() {
        // Unloads each filled slot before releasing the pool, then nulls the shared state so the
        // next init rebuilds it. The static fields are cleared too, so release through any
        // instance affects every other instance.
        if (soundPool != null) {
            if (soundIds != null) {
                for (int i : soundIds) {
                    if (i != -1) {
                        soundPool.unload(i);
                    }
                }
            }
            soundPool.release();
        }
        if (soundThread != null)
            soundThread.quit();
        soundThread = null;
        soundHandler = null;
        soundPool = null;
        soundIds = null;
        soundLoaded = null;
        soundEnabled = false;
        vibrateEnabled = false;

    }
}
