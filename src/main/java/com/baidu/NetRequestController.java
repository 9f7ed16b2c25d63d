/*
 * Ties one NetRequest to a BdNet and hands it to the shared NetTaskScheduler. start runs the
 * request at once on a worker the scheduler supplies or, when none is free, queues it under the
 * net's priority. stop detaches and stops the current request.
 */
package com.baidu;

import android.util.Log;

import com.baidu.browser.net.BdNet;

public class NetRequestController {

    private static final String LOG_TAG = NetRequestController.class.getSimpleName();

    private NetRequest request;

    private NetWorker worker;

    private BdNet net;

    public NetRequestController(BdNet net) {
        this.net = net;
    }

    public void setRequest(NetRequest request) {
        this.request = request;
    }

    public void setWorker(NetWorker worker) {
        this.worker = worker;
        this.worker.setNet(net);
    }

    public boolean hasRequest() {
        return request != null;
    }

    /**
     * Returns false only when something throws, for example on a null request; a request that was
     * merely queued still yields true.
     */
    public boolean start(NetRequest request) {
        try {
            this.request = request;
            this.request.setNet(net);
            this.request.setController(this);
            worker = NetTaskScheduler.getInstance().acquireWorker();
            if (worker != null) {
                worker.setNet(net);
                worker.execute(this.request);
            } else {
                NetTaskScheduler.getInstance().enqueue(this.request, net.getPriority());
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public void stop() {
        try {
            if (request != null) {
                // Detaching first drops the request's link back to this controller before its
                // connection is closed.
                request.setController(null);
                request.stop();
                request = null;
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "stop Exception", e);
        }
    }


}
