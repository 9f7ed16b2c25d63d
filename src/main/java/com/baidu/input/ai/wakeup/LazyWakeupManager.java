/*
 * Turns gyroscope and linear-acceleration readings into wake and cancel callbacks for one shared
 * listener. Gyroscope events integrate the first axis into an angle summed over the last 1.5 s. A
 * negative sum calls triggerWakeup, which notifies only if the latest acceleration event flagged
 * both a wake gesture and shake-level motion, and a sum above 30 degrees cancels an active
 * trigger. Acceleration events low-pass the second and third axes, then run gesture, flick and
 * shake checks that share lastMotionTime. start registers both sensors, and stop resets state,
 * drops the listener and unregisters.
 */
package com.baidu.input.ai.wakeup;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.AiPrefKeys;
import com.baidu.DensityUtils2;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class LazyWakeupManager implements SensorEventListener {

    /**
     * One sliding-window sample: gyroscope entries use angle and timestamp, acceleration entries
     * use magnitude and timestamp.
     */
    class SensorData {
        public float magnitude;
        public double angle;
        public long timestamp;
    }

    private static volatile LazyWakeupManager instance;
    /**
     * enabled gates only start; triggered records that onWakeup fired and onCancel has not yet
     * followed.
     */
    private boolean enabled = true, triggerEnabled = true, started = false, triggered = false;
    private SensorManager sensorManager;
    private Sensor gyroSensor, accelSensor;

    private double gyroAngleSum = 0;
    private float accelSum;

    private boolean wakeCandidate = false, motionFlag = false;
    private long lastGyroTimestamp, wakeTimestamp, lastMotionTime;

    private LinkedList<SensorData> gyroWindow, accelWindow;

    /**
     * Previous low-pass outputs, fed back as the old value on the next acceleration event; reset
     * does not clear them.
     */
    private float lastFilteredX, lastFilteredY;

    private int wakeupType;
    private LazyWakeupListener listener;

    private LazyWakeupManager() {
        sensorManager = (SensorManager) Global.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        gyroWindow = new LinkedList<>();
        accelWindow = new LinkedList<>();
    }

    /**
     * Double-checked lazy creation, then enabled is recomputed from the preference and the skip
     * check on every call. A changed preference therefore applies at the next getInstance, but an
     * instance already started keeps its sensor registrations.
     */
    public static LazyWakeupManager getInstance() {
        if (instance == null) {
            synchronized (LazyWakeupManager.class) {
                if (instance == null) {
                    instance = new LazyWakeupManager();
                }
            }
        }
        boolean enabled = PreferenceManager.defaultPreference.getBoolean(AiPrefKeys.lazyWakeupKey, false) &&
                !DensityUtils2.shouldSkipLazyWakeup();
        instance.setEnabled(enabled);

        return instance;
    }

    /**
     * Registers for both sensors once; calls while disabled or already started do nothing.
     */
    public void start() {
        if (enabled && !started) {
            sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME);
            started = true;
        }
    }

    /**
     * Clears detection state before unregistering so a later start begins with empty windows and
     * no pending trigger; the listener is dropped even when not started, so setListener is needed
     * again after stop.
     */
    public void stop() {
        reset();
        listener = null;
        if (started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
    }

    public void reset() {
        gyroAngleSum = 0;
        triggered = false;
        lastGyroTimestamp = 0;
        wakeTimestamp = 0;
        wakeCandidate = false;
        lastMotionTime = 0;
        gyroWindow.clear();
        accelWindow.clear();
    }

    public void setListener(LazyWakeupListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        float x = values[0];
        int type = event.sensor.getType();
        switch (type) {
            case Sensor.TYPE_GYROSCOPE : {
                // The first gyroscope event after reset only records its timestamp, because an
                // angle needs an interval.
                if (lastGyroTimestamp != 0) {
                    // 角速度 rad/s -> rad, 时间戳单位为纳秒
                    double radius = x * (event.timestamp - lastGyroTimestamp) * 9.999999717180685e-10;
                    // Example: 1 rad/s over a 20,000,000 ns gap gives about 0.02 rad.
                    SensorData data = new SensorData();
                    data.angle = radius;
                    data.timestamp = event.timestamp;
                    gyroWindow.addLast(data);
                    // Drops samples more than 1.5 s older than the newest; the newest has age zero
                    // and stays, so getFirst never meets an empty list.
                    while (event.timestamp - gyroWindow.getFirst().timestamp
                            > 1.5 * TimeUnit.SECONDS.toNanos(1)) {
                        gyroAngleSum -= gyroWindow.getFirst().angle;
                        gyroWindow.removeFirst();
                    }
                    // The sum is rebuilt from the samples left in the window, so it equals their
                    // total whatever the running subtraction did.
                    gyroAngleSum = 0;
                    for (SensorData data2 : gyroWindow) {
                        gyroAngleSum += data2.angle;
                    }
                    double angleSum = Math.toDegrees(gyroAngleSum);
                    // Any net negative rotation in the window, e.g. -0.01 rad or about -0.57
                    // degrees, is a wake attempt while untriggered; above +30 degrees a trigger is
                    // undone, and from 0 to 30 nothing changes.
                    if (angleSum < 0) {
                        if (!triggered) {
                            triggerWakeup(1);
                        }
                    } else if (angleSum > 30) {
                        if (triggered) {
                            cancel();
                        }
                    }
                }
                lastGyroTimestamp = event.timestamp;
                break;
            }
            case Sensor.TYPE_LINEAR_ACCELERATION : {
                // 低通滤波
                float filteredX = lowPass(values[1], lastFilteredX);
                float filteredY = lowPass(values[2], lastFilteredY);
                // detectWakeGesture runs before checkFlick, so it measures against a flick from an
                // earlier event, never the current one; wakeCandidate reflects only this latest
                // event.
                wakeCandidate = detectWakeGesture(filteredX, filteredY, event.timestamp);
                checkFlick(filteredX, filteredY, event.timestamp);
                motionFlag = isShakeMotion(filteredX, filteredY, event.timestamp);
                lastFilteredX = filteredX;
                lastFilteredY = filteredY;
                break;
            }
        }
    }

    /**
     * Sums |x|+|y| over the last second; shake-level means the total lies strictly between 20 and
     * 120, e.g. 40 samples of 1.0 give 40 and pass, 150 give 150 and fail.
     */
    private boolean isShakeMotion(float x, float y, long timestamp) {
        float add = Math.abs(x) + Math.abs(y);
        accelSum += add;
        SensorData data = new SensorData();
        data.magnitude = add;
        data.timestamp = timestamp;
        accelWindow.addLast(data);
        while (timestamp - accelWindow.getFirst().timestamp > TimeUnit.SECONDS.toNanos(1)) {
            accelSum -= accelWindow.getFirst().magnitude;
            accelWindow.removeFirst();
        }
        accelSum = 0;
        for (SensorData data2 : accelWindow) {
            accelSum += data2.magnitude;
        }
        return accelSum > 20 && accelSum < 120;
    }

    /**
     * Accepts a stroke with both axes at least 0.1 in size, combined size at least 1, x positive
     * and y negative, 0.3 to 0.8 s after the last flick; a flick at t passes at t+0.5 s but fails
     * at t+0.2 s or t+1 s. Success zeroes lastMotionTime, so the next gesture needs a new flick.
     */
    private boolean detectWakeGesture(float x, float y, long timestamp) {
        if (Math.abs(x) < 0.1 || Math.abs(y) < 0.1) {
            return false;
        }
        if (Math.abs(x) + Math.abs(y) < 1) {
            return false;
        }
        if (x < 0 || y > 0) {
            return false;
        }
        // 两次最短间隔必须超过0.3秒
        if (timestamp - lastMotionTime < 0.3 * TimeUnit.SECONDS.toNanos(1)) {
            return false;
        }
        // 第一次和第二次之间不能超过0.8s
        if (timestamp - lastMotionTime > 0.8 * TimeUnit.SECONDS.toNanos(1)) {
            return false;
        }
        wakeTimestamp = timestamp;
        lastMotionTime = 0;
        return true;
    }

    /**
     * Records the time of the mirror stroke, x negative and y positive with the same size limits;
     * onSensorChanged ignores the return value.
     */
    private boolean checkFlick(float x, float y, long timestamp) {
        if (Math.abs(x) < 0.1 || Math.abs(y) < 0.1) {
            return false;
        }
        if (Math.abs(x) + Math.abs(y) < 1) {
            return false;
        }
        if (x > 0 || y < 0) {
            return false;
        }
        lastMotionTime = timestamp;
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setTriggerEnabled(boolean enabled) {
        this.triggerEnabled = enabled;
    }

    /**
     * Notifies and sets triggered only when triggering is enabled and the latest acceleration
     * event set both wakeCandidate and motionFlag; otherwise the call is dropped and the next
     * negative-angle gyroscope event retries.
     */
    private void triggerWakeup(int type) {
        if (triggerEnabled) {
            if (wakeCandidate && motionFlag) {
                if (listener != null) {
                    listener.onWakeup();
                }
                wakeupType = type;
                triggered = true;
            }
        }
    }

    /**
     * Clears triggered after notifying, so a later negative angle can wake again.
     */
    private void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
        triggered = false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Smoothing that keeps 90% of the previous output: old 0 and new 1 give 0.1, then 0.19 on the
     * next equal reading.
     */
    private float lowPass(float newData, float oldData) {
        return 0.9f * oldData + 0.1f * newData;
    }

    /**
     * getDefaultSensor returns null when the device lacks that sensor type.
     */
    public boolean hasSensors() {
        return gyroSensor != null && accelSensor != null;
    }

    public interface LazyWakeupListener {
        void onWakeup();
        void onCancel();
    }
}
