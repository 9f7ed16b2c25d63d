/*
 * Base RelativeLayout container for emotion keyboard panels, tied into the view lifecycle;
 * detaching tears down the shared emotion manager and the view cache.
 */
package com.baidu.input.emotion.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.baidu.ViewLifecycle;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.util.Global;

/**
 * @explain 表情键盘容器View
 */
public abstract class KeyMapView extends RelativeLayout implements ViewLifecycle<Emotion> {
    protected Context mContext;

    public KeyMapView(Context context) {
        super(context);
        init(context);
    }

    public KeyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate(Emotion helper, Bundle bundle) {
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {
        Emotion.getManager().destory();
        EmotionViewFactory.getInstance().clean();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Measures with width at most the screen width and height unconstrained, so the result is the
     * content's natural height; negative values become 0.
     */
    protected int doMeatureChildren() {
        measure(MeasureSpec.makeMeasureSpec(Global.screenWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int measuredHeight = getMeasuredHeight();
        return measuredHeight > 0 ? measuredHeight : 0;
    }

    /**
     * Reports the measured width and height to the keymap view manager so the hosting area can
     * resize to fit.
     */
    protected void requestRelayout() {
        int height = doMeatureChildren();
        Emotion.getKeymapViewManager().requestLayoutSize(getMeasuredWidth(), height);
    }
}
