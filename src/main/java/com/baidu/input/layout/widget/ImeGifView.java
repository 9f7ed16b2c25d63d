/*
 * Shows a resource as an animated GIF through GifDrawable when that class reports support and
 * loading succeeds, otherwise as a still bitmap, and can pair the animation with MediaPlayer
 * sound. Each draw stretches the drawable over the view, reports the current frame to registered
 * listeners, and starts the sound from the beginning if the animation runs while the player is
 * idle. The animation listener pauses the player on each step notification. Start, stop, restart
 * and release act on the animation and the player together; release frees both and is meant to be
 * the final call.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input.gif.AnimationListener;
import com.baidu.input.gif.GifDrawable;

import java.io.IOException;
import java.util.ArrayList;

/**
 * GIF动画控件
 */
public class ImeGifView extends View {

    public interface GifShowListner {
        void onLastFrame();

        void onFrameChanged(int frameIndex);
    }

    /**
     * Holds either a GifDrawable or a plain BitmapDrawable, so every GIF-only call checks the type
     * first.
     */
    private Drawable gifDrawable;

    private ArrayList<GifShowListner> gifShowListeners = new ArrayList<GifShowListner>();

    public ImeGifView(Context context) {
        super(context);
    }

    public ImeGifView(Context context, int resId) {
        super(context);
        // Any failure building the GifDrawable falls back to decoding the same resource as a still
        // bitmap; only this branch sets the callback that lets drawable invalidations redraw the
        // view.
        if (GifDrawable.isSupported()) {
            try {
                gifDrawable = new GifDrawable(getResources(), resId);
            } catch (Exception e) {
                gifDrawable = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(getResources(), resId));
            }
            gifDrawable.setCallback(this);
        } else {
            gifDrawable = new BitmapDrawable(getResources(),
                    BitmapFactory.decodeResource(getResources(), resId));
        }
        if (gifDrawable instanceof GifDrawable) {
            ((GifDrawable) gifDrawable).addListener(animationListener);
        }
    }

    public ImeGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private MediaPlayer mMediaPlayer;

    public boolean setMediaResId(int resId, boolean playNext) {
        // Replaces any earlier player with one built from the raw resource; MediaPlayer.create
        // yields null when it cannot prepare it, and then no sound plays. playNext sets looping,
        // and the result is false in every case.
        releasePlayer();
        mMediaPlayer = MediaPlayer.create(getContext(), resId);
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(playNext);
        }
        return false;
    }

    public void setGIFRes(Resources res, int resId) throws Resources.NotFoundException,
            IOException {
        // A null Resources leaves the current drawable in place; unlike the resource constructor,
        // this path does not attach the animation listener.
        if (res != null) {
            if (GifDrawable.isSupported()) {
                try {
                    gifDrawable = new GifDrawable(res, resId);
                } catch (Exception e) {
                    gifDrawable = new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(res, resId));
                }
                gifDrawable.setCallback(this);
            } else {
                gifDrawable = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(res, resId));
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        super.invalidateDrawable(who);
        // Redraws only the drawable's bounds, which onDraw sets to the whole view.
        this.invalidate(who.getBounds());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (gifDrawable != null) {
            // Bounds are reset on every draw so the image follows the current view size.
            gifDrawable.setBounds(0, 0, getWidth(), getHeight());
            gifDrawable.draw(canvas);
            
            if (gifDrawable instanceof GifDrawable) {
                GifDrawable gifDra = ((GifDrawable) gifDrawable);
                final int currentFrameIndex = gifDra.getCurrentFrameIndex();
                // Frames before the last trigger onFrameChanged and the last triggers onLastFrame.
                // Example: with 10 frames, index 3 gives onFrameChanged(3) and index 9 gives
                // onLastFrame.
                final int lastIndex = getNumberOfFrames() - 1;
                for (int i = 0; i < gifShowListeners.size(); i++) {
                    if (currentFrameIndex < lastIndex) {
                        gifShowListeners.get(i).onFrameChanged(currentFrameIndex);
                    } else if (currentFrameIndex == lastIndex) {
                        gifShowListeners.get(i).onLastFrame();
                    }
                }
                // Restarts the sound whenever the animation runs while the player is idle, for
                // example after the step listener paused it, and attaches the listener again.
                if (mMediaPlayer != null && gifDra.isRunning() &&
                        !mMediaPlayer.isPlaying()) {
                    mMediaPlayer.seekTo(0);
                    mMediaPlayer.start();
                    gifDra.addListener(animationListener);
                }
            }
        }
    }

    private AnimationListener animationListener = new AnimationListener() {
        @Override
        public void onAnimationStep() {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        }
    };

    /**
     * Stopping pauses the player without rewinding, whereas startGif and reStartGif seek to 0
     * before playing, so the sound restarts with the animation.
     */
    public void stopGIF() {
        if ((gifDrawable != null)
                && (gifDrawable instanceof GifDrawable)) {
            ((GifDrawable) gifDrawable).stop();
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void startGif() {
        if ((gifDrawable != null)
                && (gifDrawable instanceof GifDrawable)) {
            ((GifDrawable) gifDrawable).start();
        }
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        }
    }
    
    public void reStartGif() {
        if ((gifDrawable != null)
                && (gifDrawable instanceof GifDrawable)) {
            ((GifDrawable) gifDrawable).restart();
        }
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        }
    }

    public void addOnGIFShowListner(GifShowListner mListner) {
        gifShowListeners.add(mListner);
    }

    public void removeOnGIFShowListner(GifShowListner mListner) {
        gifShowListeners.remove(mListner);
    }

    public void release() {
        // Only a GifDrawable is recycled and cleared, so a bitmap fallback stays set; the player
        // is released and its field cleared so later calls skip it.
        if ((gifDrawable != null)
                && (gifDrawable instanceof GifDrawable)) {
            ((GifDrawable) gifDrawable).recycle();
            gifDrawable = null;
        }
        releasePlayer();
        mMediaPlayer = null;
    }

    private void releasePlayer() {
        // Leaves the field set; release clears it, and setMediaResId overwrites it right
        // afterwards.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * 描述:获取帧数
     */
    public int getNumberOfFrames() {
        // No drawable and the bitmap fallback both report 0 frames.
        if ((gifDrawable != null)
                && (gifDrawable instanceof GifDrawable)) {
            return ((GifDrawable) gifDrawable).getNumberOfFrames();
        }
        return 0;
    }

    public GifDrawable getGifDrawable() {
        if (gifDrawable != null && gifDrawable instanceof GifDrawable)
            return (GifDrawable) gifDrawable;
        else
            return null;
    }
}
