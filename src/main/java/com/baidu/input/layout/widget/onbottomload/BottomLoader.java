package com.baidu.input.layout.widget.onbottomload;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list is scrolled to its end and shows the load state in the
 * footer.
 */
class BottomLoader implements AbsListView.OnScrollListener {
    private IOnBottomLoadFooterView footer;
    private IOnBottomLoadListener listener;
    private AbsListView.OnScrollListener scrollListener;
    private boolean enabled = true;
    private boolean hasMore = true;
    private boolean hasError;
    private boolean loading;

    void init(IOnBottomLoadFooterView footer, IOnBottomLoadListener listener) {
        this.footer = footer;
        this.listener = listener;
        footer.init(listener);
    }

    void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean hasMore() {
        return hasMore;
    }

    void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    void loadComplete() {
        loading = false;
        if (footer != null) {
            footer.setState(hasError ? 3 : hasMore ? 1 : 0);
        }
    }

    void reset() {
        hasMore = true;
        hasError = false;
        loadComplete();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (enabled && hasMore && !hasError && !loading && listener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            if (footer != null) {
                footer.setState(2);
            }
            listener.onBottomLoad();
        }
    }
}
