/*
 * Renders the engine's Live2D models each frame and, while recording is on, reads rendered frames
 * back as RGBA bytes for a callback. Other threads hand work to the GL thread through a
 * single-slot main task and a queued task list. At the start of each frame both are moved into
 * pendingTasks under their own locks, then run there without a lock. Recording state is guarded by
 * this object's monitor, and a new FrameRecorder is built on every surface change.
 */
package com.baidu;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.baidu.aremotion.BuildConfig;
import com.baidu.aremotion.RecordingCallback;
import com.baidu.aremotion.StartRecordCallback;
import com.baidu.aremotion.StopRecordCallback;
import com.baidu.input.aremotion.framework.performance.AvgCostTime;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RecordingRenderer implements GLSurfaceView.Renderer, FrameCaptureListener {

    private DrawHost liveEngine;
    private int width;
    private int height;

    /**
     * A frame takes whatever task is set here and clears it, so at most one task is handed over
     * per frame.
     */
    private RunnableHolder mainQueue;
    private List<Runnable> queuedTasks;
    /**
     * Only touched on the GL thread, so it needs no lock.
     */
    private List<Runnable> pendingTasks;
    private BackgroundTexture background;
    private FrameRecorder frameRecorder;

    private boolean recording;
    private RecordingCallback recordingCallback;
    private int recordWidth;
    private int recordHeight;
    private int maxFps = 0;
    /**
     * Time of the last delivered readback in milliseconds, read and written only in
     * onFrameCaptured.
     */
    private long lastRecordTime = 0L;
    private float offsetX = 0f;
    private float offsetY = 0f;
    private StartRecordCallback startCallback;
    private StopRecordCallback stopCallback;
    private AvgCostTime renderCostTimer;
    public RecordingRenderer(DrawHost liveEngine) {
        this.liveEngine = liveEngine;
       
        this.mainQueue = new RunnableHolder();
        this.pendingTasks = new ArrayList<>();
        this.queuedTasks = new ArrayList<>();
        renderCostTimer = new AvgCostTime();
    }
 
    private void runPendingTasks() {
        transferMainTask();
        transferQueuedTasks();

        // Tasks run without holding either queue lock, so a task may queue more work; that work
        // waits for the next frame.
        if (this.pendingTasks != null && this.pendingTasks.size() > 0) {
            for (Runnable task : this.pendingTasks) {
                if (task != null) {
                    task.run();
                }
            }
            this.pendingTasks.clear();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The engine hears of the new size before the camera's screen rect is read for the
        // projection below.
        liveEngine.onSurfaceChanged(gl, width, height );

        gl.glViewport(0, 0, width, height);

        this.width = width;
        this.height = height;

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        ViewCamera viewCamera = liveEngine.getCamera();
        gl.glOrthof(viewCamera.getScreenLeft(),viewCamera.getScreenRight(),viewCamera.getScreenBottom(),viewCamera.getScreenTop(),
                0.5f,-0.5f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // A new recorder is built for each surface change; if recording is already on, it gets the
        // stored record size here, since setRecording only pushed it to the old one.
        this.frameRecorder = new FrameRecorder(gl);
        this.frameRecorder.setSurfaceSize(width, height);
        synchronized (this) {
            if (recording) {
                this.frameRecorder.setRecordSize(recordWidth, recordHeight);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        long start = System.currentTimeMillis();

        // Queued tasks run before the clear and the draw, so their changes show in this frame.
        runPendingTasks();

        gl.glClear(gl.GL_COLOR_BUFFER_BIT);

        liveEngine.beginFrame(gl);

        gl.glMatrixMode(gl.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glDisable(gl.GL_DEPTH_TEST);
        gl.glDisable(gl.GL_CULL_FACE);

        gl.glEnable(gl.GL_BLEND);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is blending for premultiplied alpha, and the clear
        // color is fully transparent.
        gl.glBlendFunc(gl.GL_ONE, gl.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(gl.GL_TEXTURE_2D);
        gl.glEnableClientState(gl.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(gl.GL_VERTEX_ARRAY);

        gl.glTexParameterx(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_WRAP_S, gl.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_WRAP_T, gl.GL_CLAMP_TO_EDGE);

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glPushMatrix();
        // The camera matrix is multiplied inside a push/pop pair, so the modelview stack is back
        // to identity after the models are drawn.
        gl.glMultMatrixf(liveEngine.getCamera().getArray(), 0);
        for (int i = 0; i < liveEngine.getModelCount(); i++) {
            ModelItem item = liveEngine.getModel(i);
            PoseState ps = liveEngine.getPoseState();

            // A model is updated only when it is initialized and not busy, but it is drawn every
            // frame; the flag tells draw whether this frame updated it.
            boolean hasJustUpdate = item.isInitialized() && !item.isBusy();
            if (hasJustUpdate) {
                item.update(ps, liveEngine.getFrameState(), liveEngine);
            }
            item.draw(gl, background, this, frameRecorder, isRecording(), hasJustUpdate);
        }
        gl.glPopMatrix();

        if (BuildConfig.DEBUG) {
            Log.v("xh", "onDrawFrame:" + (System.currentTimeMillis() - start));
        }
        if (renderCostTimer != null) {
            // The elapsed milliseconds include the queued tasks as well as the drawing.
            renderCostTimer.update((int) (System.currentTimeMillis() - start));
        }
    }

    public  float getRenderAvgCostTime(){
        return (renderCostTimer != null)?renderCostTimer.getAverage():0;
    }
    public void loadBackground(GL10 gl,String fileName) {
        // The old texture is released first; if the file fails to open, background stays null.
        if (this.background != null) {
            background.release(gl);
            this.background = null;
        }

        try {
            InputStream is = AssetStreams.open(fileName);
            this.background = new BackgroundTexture(gl, is);
            // The quad spans ±2, the same bounds as the camera's maximum screen rect.
            this.background.setRect(-2f, 2f, -2f,2f);
            this.background.setTexRect(0f, 1f, 0f, 1f);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
   
    public void queueMainTask(Runnable runnable) {
        synchronized (mainQueue) {
            mainQueue.setRunnable(runnable);
        }
    }

    
    public void addQueuedTask(Runnable r) {
        synchronized (this.queuedTasks) {
            this.queuedTasks.add(r);
        }
    }


    private void transferMainTask() {
        if (mainQueue != null) {
            synchronized (mainQueue) {
                if (mainQueue.getRunnable() != null) {
                    this.pendingTasks.add(mainQueue.getRunnable());
                    mainQueue.clearRunnable();
                }
            }
        }
    }



    private void transferQueuedTasks() {
        synchronized (queuedTasks) {
            this.pendingTasks.addAll(this.queuedTasks);
            this.queuedTasks.clear();
        }
    }

    public void setMaxFps(int maxFps) {
        synchronized (this) {
            this.maxFps = maxFps;
        }
    }

    public void setRecordHeight(int height) {
        synchronized (this) {
            this.recordHeight = height;
        }
    }

    public void setRecordWidth(int width) {
        synchronized (this) {
            this.recordWidth = width;
        }
    }

    /**
     * Callbacks run inside the lock on the calling thread, and the stop callback always gets true.
     * The record size reaches the recorder when enabling after a surface exists, or on a surface
     * change while recording, so set width and height first.
     */
    public void setRecording(boolean enable) {
        synchronized (this) {
            this.recording = enable;

            if (enable && startCallback!=null) {
                startCallback.onStart();
            }

            if (!enable && stopCallback!=null) {
                stopCallback.onStop(true);
            }

            if (enable && frameRecorder!=null) {
                frameRecorder.setRecordSize(recordWidth, recordHeight);
            }
        }
    }

    public boolean isRecording() {
        synchronized (this) {
            return recording;
        }
    }

    public void setRecordingCallback(RecordingCallback callback) {
        this.recordingCallback = callback;
    }

    @Override
    public void onFrameCaptured(GL10 gl10) {
        if (isRecording()) {
            final long currentTime = System.currentTimeMillis();
            // maxFps of 0 means no frame rate limit
            if (maxFps==0 || currentTime - lastRecordTime >= 1000/maxFps) {
                // The stamp advances even when no callback is set, so the throttle still applies.
                lastRecordTime = currentTime;

                synchronized (this) {
                    if (recordingCallback != null) {

                        // Read under the lock so the record size cannot change between readback
                        // and delivery.
                        byte[] bytes = readPixels(gl10);
                        recordingCallback.onDataReceived(bytes, bytes.length, recordWidth, recordHeight,
                                false);
                    }
                }
            }
        }
    }

    private byte[] readPixels(GL10 gl10) {
        // Each pixel takes four RGBA bytes, so 720x1280 needs 3,686,400; a heap buffer is used so
        // array() returns the backing bytes.
        ByteBuffer buffer = ByteBuffer.allocate(recordWidth * recordHeight * 4);

        // glReadPixels starts at the lower-left corner, so the bottom row comes first.
        gl10.glReadPixels(0, 0, recordWidth, recordHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        return buffer.array();
    }
    public void setStartCallback(StartRecordCallback callback) {
        this.startCallback = callback;
    }

    public void setStopCallback(StopRecordCallback callback) {
        this.stopCallback = callback;
    }
}
