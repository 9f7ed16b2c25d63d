package com.baidu.input.ime.international.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.baidu.input.ime.international.bean.InputType;

/**
 * Download button of an input type row. State 0 is idle; any other state means a download is
 * running, and a click then cancels it. While running the button shows the percentage. The
 * button is not told its input type, so the download hooks get none.
 */
public abstract class AbsInputTypeDownloadCompactButton extends Button implements View.OnClickListener {
    protected IDownloadState downloadListener;
    private int state;
    private boolean canceled;

    public AbsInputTypeDownloadCompactButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        if (state == 0) {
            setText(null);
        }
    }

    public void setProgress(int percent) {
        setText(percent + "%");
    }

    public void setIDownloadState(IDownloadState downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void startDownLoad(String url, String fileName, boolean followRedirects) {
        canceled = false;
        if (downloadListener != null) {
            downloadListener.onStart();
        }
        downloadInputType(null, url, fileName, followRedirects);
    }

    protected boolean isCanceled() {
        return canceled;
    }

    @Override
    public void onClick(View v) {
        if (state != 0) {
            canceled = true;
            cancelDownloadInputType(null);
            if (downloadListener != null) {
                downloadListener.onCanceled();
            }
        }
    }

    protected abstract void downloadInputType(InputType inputType, String url, String beDownloadFileName, boolean followRedirects);

    protected abstract void cancelDownloadInputType(InputType inputType);
}
