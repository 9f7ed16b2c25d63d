/*
 * Fills the shared keymap popup with an UpdateView that offers to install a downloaded app update.
 * The constructor replaces the popup's children with that view. Only when the update APK is
 * already downloaded does it fill the title, size message and release notes from the force-update
 * manager, the fixed notification and preferences, then wire confirm to open the package
 * installer. Forced updates hide the check control and add a remaining-days or expired notice;
 * other updates show the check control. The delegate's own drawing and touch hooks do nothing.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.editor.update.UpdateView;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.noti.ForceUpdateManager;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.noti.NotificationInfo;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.update.ImeUpdateCheckUtil;

import java.io.File;

public class InstallSoftwardDelegate extends AbsPopupDelegate {
    private UpdateView updateView;

    public InstallSoftwardDelegate(KeymapPopupView popupView) {
        super(popupView);
        setupViews(popupView);
    }

    private void setupViews(final KeymapPopupView ownerView) {
        // Works on Global.keymapPopupView, not the passed view. The UpdateView is added before any
        // check, so an update that is not yet downloaded leaves an unfilled view in place.
        Global.keymapPopupView.removeAllViews();
        updateView = new UpdateView(Global.imeService);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        Global.keymapPopupView.addView(updateView, layoutParams);
        if (!ForceUpdateManager.isImeApkDownloaded()) {
            return;
        }
        final Context context = Global.imeService;
        // Notifications are loaded before the fixed entry is fetched, and read() is called on that
        // entry before its summary is used.
        NotificationArranger.getInstance().load();
        boolean expired = ForceUpdateManager.isExpired(context);
        String summary = "";
        NotificationInfo info = NotificationArranger.getInstance().getFixed(16);
        if (info != null) {
            info.read();
            if (info instanceof NotificationInfo.SoftNotificationInfo) {
                NotificationInfo.SoftNotificationInfo softinfo = (NotificationInfo.SoftNotificationInfo)info;
                if (!TextUtils.isEmpty(softinfo.summary)) {
                    summary += softinfo.summary;
                }
                // Stored summaries may hold literal backslash-n pairs. These become line breaks,
                // and doubled breaks are then collapsed in one pass, so "a", two backslash-n
                // pairs, "b" becomes "a", one break, "b".
                if (summary.contains("\\n")) {
                    summary = summary.replace("\\n", "\n");
                }
                if (summary.contains("\n\n")) {
                    summary = summary.replace("\n\n", "\n");
                }
            }
        }
        String size = "";
        IPreference defaultPreferenc = PreferenceManager.defaultPreference;
        int type = defaultPreferenc.getInt(PreferenceKeys.getInstance()
                .getValue(180), 0);
        // A size is shown only when the stored type is 4. Otherwise size stays empty, and the
        // message line is hidden unless a forced notice is appended.
        if (type == 4) {
            // size is stored in bytes and shown in MB
            if (!ForceUpdateManager.isForced()) {
                // Example: a stored 5242880 gives 5.0. The first argument is 0 for an optional
                // update and 1 for a forced one.
                size = ForceUpdateManager.formatSavingText(0, (double) defaultPreferenc
                        .getInt(PreferenceKeys.getInstance()
                                .getValue(179), 0) / 1048576, context);
            } else {
                size = ForceUpdateManager.formatSavingText(1,
                        (double) defaultPreferenc.getInt(PreferenceKeys.getInstance()
                                .getValue(179), 0) / 1048576, context);

            }
        }
        // The title defaults to the not-expired text, and cancel is hidden on every filled view.
        String remain = context.getString(R.string.noti_title_forceupdate_not_expired);
        updateView.setCancelVisibility(View.GONE);
        if (ForceUpdateManager.isForced()) {

            // Forced updates append a notice to the size text: the remaining days before expiry,
            // or an expired notice afterwards, which also swaps the title.
            if (!expired) {
                size += context.getString(R.string.noti_remind_template,
                        ForceUpdateManager.getRemainingDays());
            } else {
                size += context.getString(R.string.noti_remind_expired);
                remain = context.getString(R.string.noti_title_forceupdate_expired);
            }
            updateView.setCheckVisibility(View.GONE);
        } else {
            updateView.setCheckVisibility(View.VISIBLE);
        }
        updateView.setTitleText(remain);
        updateView.setMessageText(size);
        // Message visibility follows whether any size or notice text was built.
        if (!TextUtils.isEmpty(size)) {
            updateView.setMessageVisibility(View.VISIBLE);
        } else {
            updateView.setMessageVisibility(View.GONE);
        }
        updateView.setInfoText(summary);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the update token check passes. The installer intent
                // points at ime.apk on external storage and starts as a new task; then the popup
                // closes if showing and the keyboard hides.
                if (ImeUpdateCheckUtil.checkUpdateToken()) {
                    File file = new File(FilesManager.getInstance().getSdcardPath("ime.apk"));
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    context.startActivity(intent);
                    if (Global.keymapPopupView != null
                            && Global.keymapPopupView.isShowing()) {
                        Global.keymapPopupView.dismiss();
                    }
                    Global.imeService.hideSoft(true);
                }
            }
        };

        updateView.setConfirmListener(listener);
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void onTouchDownAt(int lastX, int lastY) {

    }

    @Override
    protected void onTouchMoveAt(int lastX, int lastY) {

    }

    @Override
    protected void onTouchUpAt(int lastX, int lastY) {

    }

    @Override
    protected void initSizes() {

    }

    @Override
    protected void initPaints() {

    }

    @Override
    protected void updateLayout() {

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
        return true;
    }

    @Override
    protected void onTouchUp(MotionEvent event) {

    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {

    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }
}
