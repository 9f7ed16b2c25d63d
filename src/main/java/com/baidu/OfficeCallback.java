/*
 * Events a document converter reports: progress, state, a ready file, sheet names, scroll position
 * and errors; each per-format handler in this package implements it.
 */
package com.baidu;

import java.util.List;

public interface OfficeCallback {
    void onProgress(int current, int total);

    void onStateChanged(int state, String msg, int code);

    void onFileReady(String path);

    void onSheetsReady(List<String> sheets);

    void onScrolled(int scrollX, int scrollY);

    void onError(String reason);
}
