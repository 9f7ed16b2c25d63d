/*
 * Shows a converted doc file in an OfficeView once the converter reports it ready. onFileReady
 * posts a LoadDocTask to the main looper so that every view call runs on the UI thread. The task
 * either saves data in preview mode or clears pages, shows content, loads the path and scrolls to
 * the origin through onScrolled. Errors in the task go to this class's onError, which is empty,
 * while scroll errors go to the view's onError.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;

import com.baidu.hi.officemodule.widget.OfficeView;

import java.util.List;

public class DocHandler implements OfficeCallback {
    private OfficeView officeView;
    /**
     * Set to false in the constructor and never changed in this class, so LoadDocTask takes the
     * loading branch.
     */
    private boolean previewMode;

    public DocHandler(OfficeView officeView) {
        this.officeView = officeView;
        this.previewMode = false;
    }

    @Override
    public void onProgress(int current, int total) {
    }

    @Override
    public void onStateChanged(int state, String msg, int code) {
    }

    @Override
    public void onFileReady(String path) {
        // A handler bound to the main looper lets this callback arrive on any thread and still
        // reach the view on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new LoadDocTask(path));
    }

    class LoadDocTask implements Runnable {
        final String path;

        LoadDocTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            try {
                if (DocHandler.this.previewMode) {
                    DocHandler.this.officeView.saveData(null, "doc");
                } else {
                    DocHandler.this.officeView.loadPages(null, null);
                    DocHandler.this.officeView.showContent();

                    DocHandler.this.officeView.loadUrl(this.path);
                    // Calls this handler's own onScrolled with 0, 0 on the same UI thread, moving
                    // the view back to its top-left after the load.
                    DocHandler.this.onScrolled(0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DocHandler.this.onError(e.toString());
            }

        }
    }

    @Override
    public void onSheetsReady(List<String> sheets) {
    }

    @Override
    public void onScrolled(int scrollX, int scrollY) {
        try {
            this.officeView.scrollToPoint(scrollX, scrollY);
        } catch (Exception e) {
            e.printStackTrace();
            // Reported to the view rather than to this class's onError, whose body is empty.
            this.officeView.onError(e.getMessage());
        }

    }

    @Override
    public void onError(String reason) {
    }
}
