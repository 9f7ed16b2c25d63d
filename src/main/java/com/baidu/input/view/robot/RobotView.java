package com.baidu.input.view.robot;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.input.cocomodule.robot.IRobotVisitor;

/**
 * The aibox robot beside the candidates: a figure that its animation manager plays.
 */
public class RobotView extends FrameLayout implements IRobotVisitor {

    private final LottieAnimationView figure;

    public RobotView(Context context) {
        super(context);
        figure = new LottieAnimationView(context);
        addView(figure, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public LottieAnimationView getFigure() {
        return figure;
    }

    /**
     * The area the robot takes in its parent.
     */
    public Rect getContentRect() {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public boolean isRobotViewShowing() {
        return isShown();
    }
}
