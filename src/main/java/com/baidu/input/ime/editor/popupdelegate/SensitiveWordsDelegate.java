/*
 * Shows a draggable guide card in the popup, with a close control that dismisses the popup and a
 * confirm control that toggles the game keyboard. updateLayout centres the card horizontally on
 * Global.statusRect and picks its vertical offset and arrow background according to whether the
 * floating window top plus the card height passes the screen height. getExtraHeight and
 * getBottomOffset report that position. The confirm control's touch listener swaps between pressed
 * and normal backgrounds that match the chosen arrow direction. The view is added once in the
 * constructor and removed with every other popup child in releaseResources.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

public class SensitiveWordsDelegate extends AbsPopupDelegate implements View.OnClickListener{
    private final Context mContext;
    private View view;
    private View confirmButton;
    private int posX, posY;
    /**
     * Set by updateLayout and read by the confirm touch listener, so pressed and normal
     * backgrounds always match the current arrow direction.
     */
    private boolean isPointingUp = true;
    /**
     * Holds the game keyboard state written by the last confirm.
     */
    private boolean keyboardEnabled;

    public SensitiveWordsDelegate(KeymapPopupView popupView) {
        super(popupView);
        mContext = popupView.getContext();
        addView();
    }

    private void addView() {
        view = View.inflate(mContext, R.layout.layout_sensitive_words_guide, null);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        confirmButton = view.findViewById(R.id.iv_confirm);
        // Switches to the pressed background on down and back to normal on up or cancel, matching the arrow
        // direction. Confirm fires on any ACTION_UP and consumes every event.
        confirmButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isPointingUp) {
                        view.setBackgroundResource(R.drawable.bg_sensitive_words_up_pressed);
                    } else {
                        view.setBackgroundResource(R.drawable.bg_sensitive_words_down_pressed);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (isPointingUp) {
                        view.setBackgroundResource(R.drawable.bg_sensitive_words_up_normal);
                    } else {
                        view.setBackgroundResource(R.drawable.bg_sensitive_words_down_normal);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        onConfirm();
                    }
                }
                // Consuming ACTION_DOWN is what makes the later ACTION_UP arrive at this listener.
                return true;
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupView.addView(view, params);
    }

    @Override
    public void onClick(View v) {
        // Only the close control is registered with this listener; any other id is ignored.
        switch (v.getId()){
            case R.id.iv_close:
                popupView.dismiss();
                break;
            default:
                break;
        }
    }

    private void onConfirm() {
        // Toggles the game keyboard: the current state is read, its inverse is stored, applied and
        // the launcher refreshed; turning it off also resets its state before action 419 is logged
        // and the popup closes.
        keyboardEnabled = !GameKeyboardManager.getInstance().isEnabled();
        GameKeyboardManager.getInstance().setEnabled(keyboardEnabled);
        GameKeyboardManager.getInstance().applyState();
        FLauncherManager.getInstance().refresh();
        if (!keyboardEnabled) {
            GameKeyboardManager.getInstance().resetState();
        }
        ActionLogger.getInstance().logAction(419);
        popupView.dismiss();
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void initSizes() {

    }

    @Override
    protected void initPaints() {

    }

    @Override
    protected void updateLayout() {
        // With no statusRect, posX, posY and the background keep their previous values, which are
        // 0 and the layout's own background before the first placement.
        if (Global.statusRect != null) {
            // Centres the 183 dp card on the status rectangle; at density 2 the card is 366 px, so
            // a centre of 540 gives posX 540 - 183 = 357.
            posX = Global.statusRect.centerX() - (int) DensityUtils2.dpToPx(183) / 2;
            int height = (int) DensityUtils2.dpToPx(143);
            //超出 screenHeight 时显示到 statusRect 下方
            if (FloatModeManager.getTop() + height > Global.screenHeight) {
                // For example, a floating top of 1800 px plus a 286 px card exceeds a 1920 px
                // screen, so the card uses statusRect.bottom and the downward background.
                isPointingUp = false;
                posY = Global.statusRect.bottom;
                view.setBackgroundResource(R.drawable.bg_sensitive_words_down_normal);
            } else {
                isPointingUp = true;
                // Otherwise the offset is the card height minus 5 dp, negated, with the upward
                // background.
                posY = -height + (int) DensityUtils2.dpToPx(5);
                view.setBackgroundResource(R.drawable.bg_sensitive_words_up_normal);
            }
        }
    }

    @Override
    public int getExtraHeight() {
        return posX;
    }

    @Override
    protected int getViewWidth() {
        // Width and height must stay equal to the 183 dp and 143 dp used in updateLayout, or the
        // centring and offsets will not fit the reported size.
        return (int) DensityUtils2.dpToPx(183);
    }

    @Override
    protected int getViewHeight() {
        return (int) DensityUtils2.dpToPx(143);
    }

    @Override
    public int getBottomOffset() {
        return posY;
    }

    @Override
    protected int computeArrowTop(int arrowRiht) {
        return 0;
    }

    @Override
    protected void releaseResources() {
        // Removes every child of the popup, not only this card.
        popupView.removeAllViews();
    }
}
