/*
 * Displays the smart clipboard bar. Builder gathers the styling, create() fills unset values with
 * defaults, and each show method builds a fresh SmartClipboardView, fills it and adds it to the
 * "KEY_CAND" view container. With animation on, the view appears after an 800 ms delay by sliding
 * down and fading in over 300 ms. It leaves by sliding down and fading out, and is removed 300 ms
 * later. mSmartClipboardView is the shared state, non-null from a show call until removal.
 * Handlers are created on the calling thread, so these methods need a thread with a Looper.
 */
package com.baidu.input.ime.front.smartclipboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.ime.front.smartclipboard.callback.SmartClipCallback;
import com.baidu.input.ime.front.smartclipboard.view.SmartClipboardView;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.ViewContainer;

import java.util.List;

public class SmartClipboardDialog {
    public final static String TAG = "SmartClipboardDialog";
    private static final int ANIMATION_DELAY_TIME = 800;
    private static final int ANIMATION_EXCUTE_TIME = 300;
    private final String mContentStr;
    private final Context mContext;
    private final RelativeLayout.LayoutParams mParams;
    /**
     * mBgResource through mSegUiBottomColor are passed to the view unchanged. create() has already
     * replaced zero values with defaults, except mSegUiBottomColor, which stays 0 if unset.
     * mSegUiBgColor and mSegSymbolUiBgColor hold drawable resource ids taken from the Builder's
     * drawable setters.
     */
    private final int mBgResource;
    private final int mSegUiTextColor;
    private final int mSegUiSymbolTextColor;
    private final int mSegUiBgColor;
    private final int mSegSymbolUiBgColor;
    private final int mTvFinishColor;
    private final int mSegUiBottomColor;
    private final boolean isShowClipAnim;
    /**
     * Optional; dismiss() calls close() on it after starting removal, and dismissOnly() never
     * does.
     */
    private final SmartClipCallback callback;

    /**
     * Null before the first show and again after removal has run; each show call replaces it with
     * a new instance.
     */
    private SmartClipboardView mSmartClipboardView;

    /**
     * 构造内部类 Builder 进行链式调用
     *
     * @param builder 构造内部类
     */
    public SmartClipboardDialog(Builder builder) {
        this.mParams = builder.params;
        this.mContentStr = builder.contentStr;
        this.mContext = builder.context;
        this.mBgResource = builder.bgRes;
        this.mSegUiTextColor = builder.segUiTextColor;
        this.mSegUiSymbolTextColor = builder.segUiSymbolTextColor;
        this.mSegUiBgColor = builder.segUiBgDrawable;
        this.mSegSymbolUiBgColor = builder.segSymbolUiBgDrawable;
        this.mTvFinishColor = builder.tvFinishColor;
        this.mSegUiBottomColor = builder.segUiBottomColor;
        this.isShowClipAnim = builder.isShowClipAnim;
        this.callback = builder.callback;
    }

    /**
     * 构造智能剪切板view
     */
    private void createSmartClip() {
        // Routes the view's own close signal to dismiss(), so closing from inside the view also
        // removes it and fires callback.
        mSmartClipboardView = new SmartClipboardView(mContext);
        mSmartClipboardView.setBgRes(mBgResource)
                .setSegUiTextColor(mSegUiTextColor)
                .setSegUiSymbolTextColor(mSegUiSymbolTextColor)
                .setSegUiBgDrawable(mSegUiBgColor)
                .setSegSymbolUiBgDrawable(mSegSymbolUiBgColor)
                .setFinishBgColor(mTvFinishColor)
                .setSegUiBottomColor(mSegUiBottomColor)
                .setSmartClipCallback(this::dismiss);
    }

    /**
     * 构造剪贴板控件, 并显示智能剪贴板分词栏
     */
    public void showClipboard() {
        // Each show call builds a new view and overwrites the field, so only the latest view can
        // be dismissed through this object.
        createSmartClip();
        mSmartClipboardView.setSegBefore(mContentStr);
        addView();
    }

