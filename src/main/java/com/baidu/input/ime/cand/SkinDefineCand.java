package com.baidu.input.ime.cand;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;

/**
 * Base for skin-defined candidate bars. It adds a gradient cover on custom skins while composing
 * or inputting. Touch actions: 0 none, 1 side icon, 16 menu icon, 22 enter icon.
 */
public abstract class SkinDefineCand extends CandHandler {
    protected boolean shouldDrawCover() {
        return scaled && Global.imeService.skinStatus.isCustomSkin(false)
                && (Global.imeService.inputEventHandler.getInputBarState().isComposing() ||
                        cand.isComposing());
    }

    @Override
    protected int getTotalCandidates() {
        // Lays out at most 16 candidates, moving prevPos by 5 each. It stops at page end, which
        // sets atFirstPage, or when layoutCandidate returns a negative value.
        int prevPos = 0;
        int iterY = 0;
        byte k = 0;
        while (k < 16) {
            if (cand.isSlotEmpty(k)) {
                atFirstPage = true;
                k++;
                break;
            }

            CoreString candidate = cand.getCandString(k);
            // Only in SoftCand does the candidate with index 0 get the default icon layout.
            int defaultIcon = (this instanceof SoftCand && candidate != null
                    && candidate.index == 0)
                    ? (int) iconLayoutId : 0;

            iterY = layoutCandidate(prevPos, iterY, candidate, defaultIcon, 0);
            if (iterY < 0) {
                break;
            }
            prevPos += 5;
            k++;
        }
        return getVisibleCount();
    }

    protected byte resolveTouch(int x, int y) {
        byte action;

        // check if touch enter icon
        if (Global.imeService.getSmartPredictor().isEnabled()) {
            Rect rect = iconRects != null
                    && enterIconIndex >= 0 && enterIconIndex < iconRects.length
                    ? iconRects[enterIconIndex]
                    : null;
            if (rect != null && rect.contains(x, y)) {
                return 22;
            }
        }

        if (hasSideIcon && candidateCount > 0
                && sideRect.contains(x, y)) {
            action = 1;
        } else if (hitTestIcon(x, y)) {
            if (hasSelectIcon()) {
                if (pressedIconIndex == selectIconIndex) {
                    updateMenuPressed(x);
                } else {
                    resetSelection();
                }
            } else {
                highlightFocus();
            }
            action = 16;
        } else {
            resetSelection();
            action = 0x0;
        }
        return action;
    }

    @Override
    protected void drawBackgroundLayer(Canvas canvas) {
        if (shouldDrawCover()) {
            if (coverEffect == null) {
                coverEffect = new CandGradientCover();
            }
            coverEffect.init(false);
            coverEffect.draw(canvas, bounds);
        }
        if (!isSmartReplyShown()) {
            if (hasSideIcon) {
                drawSelectionBorder(canvas);
            }
        } else {
            drawSmartReplyBar(canvas, paint);
        }
    }
}
