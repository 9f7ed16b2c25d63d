/*
 * Turns horizontal finger slides on the keyboard into caret movement or text selection in the
 * focused editor, drawing the fingers' path with PathTracing. beginSlide starts a gesture,
 * onPointerDown handles an added finger, handleMove (also reached through updateSlide) converts
 * horizontal distance into character steps, and endSlide or cancelSlide stop it and let the trail
 * fade. Editing goes through the InputConnectionHelper singleton, whose anchor makes movement
 * select text once a pointer has landed at index 1.
 */
package com.baidu.input.ime.voicerecognize.slidecursor;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.baidu.ActionLogger;
import com.baidu.input.ime.keymap.KeymapVoice;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.voicerecognize.ui.ImeVoiceAreaHandler;
import com.baidu.input.ime.voicerecognize.ui.StandardVoiceAreaHandler;
import com.baidu.input.pub.Global;

/**
 * 两指在键盘上滑动插入点
 */
public class SlideCursor {
    
    private boolean active;

    private PathTracing tracing;

    private boolean selectOnMove;

    private boolean keepAnchor;

    private boolean twoFingerMode;

    private boolean moved;

    /**
     * Pixels of horizontal travel per character step, 30 dp; for example 60 at density 2.
     */
    private int stepPx;

    private float lastRawX;

    private int lastStep;
    
    public SlideCursor(View view, int keyTextColor, Rect clipRect) {
        tracing = new PathTracing(view, keyTextColor, clipRect);
        init();
    }
    
    public void onDraw(Canvas canvas) {
        tracing.onDraw(canvas);
    }

    private void init() {
        stepPx = Math.round(30 * Global.getAppContext().getResources()
                .getDisplayMetrics().density);
        InputConnectionHelper.getInstance().setListener(new InputConnectionHelper.InputConnectionListener() {
            
            @Override
            public InputConnection getInputConnection() {
                return Global.imeService.getCurrentInputConnection();
            }
        });
    }

    /**
     * Resets the gesture: old trails are cleared, a pending fade loop is cancelled and restarted,
     * and the press x becomes the baseline. selectOnMove makes the first step collapse any
     * selection to one of its edges.
     */
    public boolean beginSlide(MotionEvent event) {
        
        active = true;
        
        ActionLogger.getInstance().logAction(482);
        
        float rawX = event.getRawX();
        if (event.getPointerCount() == 1) {
            twoFingerMode = false;
        }

        tracing.clearTrails();
        tracing.setFading(true);
        tracing.startAnimation();

        selectOnMove = true;
        keepAnchor = false;
        moved = false;
        lastRawX = rawX;

        InputConnectionHelper.getInstance().setTrackingSelection(true);
        
        return true;
    }

    public boolean updateSlide(MotionEvent event) {
        return handleMove(event);
    }
    
    /**
     * An added finger keeps an existing selection, and landing at pointer index 1 turns movement
     * into anchored selection. The baseline is reset to this event's raw x, with lastStep 0, only
     * when that x is not right of the previous baseline.
     */
    public boolean onPointerDown(MotionEvent event) {
        
        active = true;
        
        ActionLogger.getInstance().logAction(484);

        if (event.getPointerCount() == 2) {
            twoFingerMode = true;
        }

        int pointId = event.getActionIndex();
        float rawX = event.getRawX();

        selectOnMove = !InputConnectionHelper.getInstance().hasSelection();

        moved = false;

        InputConnectionHelper.getInstance().setTrackingSelection(true);

        if (pointId == 1) {
            keepAnchor = true;
        }

        if (rawX > lastRawX) {
            return true;
        }

        lastRawX = rawX;
        lastStep = 0;
        return true;
    }

