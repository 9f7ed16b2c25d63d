// Stand-in for the office/PDF document viewer SDK; documents are shown as plain text or web pages.
package com.baidu.hi.officemodule.widget;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.baidu.OfficeCallback2;

import java.util.List;

// Shows a converted document in one web view; pages, tabs and saved state are not kept.
public class OfficeView extends FrameLayout {

    protected final OfficeCallback2 callback;
    private final WebView contentView;
    private String error;

    public OfficeView(Context context, OfficeCallback2 callback) {
        super(context);
        this.callback = callback;
        contentView = new WebView(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String url) {
        contentView.loadUrl(url);
    }

    public void showData(String html) {
        contentView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void loadPages(List<?> pages, Object tabCallback) {
    }

    public void showContent() {
        contentView.setVisibility(VISIBLE);
    }

    public void onError(String message) {
        error = message;
        contentView.setVisibility(GONE);
    }

    public void saveData(Object key, String value) {
    }

    public void scrollToPoint(int x, int y) {
        contentView.scrollTo(x, y);
    }

    public void setFlag(int flag, boolean value) {
    }

    public void setPageIndex(int index) {
    }

    public void setPageSize(int index, int size) {
    }

    public void setProgressStatus(int status) {
    }
}
