// Stand-in for a motion of the Live2D framework: its curves per parameter; a loaded motion has
// none and changes nothing.
package com.baidu;

import java.util.ArrayList;
import java.util.List;

import jp.live2d.ALive2DModel;

public class MotionData extends MotionBase {
    public final List<CurveData> curves = new ArrayList<CurveData>();

    public static class CurveData {
        public String paramId;
        public float[] values = new float[0];
    }

    public static MotionData loadMotion(byte[] data) {
        return new MotionData();
    }

    @Override
    public void doUpdateParam(ALive2DModel model, long time, float fadeWeight, MotionQueue.MotionEntry entry) {
    }
}
