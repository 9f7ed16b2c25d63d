/*
 * Abstract Drawable that is also Animatable, declaring frame stepping, play state, listener
 * registration, reset and recycling. It holds no state and leaves every behaviour to subclasses.
 */
package com.baidu.input.gif;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class FrameDrawable extends Drawable implements Animatable {

    public abstract void advanceFrame();

    public abstract boolean isPlaying();

    public abstract boolean addListener(AnimationListener listener);

    public abstract void removeListener(AnimationListener listener);

    public abstract void reset();

    public abstract void recycle();

    public abstract boolean isRecycled();
}
