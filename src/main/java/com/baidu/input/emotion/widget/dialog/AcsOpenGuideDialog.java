/*
 * Shows a dialog that guides the user to turn on an accessibility service. It decides whether the
 * guide is due, builds a sized dialog window attached to the anchor view's window, and fills it
 * with an image or a video player plus buttons. Whether the guide is due depends on the client's
 * availability and service state, a stored show count and a stored last-shown time. Automatic
 * showings update those two stored values. The dialog lives in the shared Global.alertDialog, so
 * showing one closes any other dialog stored there, and dismiss closes whatever that field holds.
 */
package com.baidu.input.emotion.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.AcsEmojiListener;
import com.baidu.AcsErrListener;
import com.baidu.AcsErrorListener;
import com.baidu.AcsIdProvider;
import com.baidu.AcsServiceClient;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.ErrorAnalyzer;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.ar.model.ArDefaultBaseBean;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.manager.PreferenceManager;

import java.util.List;

public class AcsOpenGuideDialog {

    protected View anchorView;
    private String mediaUrl;
    private OnShareListener shareListener;
    private AcsServiceClient acsManager;
    private boolean useVideo = false;

    public AcsOpenGuideDialog(
            View anchorView,
            String mediaUrl,
            OnShareListener listener,
            boolean useVideo) {
        this.anchorView = anchorView;
        this.mediaUrl = mediaUrl;
        this.shareListener = listener;
        this.useVideo = useVideo;
        // Client errors are reported with code 1807 and are also logged in debug builds.
        acsManager = new AcsServiceClient(anchorView.getContext(), (AcsErrorListener) (e, message) -> {
            ErrorAnalyzer.report(1807, e.getMessage());
            if (Macro.DEBUG) {
                BDLog.i(e);
            }
        });
        // Error-code callbacks are ignored.
        acsManager.setErrListener((AcsErrListener) (code, message) -> {
        });
        // The id provider hands back null for every request.
        acsManager.setIdProvider((AcsIdProvider) (first, second) -> (List<String>) null);
        // The client is told auto-send is off, and any emoji it asks to send is dropped.
        acsManager.setAutoSendEmojiConfig(new AcsEmojiListener() {
            @Override
            public boolean isAutoSendEnabled() {
                return false;
            }

            @Override
            public void sendEmoji(String emoji) {
            }
        });
    }

    /**
     * With showForReal the dialog always shows and the stored count and time stay untouched;
     * otherwise it shows only when shouldShowGuide agrees. The result is false only when an
     * unforced guide is not due.
     */
    public boolean showGuide(boolean showForReal) {
        boolean reallyShow = true;
        if (showForReal) {
            showDialog(true);
        } else {
            if (shouldShowGuide()) {
                showDialog(false);
            } else {
                reallyShow = false;
            }
        }
        return reallyShow;
    }

    private boolean shouldShowGuide() {
        // True whenever the client is unavailable or the service is not running, not only on a
        // first launch.
        boolean isFirstTime = !(isAcsEnabled() && isAcsServiceRunning());
        int showTimes = PreferenceManager.mmkvPreference.getInt("emoji_acs_guide_show", 0);
        long lastShowTime = PreferenceManager.mmkvPreference.getLong("acs_emoji_guide_timestamp", 0);
        long timeNow = System.currentTimeMillis();
        // All three must hold: service not ready, fewer than 3 automatic showings, and at least
        // 604,800,000 ms (7 days) since the last one, which a stored 0 always satisfies. Example:
        // shown twice, last shown 8 days ago, service off gives true; that showing raises the
        // count to 3 and blocks later automatic ones.
        return isFirstTime
                && showTimes < 3
                && timeNow - lastShowTime >= 7 * 24 * 60 * 60 * 1000;
    }

    public boolean isAcsEnabled() {
        return acsManager.isAvailable();
    }

    public boolean isAcsServiceRunning() {
        // The service is looked up by a package/class component name built from this app's
        // package.
        String serviceName = anchorView.getContext().getPackageName() + "/com.baidu.acs.service.AcsService";
        return acsManager.isServiceEnabled(serviceName);
    }

