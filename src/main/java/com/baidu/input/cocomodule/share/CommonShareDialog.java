/*
 * Shows one popup of share targets anchored to a view and routes each tap. Type 7 saves the media
 * to the gallery and shows a toast; other types report a string to the caller's listener, hand the
 * param to Sharer and dismiss the popup. Size and position come from getPopupY and getPopupHeight:
 * they fill the screen for an Activity context and otherwise use the candidate top and the keymap
 * geometry. The static currentPopup holds the latest popup so dismiss() can close it from
 * elsewhere, and a layout listener on the anchor keeps the popup in place while it is attached.
 */
package com.baidu.input.cocomodule.share;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.baidu.input.R;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.ime.CommonPopupShareView;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;

public class CommonShareDialog {

    /**
     * Latest popup opened by showShareDialog; each new call replaces it, and the share view
     * callbacks and dismiss() clear it.
     */
    private static PopupWindow currentPopup;
    /**
     * Targets used when the caller passes a null or empty array.
     */
    private static int[] defaultShareTypes = new int[] {
            1,
            3,
            7,
            6
    };

    public static void showShareDialog(final View anchor,
                                        final ShareParam param,
                                        int[] shareTypes,
                                        final IShare.ShareCompleteListener listener) {
        // Width fills the parent; the height is computed once here and refreshed later by the
        // layout listener.
        final PopupWindow popup = new PopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getPopupHeight(anchor.getContext()));
        if(shareTypes == null || shareTypes.length == 0) {
            shareTypes = defaultShareTypes;
        }
        CommonPopupShareView popupView = new CommonPopupShareView(
                anchor,
                shareTypes,
                param,
                new CommonPopupShareView.ClickShareViewListener() {
                    @Override
                    public void onShareClick(int type, ShareParam param) {
                        // This branch never dismisses the popup, so it stays open after the toast.
                        if (type == 7) {
                            boolean result = ShareUtils.saveToGallery(param);
                            String msg = result ? Global.imeService.getResources()
                                    .getString(R.string.search_image_save_ok)
                                    : Global.imeService.getResources()
                                    .getString(R.string.search_image_save_fail);
                            KeyboardToastCompat.show(msg, false);
                        } else {
                            // The listener receives the chosen type before Sharer runs, so it
                            // learns the choice rather than a finished share.
                            reportShareType(type, listener);
                            // The tapped type overrides whatever type the param carried in.
                            param.setType(type);
                            Sharer.getInstance(anchor.getContext()).share(param);
                            // The keyboard is hidden only when the service exists and its input
                            // view is currently shown.
                            if (type == 6
                                    && Global.imeService != null
                                    && Global.imeService.isInputViewShown()) {
                                Global.imeService.hideSoft(true);
                            }
                            popup.dismiss();
                            currentPopup = null;
                        }
                    }

                    @Override
                    public void onCancel() {
                        popup.dismiss();
                        currentPopup = null;
                    }
                });
        // A click on the share view itself closes the popup without clearing currentPopup;
        // dismiss() still skips it because it checks isShowing first.
        popupView.setOnClickListener(v -> popup.dismiss());
        popup.setBackgroundDrawable(null);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setContentView(popupView);
        // With clipping off, the popup window may extend past the screen edges when it is placed
        // at the candidate top.
        popup.setClippingEnabled(false);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (anchor != null) {
            // Posting defers showAtLocation to the anchor's message queue instead of running it
            // inside this call.
            anchor.post(() -> popup.showAtLocation(
                    anchor, Gravity.NO_GRAVITY, 0,
                    getPopupY(anchor.getContext())));
        }

        final View.OnLayoutChangeListener layoutListener = (View v,
                                          int left,
                                          int top,
                                          int right,
                                          int bottom,
                                          int oldLeft,
                                          int oldTop,
                                          int oldRight,
                                          int oldBottom) -> {
            // Outside an Activity, getPopupHeight reads the keymap view's location, so the update
            // is skipped while that view is absent.
            if (Global.imeService.getKeymapViewManager().getKeymapView() != null) {
                popup.update(0, getPopupY(anchor.getContext()),
                        -1, getPopupHeight(anchor.getContext()));
            }
        };
        anchor.addOnLayoutChangeListener(layoutListener);
        // Detaching on dismiss stops updates to a closed popup and drops the anchor's reference to
        // this listener.
        popup.setOnDismissListener(() -> anchor.removeOnLayoutChangeListener(layoutListener));
        currentPopup = popup;
    }

    /**
     * Maps the chosen type to a report string and passes it on; unknown types report an empty
     * string, and a null listener skips the whole step.
     */
    private static void reportShareType(int type, IShare.ShareCompleteListener listener) {
        if (listener != null) {
            String typeStr = "";
            switch (type) {
                case 7:
                    typeStr = "save_shareview";
                    break;
                case 3:
                    typeStr = "QQ_shareview";
                    break;
                case 1:
                    typeStr = "wechat_shareview";
                    break;
                case 6:
                    typeStr = "more_shareview";
                    break;
                default:
                    break;
            }
            listener.onShareComplete(typeStr);
        }
    }

    /**
     * An Activity context puts the popup at the top of the window; otherwise it starts at the
     * candidate top.
     */
    private static int getPopupY(Context context) {
        if (context instanceof Activity) {
            return 0;
        } else {
            return Global.getCandidateTop();
        }
    }

    /**
     * Outside an Activity the height is the keymap top offset plus the keymap height, minus the
     * vertical gap between the share anchor and the keymap view. For example, anchor y 100 and
     * keymap y 300 give an offset of 200, and 50 + 600 - 200 yields 450.
     */
    private static int getPopupHeight(Context context) {
        if (context instanceof Activity) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            int[] wmPos = new int[2];
            int[] kmPos = new int[2];
            Global.imeService.getKeymapViewManager().getShareAnchor().getLocationInWindow(wmPos);
            Global.imeService.getKeymapViewManager().getKeymapView().getLocationInWindow(kmPos);
            int offset = kmPos[1] - wmPos[1];
            return Global.imeService.getKeymapViewManager().getKeymapTopOffset()
                    + Global.imeService.getKeymapViewManager().getKeymapHeight() - offset;
        }
    }

    /**
     * Closes only a popup that is still showing; with nothing open, or on a second call, it does
     * nothing.
     */
    public static void dismiss() {
        if (currentPopup != null && currentPopup.isShowing()) {
            currentPopup.dismiss();
            currentPopup = null;
        }
    }
}
