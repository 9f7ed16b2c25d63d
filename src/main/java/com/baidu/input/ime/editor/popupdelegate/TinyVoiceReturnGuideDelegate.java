/*
 * Shows a guide layout in the keyboard popup, centred horizontally, and closes it after 3 s or on
 * touch release. Its height, the guide body plus its arrow, is read from resources in initPaints
 * and used both as the view height and as the upward offset. Closing removes the inflated views,
 * cancels the timer and writes a boolean preference.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

public class TinyVoiceReturnGuideDelegate extends AbsPopupDelegate {
    private int totalHeight;

    public TinyVoiceReturnGuideDelegate(KeymapPopupView popupView) {
        super(popupView);
    }

    /**
     * Closes only while the popup still belongs to a guide delegate, so a popup taken over by
     * another delegate within the 3 s window stays open.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (Global.keymapPopupView != null && Global.keymapPopupView.getPopupHandler() instanceof TinyVoiceReturnGuideDelegate) {
                popupView.dismiss();
            }
        }
    };

    @Override
    public void onTouchUpAt(int x, int y) {
        popupView.dismiss();
    }

    /**
     * Removes the inflated guide so a later show does not stack a second copy, and stops the
     * pending auto-close.
     */
    @Override
    public boolean isInteractive() {
        popupView.removeAllViews();
        popupView.removeCallbacks(dismissTask);
        PreferenceManager.defaultPreference.putBoolean(279, true).apply();
        return true;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void initSizes() {
        // Inflated with no parent and added full-width but wrapping its height, so its own size
        // comes from the layout.
        View view = LayoutInflater.from(imeService).inflate(R.layout.tiny_voice_return_guide, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        popupView.addView(view, lp);
        popupView.postDelayed(dismissTask, 3000);
    }

    @Override
    protected void initPaints() {
        Resources res = Global.imeService.getResources();
        totalHeight = res.getDimensionPixelSize(R.dimen.tiny_voice_return_guide_pop_height) + res.getDimensionPixelSize(R.dimen.tiny_voice_return_guide_arrow_height);
    }

    @Override
    protected void updateLayout() {
    }

    @Override
    protected int computeArrowTop(int arrowHeight) {
        return 0;
    }

    @Override
    protected int getViewHeight() {
        return totalHeight;
    }

    @Override
    public int getBottomOffset() {
        return -1 * totalHeight;
    }

    @Override
    protected void releaseResources() {

    }
}