    private void showDialog(boolean fromExternal) {
        // The shared field holds a single dialog, so one that is still showing is closed first.
        if (Global.alertDialog != null && Global.alertDialog.isShowing()) {
            Global.alertDialog.dismiss();
        }
        InputAlertDialog inputDialog = new InputAlertDialog(anchorView.getContext(), R.style.dimDialog);
        inputDialog.setCanceledOnTouchOutside(true); // 外层可以关闭
        Global.alertDialog = inputDialog;
        Window window = Global.alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog window is tied to the anchor view's window through its token and the
        // attached-dialog type.
        lp.token = anchorView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        inputDialog.show();
        TypefaceUtils.getInstance().applyTypeface(inputDialog, "typefacename");
        // The edited attributes are written back after show(), and the size set just below
        // overrides their width and height.
        window.setAttributes(lp);
        if (Global.useTallLayout) {
            // Sizes are in dp scaled by density: 300x380 in the tall layout, 300x300 otherwise,
            // e.g. 900x1140 px at density 3.
            window.setLayout((int) (Global.density * 300), (int) (Global.density * 380));
        } else {
            window.setLayout((int) (Global.density * 300), (int) (Global.density * 300));
        }
        window.setContentView(createLayout());
        // Only automatic showings count toward the 3-show limit and restart the 7-day wait.
        if (!fromExternal) {
            int showTimes = PreferenceManager.mmkvPreference.getInt("emoji_acs_guide_show", 0) + 1;
            PreferenceManager.mmkvPreference.putInt("emoji_acs_guide_show", showTimes).apply();
            PreferenceManager.mmkvPreference.putLong("acs_emoji_guide_timestamp", System.currentTimeMillis()).apply();
        }
    }

    protected RelativeLayout createLayout() {
        Context context = anchorView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.acs_open_guide_dialog, null, false);
        FrameLayout closeButton = (FrameLayout) layout.findViewById( R.id.close_hint);
        ImeTextView hint = (ImeTextView) layout.findViewById(R.id.hint_cont);
        FrameLayout imageHost = (FrameLayout) layout.findViewById(R.id.media_container);
        RelativeLayout confirmButton = (RelativeLayout) layout.findViewById(R.id.button_open_acs);
        ImeTextView contactButton = (ImeTextView) layout.findViewById(R.id.button_choose_contact);
        View imageView = createMediaView();
        imageHost.addView(imageView);
        // One listener serves all three buttons and tells them apart by view id; each branch
        // closes the dialog after acting.
        View.OnClickListener listener = v -> {
            int id = v.getId();
            if (id == R.id.close_hint) {
                dismiss();
            } else if (id == R.id.button_open_acs) {
                openAccessibilitySettings();
                if (Macro.ACTION_LOG_ENABLED) {
                    ActionLogger.getInstance().logAction(648);
                }
                dismiss();
            } else if (id == R.id.button_choose_contact) {
                // shareListener is called without a null check, so it must be set when the contact
                // button can be tapped.
                shareListener.onChooseContact();
                dismiss();
            }
        };
        closeButton.setOnClickListener(listener);
        confirmButton.setOnClickListener(listener);
        contactButton.setOnClickListener(listener);
        return layout;
    }

    private void openAccessibilitySettings() {
        // The hint toast appears before the system accessibility settings screen opens.
        ToastUtil.showTextRes(anchorView.getContext(), R.string.acs_guide_hint, Toast.LENGTH_LONG);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // NEW_TASK lets the settings screen start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Emotion.getContext().startActivity(intent);
    }

    private View createMediaView() {
        Context context = anchorView.getContext();
        View mediaView;
        // The video path uses a fixed 120x160 dp player centered in the container; the image path
        // uses a full-size image loaded from the same URL and fit inside.
        if (useVideo) {
            VideoPlayer player = new VideoPlayer(context);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            PixelUtils.dip2px(context, 120),
                            PixelUtils.dip2px(context, 160),
                            Gravity.CENTER);
            player.setLayoutParams(layoutParams);
            // The player reads its source through getPreviewUrl, so an anonymous bean returns
            // mediaUrl.
            player.setUp(new ArDefaultBaseBean() {
                @Override
                public String getPreviewUrl() {
                    return mediaUrl;
                }
            }, null);
            mediaView = player;
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            ImageOption imageOption = new ImageOption.Builder()
                    .setScaleType(ImageView.ScaleType.FIT_CENTER)
                    .build();
            ImageLoader.with(context).load(mediaUrl).apply(imageOption).into(imageView);
            mediaView = imageView;
        }
        return mediaView;
    }

    public void dismiss() {
        // Closes whatever dialog the shared field holds, which may be one shown by other code.
        if (Global.alertDialog != null && Global.alertDialog.isShowing()) {
            Global.alertDialog.dismiss();
        }
    }

    /**
     * Called when the contact button is tapped, just before the dialog closes.
     */
    public interface OnShareListener {
        void onChooseContact();
    }
}
