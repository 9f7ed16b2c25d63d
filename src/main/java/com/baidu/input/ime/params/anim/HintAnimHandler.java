package com.baidu.input.ime.params.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.params.HintLoader;
import com.baidu.input.ime.params.IconParam;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.enumtype.FacadeState;

/**
 * Plays the skin animations of the key hint: the show animation (type 1) of the hint or bar icon
 * while the hint is up, and the press animation (type 0) on a key. The content itself is drawn
 * back through the task.
 */
public class HintAnimHandler {

    public interface IHintTask {
        void drawHintContent(Canvas canvas, Paint paint, Rect hostRect);

        void drawBarContent(Canvas canvas, Paint paint, Rect hostRect);

        void onDismiss();

        void onHintCleared();
    }

    private final IconParam hintIcon;
    private final IconParam barIcon;
    private final IHintTask task;
    private final Paint paint;
    private final Rect hostRect = new Rect();
    private boolean barMode;
    private boolean started;
    private final AbsAnimPainterBinder binder = new AbsAnimPainterBinder() {
        @Override
        public void drawLayer(Canvas canvas, Paint p, Rect bounds, FacadeState state) {
            if (barMode) {
                task.drawBarContent(canvas, p, bounds);
            } else {
                task.drawHintContent(canvas, p, bounds);
            }
        }

        @Override
        public void drawLayerAt(Canvas canvas, Paint p, Rect bounds, FacadeState state, int deltaX) {
            drawLayer(canvas, p, bounds, state);
        }

        @Override
        public StyleParam buildStyleParam(Rect bounds, Rect inBounds, FacadeState state, int deltaX) {
            IconParam icon = currentIcon();
            return icon == null || icon.bgStyle == null ? null : icon.bgStyle.getStyleParam();
        }

        @Override
        public void drawOverlay(Canvas canvas, Paint p, Rect bounds, FacadeState state) {
        }
    };

    private HintAnimHandler(HintLoader icons, IHintTask task, Paint paint) {
        this.hintIcon = icons.retrieveIconParam(icons.normalIconIndex);
        this.barIcon = icons.retrieveIconParam(icons.barIconIndex);
        this.task = task;
        this.paint = paint;
    }

    /**
     * Null when the skin gives neither a hint nor a bar icon, so the caller draws the text itself.
     */
    public static HintAnimHandler create(HintLoader icons, IHintTask task, Paint paint) {
        HintAnimHandler handler = new HintAnimHandler(icons, task, paint);
        return handler.hintIcon == null && handler.barIcon == null ? null : handler;
    }

    private IconParam currentIcon() {
        return barMode ? barIcon : hintIcon;
    }

    /**
     * Grows bounds by the padding of the icon of the mode, so the animation has room around the
     * content.
     */
    public void adjustBounds(Rect bounds, Rect host, boolean barMode) {
        if (this.barMode != barMode) {
            cancel();
        }
        this.barMode = barMode;
        IconParam icon = currentIcon();
        if (icon != null) {
            bounds.set(bounds.left - icon.padding[0], bounds.top - icon.padding[1],
                    bounds.right + icon.padding[2], bounds.bottom + icon.padding[3]);
        }
        hostRect.set(host);
    }

    public boolean drawHint(Canvas canvas) {
        return !barMode && drawIcon(canvas);
    }

    public boolean drawBar(Canvas canvas) {
        return barMode && drawIcon(canvas);
    }

    /**
     * Starts the show animation on the first draw. False when the icon has no animation.
     */
    private boolean drawIcon(Canvas canvas) {
        IconParam icon = currentIcon();
        if (icon == null) {
            return false;
        }
        if (!started) {
            icon.play((byte) 1, (byte) 0, hostRect, binder);
            started = true;
        }
        AnimTargetSet anim = icon.getAnim((byte) 1);
        if (anim == null) {
            return false;
        }
        anim.draw(canvas);
        return true;
    }

    public void onKeyEvent(byte keyCode, boolean barMode, boolean hasMore) {
        IconParam icon = barMode && hasMore ? barIcon : hintIcon;
        if (icon != null && !icon.noPressAnim) {
            icon.play((byte) 0, (byte) 0, hostRect, binder);
        }
    }

    /**
     * Stops the running animations; the next draw starts the show animation again.
     */
    public void cancel() {
        if (hintIcon != null) {
            hintIcon.resetState();
        }
        if (barIcon != null) {
            barIcon.resetState();
        }
        started = false;
    }

    /**
     * Ends the show animation, clears the hint and dismisses it.
     */
    public void startHideAnim() {
        cancel();
        task.onHintCleared();
        task.onDismiss();
    }
}
