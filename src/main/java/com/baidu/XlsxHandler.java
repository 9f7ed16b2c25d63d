/*
 * Shows xlsx output sheet by sheet while conversion is still running. Progress events post an
 * XlsxPageTask whose constructor records the finished page in the synchronized loadedPages list
 * right away, before the task runs on the main thread. Choosing a tab creates a RefreshRunnable
 * that stores the index, cancels any pending poll and posts this handler's own run. run re-posts
 * itself every 200 ms with progress status 0 until loadedPages holds that index, then sets status
 * 8 and shows the sheet's HTML file. State events of value 1 update the page index at most once a
 * second, and errors are logged and posted to the view.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.hi.officemodule.widget.OfficeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XlsxHandler implements OfficeCallback, Runnable {
    private OfficeView officeView;
    /**
     * Time in ms of the last accepted state update; it starts at 0, so the first update passes the
     * one-second check.
     */
    private long lastUpdateTime;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * object, and throws if that thread has none; the polling loop runs on that looper.
     */
    final Handler handler = new Handler();
    /**
     * Written from XlsxPageTask constructors on whichever thread delivers onProgress and read by
     * the poll, hence the synchronized wrapper; duplicates may occur and contains needs only one.
     */
    private List<Integer> loadedPages = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Index of the sheet being waited for, written by RefreshRunnable's constructor and read by
     * run.
     */
    private int pageIndex;

    public XlsxHandler(OfficeView officeView) {
        this.officeView = officeView;
    }

    /**
     * Posting from here creates the XlsxPageTask, and with it records the page, on the calling
     * thread.
     */
    @Override
    public void onProgress(int current, int total) {
        (new Handler(Looper.getMainLooper())).post(new XlsxPageTask(current, total));
    }

    @Override
    public void onStateChanged(int state, String msg, int code) {
        (new Handler(Looper.getMainLooper())).post(new XlsxProgressTask(state));
    }

    @Override
    public void onFileReady(String path) {
    }

    @Override
    public void onSheetsReady(List<String> sheets) {
        (new Handler(Looper.getMainLooper())).post(new XlsxTabsTask(sheets));
    }

    @Override
    public void onScrolled(int scrollX, int scrollY) {
    }

    @Override
    public void onError(String reason) {
        // The reason is logged at debug level before being posted to the view.
        Log.d("ExcelxCallback", "reason: " + reason);
        (new Handler(Looper.getMainLooper())).post(new XlsxReasonTask(reason));
    }

    // Polls until the selected sheet has been converted, then shows it.
    @Override
    public void run() {
        try {
            // The path is computed on every poll, whether or not the sheet is ready.
            String path = OfficeFileUtils.getSheetHtmlPath(this.pageIndex);
            if (!this.loadedPages.contains(this.pageIndex)) {
                // Re-queues this same Runnable 200 ms later; the loop ends only when the index
                // appears or removeCallbacks cancels it, so an index that never loads keeps
                // polling.
                this.handler.postDelayed(this, 200L);
                this.officeView.setProgressStatus(0);
            } else {
                this.officeView.setProgressStatus(8);
                this.officeView.showData("file://" + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.officeView.onError(e.getMessage());
        }

    }

    class XlsxProgressTask implements Runnable {
        final int progress;

        XlsxProgressTask(int val) {
            this.progress = val;
        }

        @Override
        public void run() {
            try {
                // Only state 1 is acted on, and that value itself is passed on as the page index.
                if (this.progress == 1) {
                    long now = System.currentTimeMillis();
                    // Throttle example: with updates 0.3 s and 1.5 s after an accepted one, the
                    // first is dropped and the second taken, since 1500 > 1000.
                    if (now - XlsxHandler.this.lastUpdateTime > 1000L) {
                        XlsxHandler.this.officeView.setPageIndex(this.progress);
                        XlsxHandler.this.lastUpdateTime = now;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                XlsxHandler.this.onError(e.toString());
            }

        }
    }

    class XlsxReasonTask implements Runnable {
        String reason;

        XlsxReasonTask(String reason) {
            this.reason = reason;
        }

        @Override
        public void run() {
            XlsxHandler.this.officeView.onError(this.reason);
        }
    }

    class XlsxPageTask implements Runnable {
        final int current;
        final int total;

        XlsxPageTask(int current, int total) {
            // Recorded in the constructor, so the page is in loadedPages as soon as onProgress
            // returns, before setPageSize runs.
            XlsxHandler.this.loadedPages.add(current);
            this.current = current;
            this.total = total;
        }

        @Override
        public void run() {
            try {
                XlsxHandler.this.officeView.setPageSize(this.current, this.total);
            } catch (Exception e) {
                e.printStackTrace();
                XlsxHandler.this.onError(e.toString());
            }

        }
    }

    class XlsxTabsTask implements Runnable {
        final List sheets;

        XlsxTabsTask(List sheets) {
            this.sheets = sheets;
        }

        @Override
        public void run() {
            XlsxHandler.this.officeView.loadPages(this.sheets, new XlsxHandler.XlsxTabsTask.XlsxTabsCallback());
        }

        class XlsxTabsCallback implements ImageReadyListener {
            XlsxTabsCallback() {
            }

            /**
             * Only the index is used; path and tabName are ignored.
             */
            @Override
            public void onImageReady(String path, String tabName, int index) {
                (new Handler(Looper.getMainLooper())).post(new RefreshRunnable(index));
            }

            class RefreshRunnable implements Runnable {
                RefreshRunnable(int index) {
                    // Runs inside onImageReady, setting the target sheet and removing any queued
                    // poll for the earlier sheet before polling restarts.
                    XlsxHandler.this.pageIndex = index;
                    XlsxHandler.this.handler.removeCallbacks(XlsxHandler.this);
                }

                @Override
                public void run() {
                    // Starts polling on the handler's own looper, which is the main one only if
                    // this object was created on the main thread.
                    XlsxHandler.this.handler.post(XlsxHandler.this);
                }
            }
        }
    }
}
