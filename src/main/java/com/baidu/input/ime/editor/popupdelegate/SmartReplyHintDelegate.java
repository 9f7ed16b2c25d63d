/*
 * Shows a draggable hint strip as wide as the keyboard, inflated again on every updateLayout with
 * an image chosen by SmartReplySwitch. Each isInteractive call also has side effects: it may log
 * action 638 and always stores the current time in a preference. A touch down dismisses the popup
 * and then either opens a guide dialog, when the logo animation reports smart reply as shown, or
 * sets the guide flag and opens panel 31, when the panel controller is available.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.ime.smartreply.SmartReplySwitch;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.switchguide.SmartReplyGuideDialog;
import com.baidu.ActionLogger;

public class SmartReplyHintDelegate extends AbsPopupDelegate {
    private int guideHeight;

    private Context mContext;

    public SmartReplyHintDelegate(KeymapPopupView popupView) {
        super(popupView);
        mContext = popupView.getContext();
        guideHeight = imeService.getResources().getDimensionPixelSize(R.dimen.cursor_move_guide_pop_height);
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    protected int computeArrowTop(int arrowLeft) {
        return 0;
    }

    @Override
    protected void updateLayout() {
        // Old children are removed first, so repeated layout passes do not stack copies of the
        // hint.
        popupView.removeAllViews();
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.smart_hint_pop, null, false);
        ImageView contView = (ImageView) view.findViewById(R.id.contview);
        contView.setImageResource(SmartReplySwitch.getInstance().getHintPopImageRes());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupView.addView(view, params);
        popupView.postInvalidate();
    }

    /**
     * Every call stores the current time under the preference key, so it records the latest query,
     * not the first; action 638 is logged only while the guide is reported as not yet shown.
     */
    @Override
    public boolean isInteractive() {
        if (SmartReplyManager.getInstance().isAcesGuideNotShown()) {
            ActionLogger.getInstance().logAction(638);
        }
        PreferenceManager.mmkvPreference
                .putLong("aces_guide_show_internel", System.currentTimeMillis())
                .apply();
        return true;
    }

    @Override
    protected int getViewWidth() {
        // Spans the keyboard; for example, left 0 and right 1080 give a width of 1080.
        return Global.keyboardRight - Global.keyboardLeft;
    }

    @Override
    protected int getViewHeight() {
        return guideHeight;
    }

    @Override
    public int getBottomOffset() {
        // Offset by Global.topOffset, aligned with keyboardLeft horizontally.
        return -Global.topOffset;
    }

    @Override
    public int getExtraHeight() {
        return Global.keyboardLeft;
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
    protected void releaseResources() {

    }

    /**
     * The panel branch below needs the service and its panel controller before it can call
     * showPanel.
     */
    private boolean isSmartReplyReady() {
        return Global.imeService != null && Global.imeService.panelController != null;
    }

    @Override
    protected void onTouchDownAt(int x, int y) {
        // The smart-reply state is captured before the popup is dismissed and then decides which
        // branch runs.
        boolean reply = LogoAnimManager.getInstance().isSmartReplyShown();
        popupView.dismiss();
        if (reply) {
            // The dialog needs the keyboard view, but action 644 is logged either way.
            if (Global.imeService.softKeyboardView != null) {
                new SmartReplyGuideDialog(Global.imeService.softKeyboardView.getContext(), null).show();
                LogoAnimManager.getInstance().resetSmartReply();
                Global.imeService.candidateView.invalidate();
            }
            ActionLogger.getInstance().logAction(644);
        } else if (isSmartReplyReady()) {
            SmartReplyManager.getInstance().setGuideFlag(true);
            Global.imeService.panelController.showPanel(31);
            ActionLogger.getInstance().logAction(640);
        }
    }
}
