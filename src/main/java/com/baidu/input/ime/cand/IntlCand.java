package com.baidu.input.ime.cand;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.render.util.RenderUtils;
import com.baidu.input.pub.Global;

/**
 * Candidate bar that shows at most three suggestions from candState's SuggestedWords in equal
 * columns across the keyboard width, with the candidate menu turned off.
 */
public final class IntlCand extends SkinDefineCand {
    private int size() {
        return isEmpty() ? 0 : getSuggestions().size();
    }

    private boolean isEmpty() {
        return getSuggestions() == null || getSuggestions().isEmpty();
    }

    private SuggestedWords getSuggestions() {
        return candState == null ? null : candState.getSuggestedWords();
    }

    @Override
    public boolean showsExtras() {
        // Extras are shown only while there are no suggestions; any suggestion hides them.
        return isEmpty() ? super.showsExtras() : false;
    }

    @Override
    protected boolean isMenuSupported() {
        return false;
    }

    @Override
    public boolean layoutCandidates(int old) {
        boolean res = super.layoutCandidates(old);
        // initData reads bounds.height(), so it has to run after the parent layout has set bounds.
        initData();
        return res;
    }

    private Rect areaRect;
    private Rect[] wordRects;

    private void initData() {
        // area rect
        int left = Global.keyboardLeft + Global.candMargin;
        int right = Global.keyboardRight - Global.candMargin;
        int top = Global.topOffset - Global.statusBarHeight;
        int bottom = top + bounds.height();
        areaRect = new Rect(left, top, right, bottom);

        // words rect
        wordRects = new Rect[3];
        // Integer division: a 902 px area gives 300 px columns, so up to 2 px at the right edge
        // belong to no word rect.
        int itemWidth = (right - left) / 3;
        for (int i = 0; i < wordRects.length; i++) {
            wordRects[i] = new Rect(left + i * itemWidth, top, left + (i + 1) * itemWidth, bottom);
        }
    }

    @Override
    protected void drawMode(Canvas canvas, Rect rt) {
        RenderUtils.drawBackground(canvas, rt, areaRect);

        // paintCandidate words
        boolean selected;
        String word;
        for (int index = 0; index < 3; ++index) {
            // With fewer than three suggestions, the trailing slots have no info and are skipped.
            if (getWordInfo(index) == null || getWordRect(index) == null) {
                continue;
            }
            Rect rect = getWordRect(index);
            word = getWordInfo(index).getWord();
            selected = selectedIndex == index && ImePref.highlightCandidate && menuMode == 0
                    && (word != null);

            // back
            if (keyStyle != null) {
                keyStyle.drawState(canvas, paint, rect, FacadeState.NORMAL,
                        (byte) (KeymapLoader.themeType != 0 ? 1 : 0));
            }

            if (selected) {
                int cl = isAutoCorrectItem(index) ? selectedBorderColor
                        : selectedBorderColor;

                if (cl == 0) {
                    if (keyStyle != null) {
                        keyStyle.drawState(canvas, paint, rect, FacadeState.PRESSED, (byte) 0);
                    }
                } else {
                    paint.setColor(cl);
                    canvas.drawRect(rect, paint);
                }
            }

            //  word
            int color = selected
                    ? (isAutoCorrectItem(index) ? selectedColor : normalColor)
                    : isAutoCorrectItem(index) ? selectedPressedColor : pressedColor;
            paint.setColor(color);
            paint.setAntiAlias(true);

            drawWord(canvas, paint, rect, word);
        }
    }

    private void drawWord(Canvas canvas, Paint paint, Rect r, String text) {
        paint.setTextScaleX(1.0f);
        float width = r.width();
        // The 1.2 factor reserves padding: a 250 px word counts as 300 px, so it already needs
        // squeezing in a 280 px slot.
        float textWidth = paint.measureText(text, 0, text.length()) * 1.2f;

        String drawText = text;
        if (textWidth > width) {
            float ratio = width / textWidth;
            // Horizontal scale never drops below 0.7. If the word still overflows at that scale it
            // is ellipsized in the middle. Example: slot 280, measured 500, ratio 0.56 gives scale
            // 0.7, and 500 × 0.7 = 350 > 280 leads to ellipsizing.
            paint.setTextScaleX(ratio < 0.7f ? 0.7f : ratio);
            if (paint.measureText(text, 0, text.length()) * 1.2f > width) {
                // The paint passed in must be a TextPaint, or this cast throws.
                drawText = TextUtils.ellipsize(text, (TextPaint) paint, width,
                        TextUtils.TruncateAt.MIDDLE).toString();
            }
        }

        drawTextFittedScaled(canvas, drawText.toString(), r, 0.9f, paint, true);
    }

