package com.baidu.input.ime.params.anim;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.input.gif.AnimationListener;

/**
 * A running animation of the keyboard: started, stepped by its manager and drawn in its bounds.
 */
public interface IAnimTarget {

    void start();

    void stop();

    void reset();

    void remove();

    boolean isRunning();

    boolean isStarted();

    boolean isCompleted();

    boolean isEnabled();

    /**
     * True when the animation ends by itself.
     */
    boolean isAutoStop();

    void setManagerType(byte type);

    Rect getBounds();

    void setBounds(int left, int top, int right, int bottom);

    void offset(int dx, int dy);

    void setPainter(AnimPainter painter);

    boolean addListener(AnimationListener listener);

    void draw(Canvas canvas);

    /**
     * Draws the frame that stays when the animation does not run.
     */
    void drawStatic(Canvas canvas);
}
