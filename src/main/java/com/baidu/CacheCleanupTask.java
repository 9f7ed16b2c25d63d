/*
 * Runnable that clears the cache held by the ServiceLocator singleton when run.
 */
package com.baidu;

class CacheCleanupTask implements Runnable {

    final VideoInfo host;

    CacheCleanupTask(VideoInfo host) {
        super();
        this.host = host;
    }

    @Override
    public void run() {
        ServiceLocator.getInstance().clearCache();
    }
}
