package com.baidu.input.ime.params.anim;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.input.gif.AnimationListener;
import com.baidu.input.gif.FrameDrawable;
import com.baidu.input.gif.GifDrawable;
import com.baidu.input.ime.params.AbsAnimTarget;
import com.baidu.input.ime.params.AbsIniLoader;

import java.io.File;
import java.io.IOException;

/**
 * Plays a frame animation of the skin (a GIF or a list of PNG frames) as a drawable in its
 * bounds. Its managers repaint it while it runs; the listener hears once when it ends.
 */
public class FrameAnimTarget extends AbsAnimTarget implements AnimationListener {

    private final FrameAnimParam param;
    private final Rect bounds = new Rect();
    private FrameDrawable drawable;
    private byte managerType = 0;
    private byte secondaryManagerType = -1;
    private AnimPainter painter;
    private AnimationListener listener;
    private boolean started;

    public FrameAnimTarget(FrameAnimParam param) {
        this(param, null);
    }

    public FrameAnimTarget(FrameAnimParam param, Rect bounds) {
        this.param = param;
        if (bounds != null) {
            this.bounds.set(bounds);
        }
    }

    private FrameDrawable getDrawable() {
        if (drawable == null) {
            if (param instanceof MultiPngAnimParam) {
                MultiPngAnimParam frames = (MultiPngAnimParam) param;
                MultiFrameDrawable multi = new MultiFrameDrawable();
                multi.setFrames(frames.getFrameBitmaps(), frames.getFrameDurations());
                multi.setLoopCount(frames.loopCount);
                multi.setReverse(frames.reverse);
                multi.setInfinite(frames.infinite);
                drawable = multi;
            } else if (param instanceof GifAnimParam) {
                String path = ((GifAnimParam) param).getPath();
                try {
                    drawable = new File(path).isFile() ? new GifDrawable(path)
                            : new GifDrawable(AbsIniLoader.sContext.getAssets(), path);
                } catch (IOException e) {
                    return null;
                }
            }
            if (drawable != null) {
                drawable.setBounds(bounds);
                drawable.addListener(this);
            }
        }
        return drawable;
    }

    @Override
    protected void onStart() {
        FrameDrawable d = getDrawable();
        if (d == null) {
            return;
        }
        started = true;
        d.start();
        ViewAnimManager manager = AnimManagerFactory.resolveManager(managerType);
        if (manager != null) {
            manager.addTarget(this);
        }
        if (secondaryManagerType != -1) {
            manager = AnimManagerFactory.resolveManager(secondaryManagerType);
            if (manager != null) {
                manager.addTarget(this);
            }
        }
    }

    @Override
    protected void onRestart() {
        if (drawable != null) {
            drawable.reset();
        }
        onStart();
    }

    /**
     * Called by the drawable when its last loop ends.
     */
    @Override
    public void onAnimationStep() {
        if (listener != null && drawable != null && !drawable.isPlaying()) {
            listener.onAnimationStep();
        }
    }

    @Override
    public void stop() {
        if (drawable != null) {
            drawable.stop();
        }
    }

    /**
     * Stops the drawable and puts it back on its first frame.
     */
    public void forceStop() {
        stop();
        reset();
    }

    @Override
    public void reset() {
        started = false;
        if (drawable != null) {
            drawable.reset();
        }
    }

    @Override
    public void remove() {
        ViewAnimManager manager = AnimManagerFactory.getManager(managerType);
        if (manager != null) {
            manager.markFinished(this);
        }
        if (secondaryManagerType != -1) {
            manager = AnimManagerFactory.getManager(secondaryManagerType);
            if (manager != null) {
                manager.markFinished(this);
            }
        }
    }

    @Override
    public boolean isRunning() {
        return drawable != null && drawable.isRunning();
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isCompleted() {
        return started && drawable != null && !drawable.isPlaying();
    }

    @Override
    public void setManagerType(byte type) {
        managerType = type;
    }

    public void setSecondaryManagerType(byte type) {
        secondaryManagerType = type;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void offset(int dx, int dy) {
        setBounds(bounds.left + dx, bounds.top + dy, bounds.right + dx, bounds.bottom + dy);
    }

    @Override
    public void setPainter(AnimPainter painter) {
        this.painter = painter;
    }

    @Override
    public boolean addListener(AnimationListener listener) {
        this.listener = listener;
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        FrameDrawable d = getDrawable();
        if (d != null) {
            d.draw(canvas);
        }
    }

    @Override
    public void drawStatic(Canvas canvas) {
        draw(canvas);
    }
}
