/*
 * Process-wide singleton holding one first-in first-out queue per priority and a pool of at most
 * six workers. acquireWorker hands out an idle live worker, or creates one while fewer than six
 * exist, after loading current proxy settings from a lazily started BdNetReceiver. poll takes the
 * oldest request from the lowest-index non-empty queue. Queue and pool methods synchronize on the
 * instance.
 */
package com.baidu;

import android.content.Context;

import com.baidu.browser.net.BdNetReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class NetTaskScheduler {

    private static final String LOG_TAG = NetTaskScheduler.class.getSimpleName();

    /**
     * Accepted priority values; a value's position here is the index of its queue, and poll scans
     * from index 0.
     */
    private static final int[] PRIORITIES = new int[] {
            0,
            1,
            2,
            3
    };

    private Context appContext;
    private BdNetReceiver netReceiver;
    private List<Vector<NetRequest>> queues;
    private Vector<NetWorker> workers;

    private static NetTaskScheduler instance = null;

    @SuppressWarnings("unchecked")
    private NetTaskScheduler() {
        int size = PRIORITIES.length;
        queues = new ArrayList<Vector<NetRequest>>(size);
        // 多级队列，每个优先级对应一个队列
        for (int i = 0; i < size; i++) {
            queues.add(new Vector<NetRequest>());
        }
        workers = new Vector<NetWorker>();
    }

    public synchronized static NetTaskScheduler getInstance() {
        if (instance == null) {
            instance = new NetTaskScheduler();
        }
        return instance;
    }

    public void setApplicationContext(Context context) {
        appContext = context;
    }

    public Context getApplicationContext() {
        return appContext;
    }

    private BdNetReceiver getNetReceiver() {
        // Reached only from acquireWorker, which already holds the instance lock.
        if (netReceiver == null) {
            netReceiver = new BdNetReceiver();
            netReceiver.start();
        }
        return netReceiver;
    }

    synchronized void enqueue(NetRequest request, int priority) {
        if (request == null) {
            return;
        }
        int size = PRIORITIES.length;
        // Example: priority 2 goes to queue 2, while a value such as 7 matches no entry and the
        // request is not stored.
        for (int i = 0; i < size; i++) {
            if (priority == PRIORITIES[i]) {
                queues.get(i).add(request);
                return;
            }
        }
    }

    public synchronized NetRequest poll() {
        int size = queues.size();
        Vector<NetRequest> queue;
        NetRequest request = null;
        // Returns null when every queue is empty; with queue 0 empty and queue 1 holding A then B,
        // it returns A.
        for (int i = 0; i < size; i++) {
            queue = queues.get(i);
            if (queue.size() > 0) {
                request = queue.remove(0);
                break;
            }
        }
        return request;
    }

    synchronized NetWorker acquireWorker() {
        NetWorker worker;
        int size = workers.size();
        for (int i = 0; i < size; i++) {
            worker = workers.get(i);
            // Busy workers are skipped, and so are idle ones whose isAlive is false; those stay in
            // the list and still count toward the limit of six.
            if (worker.isBusy()) {
                continue;
            }
            if (worker.isAlive()) {
                worker.setCmwap(getNetReceiver().isCmwap());
                worker.setProxyUrl(getNetReceiver().getProxyUrl());
                worker.setProxyPort(getNetReceiver().getProxyPort());
                worker.activate();
                return worker;
            }
        }
        if (size < 6) {
            worker = new NetWorker();
            worker.setCmwap(getNetReceiver().isCmwap());
            worker.setProxyUrl(getNetReceiver().getProxyUrl());
            worker.setProxyPort(getNetReceiver().getProxyPort());
            worker.activate();
            workers.add(worker);
        } else {
            // With six workers and none available the caller gets null.
            worker = null;
        }
        return worker;
    }
}
