/*
 * Forwards exception reports to a replaceable Proxy on a worker thread; until setProxy installs a
 * proxy, or after it is given null, reports are discarded.
 */
package com.baidu.simeji.common.util;

/**
 * 日志相关的Api.
 * 
 */
public class SimejiLog {
    public interface Proxy {
        void uploadException(Exception e);
    }

    private static final Proxy DEFAULT_PROXY = new Proxy() {
        @Override
        public void uploadException(Exception e) {
        }
    };


    private static Proxy sProxy = DEFAULT_PROXY;

    public static void setProxy(Proxy proxy) {
        sProxy = proxy == null ? DEFAULT_PROXY : proxy;
    }

    public static void uploadException(final Exception e) {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // sProxy is read when the task runs, not when it is queued, so a report can reach
                // a proxy set after the call.
                sProxy.uploadException(e);
            }
        });
    }

    public static void uploadException(final String error) {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                sProxy.uploadException(new Exception(error));
            }
        });
    }
}