    public boolean handleMove(MotionEvent event) {
        
        if (!active) {
            return false;
        }

        boolean handled = true;

        // During a two-finger gesture, events with another pointer count are consumed without
        // moving anything.
        if (twoFingerMode && event.getPointerCount() != 2) {
            return handled;
        }

        float rawX = event.getRawX();
        int step = (int) ((lastRawX - rawX) / stepPx);

        final int count = event.getHistorySize();

        // Only the batched historical samples are traced: pointer 0 into the primary trail and,
        // with two pointers, pointer 1 into the secondary.
        for (int i = 0; i < count; i++) {
            tracing.addPrimaryPoint(event.getHistoricalX(0, i),
                    event.getHistoricalY(0, i));
            if (event.getPointerCount() == 2) {
                tracing.addSecondaryPoint(event.getHistoricalX(1, i),
                        event.getHistoricalY(1, i));
            }
        }

        // Delta is the change in whole steps since the last event; moving right gives a positive
        // delta and a forward move. Example with stepPx 60 and baseline 500: x 620 gives step -2
        // and, from lastStep 0, delta 2, so two characters forward; a later x of 650 gives -2.5,
        // truncated to -2, so delta 0 and nothing moves.
        int delta = lastStep - step;

        if (delta != 0) {
            boolean moveForward = delta > 0;

            boolean moveBackward = delta < 0;

            // On the first step the selection collapses to its end when moving forward or its
            // start when moving backward, and placeCursor then turns selectOnMove off.
            if (selectOnMove) {
                int selEnd;
                int selStart;
                if (moveForward) {
                    selEnd = InputConnectionHelper.getInstance().getSelectionEnd();
                    placeCursor(selEnd);
                }
                if (moveBackward) {
                    selStart = InputConnectionHelper.getInstance().getSelectionStart();
                    placeCursor(selStart);
                }
            }

            // Refreshing the anchor before moving makes moveSelection extend the selection;
            // clearing it makes the move a plain caret shift.
            if (keepAnchor) {
                InputConnectionHelper.getInstance().updateAnchor();
            } else {
                InputConnectionHelper.getInstance().clearAnchor();
            }

            if (moveForward) {
                moveForward(delta);
            }
            if (moveBackward) {
                moveBackward(-delta);
            }


            if (!moved) {
                moved = moveForward || moveBackward;
            }
        }
        lastStep = step;
        return handled;
    }

    /**
     * Later moves return false until the next beginSlide or onPointerDown; lastRawX is left for
     * those to set.
     */
    public boolean endSlide(MotionEvent event) {
        active = false;
        tracing.setFading(false);
        lastStep = 0;
        return true;
    }

    public void cancelSlide(MotionEvent event) {
        active = false;
        tracing.setFading(false);
        lastStep = 0;
    }

    private void moveForward(int i) {
        InputConnectionHelper.getInstance().moveSelection(i, true);
        refreshVoiceArea();
    }

    private void moveBackward(int i) {
        InputConnectionHelper.getInstance().moveSelection(i, false);
        refreshVoiceArea();
    }

    /**
     * A position of -1 could not be read, so nothing changes and selectOnMove stays on for the
     * next step.
     */
    private void placeCursor(int cursorPos) {
        if (cursorPos != -1) {
            InputConnectionHelper.getInstance().setTrackingSelection(true);
            InputConnectionHelper.getInstance().setCursorPosition(cursorPos);
            selectOnMove = false;
        }
    }
    
    /**
     * Only a voice keymap with a standard voice area handler is notified after a move.
     */
    private void refreshVoiceArea() {
        SoftKeyboardView ksview = Global.imeService.softKeyboardView;
        if (ksview != null) {
            if (ksview.keymap != null && ksview.keymap instanceof KeymapVoice) {
                ImeVoiceAreaHandler voiceHandler = ((KeymapVoice) ksview.keymap).getVoiceHandler();
                if (voiceHandler != null && voiceHandler instanceof StandardVoiceAreaHandler) {
                    ((StandardVoiceAreaHandler) voiceHandler).notifyCorrectGuide();
                }
            }
        }
    }

}
