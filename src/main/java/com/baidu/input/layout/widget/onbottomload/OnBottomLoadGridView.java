package com.baidu.input.layout.widget.onbottomload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import com.baidu.input.layout.widget.HeaderAndFooterGridView;

public class OnBottomLoadGridView extends HeaderAndFooterGridView {
    private final BottomLoader loader = new BottomLoader();

    public OnBottomLoadGridView(Context context) {
        super(context);
        super.setOnScrollListener(loader);
    }

    public OnBottomLoadGridView(Context context, AttributeSet attrs) {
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

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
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
