/*
 * Static view helpers: one enlarges a view's touch target through its parent's TouchDelegate, and
 * one shows a full-window publish notice whose confirm button records the notice preference and
 * replays the trigger's click. `markNoticeShown` records the same preference and dismisses the
 * global alert dialog if one exists.
 */
package com.baidu.input.emotion.type.ar.utils;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.EmotionPreferenceKeys;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.PopupWindowUtil;
import com.baidu.input.manager.PreferenceManager;

public class Utils {

    /**
     * Posted to the parent so the hit rect is read after layout. For example, a rect of
     * (0,0,100,50) with `expandSize` 10 becomes (-10,-10,110,60). The parent holds a single
     * delegate, so expanding two children of the same parent keeps only the last one.
     */
    public static void expandTouchArea(View toExpandView, int expandSize) {
        View parent = (View) toExpandView.getParent();
        parent.post(() -> {
            Rect bounds = new Rect();
            toExpandView.getHitRect(bounds);
            bounds.top -= expandSize;
            bounds.bottom += expandSize;
            bounds.left -= expandSize;
            bounds.right += expandSize;
            TouchDelegate touchDelegate = new TouchDelegate(bounds, toExpandView);
            parent.setTouchDelegate(touchDelegate);
        });
    }

    static final void markNoticeShown(View trigger) {
        PreferenceManager.defaultPreference
                .putBoolean(EmotionPreferenceKeys.PUBLISH_NOTICE_SHOWN, true)
                .apply();

        if (Global.alertDialog != null)
            Global.alertDialog.dismiss();
    }

    /**
     * The popup is shown through a post on `parent`. It is dismissed by tapping `ll_out`, by
     * confirming, or when the parent detaches from its window.
     */
    public static PopupWindow showPublishNotice(View parent, View trigger) {
        // The popup covers the whole window and its dimmed background acts as a scrim.
        PopupWindow window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View dialogView = View.inflate(Global.getContext(), R.layout.alert_dialog_layout_ime_preview, null);

        TextView msg = dialogView.findViewById(R.id.alert_dialog_msg);
        Button confirm = dialogView.findViewById(R.id.alert_dialog_confirm);
        msg.setText(R.string.ar_publish_notice_content);
        TextView title = dialogView.findViewById(R.id.title);
        title.setText(Global.getContext().getString(R.string.ar_publish_notice_title));
        LinearLayout ll_out = dialogView.findViewById(R.id.ll_out);
        ll_out.setOnClickListener(view -> window.dismiss());

        RelativeLayout rlAll = dialogView.findViewById(R.id.rl_all);
        // An empty listener still makes `rl_all` clickable, so taps on it are consumed rather than
        // falling through to the dismissing view.
        rlAll.setOnClickListener(view -> {
        });
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(view -> {
            // The preference is written before the replayed click, so the publish handler sees it
            // set and proceeds to the upload instead of showing the notice again.
            PreferenceManager.defaultPreference.putBoolean(EmotionPreferenceKeys.PUBLISH_NOTICE_SHOWN, true).apply();
            trigger.performClick();
            if (window != null) {
                window.dismiss();
            }
        });
        View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                if (window != null) window.dismiss();
            }
        };
        parent.addOnAttachStateChangeListener(detachListener);
        // The detach listener is removed on dismissal so the parent stops holding a reference to a
        // closed popup.
        window.setOnDismissListener(() -> parent.removeOnAttachStateChangeListener(detachListener));
        // An alpha of 102 out of 255 gives a black background at about 40% opacity.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(102, 0, 0, 0)));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setContentView(dialogView);
        window.setClippingEnabled(false);
        if (parent != null) parent.post(() -> window.showAtLocation(parent, Gravity.BOTTOM, 0, 0));
        // The immersive flags are applied right after the show is queued, before the post has
        // actually run.
        PopupWindowUtil.applyImmersiveFlags(window.getContentView());
        return window;
    }
}
