package com.baidu.input.tab;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.input.pub.Global;

/**
 * A tip bubble under the tab bar that points at the tab its message belongs to: the message's
 * title, centred on the tab's position as far as the bar's width allows.
 */
public class ArrowMsgView {

    private final Context context;
    private TextView textView;
    private PopupWindow popup;
    private MsgInfo currInfo;
    private View tokenView;
    private int position;

    public ArrowMsgView(Context context) {
        this.context = context;
    }

    public void init() {
        if (textView == null) {
            int padding = (int) (8 * Global.density);
            textView = new TextView(context);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(0xE6478CFF);
            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(false);
            popup.setClippingEnabled(false);
        }
    }

    public void setMsgInfo(MsgInfo info) {
        currInfo = info;
        if (textView != null) {
            textView.setText(info != null ? info.getTitle() : null);
        }
    }

    public MsgInfo getCurrInfo() {
        return currInfo;
    }

    /**
     * The horizontal centre of the tab the bubble points at.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setTokenView(View token) {
        tokenView = token;
    }

    public boolean isBusy() {
        return popup != null && popup.isShowing();
    }

    public boolean isActionable() {
        return currInfo != null && (currInfo.hasAction() || currInfo.hasLink());
    }

    /**
     * Shown only while the tab bar is attached to a window and visible.
     */
    public void show() {
        if (popup == null || popup.isShowing() || tokenView == null
                || tokenView.getWindowToken() == null || !tokenView.isShown()) {
            return;
        }
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = textView.getMeasuredWidth();
        int x = Math.max(0, Math.min(position - width / 2, tokenView.getWidth() - width));
        popup.showAsDropDown(tokenView, x, 0);
    }

    /**
     * Hides the bubble and drops its message, so the bar shows nothing until a new one is set.
     */
    public void hide() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        currInfo = null;
    }
}
