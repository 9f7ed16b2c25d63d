package com.baidu.input.initial.view;

/**
 * The soft keyboard while the service starts.
 */
public class SoftLoading extends AbsLoading {

    public SoftLoading() {
        super(6f);
    }
}
