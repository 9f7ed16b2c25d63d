/*
 * Inflates a network-error layout once, at construction, and hands it to the caller through
 * getErrorView. Tapping the progress bar calls the registered refresh listener, if there is one,
 * and then sets the rotate drawable's end angle to 360. resetRotation sets that angle back to 0.
 * The one drawable instance is shared by the click handler and resetRotation.
 */
package com.baidu.input.emotion.widget;

import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.input.emotion.R;

public class NetWorkErrorDialog {
    private Context mContext;
    private View errorView;
    private RotateDrawable rotateDrawable;
    private boolean loading = false;

    public NetWorkErrorDialog(Context mContext) {
        this.mContext = mContext;
        initViews();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.refreshListener = onRefreshListener;
    }

    private OnRefreshListener refreshListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private void initViews() {
        errorView = LayoutInflater.from(mContext).inflate(R.layout.tietu_network_error, null, false);

        final ProgressBar pgbar = (ProgressBar) errorView.findViewById(R.id.tietu_progress);
        rotateDrawable = (RotateDrawable) mContext.getDrawable(R.drawable.progress_rotate);

        pgbar.setIndeterminateDrawable(rotateDrawable);
        LinearLayout errorContainer = (LinearLayout) errorView.findViewById(R.id.error_container);

        // The end angle starts at 0. Only a tap raises it, and resetRotation lowers it again.
        rotateDrawable.setToDegrees(0);
        pgbar.setOnClickListener(v -> {

            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
            // This runs after the listener returns, so a listener that calls resetRotation
            // synchronously has its 0 replaced by 360.
            rotateDrawable.setToDegrees(360);

        });
    }

    public View getErrorView() {
        return errorView;
    }

    public void resetRotation() {
        rotateDrawable.setToDegrees(0);
    }
}
