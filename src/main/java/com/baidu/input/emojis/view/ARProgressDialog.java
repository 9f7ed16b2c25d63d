/*
 * Shows a non-focusable, touchable popup with a spinning progress drawable, sized to cover the
 * keyboard plus its top offset. showPopup() picks the position and size for one of three layouts:
 * float mode, mini-map mode or docked mode. The showing flag stops a second popup from being built
 * while one is up. dismiss() clears the flag, so the next show() creates a fresh window and fresh
 * content.
 */
package com.baidu.input.emojis.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.drawable.MaterialProgressDrawable;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pub.Global;

/**
 * 相当于一个progressDialog，这里使用popupWindow实现，便于对定位进行动态调整，使用流程如下：
 * 1-通过构造器传入发起context对应的view
 * 2-调用其show方法显示，调用dismiss方法关闭
 */
public class ARProgressDialog {
    private View anchorView;
    /**
     * Set to true after showAtLocation and set back to false by dismiss().
     */
    private boolean showing = false;
    private FloatPopupWindow popupWindow;

    public ARProgressDialog(View anchor) {
        anchorView = anchor;
    }

    public void show() {
        showPopup();
    }

    /**
     * 显示这个弹窗
     */
    private void showPopup() {
        if (!showing) {
            // Example: keyboardLeft 0 and keyboardRight 1080 give a width of 1080 in every mode.
            int width = Global.keyboardRight - Global.keyboardLeft;
            int height = Global.keyboardHeight + Global.topOffset;
            int x, y;
            popupWindow = new FloatPopupWindow(anchorView);
            // In float mode, x comes from the floating keyboard's left edge, and y is its top
            // minus the keyboard height plus top offset. For example, top 900 with 150 + 50 gives
            // 700. In the game float candidate state, x is shifted by the offset rect's left.
            if (Global.isFloatMode()) {
                x = FloatModeManager.getLeft();
                y = FloatModeManager.getTop() - (Global.keyboardHeight + Global.topOffset);
                if (Global.imeService != null
                        && Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
                    x += FloatModeManager.getOffsetRect().left;
                }
            } else if (Global.miniMapMode > 0) {
                x = Global.keyboardLeft;
                y = MiniMapManager.getBottom();
                // The top edge stays where it is in docked mode. For example, keyboardHeight 150
                // + topOffset 50 and a mini-map bottom of 40 give y 40 and height 160, so the top
                // edge is still 200.
                height = Global.keyboardHeight + Global.topOffset - MiniMapManager.getBottom();
                // The soft input mode is set only in mini-map and docked modes.
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                x = Global.keyboardLeft;
                y = 0;
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            popupWindow.setContentView(createContentView());
            // The background is transparent. The popup is touchable but neither focusable nor
            // outside-touchable, so it takes taps on its own area without taking input focus.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(false);
            popupWindow.setTouchable(true);
            popupWindow.setFloatEnabled(true);
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, x, y);
            showing = true;
        }
    }

    /**
     * Builds new content on every show. In night mode the background and text color are replaced,
     * and the spinner is started here so it runs for as long as the popup is visible.
     */
    private RelativeLayout createContentView() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                anchorView.getContext()).inflate(R.layout.ar_progress_dialog, null, false);
        RelativeLayout progressBg = (RelativeLayout) layout.findViewById(R.id.ar_progress_bg);
        ImageView progressBar = (ImageView) layout.findViewById(R.id.progress_view);
        ImeTextView progressText = (ImeTextView) layout.findViewById(R.id.progress_text);
        if (ImePref.nightMode) {
            Drawable drawable = layout.getContext().getResources().getDrawable(R.drawable.bg_note_base_dialog_round_corner_night);
            progressBg.setBackgroundDrawable(drawable);
            progressText.setTextColor(0xFF999999);
        }
        MaterialProgressDrawable progressDrawable = createProgressDrawable(progressBar);
        progressBar.setImageDrawable(progressDrawable);
        progressDrawable.start();
        return layout;
    }

    private MaterialProgressDrawable createProgressDrawable(View view) {
        MaterialProgressDrawable drawable = new MaterialProgressDrawable(anchorView.getContext(), view);
        // The spinner color follows night mode, matching the text color set in createContentView.
        drawable.setColorSchemeColors(ImePref.nightMode ? 0xFF999999 : 0xFF2181D9);
        drawable.setAlpha(255);
        drawable.showArrow(false);
        drawable.setSizeParameters(36.7, 36.7, 15.6f, 2.6f, 0, 0);
        return drawable;
    }

    /**
     * Call only after show(), because popupWindow is created there.
     */
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        showing = false;
    }
}
