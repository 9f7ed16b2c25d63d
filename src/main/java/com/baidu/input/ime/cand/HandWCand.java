/*
 * Routes touches on a handwriting candidate bar through flags inherited from SkinDefineCand. Touch
 * down decides whether the gesture is on candidate words (touchInWords), on a menu press that can
 * be dragged (dragging), or on another control recorded only as pressedFlag or enterTouched. Move
 * and up branch on those flags to set candPendingAction. On release, a non-zero action and a held
 * selection call resetFlags with opposite arguments, the latter also updating scrollStep;
 * otherwise the release point is resolved again.
 */
package com.baidu.input.ime.cand;

import com.baidu.input.common.utils.MathUtils;

public final class HandWCand extends SkinDefineCand {
    
    public HandWCand(boolean is3SMode) {
        
    }
    
    @Override
	public final boolean onTouchDown(int x, int y) {
        touchDownX = x;
        dragging = false;
        menuAnimTimes[1] = System.currentTimeMillis();
        resetSelection();
        pressedFlag = false;
        touchInWords = false;
        enterTouched = false;
        // Words take the press only when candidates exist; otherwise the point is resolved as a
        // control.
        if (cand.hasCandidates() && contentRect.contains(x, y)) {
            updateHoverIndex(x, y);
            // When the selection can move, the press marks it; otherwise no action is left
            // pending.
            if (canMoveSelection()) {
                markPressedSelection();
            } else {
                candPendingAction = 0;
            }
            touchInWords = true;
        } else {
            candPendingAction = resolveTouch(x, y);
            if (candPendingAction == 0) {
                // Returning false leaves the touch unclaimed when resolveTouch finds no target.
                return false;
            } else {
                if (candPendingAction == 16) {
                    // Code 16 starts a menu press; dragging is enabled only when a menu item is
                    // already selected.
                    if (selectedMenuIndex >= 0) {
                        dragging = true;
                    }
                    beginMenuPress();
                } else {
                    // Other codes only raise pressedFlag (code 1) or enterTouched (code 22). The
                    // pending action is cleared, so nothing fires before release.
                    pressedFlag = candPendingAction == 1;
                    enterTouched = candPendingAction == 22;
                    candPendingAction = 0;
                }
                selectedIndex = -1;
            }
        }
        return true;
    }

    @Override
    public final boolean onTouchMove(int x, int y, int downX) {
        pressedFlag = false;
        if (touchInWords) {
            // The horizontal distance from the press drives the words-area handling.
            candPendingAction = handleMenuDrag(x - downX);
        } else if (dragging) {
            menuOffset = moveMenu(x - downX);
            resetSelection();
            candPendingAction = 20;
        } else {
            candPendingAction = resolveTouch(x, y);
            if (candPendingAction == 0) {
                return false;
            } else {
                if (candPendingAction == 16) {
                    endMenuPress();
                } else {
                    // Unlike touch down, a move updates pressedFlag but leaves enterTouched
                    // unchanged.
                    pressedFlag = candPendingAction == 1;
                    candPendingAction = 0;
                }
                selectedIndex = -1;
            }
        }
        return true;
    }
    @Override
    public final boolean onTouchUp(int x, int y) {
        if (touchInWords) {
            candPendingAction = onTouchDownMenu(x, y);
        }
        // Checked after the words branch, so a drag result replaces any value set there.
        if (dragging) {
            candPendingAction = updateMenuScroll();
        }
        if (candPendingAction != 0) {
            resetFlags(false, true);
        } else if (selectedIndex >= 0) {
            resetFlags(true, false);
            scrollStep = MathUtils.or(scrollStep, (byte) 1);
        } else {
            candPendingAction = resolveTouch(x, y);
            resetFlags(false, true);
        }
        return true;
    }

    @Override
	public final byte getKeyAction(int keyAction) {
        return handleKey(keyAction);
    }
}
