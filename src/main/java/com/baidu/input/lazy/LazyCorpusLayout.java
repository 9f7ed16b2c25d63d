/*
 * Relative layout for the lazy-corpus area. It plays the keyboard's touch effect when a child or
 * the layout itself consumes a touch down, and passes other events through unchanged.
 */
package com.baidu.input.lazy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.input.ime.toucheffect.ITouchEffect;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;

/**
 * 整个LazyCorpus画布，主要用于触摸感应绘制
 */
public class LazyCorpusLayout extends RelativeLayout {

    public LazyCorpusLayout(Context context) {
        super(context);
    }

    public LazyCorpusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyCorpusLayout(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        boolean isTouchDown = ev.getAction() == MotionEvent.ACTION_DOWN;
        // The effect plays only if the down event was handled, so taps that nothing consumes give
        // no feedback. The effect type is set to 1 before the effect plays in the current style.
        if (isTouchDown) {
            result = super.dispatchTouchEvent(ev);
            if (result) {
                TouchEffectFactory.getTouchEffect().setEffectType(1);
                ITouchEffect effect = TouchEffectFactory.getTouchEffect();
                effect.playTouchEffect(getContext(), effect.getCurrentStyleIndex());
            }
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

}
