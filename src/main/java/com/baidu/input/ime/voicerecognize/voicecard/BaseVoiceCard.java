/*
 * Base for voice-recognition cards drawn as overlays above the keyboard. Subclasses supply their
 * content, and showOnScreen logs a statistic, may add a shadow, and adds the card to the given
 * container, offset by the rectangle's left and top. Card height is 36% of the rectangle's height
 * unless a subclass overrides getRequiredHeight, and measurement is capped at the rectangle's
 * width and that height. The background style depends on two night-mode flags: the configuration
 * one and ImePref's. Attaching to a window plays the entry animation.
 */
package com.baidu.input.ime.voicerecognize.voicecard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.front.ShadowView;
import com.baidu.input.ime.searchservice.utils.DrawableUtils;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

public abstract class BaseVoiceCard extends RelativeLayout {
    /**
     * A keyboard-relative rectangle: its left and top become margins, and its width and height
     * bound measurement.
     */
    protected Rect bounds;

    protected final ViewGroup mContainer;

    /**
     * Subclasses check this before showing a card, as ContactVoiceCard does.
     */
    protected boolean mCancel = false;

    /**
     * 用于语义卡片日志统计的类型
     */
    protected int statType = 1;

    public BaseVoiceCard(Context context, Rect rect, ViewGroup container) {
        super(context);
        bounds = rect;
        mContainer = container;
    }

    protected abstract void inflateContent();

    protected abstract void release();

    /**
     * When neither night flag is set, the card is split into a content view taking 20/21 of the
     * required height and a shadow footer below it. For example, 210 px gives 200 px of content
     * and a 10 px footer.
     */
    protected void setupBackground() {
        if (useShadowBorder()) {
            View contentView = new View(getContext());
            contentView.setBackgroundColor(ThemeColors.computeBgColor());
            contentView.setId(android.R.id.content);
            int contentHeight = getRequiredHeight() * 20 / 21;
            addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
            View footer = new View(getContext());
            footer.setBackgroundResource(R.drawable.voice_card_shadow);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    getRequiredHeight() - contentHeight);
            lp.addRule(RelativeLayout.BELOW, android.R.id.content);
            addView(footer, lp);
        } else {
            // In configuration night mode the night drawable is used; when only ImePref.nightMode
            // is set, the plain theme color is used.
            if (isNightMode()) {
                DrawableUtils.setViewBackground(this, getBackgroundDrawable());
            } else {
                setBackgroundColor(ThemeColors.computeBgColor());
            }
        }
    }

    protected Drawable getBackgroundDrawable() {
        return isNightMode() ? getResources().getDrawable(R.drawable.bg_voice_card_normal)
                : null;
    }

    protected void addShadowView() {
        // The shadow view covers the full required height only under ImePref.nightMode, which is a
        // case where setupBackground drew no footer.
        if (ImePref.nightMode) {
            View shadowView = new ShadowView(getContext());
            addView(shadowView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getRequiredHeight()));
        }
    }

    protected boolean useShadowBorder() {
        return !isNightMode() && !ImePref.nightMode;
    }

    protected boolean isNightMode() {
        return ServiceLocator3.getConfig().isNightMode();
    }

    protected int getRequiredHeight() {
        // The result is truncated to an int; for example, a rectangle 500 px tall gives 180 px.
        return (int) (0.36f * (bounds.bottom - bounds.top));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getRequiredHeight();
        // The incoming specs are ignored, so the card never exceeds its rectangle's width or its
        // required height.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(bounds.right - bounds.left,
                View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.AT_MOST));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                R.anim.base_voice_card_in);
        startAnimation(animation);
    }

    protected void reportStat() {
        // Maps statType to a logged action. Values with no case, including the default 1, log
        // nothing.
        switch (statType) {
            case 2:
                ActionLogger.getInstance().log(466);
                break;
            case 8:
                ActionLogger.getInstance().log(462);
                break;
            case 16:
                ActionLogger.getInstance().log(470);
                break;
            case 128:
                ActionLogger.getInstance().log(572);
                break;
            case 256:
                ActionLogger.getInstance().log(560);
                break;
            default:
                break;
        }
    }

    public void showOnScreen() {
        ViewGroup.MarginLayoutParams lp;
        reportStat();
        if (Global.isFloatMode()) {
            // In float mode the top margin adds the input view's top minus the float window's top
            // to bounds.top. For example, 400, 100 and 20 give a margin of 320.
            int screenHeight = Global.imeService.getKeymapViewManager().getInputView().getTop() - FloatModeManager
                    .getTop();
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout.LayoutParams) lp).topMargin = screenHeight + bounds.top;
            lp.leftMargin = bounds.left;
        } else {
            // Outside float mode, FrameLayout params with TOP gravity use bounds.top directly.
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            ((FrameLayout.LayoutParams) lp).topMargin = bounds.top;
            lp.leftMargin = bounds.left;
        }
        addShadowView();
        // The LayoutParams class chosen above has to suit mContainer's layout type in each mode.
        mContainer.addView(this, lp);
    }
}
