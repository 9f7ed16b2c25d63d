/*
 * Touch handling for the soft candidate bar. onTouchDown decides whether a press lands on the
 * words, meaning inside contentRect while composing, or goes to resolveTouch for the side area,
 * icons or enter icon. onTouchMove keeps dragging the menu or resolves the touch again. onTouchUp
 * turns the gesture into candPendingAction or, for a selected word, a scrollStep update. All three
 * share touchInWords, dragging, selectedIndex, pressedFlag and enterTouched, so they rely on
 * arriving in down, move, up order.
 */
package com.baidu.input.ime.cand;

import com.baidu.input.common.utils.MathUtils;

public final class SoftCand extends SkinDefineCand {
    @Override
    public final boolean onTouchDown(int x, int y) {
        boolean r = true;
        touchDownX = x;
        dragging = false;
        resetSelection();
        menuAnimTimes[1] = System.currentTimeMillis();

        touchInWords = false;
        // enterTouched is cleared on every press and set again only when resolveTouch returns 22.
        enterTouched = false;
        pressedFlag = false;

        if (cand.isComposing() && contentRect.contains(x, y)) {
            updateHoverIndex(x, y);
            if (canMoveSelection()) {
                markPressedSelection();
            } else {
                candPendingAction = 0;
            }
            touchInWords = true;
        } else {
            candPendingAction = resolveTouch(x, y);
            // 0 means nothing was hit, so the touch is reported as not consumed.
            if (candPendingAction == 0) {
                r = false;
            } else if (candPendingAction == 16) {
                // Dragging starts only when a menu item is already selected.
                if (selectedMenuIndex >= 0) {
                    dragging = true;
                }
                beginMenuPress();
                selectedIndex = -1;
            } else {
                pressedFlag = candPendingAction == 1;
                enterTouched = candPendingAction == 22;
                // Non-icon actions are recorded only in the flags and are not kept pending.
                candPendingAction = 0;
                selectedIndex = -1;
            }
        }
        return r;
    }

    @Override
    public final boolean onTouchMove(int x, int y, int j) {
        final boolean r = true;
        pressedFlag = false;
        if (touchInWords) {
            // Moves that began on words go to handleMenuDrag, with x shifted by j.
            candPendingAction = handleMenuDrag(x - j);
        } else if (dragging) {
            menuOffset = moveMenu(x - j);
            resetSelection();
            // 20 marks a menu drag in progress, so the release reads it as a pending action.
            candPendingAction = 20;
        } else {
            candPendingAction = resolveTouch(x, y);
            if (candPendingAction == 0) {
                return false;
            } else if (candPendingAction == 16) {
                endMenuPress();
                selectedIndex = -1;
            } else {
                pressedFlag = candPendingAction == 1;
                candPendingAction = 0;
                selectedIndex = -1;
            }
        }
        return r;
    }

    @Override
    public final boolean onTouchUp(int x, int y) {
        if (touchInWords) {
            candPendingAction = onTouchDownMenu(x, y);
        }
        if (dragging) {
            candPendingAction = updateMenuScroll();
        }

        // A pending action wins over a selected word.
        if (candPendingAction != 0) {
            resetFlags(false, true);
        } else if (selectedIndex >= 0) {
            resetFlags(true, false);
            // A released word selection combines scrollStep with 1 through MathUtils.or instead of
            // picking a suggestion here.
            scrollStep = MathUtils.or(scrollStep, (byte) 1);
        } else {
            // Unlike IntlCand, any other release is resolved again at the release point, wherever
            // it is.
            candPendingAction = resolveTouch(x, y);
            resetFlags(false, true);
        }

        return true;
    }

    @Override
    public final byte getKeyAction(int code) {
        return handleKey(code);
    }
}
