/*
 * Holds process-wide voice settings in one lazily created singleton: the Android Context, a debug
 * flag and a test-server flag. BaiduVoiceModelImpl reads these when it is constructed and again on
 * each start() and event, so a setter takes effect on the next read.
 */
package com.baidu.input.voice.common;

import android.content.Context;

public class VoiceConfig {
    /**
     * volatile so that a thread passing the unsynchronized null check sees a fully constructed
     * object.
     */
    private static volatile VoiceConfig instance = null;
    private boolean useTestServer;
    private boolean storagePermissionRequired;
    private Context mContext;
    private boolean mDebug;

    private VoiceConfig() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from both creating one.
     */
    public static VoiceConfig getInstance() {
        if (instance == null) {
            synchronized (VoiceConfig.class) {
                if (instance == null) {
                    instance = new VoiceConfig();
                }
            }
        }
        return instance;
    }

    public void setUseTestServer(boolean useTestServer) {
        this.useTestServer = useTestServer;
    }

    /**
     * Set this before start() in debug mode, which calls getFilesDir() on it with no null check;
     * hasPermissions also passes it to checkSelfPermission.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public boolean isDebug() {
        return mDebug;
    }

    /**
     * The test flag picks between the two addresses; getBackupServerUrl chooses by the same flag.
     */
    public String getServerUrl() {
        return useTestServer ? "http://audiotest.voice.example/v23" : "https://vse.voice.example/v2";
    }

    public String getBackupServerUrl() {
        return useTestServer ? "http://audiotest.voice.example/v23" : "https://vse.voice.example/v2";
    }

    public boolean needsStoragePermission() {
        return storagePermissionRequired;
    }
}
