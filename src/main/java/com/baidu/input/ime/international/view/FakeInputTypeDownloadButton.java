package com.baidu.input.ime.international.view;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.input.ime.international.bean.InputType;

/**
 * Download button for input types that come with the app and need no file: it steps the progress
 * to 100 over about a second and then reports success.
 */
public class FakeInputTypeDownloadButton extends AbsInputTypeDownloadCompactButton {
    private static final int STEP = 10;
    private static final long STEP_DELAY_MS = 100L;
    private int progress;

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            if (isCanceled()) {
                return;
            }
            progress += STEP;
            if (downloadListener != null) {
                downloadListener.onProgress(progress);
            }
            if (progress < 100) {
                postDelayed(this, STEP_DELAY_MS);
            } else if (downloadListener != null) {
                downloadListener.onSuccess();
            }
        }
    };

    public FakeInputTypeDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void downloadInputType(InputType inputType, String url, String beDownloadFileName, boolean followRedirects) {
        progress = 0;
        postDelayed(stepRunnable, STEP_DELAY_MS);
    }

    @Override
    protected void cancelDownloadInputType(InputType inputType) {
        removeCallbacks(stepRunnable);
    }
}
