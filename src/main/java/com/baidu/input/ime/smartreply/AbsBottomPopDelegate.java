package com.baidu.input.ime.smartreply;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.baidu.aiboard.ImeService;
import com.baidu.input.pub.Global;

/**
 * A panel that rises from the bottom over the keyboard: the content of the subclass sits at the
 * bottom of a dimmed backdrop, and a tap on the backdrop reaches onContentClicked. Dismissing
 * releases the subclass through onRelease.
 */
public abstract class AbsBottomPopDelegate {
    private static final int BACKDROP_COLOR = 0x66000000;

    protected final ImeService imeService;
    private PopupWindow popupWindow;

    protected AbsBottomPopDelegate() {
        imeService = Global.imeService;
    }

    protected abstract View getContent();

    protected void onRelease() {
    }

    protected void onContentClicked() {
        dismiss();
    }

    public void show() {
        showAt(imeService.getKeymapViewManager().getAnchorView(),
                new int[]{Global.getKeyboardWidth(), Global.getKeyboardHeight() + Global.topOffset});
    }

    public PopupWindow showAt(View anchor, int[] size) {
        dismiss();
        FrameLayout backdrop = new FrameLayout(anchor.getContext());
        backdrop.setBackgroundColor(BACKDROP_COLOR);
        backdrop.setOnClickListener(v -> onContentClicked());
        View content = getContent();
        content.setClickable(true);
        backdrop.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        popupWindow = new PopupWindow(backdrop, size[0], size[1]);
        popupWindow.setClippingEnabled(false);
        popupWindow.setOnDismissListener(this::onRelease);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        return popupWindow;
    }

    public void update() {
        if (isShowing()) {
            popupWindow.update();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
