package com.baidu.input.emotion.type.ar.armake.materialtask;

import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.aremotion.SetPackageCallback;
import com.baidu.input.aremotion.framework.ARCamera;

/**
 * Loads AR material packages into the camera one after another, off the UI thread.
 */
public class MaterialLoadThread extends HandlerThread {

    private final ARCamera camera;
    private Handler handler;

    public MaterialLoadThread(ARCamera camera) {
        super("MaterialLoadThread");
        this.camera = camera;
    }

    public void setARPackagePath(String packagePath, SetPackageCallback callback) {
        post(() -> camera.setARPackagePath(packagePath, callback));
    }

    public void clearMaterial() {
        post(camera::clearAREmotion);
    }

    /**
     * Stops after the tasks already queued.
     */
    public void release() {
        quitSafely();
    }

    private synchronized void post(Runnable task) {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        handler.post(task);
    }
}
