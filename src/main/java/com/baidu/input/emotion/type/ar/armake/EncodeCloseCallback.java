/*
 * Two callbacks for the end of encoding: a cancel, or a close carrying the hasCloseEncoder flag.
 */
package com.baidu.input.emotion.type.ar.armake;

/**
 * 录制完成编码回调
 * 
 */
public interface EncodeCloseCallback {

    void onEncodeCancel();

    void onEncodeClose(boolean hasCloseEncoder);
}
