/*
 * Two ways to start a classify call, each reporting to an ImgClassifyCallback.
 */
package com.baidu.input.imgclssify.classifyclient.offline;

public interface ImgClassifyCall {
    void enqueue(ImgClassifyCallback callback);

    void skipDisclaimerEnqueue(ImgClassifyCallback callback);

}
