/*
 * Static helpers for the custom theme screens: a single shared progress dialog, a confirm/cancel
 * dialog that reports to an IConfirmListener, a check of the stored skin type, and a deferred
 * user-mode guide. showProgress and dismissProgress share the static progressDialog and
 * progressDrawable, so only one progress dialog is tracked at a time and dismissProgress stops
 * whatever showProgress started. A guide request is made by setting userModeGuidePending and is
 * acted on only when showPendingUserModeGuide runs later.
 */
package com.baidu.input.theme.diy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.ServiceLocator3;
import com.baidu.input.ImeAbsActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.drawable.MaterialProgressDrawable;
import com.baidu.input.ime.editor.popupdelegate.guide.UserModeGuideHandler;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.theme.ThemeInfo;

public class DiyUtils {
    /**
     * Shared by showProgress and dismissProgress; null when no progress dialog is tracked. Holds
     * either a ProgressDialog or a plain Dialog with the spinner layout, depending on which branch
     * of showProgress created it.
     */
    public static Dialog progressDialog;
    /**
     * Spinner animation of the no-message dialog, kept so dismissProgress can stop it.
     */
    private static MaterialProgressDrawable progressDrawable;
    /**
     * Set by callers to defer the guide; read and cleared by showPendingUserModeGuide, but only in
     * compact layout.
     */
    public static boolean userModeGuidePending = false;

    /**
     * With a message, shows a titled ProgressDialog; with a null message, replaces any tracked
     * dialog with a spinner-only dialog. Neither dialog can be cancelled by the user, so
     * dismissProgress has to be called to close it.
     */
    public static void showProgress(Context context, DialogInterface.OnDismissListener onDismissListener,
            String message) {
        if (message != null) {
            try {
                // An already showing dialog is left as it is and the call does nothing, so
                // repeated calls with a message do not stack dialogs and do not update the shown
                // message.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    // Only an ImeAbsActivity context is accepted on this path; any other context
                    // returns without showing anything.
                    if (context != null && (context instanceof ImeAbsActivity)) {
                        ImeAbsActivity activity = (ImeAbsActivity) context;
                        // When the activity is not showing or its window is not active, the
                        // reference is cleared and no dialog is created.
                        if (activity == null || !activity.isShowing()) {
                            progressDialog = null;
                            return;
                        }
                        Window window = activity.getWindow();
                        if (window == null || !window.isActive()) {
                            progressDialog = null;
                            return;
                        }
                        progressDialog = new ProgressDialog(context);
                        ((ProgressDialog) progressDialog).setTitle(StrGroup.infoNames[42]);
                        ((ProgressDialog) progressDialog).setMessage(message);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        // Runs whenever the dialog is dismissed, including through
                        // dismissProgress.
                        progressDialog.setOnDismissListener(onDismissListener);
                        AcgfontUtils.showDialog(progressDialog);
                        return;
                    }
                    return;
                }
                return;
            } catch (Exception e) {
                return;
            }
        }

        // Null-message path: any tracked dialog and spinner are cleared first so the new dialog
        // replaces them. This path does not require an ImeAbsActivity.
        dismissProgress();
        progressDialog = new Dialog(context, R.style.NoteBaseDialog);
        progressDialog.setContentView(R.layout.view_customskin_loading_dailog);
        progressDialog.setCancelable(false);
        final ImageView imageView = (ImageView) progressDialog.findViewById(R.id.progress);
        progressDrawable = new MaterialProgressDrawable(context, imageView);
        progressDrawable.setSizeParameters(50.0d, 50.0d, 20.0d, 4.8f, 0.0f, 0.0f);
        progressDrawable.setColorSchemeColors(0xFF478CFF);
        progressDrawable.setAlpha(255);
        progressDrawable.showArrow(false);
        imageView.setImageDrawable(progressDrawable);
        // Started before show so the spinner is already animating when the dialog appears;
        // dismissProgress stops it.
        progressDrawable.start();
        progressDialog.show();
    }

    public static void dismissProgress() {
        try {
            // The reference is cleared only when the dialog was showing; a dialog that is not
            // showing stays referenced, and a later call with a message creates a new one in its
            // place.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Stopped regardless of the dialog's state, so the animation ends even if the dialog
            // had already been dismissed.
            if (progressDrawable != null) {
                progressDrawable.stop();
                progressDrawable = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The positive button calls listener.onConfirm and the negative one listener.cancel. The
     * dialog is cancelable, and closing it with back calls neither method because no cancel
     * listener is set.
     */
    public static void showConfirmDialog(Context context, final IConfirmListener listener) {
        try {
            final AlertDialog.Builder build = new AlertDialog.Builder(context);
            DialogInterface.OnClickListener confirmListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onConfirm();
                        }
                    };
            DialogInterface.OnClickListener cancelListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.cancel();
                        }
                    };
            build.setPositiveButton(context.getString(R.string.bt_confirm), confirmListener);
            build.setNegativeButton(context.getString(R.string.bt_cancel), cancelListener);
            build.setMessage(context.getString(R.string.custom_theme_dialog_content));
            build.setCancelable(true);
            // Exceptions while building or showing are swallowed; in that case the listener is
            // never called.
            AcgfontUtils.showDialog(build.create());
        } catch (Exception e) {
        }
    }

    /**
     * True only when the stored skin type is SKIN_HETERTYPE_CAND. With no preference store, or no
     * stored value, the type defaults to SKIN_NORMAL and the result is false.
     */
    public static final boolean isHeterTypeSkin() {
        ThemeInfo.SkinType skinType = ThemeInfo.SkinType.SKIN_NORMAL;
        IPreference preference = PreferenceManager.defaultPreference;
        if (preference != null) {
            int result = preference.getInt(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1_TYPE),
                    ThemeInfo.SkinType.SKIN_NORMAL.ordinal());
            // The stored int is narrowed to a byte first, so only its low eight bits reach
            // fromByte.
            skinType = ThemeInfo.SkinType.fromByte((byte) result);
        }
        if (skinType == ThemeInfo.SkinType.SKIN_HETERTYPE_CAND) {
            return true;
        }
        return false;
    }

    /**
     * Shows the guide at most once per pending request and only in compact layout; outside it the
     * flag stays set for a later call.
     */
    public static void showPendingUserModeGuide() {
        if (!Global.isCompactLayout()) {
            return;
        }
        if (userModeGuidePending) {
            // Cleared before the enabled check, so a pending request is dropped rather than kept
            // when guides are disabled.
            userModeGuidePending = false;
            if (ServiceLocator3.getState().isGuideEnabled()) {
                showUserModeGuide();
            }

        }
    }

    private static void showUserModeGuide() {
        // A new handler is created for each show, bound to the global IME service.
        UserModeGuideHandler userModeGuideHandler =
                new UserModeGuideHandler(Global.imeService);
        userModeGuideHandler.showGuide(1);
    }

    /**
     * Callback for showConfirmDialog: onConfirm for the positive button, cancel for the negative
     * one.
     */
    public static interface IConfirmListener {
        void onConfirm();

        void cancel();
    }
}
