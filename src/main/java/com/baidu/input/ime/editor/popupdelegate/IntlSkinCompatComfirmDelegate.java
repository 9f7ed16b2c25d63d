/*
 * Shows a confirm/cancel dialog in the keymap popup whose body text and confirm action are
 * supplied by the caller. The constructor inflates the layout and wires both buttons, and
 * setContentText and setConfirmAction fill in the rest afterwards. Confirm runs the action, if one
 * was set, and then dismisses the global popup. Cancel, or any touch-down reaching the delegate,
 * only dismisses it. updateLayout stores the negated IME location, which getExtraHeight and
 * getBottomOffset return.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

public class IntlSkinCompatComfirmDelegate extends AbsPopupDelegate {
    private TextView contentView;
    private int offsetX;
    private int offsetY;
    /**
     * Optional; when null, confirm just closes the dialog.
     */
    private Runnable confirmAction;

    public IntlSkinCompatComfirmDelegate(KeymapPopupView popupView) {
        super(popupView);
        setupViews();
    }

    private void setupViews() {
        popupView.removeAllViews();
        View rootView = View.inflate(popupView.getContext(), R.layout.skin_compat_hint_dialog_layout,
                popupView);
        contentView = rootView.findViewById(R.id.skin_compat_dialog_content);
        Button cancelView = (Button) rootView.findViewById(R.id.skin_compat_dialog_cancel);
        Button switchView = (Button) rootView.findViewById(R.id.skin_compat_dialog_switch);
        // The theme-specific button backgrounds and divider colour apply only under the Hw theme.
        if (HwTheme.isHwTheme()) {
            cancelView.setBackgroundResource(HuaweiUtils.getFlagValue(7));
            switchView.setBackgroundResource(HuaweiUtils.getFlagValue(8));
            rootView.findViewById(R.id.spltLine).setBackgroundColor(0xff008fa0);
        }

        cancelView.setTypeface(TypefaceUtils.getInstance().getTypeface());
        switchView.setTypeface(TypefaceUtils.getInstance().getTypeface());

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before the dismiss call.
                if (confirmAction != null) {
                    confirmAction.run();
                }
                finish();
            }
        });
    }

    private void finish() {
        if (Global.keymapPopupView != null) {
            Global.keymapPopupView.dismiss();
        }
    }

    @Override
    protected void initSizes() {
    }

    @Override
    protected void initPaints() {

    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void updateLayout() {
        // e.g. an IME at (0, 1200) yields offsetX 0 and offsetY −1200.
        int[] outLoc = new int[2];
        Global.getImeLocation(outLoc);
        offsetX = -outLoc[0];
        offsetY = -outLoc[1];
    }

    @Override
    protected int computeArrowTop(int imeHeight) {
        return 0;
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean isTouchable() {
        return false;
    }

    @Override
    protected int getViewWidth() {
        return Global.keyboardWidthDefault;
    }

    @Override
    protected int getViewHeight() {
        // Uses the real screen height when it is known, falling back to screenHeight when it is 0.
        return SysInfo.realScreenHeight != 0
                ? SysInfo.realScreenHeight
                : Global.screenHeight;
    }

    @Override
    public int getExtraHeight() {
        return offsetX;
    }

    @Override
    public int getBottomOffset() {
        return offsetY;
    }

    @Override
    protected void onLayoutChanged() {
        updateLayout();
        if (popupView.isShowing()) {
            popupView.update();
        }
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        finish();
    }

    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }

    /**
     * contentView is set in the constructor, so text given right after creation is shown. The null
     * check covers findViewById finding no such view in the layout.
     */
    public void setContentText(String content) {
        if (contentView != null) {
            contentView.setText(content);
        }
    }
}
