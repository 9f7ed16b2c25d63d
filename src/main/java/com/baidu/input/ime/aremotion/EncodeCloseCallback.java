package com.baidu.input.ime.aremotion;

/**
 * 编码器关闭后回调
 */
public interface EncodeCloseCallback {
    /**
     * 编码关闭回调
     *
     * @param finished {@code true} 完整编码完成并成功关闭 {@code false} 编码失败
     */
    void onEncodeClose(boolean finished);

    /**
     * Called after every cancel message, whatever the record type.
     */
    void onEncodeCancel();
}
