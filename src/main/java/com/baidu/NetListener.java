/*
 * Callback contract through which BdNet reports each stage of a NetRequest: queuing, start, state
 * changes, data chunks, progress, retries, errors, completion, finish and cancellation.
 * shouldRetry is the only method that hands a value back to the caller.
 */
package com.baidu;

import com.baidu.browser.net.BdNet;

public interface NetListener {

    void onRequestQueued(BdNet net, NetRequest request, int state);
    void onNetStarted(BdNet net);
    boolean shouldRetry(BdNet net, NetRequest request, int errorCode);
    void onRequestStateChanged(BdNet net, NetRequest request, BdNet.NetState netState, int state);
    void onRequestComplete(BdNet net, NetRequest request);
    void onRequestFinished(BdNet net, NetRequest request);
    void onRequestCancelled(BdNet net, NetRequest request);
    void onRequestData(BdNet net, NetRequest request, byte[] data, int size);
    void onRequestProgress(BdNet net, NetRequest request, int downloaded, int total);
    void onRequestRetry(BdNet net, NetRequest request);
    void onRequestError(BdNet net, NetRequest request, BdNet.NetError netError, int state);

}
