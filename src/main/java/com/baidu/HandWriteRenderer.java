/*
 * Turns touch events into ink on a GLSurfaceView by way of two offscreen texture-backed
 * framebuffers. The UI thread copies each MotionEvent into a task on a concurrent queue, and
 * onDrawFrame on the GL thread drains that queue for about 10 ms per frame. Moves are drawn into
 * framebuffer A as Bézier-smoothed lines of brush stamps whose width comes from
 * StrokeWidthCalculator. When a stroke ends and alpha is at most 0.999, A is composited into B, B
 * is shown and the pairs swap; otherwise A is shown directly. The surface callbacks must run first
 * to create the buffers, and nothing is set up when the framebuffer extension is missing.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import com.carelife.handwriter.HandWriteView;
import com.carelife.handwriter.task.HandWriteTaskType;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * 手写画板
 * */
public class HandWriteRenderer implements GLSurfaceView.Renderer {

    /**
     * Set once textures and framebuffers exist, so setupSurface knows to delete the old ones
     * before recreating them on a resize.
     */
    private boolean initialized = false;
    /**
     * Two texture/framebuffer pairs: strokes are drawn into framebufferA, and after a composite
     * the A and B handles trade places.
     */
    private int textureA;
    private int framebufferA;

    private int textureB;
    private int framebufferB;

    /**
     * One curve shared by all strokes; handleEvent restarts it on the first move of each stroke.
     */
    private BezierCurve bezier = new BezierCurve();
    private BrushRenderer brushRenderer = null;
    private HandWriteView view = null;

    /**
     * Written by the UI thread (onTouch, reset, restart) and read by the GL thread in onDrawFrame,
     * which is why a concurrent queue is used.
     */
    private ConcurrentLinkedQueue<HandWriteTask> taskQueue = new ConcurrentLinkedQueue<HandWriteTask>();

    private MotionEvent lastEvent = null;
    /**
     * Null between strokes and created on the down event. drawCurve also uses it as the output of
     * evaluate, so after a curve is drawn it holds the curve's end point rather than the raw touch
     * point.
     */
    private BezierCurve.Point lastPoint = null;
    private double speed = 0;
    /**
     * Holds the width computed for the previous sample; it is reset to strokeWidth on down and fed
     * back to the next width calculation.
     */
    private double lastAngle;
    /**
     * Density-scaled length of the previous move; it is passed to StrokeWidthCalculator as the
     * previous speed.
     */
    private double lastDistance = 0;
    private double strokeWidth;
    /**
     * Sum of move lengths in the current stroke; if it is still below 0.1 at the up event, the
     * stroke is drawn as a single dot.
     */
    private double totalDistance = 0;
    private double density;
    /**
     * Number of brush steps skipped between stamps in drawSegment: 0 stamps every step, 1 stamps
     * every second step.
     */
    private int dotInterval = 1;

    /**
     * Power-of-two sizes at least as large as the view, so the view covers only part of each
     * texture.
     */
    private int textureWidth;
    private int textureHeight;

    /**
     * Null disables clipping; the edges themselves count as outside.
     */
    private Rect clipRect;

    /**
     * Events since the down: the down leaves it at 1, so the first move calls setCurve and later
     * moves call addPoint.
     */
    private int strokeCount;
    /**
     * Stroke opacity; above 0.999 strokes stay in A and are shown directly, otherwise each
     * finished stroke is composited at this value.
     */
    private float alpha = 0.8f;

    private FrameTimer frameTimer = new FrameTimer();
    private boolean firstFrame = true;

    /**
     * reset queues an erase, so the first frame that processes tasks starts from a cleared buffer.
     */
    public HandWriteRenderer(HandWriteView view) {
        brushRenderer = new BrushRenderer();
        this.view = view;
        reset();
    }

    /**
     * @param density
     *            View 的 Densisy
     */
    public void setDensity(double density) {
        // Must be positive before moves arrive, because handleEvent divides by it and only logs an
        // error when it is not.
        this.density = density;
    }

    /**
     * @param strokeWidth
     *            笔触大小
     */
    public void setStrokeWidth(double strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * @param clipRect
     *            设置笔触可绘制的区域
     */
    public void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
    }

    /**
     * @param dotInterval
     *            设置绘制间隔
     */
    public void setDotInterval(int dotInterval) {
        this.dotInterval = dotInterval;
    }

