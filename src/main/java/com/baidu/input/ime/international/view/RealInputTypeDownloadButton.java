/*
 * A download button that fetches an input type through APIWrapper.downloadWithProgress. It turns
 * byte counts into a whole percentage and reports progress, failure and success to the inherited
 * downloadListener. The subscription is kept so that cancelDownloadInputType can unsubscribe. Once
 * the button is cancelled, progress and success are no longer reported.
 */
package com.baidu.input.ime.international.view;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.network.retrofit.APIWrapper;

public class RealInputTypeDownloadButton extends AbsInputTypeDownloadCompactButton {
    /**
     * This holds the current download and is replaced on each call. Cancelling unsubscribes it and
     * sets it to null.
     */
    private ISubscription subscription;

    public RealInputTypeDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void downloadInputType(final InputType inputType, String url, String beDownloadFileName, boolean followRedirects) {
        subscription = APIWrapper.downloadWithProgress(url, beDownloadFileName, new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                if (isCanceled()) {
                    return;
                }
                // An unknown or zero content length skips the report, which also avoids dividing
                // by zero.
                if (contentLength <= 0) {
                    return;
                }
                // Multiplying before dividing, in long arithmetic, keeps the percentage from
                // truncating to 0. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                int progress = (int) (100 * bytesRead / contentLength);
                if (downloadListener != null) {
                    downloadListener.onProgress(progress);
                }
            }
        }).subscribe(new Callback() {
            @Override
            public void onSuc(Object o) {
                handleSuccess((Boolean) o);
            }

            @Override
            public void onFail(int error, String msg) {
                if (downloadListener != null) {
                    downloadListener.onFailed();
                }
            }

            public void handleSuccess(Boolean success){
                // Only an explicit FALSE counts as failure; Boolean.FALSE.equals returns false for
                // null, so null and TRUE both go on.
                if (Boolean.FALSE.equals(success)) {
                    if (downloadListener != null) {
                        downloadListener.onFailed();
                    }
                    return;
                }
                // A download that finishes after being cancelled is not reported as a success.
                if (isCanceled()) {
                    return;
                }

                if (downloadListener != null) {
                    downloadListener.onSuccess();
                }
            }
        });
    }

    @Override
    protected void cancelDownloadInputType(InputType inputType) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // The field is cleared even when no download was running.
        subscription = null;
    }
}
