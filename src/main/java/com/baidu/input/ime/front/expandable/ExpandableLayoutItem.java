package com.baidu.input.ime.front.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A list row whose last child is its content part, shown while the row is open. The open,
 * enabled and closed-by-user states are written through to the row's status.
 */
public class ExpandableLayoutItem extends LinearLayout {

    public interface IEnableListener {
        void setEnabled(boolean enabled);
    }

    private ExpandableLayoutItemStatus status;
    private IEnableListener enableListener;
    private boolean opened;

    public ExpandableLayoutItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setContentVisible(false);
    }

    private void setContentVisible(boolean visible) {
        View content = getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
        if (content != null) {
            content.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setStatus(ExpandableLayoutItemStatus status) {
        this.status = status;
    }

    public void setEnableListener(IEnableListener listener) {
        this.enableListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (status != null) {
            status.setEnabledOfData(enabled);
        }
        if (enableListener != null) {
            enableListener.setEnabled(enabled);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isOpenedOfData() {
        return status != null && status.isOpenedOfData();
    }

    public void setCloseByUserOfData(boolean closedByUser) {
        if (status != null) {
            status.setCloseByUserOfData(closedByUser);
        }
    }

    public void showNow() {
        setOpened(true);
    }

    public void hideNow() {
        setOpened(false);
    }

    private void setOpened(boolean opened) {
        this.opened = opened;
        if (status != null) {
            status.setOpenedOfData(opened);
        }
        setContentVisible(opened);
    }
}