    /**
     * @param x
     * @param y
     * @return 点是否在可绘范围内
     */
    private boolean isInsideClip(float x, float y) {
        // Strict comparisons, so a point exactly on an edge is treated as outside.
        return clipRect == null
                || (x > clipRect.left && x < clipRect.right
                        && y > clipRect.top && y < clipRect.bottom);
    }

    /**
     * @param event
     * @return 点是否在可绘范围内
     */
    private boolean isInsideClip(MotionEvent event) {
        return clipRect == null
                || (event.getX() > clipRect.left
                        && event.getX() < clipRect.right
                        && event.getY() > clipRect.top && event.getY() < clipRect.bottom);
    }

    /**
     * Only queues the erase; the clear happens later on the GL thread, after any tasks already in
     * the queue.
     */
    public void reset() {
        frameTimer.reset();
        taskQueue.add(EraseTask.getInstance());
    }

    /**
     * Drops pending tasks before queuing the erase, so nothing queued earlier gets drawn.
     */
    public void restart() {
        taskQueue.clear();
        reset();
    }

    /**
     * 添加touch 事件
     * @param event
     */
    public void onTouch(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN)
            frameTimer.reset();

        // A copy is queued because the GL thread reads the event later, after the framework may
        // have recycled the original.
        final MotionEvent eventCopy = MotionEvent.obtain(event);

