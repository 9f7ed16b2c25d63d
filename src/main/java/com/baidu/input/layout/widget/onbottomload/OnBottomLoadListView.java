package com.baidu.input.layout.widget.onbottomload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class OnBottomLoadListView extends ListView {
    private final BottomLoader loader = new BottomLoader();

    public OnBottomLoadListView(Context context) {
        super(context);
        super.setOnScrollListener(loader);
    }

    public OnBottomLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(loader);
    }

    public void init(IOnBottomLoadFooterView footer, IOnBottomLoadListener listener) {
        loader.init(footer, listener);
        addFooterView(footer.getView());
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        loader.setScrollListener(listener);
    }

    public void setBottomLoadEnable(boolean enable) {
        loader.setEnabled(enable);
    }

    public boolean hasMore() {
        return loader.hasMore();
    }

    public void setHasMore(boolean hasMore) {
        loader.setHasMore(hasMore);
    }

    public void setHasError(boolean hasError) {
        loader.setHasError(hasError);
    }

    public void loadComplete() {
        loader.loadComplete();
    }

    public void reset() {
        loader.reset();
    }
}
