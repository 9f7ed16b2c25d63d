/*
 * Holds a GameCorpusLayout started with mode 1 inside a 210 by 140 dp FloatPopupWindow, which the
 * constructor shows at once. It registers itself with GameCorpusSetting as the edit window. When
 * the layout reports that editing is complete, dismiss hides the popup, clears that registration
 * and shows the floating container's switch button again.
 */
package com.baidu.input.gamekeyboard.corpus;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.baidu.DensityUtils2;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.pub.Global;

public class EditGameCorpusWindow implements GameCorpusLayout.OnEditCompleteListener {
    private FloatPopupWindow popupWindow;
    private final GameCorpusLayout corpusLayout;
    private Context mContext;

    public EditGameCorpusWindow(Context context) {
        this.mContext = context;
        corpusLayout = new GameCorpusLayout(mContext);
        // The listener must be set before start so that completion reaches onComplete.
        corpusLayout.setListener(this);
        initEditModeView();
        GameCorpusSetting.setEditWindow(this);
    }

    private void initEditModeView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        corpusLayout.setLayoutParams(params);
        corpusLayout.start(1);
        popupWindow = new FloatPopupWindow(corpusLayout, (int) DensityUtils2.dpToPx(210.0F), (int) DensityUtils2.dpToPx(140.0F));
        popupWindow.setAnimationStyle(0);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setClippingEnabled(false);
        show();
    }

    /**
     * Re-registers this window on every call, even when the popup is already showing and nothing
     * else is done.
     */
    public void show() {
        GameCorpusSetting.setEditWindow(this);

        if (null == popupWindow || popupWindow.isShowing()) {
            return;
        }

        final int offsetX = getPopupX();
        final int offsetY = getPopupY();
        final int[] location = new int[2];
        // The fixed 62 dp by 5 dp offset is turned into coordinates relative to the IME's own
        // position. In float mode the popup anchors to the container and moves down by
        // floatTopOffset.
        Global.getImeLocation(location);

        if (!Global.isFloatMode()) {
            popupWindow.showAtLocation(Global.imeService.softKeyboardView.getRootView(),
                    Gravity.NO_GRAVITY, offsetX - location[0], offsetY - location[1]);
        } else {
            popupWindow.showAtLocation(Global.imeService.softKeyboardView.getContainer(),
                    Gravity.NO_GRAVITY, offsetX - location[0], offsetY - location[1] + Global.floatTopOffset);
        }
    }

    private int getPopupX() {
        return (int) DensityUtils2.dpToPx(62.0F);
    }

    private int getPopupY() {
        return (int) DensityUtils2.dpToPx(5.0F);
    }

    public void setEditData(GameCorpusBean mData, String title) {
        if (corpusLayout != null) {
            corpusLayout.setEditData(mData, title);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The registration is cleared and the switch button restored even when the popup was not
        // showing.
        GameCorpusSetting.setEditWindow((EditGameCorpusWindow) null);
        KeyboardFloatingContainer.getInstance(Global.getAppContext()).setSwitchButtonVisible(true);
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    @Override
    public void onComplete() {
        dismiss();
    }
}
