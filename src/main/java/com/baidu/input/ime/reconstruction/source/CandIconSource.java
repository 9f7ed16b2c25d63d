package com.baidu.input.ime.reconstruction.source;

import com.baidu.input.pub.Global;

/**
 * The icons of the candidate bar: the badges (6, 7), the logo (8) and the input mode icons.
 */
public class CandIconSource extends IconSource {
    private static final CandIconSource INSTANCE = new CandIconSource();

    public static CandIconSource getInstance() {
        return INSTANCE;
    }

    private CandIconSource() {
    }

    @Override
    protected String getFolder() {
        return "cand";
    }

    @Override
    protected float getDensity() {
        return Global.getDensity();
    }
}
