/*
 * Drives a compact voice input bar: a hold-to-talk button, cancel, confirm, punctuation and
 * backspace buttons, and a wave animation behind them. The inherited voice handler calls the
 * onUpdate methods as recognition moves through preparing, listening and recognizing. Those
 * methods hide the buttons, show the wave and set its state, and they bring the buttons back on
 * the initial state or an error. Touches on the voice button go to the inherited gesture detector.
 * Backspace and punctuation touches are timed here with delayed runnables posted on the root
 * layout. Text is committed to whichever input connection the IME service currently returns.
 */
package com.baidu.input.ime.aremotion.voiceinput;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.ime.viewmanager.container.AbsImeParentContainer;
import com.baidu.input.ime.voicerecognize.anim.AudioAnim;
import com.baidu.input.ime.voicerecognize.controller.BasicVoiceLogicController;
import com.baidu.input.ime.voicerecognize.helper.BasicVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;

import java.util.ArrayList;
import java.util.List;

public class TinyVoiceInputView extends AbsVoiceHandler implements View.OnClickListener, View.OnTouchListener {
    /**
     * Upward travel in pixels, from 5dp, that turns a punctuation tap into an exclamation mark. It
     * is computed once when the class loads.
     */
    private static final int swipeThreshold = DensityUtils.dipToPx(5.0f);//判断是否有上滑手势
    /**
     * Gap between the punctuation popup's bottom and the top of its anchor.
     */
    private static final int popupMargin = DensityUtils.dipToPx(20.0f);

    /**
     * Callbacks for the cancel and confirm buttons; both are skipped when no listener is set.
     */
    public interface IOnConfirm {
        void onCancel();

        void onConfirm();
    }

    private ImageView voiceButton;

    /**
     * The four buttons hidden while voice is active. The voice button is not in this list, so it
     * stays visible.
     */
    private List<View> actionViews;

    private FrameLayout rootLayout;
    private WaveView waveView;

    private IOnConfirm confirmListener;

    /**
     * Time the backspace button went down; on release it tells a tap from a hold.
     */
    private long pressStartTime;
    /**
     * Re-created on each backspace press; it posts itself again every 50ms until removed.
     */
    private Runnable backspaceRepeater;
    private Runnable punctuationLongPress;
    /**
     * Y of the last punctuation press, compared on release to detect an upward swipe.
     */
    private float pressY;
    private PopupWindow punctuationPopup;
    private PopupWindow cancelHintPopup;

    public TinyVoiceInputView(Context context) {
        super(new BasicVoiceLogicController(), new BasicVoiceAreaHandlerHelper());
        init(context);
    }

    private void init(final Context context) {
        // Popups live in their own windows, so they are dismissed here whenever the bar is hidden
        // or detached.
        rootLayout = new FrameLayout(context) {
            @Override
            protected void onVisibilityChanged(View changedView, int visibility) {
                if (visibility != VISIBLE) {
                    dismissPopups();
                }
                super.onVisibilityChanged(changedView, visibility);
            }

            @Override
            protected void onDetachedFromWindow() {
                dismissPopups();
                super.onDetachedFromWindow();
            }
        };
        // The wave is added first, so the inflated buttons draw above it.
        waveView = new WaveView(context);
        waveView.setVisibility(View.GONE);
        rootLayout.addView(waveView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        actionViews = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.view_ar_tiny_voice, rootLayout, true);
        View cancelView = rootLayout.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        actionViews.add(cancelView);
        View punctuationView = rootLayout.findViewById(R.id.punctuation);
        punctuationView.setOnTouchListener(this);
        actionViews.add(punctuationView);
        // Fires 500ms after a punctuation press unless the release comes first.
        punctuationLongPress = () -> showPunctuationPopup(rootLayout.findViewById(R.id.punctuation));
        gestureDetector.setListener(this);
        voiceButton = (ImageView) rootLayout.findViewById(R.id.voice);
        voiceButton.setOnTouchListener(this);
        // Posted so it runs after layout; before layout the button's width and height are zero.
        voiceButton.post(() -> gestureDetector.setArea(new Rect(0, 0, voiceButton.getWidth(), voiceButton.getHeight())));
        View backSpaceView = rootLayout.findViewById(R.id.back_space);
        backSpaceView.setOnTouchListener(this);
        actionViews.add(backSpaceView);
        View confirmView = rootLayout.findViewById(R.id.confirm);
        confirmView.setOnClickListener(this);
        actionViews.add(confirmView);
    }

