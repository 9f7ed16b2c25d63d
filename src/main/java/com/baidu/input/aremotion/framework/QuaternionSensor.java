/*
 * Tracks device orientation from the rotation vector sensor as a quaternion. Construction starts a
 * dedicated handler thread that receives the sensor events. setActive and deactivate register and
 * unregister the listener, and GPURenderer reads the latest value through getQuaternion on each
 * frame. destroy unregisters the listener and quits the thread.
 */
package com.baidu.input.aremotion.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

public class QuaternionSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor sensor;
    private HandlerThread handlerThread;
    private Handler handler;
    private float[] quaternion = new float[4];
    private boolean active = false;
    private Context mContext;

    public QuaternionSensor(Context context) {
        this.mContext = context;
        init();
    }

    /**
     * Returns the live array that onSensorChanged writes into, not a copy; the lock guards only
     * the moment of the reference read.
     */
    public float[] getQuaternion() {
        synchronized (QuaternionSensor.class){
            return quaternion;
        }
    }

    /**
     * Registers at game rate on the handler thread, and the active flag keeps repeated calls from
     * registering twice. Does nothing when the device has no rotation vector sensor.
     */
    public void setActive(){
        if(!active && sensor != null && handler != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME, handler);
            active = true;
        }
    }

    public void deactivate(){
        if(active && sensor != null) {
            sensorManager.unregisterListener(this, sensor);
            active = false;
        }
    }

    private void init() {
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // getDefaultSensor yields null when the device lacks this sensor, which is why
            // setActive checks sensor.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            handlerThread = new HandlerThread("devicesensor");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // getQuaternionFromVector fills w, x, y, z; the copy below reorders this to x, y, z, w,
        // the order the native call receives.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            float[] values = new float[4];
            SensorManager.getQuaternionFromVector(values, event.values);
            // The lock is the class object, so it is shared by every instance.
            synchronized (QuaternionSensor.class) {
                quaternion[0] = values[1];
                quaternion[1] = values[2];
                quaternion[2] = values[3];
                quaternion[3] = values[0];
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void destroy() {
        if (sensorManager != null) {
            if (active)
                sensorManager.unregisterListener(this);
        }
        handler.removeCallbacksAndMessages(null);
        handlerThread.quit();
    }

}
