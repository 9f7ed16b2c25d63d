/*
 * Runs a one-shot particle effect, drawn either in a container view or in a system overlay window.
 * onStart reads a ParticleAnimParam, builds a drawing view, fills a pool of idle particles and a
 * list of initializers and modifiers, then starts a Timer driven by TimingPulse. Each frame moves
 * particles from the idle pool into the active list at the emit rate, updates them, returns dead
 * ones to the pool and asks the view to redraw. When the timer ends, the system either stops
 * itself or leaves the particles on screen with a close button. stop removes the views, clears
 * state and unregisters from ParticleSystemManager.
 */
package com.baidu.input.ime.paneleasteregg.particle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.ServiceLocator3;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.gif.AnimationListener;
import com.baidu.input.ime.paneleasteregg.particle.initializer.AccelerationInitializer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.AlphaInitializer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.AlphaSpeedInitializer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.BezierInitiazer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.Imageinitializer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.KeyFrameInitiazer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.ParticleInitializer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.Rectinitializer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.RotationInitiazer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.RotationSpeedInitializer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.ScaleInitializer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.ScaleSpeedInitializer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.SpeeddModuleAndRangeInitializer;
import com.baidu.input.ime.paneleasteregg.particle.modifier.AlphaKeyFrameModifier;
import com.baidu.input.ime.paneleasteregg.particle.modifier.BezierModifier;
import com.baidu.input.ime.paneleasteregg.particle.modifier.ParticleModifier;
import com.baidu.input.ime.paneleasteregg.particle.modifier.RotationKeyFrameModifier;
import com.baidu.input.ime.paneleasteregg.particle.modifier.ScaleKeyFrameModifier;
import com.baidu.input.ime.paneleasteregg.particle.modifier.XKeyFrameModifier;
import com.baidu.input.ime.paneleasteregg.particle.modifier.YKeyFrameModifier;
import com.baidu.input.ime.params.AbsAnimTarget;
import com.baidu.input.ime.params.ParticleAnimParam;
import com.baidu.input.ime.params.anim.AnimPainter;
import com.baidu.input.ime.params.anim.IPulseReceiver;
import com.baidu.input.ime.params.anim.TimingPulse;
import com.baidu.input.skinrender.R;
import com.baidu.StatisticsManager2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem extends AbsAnimTarget implements
        ParticleField.DetachListener {
    private ParticleAnimParam animParam;
    private WindowManager windowManager;
    private ImageView closeButton;
    private ParticleField drawingView;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Pixel height of the system status bar, or -1 when the platform resource is not found.
     */
    private int statusBarHeight = -1;
    /**
     * Two-element arrays created by setupDrawingView and passed to the container factory, the
     * drawing view and the close button; drawingSize[0] and [1] are the width and height used to
     * scale the spawn rect and the rect initializer.
     */
    private int[] drawingSize;
    private int[] drawingOffset;
    /**
     * Length of the spawning phase in ms; updateParticles treats -1 as no time limit.
     */
    private long durationMs;
    /**
     * Particles per ms, computed as emitRate/1000, so 25 per second gives 0.025.
     */
    private float spawnRatePerMs;

    private int particleCount;
    private int emitRate;
    /**
     * 0 emits over time through startTimed; 1 emits every particle at once through startInstant.
     */
    private int mode;
    private long startDelay;
    private float density;
    /**
     * 1 to 3 draw in a container view; 4 draws in a window added through the WindowManager.
     */
    private int drawMode;
    private Timer timer;

    /**
     * When true, the end of the timer stops the system; when false, the particles stay on screen
     * with a close button.
     */
    private boolean stopRequested;

    /**
     * Spawn rectangle in drawing-view pixels, filled by setSpawnRect.
     */
    private int spawnLeft;
    private int spawnTop;

    private int spawnRight;
    private int spawnBottom;

    /**
     * Number of particles activated since start, compared against spawnRatePerMs times elapsed ms
     * to pace spawning.
     */
    private int spawnedCount;

    private ViewGroup mParentView;

    private long lastFrameTime = 0;

    private boolean mIsStarted = false;

    private boolean finished = false;

    private Random random = new Random();

    private int[] location = new int[2];

    private List<ParticleModifier> modifiers = new ArrayList<ParticleModifier>();

    private List<ParticleInitializer> initializers = new ArrayList<ParticleInitializer>();

    /**
     * Pool of reusable particles; spawnParticle takes from the front and updateParticles returns
     * dead ones to the end.
     */
    private ArrayList<Particle> idleParticles = new ArrayList<Particle>();

    /**
     * Particles currently updated and drawn; the same list is handed to the drawing view, and
     * removals happen under its lock.
     */
    private ArrayList<Particle> activeParticles = new ArrayList<Particle>();

    private List<AnimationListener> listeners = new ArrayList<AnimationListener>();

    /**
     * Density is taken as horizontal dpi over 160, so 320 xdpi gives the factor 2 that
     * scaleByDensity applies.
     */
    public ParticleSystem() {
        super();
        density = ServiceLocator3.getContext()
                .getResources().getDisplayMetrics().xdpi / 160.0F;

        int id = ServiceLocator3.getContext().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = ServiceLocator3.getContext()
                    .getResources().getDimensionPixelSize(id);
        }
    }

    public void setAnimParam(ParticleAnimParam param) {
        this.animParam = param;
    }

    /**
     * Converts a density-independent value to pixels, e.g. 5 at density 2 gives 10; applied only
     * to speeds and accelerations.
     */
    private float scaleByDensity(float value) {
        return density * value;
    }

    private void setStartDelay(long delay) {
        startDelay = delay;
    }

    /**
     * Appends count fresh particles to the idle pool without clearing it first, so reset must run
     * between uses.
     */
    private void initParticles(int count) {
        particleCount = count;
        for (int i = 0; i < particleCount; i++) {
            idleParticles.add(new Particle());
        }
    }

    private void setEmitRate(int ratePerSecond) {
        emitRate = ratePerSecond;
    }

    /**
     * Any value outside 0..1 falls back to 0, the timed mode.
     */
    private void setMode(int mode) {
        this.mode = mode;

        if (mode > 1 || mode < 0) {
            this.mode = 0;
        }
    }

    /**
     * A mode of 0 is treated as 1. Any previous drawing view is first detached from its container
     * or window so it is not left on screen, and then new size and offset arrays are made. Modes 1
     * to 3 create a container through the view locator and a field in its context. Mode 4 creates
     * a field for a window plus fresh layout params, which showViews fills in.
     */
    private void setupDrawingView(int drawingMode) {
        this.drawMode = drawingMode == 0 ? 1 : drawingMode;

        if (drawingView != null) {
            if (mParentView != null && drawingView.getParent() == mParentView) {
                mParentView.removeView(drawingView);
            } else if (mParentView == null && windowManager != null) {
                windowManager.removeView(drawingView);
            }
        }

        drawingSize = new int[2];
        drawingOffset = new int[2];

        switch (drawMode) {
            case 1:
            case 2:
            case 3:
                mParentView = ServiceLocator3.getViews()
                        .createContainer(drawMode, drawingSize,
                                drawingOffset);
                drawingView = new PanelParticleField(drawingSize,
                        drawingOffset, mParentView.getContext(), this);
                break;

            case 4:
                windowManager = (WindowManager) (ServiceLocator3
                        .getContext().getSystemService(Context.WINDOW_SERVICE));
                layoutParams = new WindowManager.LayoutParams();
                drawingView = new PanelParticleField(drawingSize,
                        drawingOffset, ServiceLocator3.getContext(), this);
                break;

            case 0:
                if (drawingView == null) {
                    throw new IllegalStateException("DrawingView is null");
                } else {
                    drawingSize[0] = drawingView.getWidth();
                    drawingSize[1] = drawingView.getHeight();
                }
                break;

            default:
                break;
        }
    }

    private void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    /**
     * Removes null entries from the caller's list in place, and adds an image initializer only if
     * at least one drawable is left.
     */
    private void addImageInitializer(List<Drawable> bitmaps) {
        if (bitmaps != null) {
            Iterator<Drawable> iterator = bitmaps.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == null) {
                    iterator.remove();
                }
            }
            if (bitmaps.size() != 0) {
                initializers.add(new Imageinitializer(bitmaps));
            }
        }
    }

    /**
     * Gives the initializer the full drawing area; drawingSize must already be set by
     * setupDrawingView.
     */
    private void addRectInitializer() {
        initializers.add(new Rectinitializer(new Rect(0, 0,
                drawingSize[0], drawingSize[1])));
    }

    /**
     * The Bezier initializer and its modifier are added as a pair; a null list adds neither.
     */
    private void addBezierInitializer(List<BezierInitiazer.BezierLine> lines) {
        if (lines != null) {
            initializers.add(new BezierInitiazer(lines));
            addModifier(new BezierModifier());
        }
    }

    /**
     * Raises maxAngle by whole turns until it is not below minAngle, so 300 to 30 becomes 300 to
     * 390 and the range crosses 0 degrees instead of being inverted. Speeds are scaled to pixels;
     * angles are not.
     */
    private void addSpeedRangeInitializer(float minSpeed, float maxSpeed,
                                          int minAngle, int maxAngle) {
        while (maxAngle < minAngle) {
            maxAngle = maxAngle + 360;
        }
        initializers.add(new SpeeddModuleAndRangeInitializer(scaleByDensity(minSpeed),
                scaleByDensity(maxSpeed), minAngle, maxAngle));
    }

    private void addScaleInitializer(float scaleMin, float scaleMax) {
        initializers.add(new ScaleInitializer(scaleMin, scaleMax));
    }

    private void addScaleSpeedInitializer(float scaleSpeedX, float scaleSpeedY) {
        initializers.add(new ScaleSpeedInitializer(scaleSpeedX, scaleSpeedY));
    }

    public void addAlphaInitializer(int alphaMin, int alphaMax) {
        initializers.add(new AlphaInitializer(alphaMin, alphaMax));
    }

    public void addAlphaSpeedInitializer(float minAlpha, float maxAlpha) {
        initializers.add(new AlphaSpeedInitializer(minAlpha, maxAlpha));
    }

    public void addRotationInitializer(int rotationMin, int rotationMax) {
        initializers.add(new RotationInitiazer(rotationMin, rotationMax));
    }

    public ParticleSystem addRotationSpeedInitializer(float rotationSpeedMin, float rotationSPeedMax) {
        initializers.add(new RotationSpeedInitializer(rotationSpeedMin, rotationSPeedMax));
        return this;
    }

    /**
     * Accelerations are scaled by density; the angles are passed unchanged.
     */
    public void addAccelerationInitializer(float minAcceleration, float maxAcceleration, int minSpeedAngle, int maxSpeedAngle) {
        initializers.add(new AccelerationInitializer(scaleByDensity(minAcceleration), scaleByDensity(maxAcceleration), minSpeedAngle, maxSpeedAngle));
    }

    /**
     * Each key-frame method adds an initializer together with its matching modifier, and only when
     * times, key values and move values are all non-null; flags may be null.
     */
    public void addXKeyFrame(long[] frameTime, float[] keyValue, float[] moveValue, byte[] flags) {
        if (frameTime != null && keyValue != null && moveValue != null) {
            initializers.add(new KeyFrameInitiazer.XKeyFrameInitizer(frameTime, keyValue, moveValue, flags));
            modifiers.add(new XKeyFrameModifier());
        }
    }

    public void addYKeyFrame(long[] frameTime, float[] keyValue, float[] moveValue, byte[] flags) {
        if (frameTime != null && keyValue != null && moveValue != null) {
            initializers.add(new KeyFrameInitiazer.YKeyFrameInitizer(frameTime, keyValue, moveValue, flags));
            modifiers.add(new YKeyFrameModifier());
        }
    }

    public void addScaleKeyFrame(long[] frameTime, float[] keyValue, float[] moveValue, byte[] flags) {
        if (frameTime != null && keyValue != null && moveValue != null) {
            initializers.add(new KeyFrameInitiazer.ScaleKeyFrameinitizer(frameTime, keyValue, moveValue, flags));
            modifiers.add(new ScaleKeyFrameModifier());
        }
    }

    public void addAlphaKeyFrame(long[] frameTime, float[] keyValue, float[] moveValue, byte[] flags) {
        if (frameTime != null && keyValue != null && moveValue != null) {
            initializers.add(new KeyFrameInitiazer.AlphaKeyFrameinitizer(frameTime, keyValue, moveValue, flags));
            modifiers.add(new AlphaKeyFrameModifier());
        }
    }

    public void addRotationKeyFrame(long[] frameTime, float[] keyValue, float[] moveValue, byte[] flags) {
        if (frameTime != null && keyValue != null && moveValue != null) {
            initializers.add(new KeyFrameInitiazer.RotationKeyFrameinitizer(frameTime, keyValue, moveValue, flags));
            modifiers.add(new RotationKeyFrameModifier());
        }
    }

    /**
     * A null listener is not stored and yields false.
     */
    @Override
    public boolean addListener(AnimationListener listener) {
        return listener != null ? listeners.add(listener) : false;
    }

    @Override
    public void setPainter(AnimPainter animation){

    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void remove() {

    }

    /**
     * True between a start that passed the API check and the following stop or completion.
     */
    @Override
    public boolean isRunning() {
        return mIsStarted && !finished;
    }

    @Override
    public boolean isStarted() {
        return mIsStarted;
    }

    @Override
    public boolean isCompleted() {
        return finished;
    }

    /**
     * A started system is stopped first, which clears its state, so the restart builds everything
     * anew.
     */
    @Override
    protected void onRestart() {
        if (mIsStarted) {
            stop();
        }
        start();
    }

    /**
     * Clears particles, initializers, modifiers and counters so that onStart can append a fresh
     * set; listeners, animParam and view references are kept.
     */
    @Override
    public void reset() {
        mIsStarted = false;
        finished = false;

        spawnedCount = 0;

        idleParticles.clear();
        initializers.clear();
        modifiers.clear();
        stopRequested = false;

        activeParticles.clear();

        emitRate = 0;
        spawnTop = 0;
        spawnLeft = 0;
        spawnBottom = 0;
        spawnRight = 0;
        durationMs = 0;
        timer = null;

        drawMode = 0;
        particleCount = 0;
        mode = 0;
        startDelay = 0;
    }

    /**
     * Only the first call after a start has any effect. Listeners get onAnimationStep, and the
     * timer is flagged as cancelled. Views are removed and initializers cleaned before reset,
     * because reset empties the initializer list that clearEffect walks.
     */
    @Override
    public void stop() {
        if (!finished) {
            for (AnimationListener listener : listeners) {
                listener.onAnimationStep();
            }
            mIsStarted = false;
            cancel();
            clearEffect();
            reset();
            // Set after reset, which clears it, so the system reads as completed once stopped.
            finished = true;
            ParticleSystemManager.unregister(this);
        }
    }

    @Override
    protected void onStart() {
        // On API 10 and lower the effect is not shown, and the system reports itself completed at
        // once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mIsStarted = false;
            finished = true;
        } else {
            mIsStarted = true;
            finished = false;
            animParam.loadDrawables();
            // Order matters here. The drawing view must exist before the rect initializer and the
            // spawn rect read drawingSize, the mode must be set before the branch below, and
            // particles must be pooled before starting. The param fields feed the setters as
            // written: particleCount selects the drawing mode, startDelay the emit mode, loopCount
            // the particle count, repeatMode the emit rate and interval the start delay.
            setupDrawingView(animParam.particleCount);
            addRectInitializer();
            setMode(animParam.startDelay);
            setSpawnRect(animParam.clipRect);
            initParticles(animParam.loopCount);
            setEmitRate(animParam.repeatMode);
            setStartDelay(animParam.interval);
            addSpeedRangeInitializer(animParam.startScale, animParam.endScale,
                    (int) animParam.startRotation, (int) animParam.endRotation);
            addAccelerationInitializer(animParam.startAlpha, animParam.endAlpha,
                    (int) animParam.startSpeed, (int) animParam.endSpeed);
            addXKeyFrame(animParam.endTimes, animParam.endXs,
                    animParam.endYs, animParam.endFlags);
            addYKeyFrame(animParam.startTimes, animParam.startXs,
                    animParam.startYs, animParam.startFlags);
            addScaleInitializer(animParam.startSize, animParam.endSize);
            addScaleSpeedInitializer(animParam.minOffsetX, animParam.minOffsetY);
            addScaleKeyFrame(animParam.scaleTimes, animParam.scaleStarts,
                    animParam.scaleEnds, animParam.scaleFlags);
            addAlphaInitializer(animParam.startColorAlpha, animParam.endColorAlpha);
            addAlphaSpeedInitializer(animParam.startFade, animParam.endFade);
            addAlphaKeyFrame(animParam.alphaTimes, animParam.alphaStarts,
                    animParam.alphaEnds, animParam.alphaFlags);
            addRotationInitializer((int) animParam.maxOffsetX,
                    (int) animParam.maxOffsetY);
            addRotationSpeedInitializer(animParam.gravityX, animParam.gravityY);
            addRotationKeyFrame(animParam.rotationTimes, animParam.rotationStarts,
                    animParam.rotationEnds, animParam.rotationFlags);
            addImageInitializer(animParam.drawables);
            addBezierInitializer(animParam.bezierLines);
            // The visible flag decides whether the end of the timer stops the system.
            setStopRequested(animParam.visible);

            // Mode 0 emits particles over time at the emit rate; otherwise all are emitted at once.
            if (mode == 0) {
                startTimed(animParam);
            } else {
                startInstant(animParam);
            }
            // Registered so that ParticleSystemManager.stopAll can reach it; stop unregisters it.
            ParticleSystemManager.register(this);
        }
    }

    @Override
    public void offset(int dx, int dy) {

    }

    @Override
    public void setManagerType(byte inImeMode) {

    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {

    }

    @Override
    public void drawStatic(Canvas canvas) {

    }

    /**
     * Returns this for chaining; the modifier applies to every particle activated afterwards.
     */
    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /**
     * Pacing example: 50 particles at 25 per second give durationMs 2000 and 0.025 particles per
     * ms, so by 400 ms up to 10 have spawned. The view is shown and given the active list before
     * the timer starts. The timer runs for the spawn duration plus startDelay.
     */
    private void startTimed(final ParticleAnimParam param) {
        spawnedCount = 0;
        spawnRatePerMs = emitRate / 1000.0f;
        showViews();
        drawingView.setParticles(activeParticles);
        durationMs = (long) ((1.0f * particleCount / emitRate) * 1000);
        timer = new Timer(durationMs + startDelay, new FrameRunnable() {
            @Override
            public void onFinished() {
                // On finish, the system either stops now or keeps the particles shown. In the
                // second case the window becomes touchable, a close button is placed, and a click
                // on the field calls the param's listener and then stops.
                if (stopRequested) {
                    stop();
                } else {
                    makeNotFocusable();
                    showCloseButton();
                    if (param.mClickListener != null) {
                        drawingView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                param.mClickListener.onClick(v);
                                stop();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFrame(long elapsedMs) {
                updateParticles(elapsedMs);
            }

            // Reached when the timer sees its cancel flag on the next pulse.
            @Override
            public void onCancelled() {
                clearEffect();
            }

        });
        timer.start();
    }

    /**
     * Every particle is activated at time 0 before the view is shown, and the timer lasts only
     * startDelay ms; its frames keep updating the particles.
     */
    private void startInstant(final ParticleAnimParam param) {
        spawnedCount = 0;
        durationMs = startDelay;
        for (int i = 0; i < particleCount; i++) {
            spawnParticle(0);
        }
        showViews();
        drawingView.setParticles(activeParticles);
        timer = new Timer(startDelay, new FrameRunnable() {
            @Override
            public void onFinished() {
                if (stopRequested) {
                    stop();
                } else {
                    makeNotFocusable();
                    showCloseButton();
                    if (param.mClickListener != null) {
                        drawingView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                param.mClickListener.onClick(v);
                                stop();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFrame(long elapsedMs) {
                updateParticles(elapsedMs);
            }

            @Override
            public void onCancelled() {
                clearEffect();
            }
        });
        timer.start();
    }

    /**
     * Without a container, the field becomes an overlay window: TYPE_TOAST from API 19 and
     * TYPE_PHONE before that. It is translucent and neither touchable nor focusable, so input
     * passes to what is below while particles spawn.
     */
    private void showViews() {
        if (mParentView == null) {
            if (RomUtil.isSdkAtLeast19()) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;

            windowManager.addView(drawingView, layoutParams);
        } else {
            mParentView.addView(drawingView);
        }
    }

    /**
     * Replaces the flags with FLAG_NOT_FOCUSABLE alone, dropping FLAG_NOT_TOUCHABLE so the overlay
     * can now take the click that stops the effect; container views are left unchanged.
     */
    private void makeNotFocusable() {
        if (mParentView == null) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(drawingView, layoutParams);
        }
    }

    /**
     * Detaches the field and the close button from whichever host holds them and drops the
     * references; the container is redrawn so no stale frame remains.
     */
    private void removeViews() {
        if (mParentView != null) {
            mParentView.removeView(drawingView);
            drawingView = null;
            if (closeButton != null) {
                mParentView.removeView(closeButton);
                closeButton = null;
            }
            mParentView.postInvalidate();
        } else {
            if (drawingView != null) {
                windowManager.removeView(drawingView);
                drawingView = null;
            }
            if (closeButton != null) {
                windowManager.removeView(closeButton);
                closeButton = null;
            }
        }
    }

    /**
     * Edges are fractions of the drawing size, e.g. left 0.25 on an 800-px-wide field gives 200.
     */
    private void setSpawnRect(ParticleAnimParam.ParticleRect rect) {
        spawnLeft = (int) (rect.left * drawingSize[0]);
        spawnRight = (int) (rect.right * drawingSize[0]);

        spawnTop = (int) (rect.top * drawingSize[1]);
        spawnBottom = (int) (rect.bottom * drawingSize[1]);
    }

    /**
     * Needs a non-empty idle pool, since remove(0) throws otherwise. Initializers run in the order
     * they were added, and then a position is picked in the spawn rect. Only when init accepts the
     * particle is it activated with the current time and modifiers and counted; otherwise it ends
     * up in neither list.
     */
    private void spawnParticle(long elapsedMs) {
        Particle particle = idleParticles.remove(0);

        for (int i = 0; i < initializers.size(); i++) {
            initializers.get(i).initParticle(particle, random);
        }

        int positionX = randomBetween(spawnLeft, spawnRight);
        int positionY = randomBetween(spawnTop, spawnBottom);

        if (particle.init(startDelay, positionX, positionY)) {
            particle.activate(elapsedMs, modifiers);
            activeParticles.add(particle);
            spawnedCount++;
        }
    }

    /**
     * Picks from min inclusive to max exclusive in either argument order, e.g. (10, 4) gives
     * nextInt(6)+4, so 4 to 9; equal bounds return that value.
     */
    private int randomBetween(int a, int b) {
        if (a == b) {
            return a;
        }

        int min, max;

        if (a > b) {
            max = a;
            min = b;
        } else {
            max = b;
            min = a;
        }

        return random.nextInt(max - min) + min;
    }

    private void updateParticles(long elapsedMs) {
        // Spawns while inside the spawning phase (or with no limit when durationMs is -1), while
        // idle particles remain, and while fewer have spawned than rate times elapsed ms. A late
        // frame therefore catches up by spawning several particles at once.
        while (((durationMs > 0 && elapsedMs < durationMs) || durationMs == -1)
                && !idleParticles.isEmpty()
                && spawnedCount < spawnRatePerMs * elapsedMs) {
            spawnParticle(elapsedMs);
        }

        synchronized (activeParticles) {

            // The index steps back after a removal so the next particle is not skipped; dead
            // particles go back to the idle pool for reuse.
            for (int i = 0; i < activeParticles.size(); i++) {
                Particle p = activeParticles.get(i);
                boolean active = p.update(elapsedMs);

                if (!active) {
                    Particle particle = activeParticles.remove(i);
                    i--;
                    idleParticles.add(particle);
                }
            }
        }

        // The field may already have been removed by stop or clearEffect.
        if (drawingView != null) {
            drawingView.postInvalidate();
        }
    }

    /**
     * Views go first, and then each initializer releases its resources; the particle lists are
     * left as they are.
     */
    private void clearEffect() {
        removeViews();
        for (ParticleInitializer initializer : initializers) {
            initializer.clean();
        }
    }

    /**
     * Callbacks a Timer makes from TimingPulse pulses: onFrame while running, then onFinished at
     * the end, or onCancelled after cancel.
     */
    interface FrameRunnable {
        void onFinished();

        void onFrame(long elapsedMs);

        void onCancelled();
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Counts time from start() on the uptime clock; a negative duration runs until cancelled.
     */
    static class Timer {

        private long durationMs;
        private FrameRunnable callback;
        private boolean mCanceled;
        private long startTime;
        private IPulseReceiver pulseReceiver;

        public Timer(long durationMs, FrameRunnable callback) {
            this.durationMs = durationMs;
            this.callback = callback;
        }

        public void start() {
            startTime = SystemClock.uptimeMillis();
            mCanceled = false;
            pulseReceiver = new IPulseReceiver() {
                // Returns true once the timer is done and no more pulses are needed.
                @Override
                public boolean onPulse(long frameTime) {
                    // Cancellation takes effect on the next pulse, which calls onCancelled and
                    // returns true.
                    if (mCanceled) {
                        callback.onCancelled();
                        return true;
                    } else {
                        long elapsedMs = frameTime - startTime;

                        // Frames run up to and including durationMs; the first pulse past it calls
                        // onFinished and returns true.
                        if (durationMs < 0 || elapsedMs <= durationMs) {
                            if (callback != null) {
                                callback.onFrame(elapsedMs);
                            }
                            return false;
                        } else {
                            if (callback != null) {
                                callback.onFinished();
                            }
                            return true;
                        }
                    }
                }
            };

            TimingPulse.getInstance().addReceiver(pulseReceiver);
        }

        /**
         * Only sets a flag; teardown happens on the next pulse.
         */
        public void cancel() {
            mCanceled = true;
        }
    }

    /**
     * Detach callback from ParticleField; the timer's next pulse then runs onCancelled, which
     * clears the effect.
     */
    @Override
    public void onDetach() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Does nothing when there are no active particles. Any old button is removed, and a new one is
     * anchored to the first active particle's position and size.
     */
    private void showCloseButton() {
        if (activeParticles != null && !activeParticles.isEmpty()) {
            if (closeButton != null) {
                if (mParentView != null
                        && closeButton.getParent() == mParentView) {
                    mParentView.removeView(closeButton);
                } else if (mParentView == null && windowManager != null) {
                    windowManager.removeView(closeButton);
                }
            }
            Resources res = ServiceLocator3.getContext().getResources();
            int[] position = new int[2];
            int[] size = new int[2];

            position[0] = (int) activeParticles.get(0).mCurrentX;
            position[1] = (int) activeParticles.get(0).mCurrentY;
            size[0] = activeParticles.get(0).mWidth;
            size[1] = activeParticles.get(0).mHeight;

            closeButton = new CancelImageView(drawMode, position, size,
                    drawingSize, drawingOffset, ServiceLocator3.getContext());
            closeButton.setImageResource(R.drawable.ic_easter_egg_close);

            closeButton.setOnClickListener(new View.OnClickListener() {

                // Removes the views, cleans the initializers and records a statistics event with
                // the effect name; it does not call stop.
                @Override
                public void onClick(View v) {
                    clearEffect();
                    StatisticsManager2.getInstance().recordEvent(
                            50080, animParam.name);
                }

            });
            if (mParentView != null) {
                mParentView.addView(closeButton);
            } else {
                WindowManager.LayoutParams closeButtonLayoutParams = new WindowManager.LayoutParams();
                if (RomUtil.isSdkAtLeast19()) {
                    closeButtonLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    closeButtonLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                closeButtonLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                closeButtonLayoutParams.format = PixelFormat.TRANSLUCENT;
                closeButtonLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                closeButtonLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                closeButtonLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                // Centers the icon on the particle's top-right corner: a particle at (100, 50)
                // that is 40 px wide, with a 24 px icon, gives x = 128 and y = 38.
                closeButtonLayoutParams.x = position[0] + size[0]
                        - res.getDrawable(R.drawable.ic_easter_egg_close)
                        .getIntrinsicWidth()
                        / 2;
                closeButtonLayoutParams.y = position[1]
                        - res.getDrawable(R.drawable.ic_easter_egg_close)
                        .getIntrinsicHeight()
                        / 2;
                windowManager.addView(closeButton, closeButtonLayoutParams);
            }
        }
    }
}
