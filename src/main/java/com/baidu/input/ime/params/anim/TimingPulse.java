/*
 * Drives per-frame callbacks for animation receivers on a looper thread. Each thread gets one
 * TimingPulse and one frame handler through ThreadLocals, and both throw if first requested on a
 * thread without a looper. addReceiver registers a receiver and posts a shared runnable if no
 * frame is pending. Each frame calls every receiver's onPulse with the uptime clock, drops those
 * that return true and reposts itself while any returned false. Frames come from Choreographer on
 * API 16 and later, otherwise from a Handler delay of 17 ms, about one frame at 60 Hz.
 */
package com.baidu.input.ime.params.anim;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

import com.baidu.input.common.utils.RomUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class TimingPulse
{
    static class LowApiAnimHandler extends AnimHandler
    {

        private Handler mHandler;

        public void postFrame(Runnable runnable)
        {
            if(mHandler != null)
                mHandler.postDelayed(runnable, 17L);
        }

        public LowApiAnimHandler()
        {
            super();
            // new Handler() binds to the looper of the constructing thread, which createHandler
            // has already checked exists.
            mHandler = new Handler();
        }
    }

    static class HighApiAnimHandler extends AnimHandler
    {

        private Choreographer.FrameCallback frameCallback;
        private Choreographer choreographer;

        // The callback is created once and keeps running the first runnable it was given.
        @SuppressLint("NewApi")
        public void postFrame(final Runnable runnable)
        {
            if(null == frameCallback)
                frameCallback = new Choreographer.FrameCallback() {

                    public void doFrame(long l)
                    {
                        runnable.run();
                    }
                };
            // Choreographer runs a posted callback once, on the next frame, so every frame has to
            // post again.
            choreographer.postFrameCallback(frameCallback);
        }

        @SuppressLint("NewApi")
        public HighApiAnimHandler()
        {
            super();
            choreographer = Choreographer.getInstance();
        }
    }

    static abstract class AnimHandler
    {
        /**
         * Built lazily on the first getInstance call on each thread, so the handler always
         * schedules on that thread's looper.
         */
        private static final ThreadLocal<AnimHandler> threadHandler = new ThreadLocal() {

            protected Object initialValue()
            {
                return createHandler();
            }

            protected AnimHandler createHandler()
            {
                if(Looper.myLooper() == null)
                    throw new IllegalStateException("The current thread must have a looper!");
                if(RomUtil.isSdkAtLeast16())
                    return new HighApiAnimHandler();
                else
                    return new LowApiAnimHandler();
            }
        };

        public abstract void postFrame(Runnable runnable);

        public static AnimHandler getInstance()
        {
            return threadHandler.get();
        }

        AnimHandler()
        {
            super();
        }
    }


    private long frameTime;
    /**
     * Prevents posting the frame runnable twice; it is set when a frame is posted and cleared only
     * when a frame finds no receiver still running.
     */
    private boolean pulseScheduled;
    /**
     * Created on first addReceiver, and guarded by the TimingPulse class lock both when adding and
     * when iterating.
     */
    private ArrayList<IPulseReceiver> receivers;
    private Runnable frameRunnable;
    private AnimHandler animHandler;
    private static final ThreadLocal<TimingPulse> threadInstance = new ThreadLocal() {

        protected Object initialValue()
        {
            return createInstance();
        }

        protected TimingPulse createInstance()
        {
            if(Looper.myLooper() == null)
                throw new IllegalStateException("The current thread must have a looper!");
            else
                return new TimingPulse();
        }
    };

    public TimingPulse()
    {
        frameTime = 0L;
        pulseScheduled = false;
    }

    public static TimingPulse getInstance()
    {
        return threadInstance.get();
    }

    /**
     * Must run on a looper thread, since the handler is fetched through the thread-local on first
     * use. A receiver already in the list is not added twice.
     */
    public void addReceiver(IPulseReceiver ipulsereceiver)
    {
        if(animHandler == null)
            animHandler = AnimHandler.getInstance();
        synchronized(TimingPulse.class)
        {
            if(receivers == null)
                receivers = new ArrayList<>();
            if(!receivers.contains(ipulsereceiver))
                receivers.add(ipulsereceiver);
        }
        // Created once and reused, so every posted frame runs the same receiver loop against the
        // shared list.
        if(frameRunnable == null)
            frameRunnable = new Runnable() {

                // Receivers that report completion are dropped; pulsing continues while any remain.
                public void run()
                {
                    boolean flag;
                    frameTime = SystemClock.uptimeMillis();
                    synchronized(TimingPulse.class)
                    {
                        Iterator iterator = receivers.iterator();
                        flag = true;
                        while(iterator.hasNext())
                        {
                            IPulseReceiver receiver = (IPulseReceiver)iterator.next();
                            // Null entries are neither pulsed nor removed and do not keep pulsing
                            // alive.
                            if(receiver != null)
                            {
                                // Removal goes through the iterator, so dropping a finished
                                // receiver mid-loop does not throw.
                                if(!receiver.onPulse(frameTime))
                                    flag = false;
                                else
                                    iterator.remove();
                            }
                        }
                    }

                    // Example: with two receivers, one returning true and one false, the first is
                    // removed and a new frame is posted for the second.
                    if(!flag)
                        animHandler.postFrame(frameRunnable);
                    else
                        pulseScheduled = false;
                }
            };
        // If a frame is already pending, the new receiver is picked up by that frame's loop
        // instead.
        if(!pulseScheduled)
        {
            pulseScheduled = true;
            animHandler.postFrame(frameRunnable);
        }
    }
}