    /**
     * 关联关闭剪贴板
     */
    public void closeClipboard() {
        mSmartClipboardView.dismiss();
    }

    /**
     * 展示分词后的输出框
     */
    public void showSegAfter() {
        createSmartClip();
        mSmartClipboardView.setSegAfter(mContentStr);
        addView();
    }

    /**
     * @return view是否已经显示
     */
    public boolean isSmartClipboardShow() {
        // Returns false while the entrance animation waits its 800 ms, because showAnimation keeps
        // the view INVISIBLE until then.
        return mSmartClipboardView != null && mSmartClipboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * 直接显示分词后的输出框
     *
     * @return 增加的view
     */
    public View showSegAfterDirect(List<String> list) {
        // Unlike showSegAfter, this fills the flow layout from a list that is already segmented,
        // and returns the added view.
        createSmartClip();
        mSmartClipboardView.displayAfterSeg();
        mSmartClipboardView.addAllItemToSegFlowLayout(list);
        addView();
        return mSmartClipboardView;
    }

    public void dismiss() {
        if (mSmartClipboardView != null) {
            // Animated path: the fade starts on the next handler turn and removal is scheduled 300
            // ms out, matching the animation length, so the field stays non-null until then.
            if (isShowClipAnim) {
                hideAnimation();
                delayRemoveView();
            } else {
                // Without animation the view is removed at once.
                ViewContainer.getViewContainer("KEY_CAND")
                        .removeView(mSmartClipboardView);
                mSmartClipboardView = null;
            }
        }
        // Runs whether or not a view was present, so close() reaches the caller even on a repeated
        // dismiss.
        if (null != callback) {
            callback.close();
        }
    }

    /**
     * 仅仅关闭 smartClip
     */
    public void dismissOnly() {
        // Always animates out, whatever isShowClipAnim says, and never calls callback.
        if (mSmartClipboardView != null) {
            hideAnimation();
            delayRemoveView();
        }
    }

    private void delayRemoveView() {
        // Removal waits ANIMATION_EXCUTE_TIME (300 ms) so the hide animation can finish first.
        new Handler().postDelayed(() -> {
            ViewContainer.getViewContainer("KEY_CAND")
                    .removeView(mSmartClipboardView);
            mSmartClipboardView = null;
        }, ANIMATION_EXCUTE_TIME);
    }

    private void addView() {
        ViewContainer.getViewContainer("KEY_CAND")
                .addView(mSmartClipboardView, mParams);
        // The entrance animation runs only when enabled; otherwise the view is visible as soon as
        // it is added.
        if (isShowClipAnim) {
            showAnimation();
        }
    }

    private void showAnimation() {
        // Hidden first so it does not appear at its final place during the 800 ms delay.
        mSmartClipboardView.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(() -> {
            // The view may have been removed without animation during the delay; then nothing is
            // animated.
            if (mSmartClipboardView == null) {
                return;
            }
            mSmartClipboardView.setVisibility(View.VISIBLE);
            View card = mSmartClipboardView.findViewById(R.id.ll_card_bg);
            // The height is read inside the delayed task, after the view has had time to be laid
            // out; right after addView it would still be 0. E.g. a 120 px card starts at
            // translationY -120 and slides to 0 while alpha goes from 0 to 1.
            int height = card.getHeight();
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator move = ObjectAnimator.ofFloat(mSmartClipboardView, "translationY",
                    -height, 0);
            ObjectAnimator dim = ObjectAnimator.ofFloat(mSmartClipboardView, "alpha",
                    0f, 1f);
            set.setInterpolator(new DecelerateInterpolator());
            set.setDuration(ANIMATION_EXCUTE_TIME);
            set.playTogether(move, dim);
            set.start();
        }, ANIMATION_DELAY_TIME);
    }

    private void hideAnimation() {
        // Posted rather than run inline, so it executes after the current message; it returns
        // early if removal has already cleared the field.
        new Handler().post(() -> {
            if (mSmartClipboardView == null) {
                return;
            }
            View card = mSmartClipboardView.findViewById(R.id.ll_card_bg);
            int height = card.getHeight();
            AnimatorSet set = new AnimatorSet();
            // Moves down by the card height, e.g. from 0 to 120 px, while fading to transparent.
            ObjectAnimator move = ObjectAnimator.ofFloat(mSmartClipboardView, "translationY",
                    0, height);
            ObjectAnimator dim = ObjectAnimator.ofFloat(mSmartClipboardView, "alpha",
                    1f, 0f);
            set.setInterpolator(new DecelerateInterpolator());
            set.setDuration(ANIMATION_EXCUTE_TIME);
            set.playTogether(move, dim);
            set.start();
        });
    }

    public static class Builder {
        private RelativeLayout.LayoutParams params;
        private String contentStr;
        private Context context;
        private int bgRes;
        private int segUiTextColor;
        private int segUiSymbolTextColor;
        private int segUiBgDrawable;
        private int segSymbolUiBgDrawable;
        private int tvFinishColor;
        private SmartClipCallback callback;
        private int segUiBottomColor;
        /**
         * Animation stays off unless setIsShowClipAnim(true) is called.
         */
        private boolean isShowClipAnim = false;

        public Builder setParams(RelativeLayout.LayoutParams params) {
            this.params = params;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setContent(String contentStr) {
            this.contentStr = contentStr;
            return this;
        }

        public Builder setBgRes(int bgRes) {
            this.bgRes = bgRes;
            return this;
        }

        public Builder setSegUiTextColor(int segUiTextColor) {
            this.segUiTextColor = segUiTextColor;
            return this;
        }

        public Builder setSegUiSymbolTextColor(int segUiSymbolTextColor) {
            this.segUiSymbolTextColor = segUiSymbolTextColor;
            return this;
        }

        public Builder setSegUiBgDrawable(int segUiBgDrawable) {
            this.segUiBgDrawable = segUiBgDrawable;
            return this;
        }

        public Builder setSegSymbolUiBgDrawable(int segSymbolUiBgDrawable) {
            this.segSymbolUiBgDrawable = segSymbolUiBgDrawable;
            return this;
        }

        public Builder setTvFinishColor(int tvFinishColor) {
            this.tvFinishColor = tvFinishColor;
            return this;
        }

        public Builder setCloseCallback(SmartClipCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setSegUiBottomColor(int segUiBottomColor) {
            this.segUiBottomColor = segUiBottomColor;
            return this;
        }

        public Builder setIsShowClipAnim(boolean isShowClipAnim) {
            this.isShowClipAnim = isShowClipAnim;
            return this;
        }

        public SmartClipboardDialog create() {
            // Default layout: full screen width, height topOffset plus candExtraHeight, pinned to
            // the parent's top.
            if (null == params) {
                params = new RelativeLayout.LayoutParams(Global.screenWidth,
                        Global.topOffset + Global.candExtraHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            // Zero means unset for every int field, so a default can only be overridden with a
            // non-zero id or colour.
            if (0 == bgRes) {
                bgRes = R.drawable.greeting_bg_card_normal;
            }
            if (null == context) {
                context = Global.getAppContext();
            }
            if (0 == segUiTextColor) {
                segUiTextColor = R.color.seg_flow_item_text_color;
            }
            if (0 == segUiSymbolTextColor) {
                segUiSymbolTextColor = R.color.seg_flow_item_symbol_text_color;
            }
            if (0 == segUiBgDrawable) {
                segUiBgDrawable = R.drawable.seg_flow_item_text;
            }
            if (0 == segSymbolUiBgDrawable) {
                segSymbolUiBgDrawable = R.drawable.seg_flow_item_symbol_text;
            }
            // An explicit colour value of 0 also counts as unset and is replaced; Color.BLACK from
            // SmartClipManager is non-zero and is kept.
            if (0 == tvFinishColor) {
                // The finish button takes a colour value, not a resource id.
                tvFinishColor = ContextCompat.getColor(context, R.color.layout_name_text);
            }
            if (TextUtils.isEmpty(contentStr)) {
            }
            return new SmartClipboardDialog(this);
        }
    }
}
