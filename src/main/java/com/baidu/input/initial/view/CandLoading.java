package com.baidu.input.initial.view;

/**
 * The candidate bar while the service starts.
 */
public class CandLoading extends AbsLoading {

    public CandLoading() {
        super(3f);
    }
}