    private void dismissPopups() {
        if (isPunctuationPopupShowing()) {
            punctuationPopup.dismiss();
        }
        if (isCancelHintShowing()) {
            cancelHintPopup.dismiss();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' layout space. The voice icon switches to its
     * done image whenever the buttons are not visible.
     */
    private void setControlsVisibility(int visibility) {
        for (View v : actionViews) {
            v.setVisibility(visibility);
        }
        voiceButton.setImageResource(visibility == View.VISIBLE ? R.drawable.ic_ar_preview_bottom_edit_voice_normal : R.drawable.ic_ar_preview_bottom_edit_voice_done);
    }

    @Override
    public void setIsUsingOfflineVoice(boolean isActive) {
    }

    @Override
    protected void setVoiceActive(boolean isActive) {
    }

    @Override
    public void onUpdateFinished() {

    }

    /**
     * Initial state: the buttons return, the wave hides with state 0, and any cancel hint is
     * closed.
     */
    @Override
    public void onUpdateInitial(boolean clearText) {
        setControlsVisibility(View.VISIBLE);
        waveView.setVisibility(View.GONE);
        waveView.setWaveState((byte) 0);
        if (isCancelHintShowing()) {
            cancelHintPopup.dismiss();
        }
    }

    /**
     * Recording starts: the buttons hide and the wave appears in state 1, the same state listening
     * uses.
     */
    @Override
    public void onUpdatePreparing() {
        setControlsVisibility(View.INVISIBLE);
        waveView.setVisibility(View.VISIBLE);
        waveView.setWaveState((byte) 1);
    }

    @Override
    public void onUpdateListening() {
        waveView.setWaveState((byte) 1);
    }

    /**
     * The hint from onUpdateCanceling closes at the first volume update that arrives while the
     * finger is no longer sliding up.
     */
    @Override
    public void onUpdateVolume(int progress) {
        waveView.setAmplitude(progress);
        if (!gestureDetector.isSlidingUp() && isCancelHintShowing()) {
            cancelHintPopup.dismiss();
        }
    }

    @Override
    public void onUpdateRecognizing(boolean hasPartialResult) {
        waveView.setWaveState((byte) 2);
    }

    @Override
    public void onUpdateIdle() {

    }

    @Override
    protected void onUpdateCanceling() {
        showCancelHint();
    }

    /**
     * Builds a new popup only when none is showing, and anchors it to the bottom of the keymap
     * parent container, raised 50dp.
     */
    private void showCancelHint() {
        if (!isCancelHintShowing()) {
            LayoutInflater inflater = LayoutInflater.from(Global.getAppContext());
            View view = inflater
                    .inflate(R.layout.keboard_hint_layout, null);
            TextView tView = (TextView) view.findViewById(R.id.tview);
            tView.setText(R.string.aremotion_voice_cancle);
            cancelHintPopup = new PopupWindow(view,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            cancelHintPopup.setOutsideTouchable(true);
            cancelHintPopup.setBackgroundDrawable(new ColorDrawable());
            // Not focusable, so the hint does not take input focus from the keyboard window.
            cancelHintPopup.setFocusable(false);
            cancelHintPopup.setClippingEnabled(false);
            cancelHintPopup.setAnimationStyle(android.R.style.Animation_Toast);
            int[] location = new int[2];
            AbsImeParentContainer container = Global.imeService
                    .getKeymapViewManager().getParentContainer();
            container.getLocationInWindow(location);
            int offset = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50, container.getContext()
                            .getResources().getDisplayMetrics());
            // With Gravity.BOTTOM, the y value offset places the hint that far above the bottom of
            // the container's window.
            cancelHintPopup.showAtLocation(Global.imeService
                            .getKeymapViewManager().getParentContainer(), Gravity.BOTTOM, 0,
                    offset);
        }
    }

    private boolean isCancelHintShowing() {
        return cancelHintPopup != null && cancelHintPopup.isShowing();
    }

    /**
     * Both error paths show the message as a toast and bring the buttons back, but they leave the
     * wave state unchanged.
     */
    @Override
    public void onUpdateError(int errCode,String errMsg) {
        KeyboardToastCompat.showToastText(errMsg, false);
        setControlsVisibility(View.VISIBLE);
        waveView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorTips(String errMsg, String... errCode) {
        KeyboardToastCompat.showToastText(errMsg, false);
        setControlsVisibility(View.VISIBLE);
        waveView.setVisibility(View.GONE);
    }

    /**
     * Only cancel and confirm register this click listener; any other id matches no case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (confirmListener != null) {
                    confirmListener.onCancel();
                }
                break;
            case R.id.confirm:
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the inherited cancelled flag is set, touches are dropped instead of reaching the
        // gesture detector.
        if (v.getId() == R.id.voice) {
            if (!cancelled)
                gestureDetector.onTouch(event.getAction(),
                        (int) event.getX(), (int) event.getY());
        } else if (v.getId() == R.id.back_space) {
            switch (event.getAction()) {
                // A hold deletes once after 500ms and then every 50ms. Held for 1200ms, it sends
                // key 36 at 500, 550 … 1200, which is 15 times.
                case MotionEvent.ACTION_DOWN:
                    pressStartTime = System.currentTimeMillis();
                    backspaceRepeater = () -> {
                        Global.imeService.inputEventHandler.handleKey(36);
                        rootLayout.postDelayed(backspaceRepeater, 50);
                    };
                    rootLayout.postDelayed(backspaceRepeater, 500);
                    break;
                case MotionEvent.ACTION_UP:
                    // A release within 500ms means the repeater never fired, so a single key 36 is
                    // sent here instead.
                    if (System.currentTimeMillis() - pressStartTime < 500) {
                        Global.imeService.inputEventHandler.handleKey(36);
                    }
                // ACTION_UP has no break and falls through to here, so both release and cancel
                // stop the repeater.
                case MotionEvent.ACTION_CANCEL:
                    rootLayout.removeCallbacks(backspaceRepeater);
                    break;
            }
        } else if (v.getId() == R.id.punctuation) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressY = event.getY();
                    // Holding for 500ms opens the punctuation popup instead of committing a mark.
                    rootLayout.postDelayed(punctuationLongPress, 500);
                    break;
                case MotionEvent.ACTION_UP:
                    rootLayout.removeCallbacks(punctuationLongPress);
                    // This is skipped when the long press already opened the popup, since the
                    // choice is then made by tapping an item. Otherwise, rising at least
                    // swipeThreshold gives "！": pressed at y=100 and released at y=80 with a 10px
                    // threshold gives 20, which is at least 10.
                    if (punctuationPopup == null || !punctuationPopup.isShowing()) {
                        commitText(pressY - event.getY() < swipeThreshold ? "？" : "！");
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    rootLayout.removeCallbacks(punctuationLongPress);
                    break;
            }
        }
        // Every event is consumed, ACTION_DOWN included, so the rest of each gesture keeps coming
        // to this listener.
        return true;
    }

    /**
     * Draws the AudioAnim wave. The animation is created on the first draw, once the view's size
     * is known.
     */
    static class WaveView extends View {
        private AudioAnim audioAnim;

        public WaveView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The wave box spans 5–95% of the width and 30–70% of the height: a 1000x200 view
            // gives left 50, top 60, right 950, bottom 140.
            if (audioAnim == null) {
                Rect r = new Rect();
                int width = getWidth();
                int height = getHeight();
                r.left = (int) (width * 0.05f);
                r.top = (int) (height * 0.3f);
                r.right = (int) (width * 0.95f);
                r.bottom = (int) (height * 0.7f);
                audioAnim = new AudioAnim(getContext(),
                        (byte) 1,
                        this, r, Global.getDensity(), 0xFF478CFF);
            }
            audioAnim.onDraw(canvas);
        }

        /**
         * Before the first draw there is no animation, so amplitude and state updates are dropped.
         */
        public void setAmplitude(float db) {
            if (audioAnim != null) {
                audioAnim.setAmplitude(db);
            }
        }

        public void setWaveState(byte state) {
            if (audioAnim != null) {
                audioAnim.setState(state);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            release();
            super.onDetachedFromWindow();
        }

        /**
         * Does nothing when the animation was never created.
         */
        public void release() {
            if (audioAnim != null) {
                audioAnim.release();
            }
        }
    }

    /**
     * Returns the FrameLayout built in init, which CustomTagByVoicePanel adds to its own layout.
     */
    public View getRootView() {
        return rootLayout;
    }

    public void setOnConfirmListener(IOnConfirm listener) {
        confirmListener = listener;
    }

    /**
     * Shows nothing if the popup is already up. Otherwise it builds a row from
     * common_punctuation_list, with each item taking an equal share of the 160dp width and 45dp
     * height.
     */
    private void showPunctuationPopup(View anchor) {
        if (!isPunctuationPopupShowing()) {
            Context context = rootLayout.getContext();
            LinearLayout originPopupLayout = new LinearLayout(context);
            originPopupLayout.setOrientation(LinearLayout.HORIZONTAL);
            originPopupLayout.setBackgroundResource(R.drawable.bg_ar_voice_custom_punctuation);
            int paddingX = DensityUtils.dipToPx(11.0f);
            originPopupLayout.setPadding(paddingX, 0, paddingX, 0);
            String[] puncs = context.getResources().getStringArray(R.array.common_punctuation_list);
            int itemWidth = DensityUtils.dipToPx(45.0f);
            int padding = DensityUtils.dipToPx(3.0f);
            ColorStateList c = context.getResources().getColorStateList(R.color.font_ar_voice_custom_tag_pun);
            for (String punc : puncs) {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(18);
                tv.setTextColor(c);
                tv.setText(punc);
                tv.setPadding(padding, 0, padding, 0);
                // Each item commits its mark and then closes the popup.
                tv.setOnClickListener(v -> {
                    commitText(punc);
                    if (punctuationPopup != null && punctuationPopup.isShowing()) {
                        punctuationPopup.dismiss();
                    }
                });
                originPopupLayout.addView(tv, new LinearLayout.LayoutParams(
                        0, itemWidth, 1.0f));
            }
            int width = DensityUtils.dipToPx(160.0f);
            int height = itemWidth;
            punctuationPopup = new PopupWindow(originPopupLayout, width, height);
            punctuationPopup.setBackgroundDrawable(new ColorDrawable());
            punctuationPopup.setOutsideTouchable(true);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // The popup is centred above the anchor in screen coordinates. An anchor at x 300 that
            // is 100px wide, with a 320px popup, gives x 190. y sits height plus popupMargin above
            // the anchor top.
            punctuationPopup.showAtLocation(anchor, Gravity.NO_GRAVITY,
                    location[0] + anchor.getWidth() / 2 - width / 2,
                    location[1] - height - popupMargin);
        }
    }

    private boolean isPunctuationPopupShowing() {
        return punctuationPopup != null && punctuationPopup.isShowing();
    }

    /**
     * newCursorPosition 1 leaves the cursor just after the committed text.
     */
    private void commitText(CharSequence text) {
        Global.imeService.getCurrentInputConnection()
                .commitText(text, 1);
    }

}
