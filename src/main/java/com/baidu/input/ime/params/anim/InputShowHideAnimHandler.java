/*
 * Runs the keyboard's show and hide animations through one static instance. show() and hide() call
 * startAnimation, which asks the soft keyboard view and the candidate view for animation targets,
 * sets their bounds and starts them, then stores them in sInstance with a state of 1 (show) or 2
 * (hide). The host view calls drawTargets each frame and onTouchEvent on touches. A target that
 * has stopped running is dropped, and once both slots are empty the state returns to 0. In hide
 * mode, listeners hide the soft keyboard when the last target completes.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;

import com.baidu.input.gif.AnimationListener;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.paneleasteregg.particle.ParticleSystem;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.render.CandRender;
import com.baidu.input.ime.toucheffect.SoundUtils;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;
import com.baidu.input.pub.Global;

public class InputShowHideAnimHandler {
    private static InputShowHideAnimHandler sInstance = null;
    private IAnimTarget showTarget;
    private IAnimTarget hideTarget;
    /**
     * Wall-clock time of the last show(), used with idle to detect a repeated show within ten
     * minutes.
     */
    private long lastShowTime;
    /**
     * Cleared by show() and set by hide(), so it is false while a show is in effect.
     */
    private boolean idle = true;
    /**
     * 0 when no targets remain, 1 during a show animation, 2 during a hide animation.
     */
    private byte state;
    /**
     * Reused by drawTargets to read the canvas clip bounds without allocating a Rect each frame.
     */
    private Rect clipRect = null;
    private InputShowHideAnimHandler(IAnimTarget showTarget, IAnimTarget hideTarget,
            byte state) {
        setTargets(showTarget, hideTarget, state);
    }
    public static void show(boolean triggerByFormatChange) {
        long time = System.currentTimeMillis();
        // A repeat show counts as the same rolling period only when all of these hold: an instance
        // exists, the call is not caused by a format change, no hide has happened since the last
        // show, the last show was at most 600000 ms (10 × 60 × 1000) ago, and the show config
        // yields a frame-based target. For example, a second show 5 minutes later only refreshes
        // the time and reapplies the panel params.
        boolean sameRollingTime = sInstance != null && !triggerByFormatChange
                && !sInstance.idle && time - sInstance.lastShowTime <= 10 * 60 * 1000L
                && isFrameAnimating();
        if (sameRollingTime) {
            sInstance.lastShowTime = time;
        }
        if (sameRollingTime) {
            KeyShowForPanelAnimHandler.applyPanelParams();
            return;
        }
        startAnimation((byte) 1,
                EventConfig.prebuilt((byte) 1), triggerByFormatChange);
        // sInstance is still null only when no call of startAnimation has yet found a target, so
        // the params are applied at once. Otherwise they are applied from a listener on the target
        // held in the showTarget field.
        if (sInstance == null){
            KeyShowForPanelAnimHandler.applyPanelParams();
        } else if (sInstance.showTarget != null) {
            sInstance.showTarget.addListener(new AnimationListener() {
                @Override
                public void onAnimationStep() {
                    KeyShowForPanelAnimHandler.applyPanelParams();
                }
            });
        }
        // Recorded after the animation starts, so the check at the top of the next show() compares
        // against this call.
        if (sInstance != null) {
            sInstance.lastShowTime = time;
            sInstance.idle = false;
        }
    }
    public static void hide() {
        if (sInstance != null) {
            sInstance.idle = true;
        }
        // Marks idle first so the next show() starts a fresh animation instead of taking the
        // rolling shortcut. It always passes true as the format-change flag.
        startAnimation((byte) 2, EventConfig.prebuilt((byte) 2), true);
    }
    /**
     * Builds a target from each view for the given config; a view that is null or returns no
     * target contributes null. When at least one target exists, the targets are placed, started
     * and handed to the singleton with antiState, and the key sound plays. If neither exists,
     * nothing changes, and the previous targets and state stay.
     */
    private static final void startAnimation(byte antiState, EventConfig config,
            boolean triggeredByFormatChange) {
        IAnimTarget hideTarget = null;
        if (Global.imeService.softKeyboardView != null) {
            hideTarget = Global.imeService.softKeyboardView.createAnimTarget(config);
        }
        IAnimTarget showTarget = null;
        if (Global.imeService.candidateView != null) {
            showTarget = Global.imeService.candidateView.getAnimTarget(config);
        }
        if (hideTarget != null || showTarget != null) {
            if (hideTarget != null) {
                // The keyboard target spans the full keyboard width from the top of the screen
                // down to the screen height, less the mini map's bottom value when mini map mode
                // is on.
                int keyBoarBottom = Global.screenHeight;
                if (Global.miniMapMode > 0) {
                    keyBoarBottom -= MiniMapManager.getBottom();
                }
                hideTarget.setBounds(Global.keyboardLeft, 0, Global.keyboardRight,
                        keyBoarBottom);
                hideTarget.setManagerType((byte) 0);
                hideTarget.start();
            }
            if (showTarget != null) {
                // The candidate target covers the candidate bar and ends at topOffset; for
                // example, topOffset 300 and candBarHeight 80 give a vertical span from 220 to
                // 300.
                showTarget.setBounds(Global.coolDownShort,
                        Global.topOffset - Global.candBarHeight, Global.secondShort,
                        Global.topOffset);
                showTarget.setManagerType((byte) 1);
                showTarget.start();
            }
            if (hideTarget != null || showTarget != null) {
                if (sInstance == null) {
                    // The keyboard target is passed first, so it is stored in the showTarget field
                    // and the candidate target in hideTarget.
                    sInstance = new InputShowHideAnimHandler(hideTarget, showTarget,
                            antiState);
                } else {
                    sInstance.setTargets(hideTarget, showTarget, antiState);
                }
                SoundUtils.playKeySound();
            }
        }
    }

    public static InputShowHideAnimHandler getInstance() {
        return sInstance;
    }

    /**
     * Stops whatever targets the instance held before replacing them, so an animation cut short by
     * a new show or hide does not keep running. Listeners are then attached for the new state.
     */
    private void setTargets(IAnimTarget showTarget, IAnimTarget hideTarget,
            byte state) {
        if (this.showTarget != null) {
            this.showTarget.stop();
        }
        if (this.hideTarget != null) {
            this.hideTarget.stop();
        }
        this.showTarget = showTarget;
        this.hideTarget = hideTarget;
        this.state = state;
        registerListeners();
    }

    private final void registerListeners() {
        // Only hide animations get these listeners. When its target calls it, each listener hides
        // the soft keyboard only if the other slot is already empty, then drops its own target.
        // The keyboard is therefore hidden once, after whichever target reports last.
        if (state == 2) {
            if (showTarget != null) {
                showTarget.addListener(new AnimationListener() {
                    @Override
                    public void onAnimationStep() {
                        if (hideTarget == null) {
                            Global.imeService.hideSoft(true);
                        }
                        stopShowTarget(false);
                    }
                });
            }
            if (hideTarget != null) {
                hideTarget.addListener(new AnimationListener() {
                    @Override
                    public void onAnimationStep() {
                        if (showTarget == null) {
                            Global.imeService.hideSoft(true);
                        }
                        stopHideTarget(false);
                    }
                });
            }
        }
    }

    /**
     * A touch-down during an animation stops both targets at once and pauses touch effects. If a
     * hide was in progress, the keyboard is hidden right away. The hiding flag is read before the
     * stops because they reset state to 0. The method returns false in every case, so the event is
     * never consumed here.
     */
    public boolean onTouchEvent(MotionEvent me) {
        if (state == 0) {
            return false;
        }
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            boolean hiding = state == 2;
            stopShowTarget(true);
            stopHideTarget(true);
            if (hiding) {
                Global.imeService.hideSoft(true);
            }
        }
        return false;
    }

    /**
     * Type 1 draws the target in the hideTarget field and type 0 the one in showTarget; any other
     * type draws nothing. Returns true only when a running target was drawn. ParticleSystem
     * targets return false, and a target that is no longer running is dropped here, which can
     * bring the state back to 0.
     */
    public boolean drawTargets(byte type, Canvas canvas, Paint paint) {
        if (state == 0) {
            return false;
        }
        if (type == 1) {
            if (hideTarget != null) {
                if (hideTarget instanceof ParticleSystem) return false;
                if (hideTarget.isRunning()) {
                    if ((Global.miniMapMode > 0 || !ImePref.hideHeterotype)) {
                        if (clipRect == null) {
                            clipRect = new Rect();
                        }
                        canvas.getClipBounds(clipRect);
                        // When the clip differs from the target's bounds, the candidate bar
                        // rectangle is cut out of the clip, and the mini map background and the
                        // heterotype head and foot are drawn around it before the target itself.
                        if (!clipRect.equals(hideTarget.getBounds())) {
                            canvas.save();
                            canvas.clipRect(Global.coolDownShort, Global.topOffset
                                      - Global.candBarHeight, Global.secondShort, Global.topOffset,
                                    Region.Op.DIFFERENCE);
                            if (Global.miniMapMode > 0) {
                                Bitmap bitmap = CandRender.avgBitmap;
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    // Places the bitmap so its bottom edge sits on topOffset; for
                                    // example, a 60 px bitmap with topOffset 300 is drawn from y
                                    // 240.
                                    canvas.drawBitmap(bitmap, 0, Global.topOffset - bitmap.getHeight(), paint);
                                }
                            }
                            if (!ImePref.hideHeterotype)
                            Global.imeService.candidateView
                                    .heterotypeHandler.drawHeadFoot(canvas,
                                            paint);
                            // Restoring removes the DIFFERENCE clip so the target draws over the
                            // whole canvas clip.
                            canvas.restore();
                        }
                    }
                    hideTarget.draw(canvas);
                    return true;
                } else {
                    stopHideTarget(false);
                }
            }
        } else if (type == 0) {
            if (showTarget != null) {
                if (showTarget instanceof ParticleSystem) return false;
                if (showTarget.isRunning()) {
                    if (Global.miniMapMode > 0) {
                        if (clipRect == null) {
                            clipRect = new Rect();
                        }
                        canvas.getClipBounds(clipRect);
                        // In mini map mode, the keymap content within the current clip and the
                        // buttons are redrawn beneath the target. The last drawButtons argument is
                        // false only while the suggestion bar's more view is showing.
                        if (!clipRect.equals(showTarget.getBounds())) {
                           if (Global.miniMapMode > 0) canvas.save();
                                Global.imeService.softKeyboardView.keymap.drawContent(
                                        canvas, paint, 0,
                                        clipRect);
                           if (Global.miniMapMode > 0) {
                               canvas.restore();
                                if (Global.imeService.inputEventHandler.sugBarView != null
                                        && Global.imeService.inputEventHandler.sugBarView
                                        .getSugMoreView() != null
                                        && Global.imeService.inputEventHandler.sugBarView
                                        .getSugMoreView()
                                        .isShowing()) {

                                    Global.imeService.softKeyboardView.drawButtons(canvas, paint, Global.buttonOffset, false);
                                } else {
                                    Global.imeService.softKeyboardView.drawButtons(canvas, paint, Global.buttonOffset, true);
                                }
                            }
                        }
                    }
                    showTarget.draw(canvas);
                    return true;
                } else {
                    stopShowTarget(false);
                }
            }
        }
        return false;
    }

    /**
     * Stops and drops the target in the hideTarget slot; force, used by touches and stopAll, also
     * pauses touch effects. The state falls to 0 whenever the other slot is empty too, even if
     * this slot was already empty.
     */
    private void stopHideTarget(boolean force) {
        if (hideTarget != null) {
            hideTarget.stop();
            hideTarget = null;
            if (hideTarget == null && force) {
                TouchEffectFactory.getInstance().pause();
            }
        }
        if (showTarget == null) {
            state = 0;
        }
    }

    /**
     * Same steps as stopHideTarget, applied to the showTarget slot.
     */
    private void stopShowTarget(boolean force) {
        if (showTarget != null) {
            showTarget.stop();
            showTarget = null;
            if (showTarget == null && force) {
                TouchEffectFactory.getInstance().pause();
            }
        }
        if (hideTarget == null) {
            state = 0;
        }
    }

    /**
     * Stops both targets and clears the singleton, so the next show() or hide() builds a new
     * instance.
     */
    public void release() {
        stopAll();
        sInstance = null;
    }

    /**
     * True only while the state matches the requested direction and at least one target is held.
     */
    public boolean isAnimating(boolean show) {
        byte check = show ? (byte) 1 : (byte) 2;
        return state == check && (showTarget != null || hideTarget != null);
    }

    /**
     * Asks both views for a target for the config without starting or storing them; true when
     * either view returns one.
     */
    public static boolean hasAnimTarget(EventConfig config) {
        boolean hasAnim = false;
        IAnimTarget hideTarget = Global.imeService.softKeyboardView != null
                ? Global.imeService.softKeyboardView.createAnimTarget(config)
                : null;
        IAnimTarget showTarget = Global.imeService.candidateView != null
                ? Global.imeService.candidateView.getAnimTarget(config)
                : null;
        if (hideTarget != null || showTarget != null) {
            hasAnim = true;
        }
        return hasAnim;
    }

    /**
     * Forced stop of both targets, which leaves the state at 0 and keeps the instance; does
     * nothing before the first animation has created one.
     */
    public static void stopAll() {
        if (sInstance != null) {
            sInstance.stopHideTarget(true);
            sInstance.stopShowTarget(true);
        }
    }

    /**
     * Checks only the show config (type 1): true when either view gives a FrameAnimTarget for it.
     * show() uses this in its rolling check.
     */
    public static boolean isFrameAnimating() {
        EventConfig config = EventConfig.prebuilt((byte) 1);
        return (Global.imeService.softKeyboardView != null && Global.imeService.softKeyboardView.createAnimTarget(config) instanceof FrameAnimTarget)
                || (Global.imeService.candidateView != null && Global.imeService.candidateView.getAnimTarget(config) instanceof FrameAnimTarget);
    }

}
