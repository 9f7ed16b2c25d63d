/*
 * Base preference that runs network-backed actions behind modal dialogs: a custom alert, and a
 * progress dialog with an optional cancel row. The build and set methods only store state and
 * raise pending flags, then post this object to a Handler. run() later consumes the flags on the
 * Handler's thread: progress first, then progress updates, then the alert, which replaces any open
 * progress dialog. No dialog is shown unless the hosting config activity reports itself live. A
 * negative click cancels linkHandler and networkReq, and a tap on the preference reaches the
 * subclass's handleClick after a double-click filter.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ActionLogger;
import com.baidu.SystemUtils2;
import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.NetWorkCikuReq;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

public abstract class AbsCustPref extends Preference implements
        DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
        Runnable {

    /**
     * Builder prepared by buildAlert and turned into a dialog by run(); run() drops it when the
     * config activity is no longer live.
     */
    protected AlertDialog.Builder alertBuilder;

    /**
     * Set by buildAlert, then consumed and cleared by run().
     */
    boolean alertPending;

    /**
     * Set by buildProgress and cleared by run() before it builds the progress dialog.
     */
    private boolean progressPending;

    private boolean progressUpdatePending;

    /**
     * Last value passed to setProgress, stored together with progressUpdatePending, which run()
     * clears.
     */
    private int progress;

    /**
     * Text staged for the progress dialog; run() clears both fields after consuming them, even
     * when it reuses an open dialog.
     */
    private String title, message;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this preference; every dialog here is built and shown on that thread.
     */
    private Handler handler = new Handler();

    protected Context context;

    /**
     * Request object a subclass may set; the base negative-click handler cancels it when it is
     * non-null.
     */
    protected NetWorkCikuReq networkReq;

    /**
     * Handler a subclass may set; the base negative-click handler marks it cancelled when it is
     * non-null.
     */
    protected AbsLinkHandler linkHandler;

    /**
     * When true, the progress dialog shows its divider and cancel row, and a tap on that row sends
     * a negative click.
     */
    protected boolean showCancel = false;

    /**
     * Open progress dialog, or null; onDismiss, closeProgress and the alert path in run() reset
     * it, so the next buildProgress creates a new one.
     */
    public AlertDialog dialog;

    protected boolean active;

    /**
     * Stays -1 unless a subclass assigns a value; the two account preferences set it to 5.
     */
    protected byte clickType = -1;

    public AbsCustPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        alertPending = false;
        progressPending = progressUpdatePending = false;
        active = false;
    }

    // get custom dialog
    protected final void buildAlert(byte titleNo, String msg,
                                    int positiveButton, int negativeButton, int thirdButton) {
        // The title is looked up by index in StrGroup.infoNames, so titleNo must be in range for
        // that array.
        String title = StrGroup.infoNames[titleNo];
        buildAlert(title, msg, positiveButton, negativeButton, thirdButton);
    }

    protected final void buildAlert(String title, String msg,
                                    int positiveButton, int negativeButton, int thirdButton) {
        // A new builder replaces any earlier one, and alertPending tells run() to show it.
        alertBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
        alertPending = true;
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_common_layout, null);
        TextView titleTv = dialogView.findViewById(R.id.title);
        titleTv.setText(title);
        // The title text is set but its view is hidden, so only the message and the buttons
        // appear.
        titleTv.setVisibility(View.GONE);
        TextView msgTv = dialogView.findViewById(R.id.alert_dialog_msg);
        msgTv.setGravity(Gravity.CENTER_HORIZONTAL);
        msgTv.setText(msg);
        Button positiveBt = dialogView.findViewById(R.id.alert_dialog_confirm);
        Button negativeBt = dialogView.findViewById(R.id.alert_dialog_cancel);
        // A resource id of 0 means no such button; that view keeps the visibility from the layout.
        if (positiveButton != 0) {
            positiveBt.setVisibility(View.VISIBLE);
            positiveBt.setText(getContext().getString(positiveButton));
            // The listener passes Global.currentDialog, which run() points at the dialog created
            // from this builder, to onClick and then dismisses it.
            positiveBt.setOnClickListener(v -> {
                onClick(Global.currentDialog, AlertDialog.BUTTON_POSITIVE);
                if (null != Global.currentDialog) {
                    Global.currentDialog.dismiss();
                }
            });
        }
        if (negativeButton != 0) {
            if (0 != positiveButton) {
                negativeBt.setVisibility(View.VISIBLE);
                negativeBt.setText(getContext().getString(negativeButton));
                negativeBt.setOnClickListener(v -> {
                    onClick(Global.currentDialog, AlertDialog.BUTTON_NEGATIVE);
                    if (null != Global.currentDialog) {
                        Global.currentDialog.dismiss();
                    }
                });
            } else {
                // With no positive button, the lone cancel button is drawn in white text on black.
                negativeBt.setVisibility(View.VISIBLE);
                negativeBt.setText(getContext().getString(negativeButton));
                negativeBt.setBackgroundColor(Color.BLACK);
                negativeBt.setTextColor(Color.WHITE);
                negativeBt.setOnClickListener(v -> {
                    onClick(Global.currentDialog, AlertDialog.BUTTON_NEGATIVE);
                    if (null != Global.currentDialog) {
                        Global.currentDialog.dismiss();
                    }
                });
            }
        }
        // The third button reuses the confirm button view: it overwrites the text and listener set
        // above and reports BUTTON_NEUTRAL instead.
        if (thirdButton != 0) {
            positiveBt.setVisibility(View.VISIBLE);
            positiveBt.setText(getContext().getString(thirdButton));
            positiveBt.setOnClickListener(v -> {
                onClick(Global.currentDialog, AlertDialog.BUTTON_NEUTRAL);
                Global.currentDialog.dismiss();
            });
        }
        alertBuilder.setView(dialogView);
        // The alert is shown 100 ms later from run(), not here.
        handler.postDelayed(this, 100);
    }

    /**
     * Reports whether the hosting activity is live, using ImeSubConfigActivity.alive or
     * ImeMainConfigActivity.active; any other activity type gives false, so no dialog is shown.
     * getContext() must be a PreferenceActivity, because the cast throws otherwise.
     */
    private boolean isConfigFlagSet() {
        PreferenceActivity pActivity = (PreferenceActivity) getContext();
        if (pActivity instanceof ImeSubConfigActivity) {
            return ((ImeSubConfigActivity) pActivity).alive;
        } else if (pActivity instanceof ImeMainConfigActivity) {
            return ((ImeMainConfigActivity) pActivity).active;
        }
        return false;
    }

    protected final void buildProgress(byte titleNo, String msg) {
        String title = StrGroup.infoNames[titleNo];
        buildProgress(title, msg);
    }

    protected final void buildProgress(String title, String msg) {
        this.title = title;
        // For example, msg "Syncing" becomes "Syncing", a newline, and then StrGroup.waitingText.
        message = msg + "\n" + StrGroup.waitingText;
        progressPending = true;
        handler.post(this);
    }

    /**
     * Stores the value and posts run(), which clears progressUpdatePending.
     */
    protected final void setProgress(int progress) {
        this.progress = progress;
        progressUpdatePending = true;
        handler.post(this);
    }

    /**
     * The reference is cleared even when the activity is not live and the dismiss is skipped, so a
     * later buildProgress builds a fresh dialog.
     */
    protected final void closeProgress() {
        if (null != dialog) {
            if (isConfigFlagSet()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }


    /**
     * Posted by the build and set methods, so several posts may run in a row; each flag is cleared
     * when it is consumed, and later runs skip that work.
     */
    public final void run() {
        if (progressPending) {
            progressPending = false;
            if (isConfigFlagSet()) {
                boolean needShow = false;
                // A progress dialog that is already showing is reused rather than stacked, and its
                // message text is left as it was.
                if (null == dialog || !dialog.isShowing()) {
                    needShow = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_progress_lottie_layout, null);
                    TextView msgTv = view.findViewById(R.id.msg_tv);
                    msgTv.setText(message);
                    LinearLayout cancelLl = view.findViewById(R.id.cancel_ll);
                    View lineView = view.findViewById(R.id.view_line);
                    builder.setView(view);
                    dialog = builder.create();
                    // The back key can cancel the dialog but a touch outside cannot; every
                    // dismissal goes through onDismiss, which clears the dialog field.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnDismissListener(this);
                    if (showCancel) {
                        lineView.setVisibility(View.VISIBLE);
                        cancelLl.setVisibility(View.VISIBLE);
                        cancelLl.setOnClickListener(v -> {
                            // Goes through this object's onClick, so a subclass override decides
                            // what the cancel row does.
                            AbsCustPref.this.onClick(AbsCustPref.this.dialog, AlertDialog.BUTTON_NEGATIVE);//取消请求
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        lineView.setVisibility(View.GONE);
                        cancelLl.setVisibility(View.GONE);
                    }
                }
                title = message = null;
                if (needShow) {
                    // Global.currentDialog is shared state; the alert button listeners also read
                    // and dismiss it.
                    Global.currentDialog = dialog;
                    if (!Global.currentDialog.isShowing()) {
                        Global.currentDialog.show();
                    }
                    Window mWindow = Global.currentDialog.getWindow();
                    if (null != mWindow) {
                        WindowManager.LayoutParams attributes = mWindow.getAttributes();
                        // The window width becomes 90% of the screen width; for example, a 1080 px
                        // screen gives 972 px.
                        attributes.width = (int) (SystemUtils2.getScreenWidth(Global.getAppContext()) * 0.9f);
                        mWindow.setAttributes(attributes);
                    }
                }
            }
        }
        if (progressUpdatePending) {
            progressUpdatePending = false;
            if (null != dialog) {
            }
        }
        if (alertPending) {
            alertPending = false;
            // An open progress dialog is closed first, so the alert replaces it.
            if (null != dialog) {
                if (isConfigFlagSet()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            if (null != alertBuilder) {
                if (isConfigFlagSet()) {
                    // Global.currentDialog must point at this alert before any of its buttons is
                    // pressed, because the button listeners pass it to onClick and dismiss it.
                    Global.currentDialog = alertBuilder.create();
                    if (!Global.currentDialog.isShowing()) {
                        Global.currentDialog.show();
                    }
                    Window mWindow = Global.currentDialog.getWindow();
                    if (null != mWindow) {
                        WindowManager.LayoutParams attributes = mWindow.getAttributes();
                        attributes.width = (int) (SystemUtils2.getScreenWidth(Global.getAppContext()) * 0.9f);
                        mWindow.setAttributes(attributes);
                    }
                } else {
                    // The builder is discarded while the activity is not live, so it is not shown
                    // by a later run().
                    alertBuilder = null;
                }
            }
        }
    }

    /**
     * Only BUTTON_NEGATIVE has an effect: it marks linkHandler cancelled and cancels networkReq.
     * Other buttons are ignored unless a subclass overrides this method.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_NEGATIVE) {//取消请求
            if (linkHandler != null) {
                linkHandler.setCancelled(true);
            }
            if (networkReq != null) {
                networkReq.cancel();
            }
        }
    }

    /**
     * Registered only on the progress dialog; clearing the field lets the next buildProgress
     * create a new dialog.
     */
    public void onDismiss(DialogInterface dialog) {
        if (null != this.dialog) {
            this.dialog = null;
        }
    }

    /**
     * Performs the preference's own action; onClick() calls it after the double-click check.
     */
    protected abstract void handleClick();

    @Override
    public final void onClick() {
        // Rapid repeat taps are dropped, so a second dialog or request does not start.
        if (AvoidDoubleClickUtil.isDoubleClick()) {
            return;
        }
        // A tap on the preference with key CIKUNETWORKSYN is also logged as action 884 before the
        // click is handled.
        if ("CIKUNETWORKSYN".equals(getKey())) {
            ActionLogger.getInstance().logAction(884);
        }
        if (clickType > -1) {
            handleClick();
        } else {
            handleClick();
        }
    }
}
