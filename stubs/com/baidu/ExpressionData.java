// Stand-in for an expression of the Live2D framework: it changes no parameter.
package com.baidu;

import jp.live2d.ALive2DModel;

public class ExpressionData extends MotionBase {
    public static ExpressionData loadExpression(byte[] data) {
        return new ExpressionData();
    }

    @Override
    public void doUpdateParam(ALive2DModel model, long time, float fadeWeight, MotionQueue.MotionEntry entry) {
    }
}