        // Only ACTION_UP becomes an up task; every other action, including down, becomes a draw
        // task.
        if (event.getAction() == MotionEvent.ACTION_UP)
            taskQueue.add(new UpMotionTask(eventCopy));
        else
            taskQueue.add(new DrawMotionTask(eventCopy));
    }

    public void clearTasks() {
        taskQueue.clear();
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        frameTimer.start();

        // clear the framebuffer
        gl.glClearColor(0, 0, 0, 0);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;

        // render to the framebuffer
        gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebufferA);

        // A batch that blends into B ends the frame's task work, so B is shown and A and B trade
        // places before later tasks run in the next frame.
        boolean swapped = false;
        // About 10 ms of task work per frame; anything left in the queue runs in later frames.
        long start = System.currentTimeMillis();

        while (!swapped && System.currentTimeMillis() - start <= 10) {

            // peek rather than poll, so the head task's type picks which batch loop consumes it.
            HandWriteTask task = taskQueue.peek();
            if (task == null)
                break;

            switch (task.getTaskType()) {

                case DRAW_MOTION_EVENT_TASK: {
                    // Consumes this task and every draw task directly behind it, stopping at the
                    // first task of another type; the time budget is not checked inside the batch.
                    HandWriteTask tmpTask = taskQueue.poll();
                    while (tmpTask != null) {
                        MotionEvent event = ((DrawMotionTask) tmpTask).getEvent();
                        if (event != null)
                            handleEvent(gl, event);
                        tmpTask = taskQueue.peek();
                        tmpTask = (tmpTask != null && tmpTask
                                .getTaskType() == HandWriteTaskType.DRAW_MOTION_EVENT_TASK) ? taskQueue.poll() : null;
                    }
                    swapped = false;
                    break;
                }

                case UP_MOTION_EVENT_TASK: {
                    // Same batching for consecutive up tasks, followed by at most one composite
                    // for the whole batch.
                    HandWriteTask tmpTask = taskQueue.poll();
                    while (tmpTask != null) {
                        MotionEvent event = ((UpMotionTask) tmpTask).getEvent();
                        if (event != null)
                            handleEvent(gl, event);
                        tmpTask = taskQueue.peek();
                        tmpTask = (tmpTask != null && tmpTask
                                .getTaskType() == HandWriteTaskType.UP_MOTION_EVENT_TASK) ? taskQueue.poll() : null;
                    }
                    // With the default alpha of 0.8 the else branch runs, so each finished stroke
                    // ends the frame's task work.
                    if (alpha > 0.999) {
                        swapped = false;
                    } else {
                        drawPending(gl);
                        swapped = true;
                    }
                    break;
                }

                // Removes only the head, so several queued erases are handled one per pass of the
                // outer loop.
                case ERASE_TASK: {
                    HandWriteTask tmpTask = taskQueue.poll();
                    if (tmpTask != null) {
                        gl.glClearColor(0, 0, 0, 0);
                        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
                        brushRenderer.draw(gl, 0, 0, 1f, 2);
                        swapped = false;
                    }
                    break;
                }
            }
        }
        // Rebinds the default framebuffer (the screen) before the chosen texture is drawn to it.
        gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);

        if (!swapped) {
            brushRenderer.draw(gl, GL10.GL_TEXTURE0, textureA, view.getWidth(),
                    view.getHeight(), textureWidth, textureHeight, 1f);
        } else {
            brushRenderer.draw(gl, GL10.GL_TEXTURE0, textureB, view.getWidth(),
                    view.getHeight(), textureWidth, textureHeight, 1f);
            int tmpFB = framebufferA;
            framebufferA = framebufferB;
            framebufferB = tmpFB;
            int tmpTX = textureA;
            textureA = textureB;
            textureB = tmpTX;
        }

        frameTimer.end();

    }

    /**
     * Binds B, clears it only on the first composite after surface creation, draws A into it at
     * the stroke alpha, then rebinds A and clears it so the next stroke starts empty. framebufferA
     * is left bound, and onDrawFrame relies on that until it binds the screen.
     */
    private void drawPending(GL10 gl) {

        ((GL11ExtensionPack) gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebufferB);

        if (firstFrame) {
            gl.glClearColor(0, 0, 0, 0);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            firstFrame = false;
        }

        brushRenderer
                .draw(gl, textureB, textureA, view.getWidth(), view.getHeight(),
                        textureWidth, textureHeight, alpha);

        ((GL11ExtensionPack) gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebufferA);

        gl.glClearColor(0, 0, 0, 0);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

    }

    /**
     * Advances the stroke by one event. A down, or any event arriving with no stroke in progress,
     * resets the stroke state and may stamp a dot, while a move extends the curve and draws it. An
     * up is handled after either branch and either finishes the curve or draws a dot for a tap.
     */
    private void handleEvent(GL10 gl, MotionEvent event) {

        if (event.getActionMasked() != MotionEvent.ACTION_DOWN
                && lastPoint != null) {

            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) { // 移动

                double x = lastPoint.x;
                double y = lastPoint.y;

                if (density <= 0)
                    Log.e(HandWriteView.class.getName(),
                            "density=" + density
                                    + ", you should call IHandWriter.init(density,"
                                    + "width,height) first!");

                // Length in density-independent units, measured from the end of the last drawn
                // curve. Example: density 2 and a 40-pixel move give 20, so pieces = 20 / 10 + 1 =
                // 3.
                double distance = Math.hypot((event.getX() - x) / density,
                        (event.getY() - y) / density);
                int pieces = (int) distance / 10 + 1;

                double newSpeed = distance
                        / (event.getEventTime() - lastEvent.getEventTime());
                // newAngle receives the width for this sample, limited relative to the previous
                // width held in lastAngle.
                double newAngle = StrokeWidthCalculator.computeStrokeWidth(lastPoint.x,
                        lastPoint.y, event.getX(), event.getY(),
                        strokeWidth, lastAngle, lastDistance);

                // On the first move the curve starts at the down point with the down width.
                if (strokeCount < 2) {
                    this.speed = newSpeed;
                    bezier.setCurve(x, y, lastAngle, event.getX(),
                            event.getY(), newAngle);
                } else {
                    bezier.addPoint(event.getX(), event.getY(), newAngle);
                }

                this.speed = (this.speed + newSpeed) / 2;

                lastAngle = newAngle;
                lastDistance = distance;
                totalDistance += lastDistance;
                drawCurve(gl, pieces);
            }
        } else {
            // 按下
            lastAngle = strokeWidth;
            lastDistance = 0;
            totalDistance = 0;
            // A fresh object is needed because lastPoint is set to null at the end of every
            // stroke.
            lastPoint = new BezierCurve.Point();
            lastPoint.set(event.getX(), event.getY(), strokeWidth);

            strokeCount = 0;

            // Only this down dot checks the clip rectangle.
            if (isInsideClip(event)) {
                drawDot(gl, event.getX(), event.getY(), strokeWidth);
            }
        }

        // Runs after the branch above, so an up with no stroke in progress first passes through
        // the down branch, which sets lastPoint.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {

            double x = lastPoint.x;
            double y = lastPoint.y;

            // Example: a tap with no moves leaves totalDistance at 0, so only a dot at lastPoint
            // is drawn.
            if (totalDistance < 0.1) {
                drawDot(gl, x, y, strokeWidth);
            } else {
                double endX = event.getX();
                double endY = event.getY();

                double distance = Math.hypot((endX - x) / density, (endY - y)
                        / density);
                // Here distance * density converts back to pixels before dividing, so a 40-pixel
                // gap gives 40 / 10 + 1 = 5 pieces.
                int pieces = (int) (distance * density) / 10 + 1;

                // Pressure 0 tapers the stroke to zero width at the release point. addPoint's
                // segment is drawn up to the new midpoint, then end's segment covers the rest.
                bezier.addPoint(endX, endY, 0);
                drawCurve(gl, pieces);
                bezier.end();
                drawCurve(gl, pieces);
            }

            // Null marks that no stroke is in progress, which sends the next non-down event to the
            // down branch.
            lastPoint = null;
            speed = 0;
        }

        lastEvent = event;

        strokeCount++;
    }

    /**
     * Samples the current Bézier segment at evenly spaced t values and joins them with straight
     * stamped segments. Example: 4 pieces evaluates t = 0, then 0.25, 0.5 and 0.75 in the loop,
     * then exactly 1, so the curve ends on the segment end whatever rounding the step accumulates.
     */
    private void drawCurve(GL10 gl, int pieces) {

        pieces = Math.min(10, pieces);

        // Evaluating into lastPoint also leaves it at the curve end for the next distance
        // measurement in handleEvent.
        bezier.evaluate(lastPoint, 0);
        double lastX = lastPoint.x;
        double lastY = lastPoint.y;
        double lastP = lastPoint.pressure;

        for (double step = 1.0 / pieces; step < 1.0; step += 1.0 / pieces) {
            bezier.evaluate(lastPoint, step);
            drawSegment(gl, lastX, lastY, lastP, lastPoint.x, lastPoint.y, lastPoint.pressure);
            lastX = lastPoint.x;
            lastY = lastPoint.y;
            lastP = lastPoint.pressure;
        }

        bezier.evaluate(lastPoint, 1);
        drawSegment(gl, lastX, lastY, lastP, lastPoint.x, lastPoint.y, lastPoint.pressure);
    }

    /**
     * Stamps the brush along a straight line at roughly one-pixel steps and interpolates width
     * linearly; the end point itself is not stamped, and the next segment's first stamp covers it.
     */
    private void drawSegment(GL10 gl, double x0, double y0, double p0,
            double x1, double y1, double p1) {

        double dist = Math.hypot(x1 - x0, y1 - y0);
        float stepX = (float) ((x1 - x0) / dist);
        float stepY = (float) ((y1 - y0) / dist);
        float stepP = (float) ((p1 - p0) / dist);

        float x = (float) x0;
        float y = (float) y0;
        float p = (float) p0;

        // Example: from (0,0) to (3,4), dist is 5, so i runs 0..4 with steps (0.6, 0.8); with
        // dotInterval 1 only i = 0, 2, 4 are stamped. A zero-length segment stamps nothing.
        for (int i = 0; i < dist; ++i) {
            if (isInsideClip(x, y) && i % (dotInterval + 1) == 0)
                brushRenderer.draw(gl, x, y, p, 1);
            x += stepX;
            y += stepY;
            p += stepP;
        }
    }

    /**
     * Loads the identity into the modelview matrix so that no earlier transform shifts the dot.
     */
    private void drawDot(GL10 gl, double x, double y, double p) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        brushRenderer.draw(gl, (float) x, (float) y, (float) p, 2);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Without the framebuffer-object extension no buffers are created for the new size.
        if (!gl.glGetString(GL10.GL_EXTENSIONS).contains("GL_OES_framebuffer_object"))
            return;
        setupSurface(gl, width, height);
    }

    /**
     * Starts at 2, so the result is always at least 2. Example: 720 gives 1024, and 1024 stays
     * 1024.
     */
    private int nextPowerOfTwo(int size) {
        int nextLevel = 1;
        while ((1 << nextLevel) < size)
            ++nextLevel;
        return 1 << nextLevel;
    }

    /**
     * Attaches a 16-bit depth renderbuffer and the given texture as the color target, throws if
     * the framebuffer is incomplete, and rebinds the default framebuffer before returning.
     */
    private int createFramebuffer(GL10 gl, int width, int height,
            int colorTexture) {

        GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;

        // generate framebuffer
        int[] framebufferBuffer = new int[1];
        gl11ep.glGenFramebuffersOES(1, framebufferBuffer, 0);
        int framebuffer = framebufferBuffer[0];

        // generate render buffer
        int[] renderbufferBuffer = new int[1];
        gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebuffer);
        gl11ep.glGenRenderbuffersOES(1, renderbufferBuffer, 0);
        int renderbuffer = renderbufferBuffer[0];
        gl11ep.glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, renderbuffer);
        gl11ep.glRenderbufferStorageOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, GL11ExtensionPack.GL_DEPTH_COMPONENT16,
                width, height);
        gl11ep.glFramebufferRenderbufferOES(
                GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_DEPTH_ATTACHMENT_OES,
                GL11ExtensionPack.GL_RENDERBUFFER_OES, renderbuffer);

        gl11ep.glFramebufferTexture2DOES(
                GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES,
                GL10.GL_TEXTURE_2D, colorTexture, 0);

        int status = gl11ep.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
        if (status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES)
            throw new RuntimeException("Framebuffer is not complete: "
                    + Integer.toHexString(status));

        gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);

        return framebuffer;
    }

    /**
     * Looks up the depth renderbuffer attached to the framebuffer so it can be deleted along with
     * it; the color texture is deleted separately.
     */
    private void deleteFramebuffer(GL10 gl, int framebuffer) {
        GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
        int[] renderbuffers = new int[1];
        gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebuffer);
        gl11ep.glGetFramebufferAttachmentParameterivOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
                GL11ExtensionPack.GL_DEPTH_ATTACHMENT_OES,
                GL11ExtensionPack.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME_OES, renderbuffers, 0);
        gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
        gl11ep.glDeleteRenderbuffersOES(renderbuffers.length, renderbuffers, 0);
        int[] framebuffers = new int[] { framebuffer };
        gl11ep.glDeleteFramebuffersOES(framebuffers.length, framebuffers, 0);
    }

    /**
     * Allocates an RGBA texture with no initial data, linear filtering and edge clamping, and
     * leaves it bound to GL_TEXTURE_2D.
     */
    private int createTexture(GL10 gl, int width, int height) {
        int[] textureBuffer = new int[1];

        gl.glGenTextures(1, textureBuffer, 0);
        int texture = textureBuffer[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_CLAMP_TO_EDGE);

        return texture;
    }

    private void deleteTexture(GL10 gl, int texture) {
        int[] textures = new int[] { texture };
        gl.glDeleteTextures(textures.length, textures, 0);
    }

    /**
     * Textures get power-of-two sizes while the viewport and projection use the view size. The
     * orthographic projection puts the origin at the top left with y growing downward, matching
     * touch coordinates.
     */
    private void setupSurface(GL10 gl, int width, int height) {

        // On a resize the old buffers are freed before the new ones are created.
        if (initialized)
            releaseBuffers(gl);

        initialized = true;

        textureWidth = nextPowerOfTwo(width);
        textureHeight = nextPowerOfTwo(height);

        textureA = createTexture(gl, textureWidth, textureHeight);
        framebufferA = createFramebuffer(gl, textureWidth, textureHeight,
                textureA);

        textureB = createTexture(gl, textureWidth, textureHeight);
        framebufferB = createFramebuffer(gl, textureWidth, textureHeight,
                textureB);

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, width, height, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);

        gl.glDisable(GL10.GL_DITHER);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);

        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
                GL10.GL_BLEND);
        // Blending with GL_ONE and GL_ONE_MINUS_SRC_ALPHA assumes premultiplied-alpha colors.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // The new textures start with undefined contents, so an erase is queued; stroke state and
        // pending tasks are kept.
        reset();
    }

    private void releaseBuffers(GL10 gl) {
        deleteFramebuffer(gl, framebufferA);
        deleteTexture(gl, textureA);
        deleteFramebuffer(gl, framebufferB);
        deleteTexture(gl, textureB);
        initialized = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Without offscreen framebuffers, brush setup and buffer creation are both skipped.
        final String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        if (!extensions.contains("GL_OES_framebuffer_object")) {
            Log.e(HandWriteView.class.getName(),
                    "Framebuffer is not supported!", null);
            return;
        }

        // Makes drawPending clear B once before its first composite.
        firstFrame = true;

        brushRenderer.init(gl, view.getContext());
        setupSurface(gl, view.getWidth(), view.getHeight());
    }

    /**
     * 设置笔触资源
     * @param resource
     */
    public void setResource(int resource) {
        brushRenderer.setResource(resource);
    }

    /**
     * 设置笔触Bitmap
     * @param bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        brushRenderer.setBitmap(bitmap);
    }

    /**
     * @param alpha
     *            设置透明度
     */
    public void setStrokeAlpha(float alpha) {
        this.alpha = alpha;
    }

}
