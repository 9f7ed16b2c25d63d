/*
 * Shows presentation output in an OfficeView while slides are produced. Each callback it acts on
 * posts work to the main looper: onProgress a PptSlideTask for the slide, onScrolled a scroll, and
 * onError a PptErrorTask that clears pages and reports to the view. For slide 0 the task builds an
 * HTML page showing the first slide image from the public ppt cache directory and loads it; later
 * slides pass their index to saveData. A failure inside a slide task is sent back through onError,
 * so it reaches the view on a later main-thread turn.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;

import com.baidu.hi.officemodule.widget.OfficeView;

import java.util.List;

public class PptHandler implements OfficeCallback {
    private OfficeView officeView;
    private String type;

    public PptHandler(OfficeView officeView) {
        this.officeView = officeView;
        this.type = "ppt";
    }

    @Override
    public void onProgress(int current, int total) {
        Handler handler = new Handler(Looper.getMainLooper());
        // The current progress value is used as the slide index; total is not used.
        handler.post(new PptSlideTask(current));
    }

    @Override
    public void onStateChanged(int state, String msg, int code) {
    }

    @Override
    public void onFileReady(String path) {
    }

    @Override
    public void onSheetsReady(List<String> sheets) {
    }

    @Override
    public void onScrolled(int scrollX, int scrollY) {
        Handler handler = new Handler(Looper.getMainLooper());
        // The anonymous Runnable reads scrollX and scrollY directly, which requires them to stay
        // effectively final.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PptHandler.this.officeView.scrollToPoint(scrollX, scrollY);
                } catch (Exception e) {
                    e.printStackTrace();
                    PptHandler.this.officeView.onError(e.getMessage());
                }

            }
        });
    }

    @Override
    public void onError(String reason) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new PptHandler.PptErrorTask(reason));
    }

    class PptErrorTask implements Runnable {
        String message;

        PptErrorTask(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            PptHandler.this.officeView.loadPages(null, null);
            PptHandler.this.officeView.onError(this.message);
        }
    }

    class PptSlideTask implements Runnable {
        final int slideIndex;

        PptSlideTask(int slideIndex) {
            this.slideIndex = slideIndex;
        }

        @Override
        public void run() {
            try {
                // Only progress value 0 builds the page, and it always points at ppt_img_0.jpg in
                // the cache directory.
                if (this.slideIndex == 0) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("<html><head><meta charset='utf-8' content='text/html'</meta>").append("</head><body id='body'>").append("<img src='" + OfficeFileUtils.getPublicCacheDir("ppt") + "/ppt_img_0.jpg'/></body></html>");
                    PptHandler.this.officeView.showContent();
                    PptHandler.this.officeView.loadPages(null, null);

                    PptHandler.this.officeView.loadUrl(buffer.toString());
                } else {
                    PptHandler.this.officeView.saveData(this.slideIndex, "ppt");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Goes through onError, which posts a PptErrorTask, so the error is shown after
                // this task returns.
                PptHandler.this.onError(e.toString());
            }

        }
    }
}
