package com.baidu.input.common.share;

public interface ShareListener {
    void onShareStart();

    void onShareSuccess();

    /**
     * The share did not happen; code 1 means the parameters do not fit the kind of share.
     */
    void onShareFailed(int code);
}
