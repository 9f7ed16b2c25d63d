package com.baidu.input.ime.uchelp;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ime.InputEventHandler;

/**
 * The redirection button, shown in a popup at the top right of the keyboard; a tap searches the
 * field's text.
 */
public class UCSearchRedirectionView extends ImeTextView implements View.OnClickListener {

    private final InputEventHandler inputEventHandler;
    private final PopupWindow popupWindow;

    public UCSearchRedirectionView(Context context, InputEventHandler inputEventHandler) {
        super(context);
        this.inputEventHandler = inputEventHandler;
        setOnClickListener(this);
        popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setClippingEnabled(false);
    }

    public void show(int labelRes) {
        setText(labelRes);
        View anchor = inputEventHandler.getActiveView();
        if (!popupWindow.isShowing() && anchor != null && anchor.getWindowToken() != null) {
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, 0);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setTouchable(boolean touchable) {
        popupWindow.setTouchable(touchable);
        if (popupWindow.isShowing()) {
            popupWindow.update();
        }
    }

    @Override
    public void onClick(View v) {
        if (inputEventHandler.triggerUcSearch()) {
            dismiss();
        }
    }
}
