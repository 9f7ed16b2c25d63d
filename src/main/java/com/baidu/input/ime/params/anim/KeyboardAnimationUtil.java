/*
 * Turns keyboard animations on or off in response to keys and touches, and stops any running show
 * or hide animation each time the setting is applied.
 */
package com.baidu.input.ime.params.anim;

import android.view.MotionEvent;

import com.baidu.input.ime.cand.CandidateView;
import com.baidu.input.pub.Global;

public class KeyboardAnimationUtil {
    public static void setEnabled(boolean enable) {
        InputShowHideAnimHandler.stopAll();
        AnimManagerFactory.setAllEnabled(enable);
    }

    /**
     * Only key type 983040 is handled. The listed codes leave the setting alone, 112 disables
     * animations, and every other code enables them.
     */
    public static void handleKeyEvent(int keyType, int keyCode) {
        switch(keyType) {
        case 983040:
            switch(keyCode) {
            case 22:
            case 23:
            case 31:
            case 36:
            case 38:
            case 39:
            case 40:
            case 49:
            case 50:
            case 51:
            case 52:
            case 97:
                return;
            case 112:
                setEnabled(false);
                return;
            default:
                break;
            }
            setEnabled(true);
            return;
        default:
            break;
        }
    }
    /**
     * A touch-down resets the candidate handler's icon states and re-enables animations.
     */
    public static void onTouchDown(MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            if (Global.imeService.candidateView != null) {
                CandidateView candView = Global.imeService.candidateView;
                if (candView.candHandler != null) {
                    candView.candHandler.resetIconStates();
                }
            }
            setEnabled(true);
        }
    }
}
