/*
 * Hosts the scene voice panel, a SceneVoiceUpScreen plus an error toast, inside a dimmed full-size
 * layout that is added to the popup. initSizes builds or reuses these views and attaches them.
 * computeArrowTop measures the free height between the reserved area, the keymap and the candidate
 * area, stores it as the view height and a negative bottom offset, and clamps the voice screen to
 * fit. The public methods forward recording state to the voice screen. showErrorToast swaps the
 * screen for a message and schedules a runnable that hides it and dismisses the popup after two
 * seconds.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.searchservice.frame.ICandState;
import com.baidu.input.ime.voicerecognize.ui.SceneVoiceUpScreen;
import com.baidu.input.pub.Global;

public class SearchSceneVoiceAreaDelegate extends AbsPopupDelegate {
    private Runnable dismissCallback;

    private SceneVoiceUpScreen voiceScreen;
    private TextView errorToast;
    private RelativeLayout contentLayout;
    private int popupOffset;
    private int mHeight;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public SearchSceneVoiceAreaDelegate(KeymapPopupView popupView) {
        super(popupView);
        disabled = true;
    }

    /**
     * This query has side effects: it cancels a pending toast hide, clears the popup's children
     * and runs the dismiss callback.
     */
    @Override
    public boolean isInteractive() {
        mHandler.removeCallbacks(hideToastRunnable);
        popupView.removeAllViews();
        if (dismissCallback != null) dismissCallback.run();
        return false;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public boolean isVisibleOnScreen() {
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        // Any touch down logs the event and closes the popup.
        ActionLogger.getInstance().recordEvent(630);
        popupView.dismiss();
    }


    @Override
    protected void initSizes() {
        initVoiceLayout();
    }

    @Override
    protected void initPaints() {
    }

    @Override
    protected void updateLayout() {
    }

    @Override
    protected int computeArrowTop(int bitmapHeight) {
        // For example, a display height of 2000, reserved height 100, keymap height 800 and
        // candidate height 150 give mHeight 950. With topOffset 50, popupOffset is -(950 + 100) =
        // -1050.
        int candAreaHeight = imeService.getCurentState().getCandAreaHeight();
        mHeight = Global.displayHeight - Global.reservedHeight
                - Global.keymapHeight - candAreaHeight;
        popupOffset = -(mHeight + (candAreaHeight - Global.topOffset));
        // This only ever shrinks the screen's layout height to the available space; it never
        // enlarges it.
        if (mHeight < voiceScreen.getLayoutParams().height) {
            voiceScreen.getLayoutParams().height = mHeight;
        }
        return 0;
    }

    /**
     * Applies the same height formula without an instance. With no current state it reports true.
     */
    public static boolean hasEnoughHeight() {
        ICandState state = Global.imeService.getCurentState();
        if (state != null) {
            int candAreaHeight = state.getCandAreaHeight();
            int mHeight = Global.displayHeight - Global.reservedHeight
                    - Global.keymapHeight - candAreaHeight;
            if (mHeight < Global.imeService.getResources().
                    getDimensionPixelSize(R.dimen.search_scene_voice_pop_extreme_min_height)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getViewHeight() {
        return mHeight;
    }

    @Override
    public int getBottomOffset() {
        return popupOffset;
    }

    @Override
    protected void releaseResources() {
    }

    public void resetVoiceView() {
        if (voiceScreen != null) {
            voiceScreen.resetView();
        }
    }

    public void startVoiceRecording() {
        if (voiceScreen != null) voiceScreen.startRecording();
    }

    public void updateVolume(int currIdx, int range) {
        if (voiceScreen != null) {
            // Volume is scaled by 0.1, so a currIdx of 7 becomes 0.7f; range is passed through
            // unchanged.
            voiceScreen.updateVolume(0.1f * currIdx, range);
        }
    }

    public void startRecognition() {
        if (voiceScreen != null) voiceScreen.startRecognition();
    }

    public void showCancelView() {
        if (voiceScreen != null) voiceScreen.showCancelView();
    }

    public void hideCancelView() {
        if (voiceScreen != null) voiceScreen.hideCancelViewIfNeeded();
    }

    private Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            // Nulls are checked because the runnable may fire after the views were never built.
            if (errorToast != null && voiceScreen != null) {
                errorToast.setVisibility(View.GONE);
                Global.keymapPopupView.dismiss();
            }
        }
    };

    public void showErrorToast(String toastText) {
        if (errorToast == null || voiceScreen == null || contentLayout == null) return;
        // Only the first call sets the text and hides the screen. A repeat call while the toast is
        // visible keeps the old text but restarts the two-second timer.
        if (errorToast.getVisibility() != View.VISIBLE) {
            errorToast.setVisibility(View.VISIBLE);
            errorToast.setText(toastText);
            voiceScreen.setVisibility(View.GONE);
        }
        mHandler.removeCallbacks(hideToastRunnable);
        mHandler.postDelayed(hideToastRunnable, 2_000L);
        // The dim background is removed so only the toast stays visible over the keyboard.
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setResultText(CharSequence text) {
        if (voiceScreen != null) voiceScreen.setResultTextContent(text);
    }

    public void setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Creates each view only once but resets visibility, colours and the screen state on every
     * call, so it can be called again to reopen the panel.
     */
    public void initVoiceLayout() {
        Context ctx = popupView.getContext();
        Resources res = popupView.getContext().getResources();

        if (contentLayout == null) {
            contentLayout = new RelativeLayout(ctx);
        }
        if (voiceScreen == null) {
            voiceScreen = new SceneVoiceUpScreen(ctx);
            int defWidth = res.getDimensionPixelSize(R.dimen.search_scene_voice_pop_def_width);
            int defHeight = res.getDimensionPixelSize(R.dimen.search_scene_voice_pop_def_height);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(defWidth, defHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.addView(voiceScreen, params);
        }
        if (errorToast == null) {
            errorToast = new TextView(ctx);
            errorToast.setBackgroundResource(R.drawable.scene_voice_error_toast_back);
            int toastPadding = res.getDimensionPixelSize(R.dimen.search_scene_voice_pop_toast_padding);
            errorToast.setPadding(toastPadding, toastPadding, toastPadding, toastPadding);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = res.getDimensionPixelSize(R.dimen.search_scene_voice_pop_toast_margin);
            contentLayout.addView(errorToast, params);
        }

        // The alpha is 0x66, giving semi-transparent black to dim the area behind the voice
        // screen.
        contentLayout.setBackgroundColor(0x66000000);

        voiceScreen.setVisibility(View.VISIBLE);
        voiceScreen.resetView();
        errorToast.setVisibility(View.GONE);
        errorToast.setTextColor(ImePref.nightMode ? 0xffaaaaaa : Color.WHITE);
        voiceScreen.initShow(ImePref.nightMode);

        // A view can have only one parent, so the reused layout is detached before it is added
        // again; addView would otherwise throw.
        if (contentLayout.getParent() != null) {
            ((ViewGroup) contentLayout.getParent()).removeView(contentLayout);
        }
        popupView.addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
