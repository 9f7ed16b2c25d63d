package com.baidu.input.aremotion.framework.network;

/**
 * Face tracker tuning the server hands out: the parameter values and whether to apply them.
 */
public class ConfigBean {

    public boolean enabled;
    public float[] values;

    /**
     * The values in the order the tracker reads them; empty when there are none.
     */
    public float[] toArray() {
        return values == null ? new float[0] : values.clone();
    }
}
