/*
 * Delete-confirmation popup. setTexts stores three string resource ids, which show applies to a
 * freshly inflated layout. Both buttons report to the optional listener and then dismiss the
 * window. Each shown window is registered with LifeManager.
 */
package com.baidu.input.emotion.type.ar.arview.collect;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;

public class ArEmotionDialog {

    private PopupWindow popupWindow;
    private Context context;
    /**
     * These three fields hold string resource ids, not text. setTexts must run before show,
     * because setText with the default id 0 finds no resource.
     */
    private int confirmText;
    private int cancelText;
    private int introText;

    private OnDeleteListener deleteListener;

    public ArEmotionDialog(Context context, OnDeleteListener deleteListener) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        this.deleteListener = deleteListener;
    }

    //根据isFullscreen决定PopupWindow充满屏幕或者只是充满键盘区域
    public void show(View anchor, boolean isFullscreen) {

        // Each show inflates a new layout and sets it as the content of the same PopupWindow.
        View parent = LayoutInflater.from(context).inflate(R.layout.ar_myemotion_delete_dialog, null, false);
        Button cancel = (Button) parent.findViewById(R.id.cancel_btn);
        Button delete = (Button) parent.findViewById(R.id.ok_btn);
        cancel.setText(cancelText);
        delete.setText(confirmText);
        TextView tx = (TextView) parent.findViewById(R.id.del_intro);
        tx.setText(introText);

        // The listener runs before dismiss, so it sees the popup still showing. A null listener
        // only dismisses.
        cancel.setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onCancel();
            }
            popupWindow.dismiss();
        });

        delete.setOnClickListener(v -> {

            if (deleteListener != null) {
                deleteListener.onConfirm();
            }

            popupWindow.dismiss();
        });

        // MATCH_PARENT fills the screen. Otherwise the height covers the candidate bar
        // plus the keyboard.
        int height = isFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : Emotion.getKeymapViewManager().getCandHeight() + Emotion.getKeymapViewManager().getKeyboardHeight() ;
        popupWindow.setHeight(height);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(parent);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setTouchable(true);
        // Gravity.BOTTOM with full width pins the popup to the bottom of the anchor's window.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        LifeManager.getInstance().addPopupWindow(popupWindow);
    }

    public void setTexts(int cancelText, int confirmText, int introText) {
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.introText = introText;
    }

    /**
     * Exactly one of these two callbacks runs per button click.
     */
    public interface OnDeleteListener {
        void onCancel();

        void onConfirm();
    }

}