    private Rect getWordRect(int index) {
        // A single suggestion spans the whole area. Otherwise index must be 0 to 2 and picks its
        // third.
        return size() == 1 ? areaRect : wordRects[index];
    }

    private boolean isAutoCorrectItem(int index) {
        // Only the middle slot can be the auto-correct item, and only when there are at least two
        // suggestions.
        return index == 1 && size() > 1 && getSuggestions().mWillAutoCorrect;
    }

    /**
     * Returns the first slot that has a suggestion and whose rect holds the point, or -1. With one
     * suggestion every slot maps to areaRect, but only slot 0 has info.
     */
    private int findWordIndex(int x, int y) {
        int index = -1;
        for (int i = 0; i < 3; i++) {
            if (getWordRect(i) != null && getWordInfo(i) != null && getWordRect(i).contains(x, y)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected final void drawBackgroundLayer(Canvas canvas) {
        if (shouldDrawCover()) {
            if (coverEffect == null) {
                coverEffect = new CandGradientCover();
            }
            coverEffect.init(false);
            coverEffect.draw(canvas, bounds);
        }
        if (hasSideIcon) {
            drawSelectionBorder(canvas);
        }
    }

    @Override
    public boolean updateHoverIndex(int x, int y) {
        // Always returns false. The selection becomes -1 when no word slot is hit.
        selectedIndex = -1;
        pressedIconIndex = 0;
        int index = findWordIndex(x, y);
        selectedIndex = (short) index;
        return false;
    }

    @Override
    public final boolean onTouchDown(int x, int y) {
        boolean r = true;
        touchDownX = x;
        menuDragging = false;
        resetSelection();
        menuAnimTimes[1] = System.currentTimeMillis();

        touchInWords = false;
        pressedFlag = false;

        // areaRect is built in layoutCandidates, so a layout must come before the first touch.
        if (candState.isInputting() && areaRect.contains(x, y)) {
            updateHoverIndex(x, y);
            if (canMoveSelection()) {
                markPressedSelection();
            } else {
                candPendingAction = 0;
            }
            touchInWords = true;
        } else {
            candPendingAction = resolveTouch(x, y);
            if (candPendingAction == 0) {
                r = false;
            } else if (candPendingAction == 16) {
                if (selectedMenuIndex >= 0) {
                    menuDragging = true;
                }
                beginMenuPress();
                selectedIndex = -1;
            } else {
                // Action 1 (side icon) only raises pressedFlag. Any other non-menu action is
                // dropped here.
                pressedFlag = candPendingAction == 1;
                candPendingAction = 0;
                selectedIndex = -1;
            }
        }
        return r;
    }

    @Override
    public final boolean onTouchMove(int x, int y, int offsetX) {
        final boolean r = true;
        pressedFlag = false;
        if (touchInWords) {
            candPendingAction = dragWords(x - offsetX);
        } else if (menuDragging) {
            menuOffset = moveMenu(x - offsetX);
            resetSelection();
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
            // A gesture that started in the word area takes its action from onTouchDownMenu.
            candPendingAction = onTouchDownMenu(x, y);
        }
        if (menuDragging) {
            candPendingAction = updateMenuScroll();
        }

        if (candPendingAction != 0) {
            resetFlags(false, true);
        } else if (selectedIndex >= 0) {
            resetFlags(true, false);
            // The selected word is picked right away through latinManager.
            SuggestedWords.SuggestedWordInfo info = getWordInfo(selectedIndex);
            if (info != null) {
                Global.latinManager.pickSuggestionManually(info);
            }
        } else if (!candState.isInputting() || !areaRect.contains(x, y)) {
            candPendingAction = resolveTouch(x, y);
            resetFlags(false, true);
        }

        return true;
    }

    private SuggestedWords.SuggestedWordInfo getWordInfo(int position) {
        // Positions past the suggestion count give null.
        return size() > position ? getSuggestions().getInfo(position) : null;
    }

    @Override
    public final byte getKeyAction(int code) {
        return handleKey(code);
    }

    // Unlike the parent, no enter-icon hit test is done here.
    @Override
    protected final byte resolveTouch(int x, int y) {
        byte action;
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
            action = 0;
        }
        return action;
    }
}
