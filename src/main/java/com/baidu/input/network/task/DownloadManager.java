/*
 * Process-wide registry from int keys to DownloadTaskWrapper. Wrappers add themselves when
 * constructed and remove themselves when cleared, and put, remove and get all lock on the
 * singleton.
 */
package com.baidu.input.network.task;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.HashMap;

public class DownloadManager {
    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile DownloadManager instance;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, DownloadTaskWrapper> tasks = new HashMap<Integer, DownloadTaskWrapper>();

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * The key hashes the url plus the parent folder name plus the file name; for example, path
     * /sd/dl/f.apk adds "dl" and "f.apk". A path without a parent uses the url alone, and equal
     * folder and file names under different parents give the same key.
     */
    public int computeKey(String url, String path) {
        File f = new File(path);
        String key = url;
        if (f != null && f.getParentFile() != null) {
            key = url + f.getParentFile().getName() + f.getName();
        }
        return key.hashCode();
    }

    void put(int key, DownloadTaskWrapper value) {
        synchronized (instance) {
            tasks.put(key, value);
        }
    }

    void remove(int key) {
        synchronized (instance) {
            tasks.remove(key);
        }
    }

    public DownloadTaskWrapper get(int key) {
        synchronized (instance) {
            return tasks.get(key);
        }
    }
}
