// Stand-in for the office/PDF document viewer SDK; documents are shown as plain text or web pages.
package com.baidu.hi.officemodule.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.AppResources;
import com.baidu.ImageReadyListener;
import com.baidu.OfficeCallback2;

import java.util.List;

// The frame of a document view: a row of tabs above the document area and a loading indicator.
// The subclass adds its own views in setContentView, called from the constructor, and shows the
// document.
public abstract class OfficeView extends FrameLayout {

    protected final OfficeCallback2 callback;
    protected final LoadingHost host;

    public OfficeView(Context context, OfficeCallback2 callback) {
        super(context);
        this.callback = callback;
        RelativeLayout content = new RelativeLayout(context);
        content.setId(AppResources.ViewIds.content);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabScroll.setId(AppResources.ViewIds.tabScroll);
        column.addView(tabScroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout documentContent = new LinearLayout(context);
        documentContent.setId(AppResources.ViewIds.documentContent);
        documentContent.setOrientation(LinearLayout.VERTICAL);
        column.addView(documentContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        content.addView(column, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ProgressBar loading = new ProgressBar(context);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(loading, center);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        host = new LoadingHost(loading);
        setContentView(context);
    }

    public abstract void setContentView(Context context);

    public abstract void showData(Object data);

    public abstract void loadUrl(String data);

    public abstract void loadPages(List<String> paths, ImageReadyListener listener);

    public abstract void saveData(Object data, String flag);

    public abstract void scrollToPoint(int width, int distance);

    public abstract void setFlag(int page, boolean isFlag);

    public abstract void setPageIndex(int page);

    public abstract void setPageSize(int page, int size);

    public abstract void setProgressStatus(int progressStatus);

    public void showContent() {
        host.hideLoading();
    }

    public void onError(String message) {
        host.hideLoading();
        if (callback != null) {
            callback.onError(message);
        }
    }

    public static class LoadingHost {

        private final View indicator;

        LoadingHost(View indicator) {
            this.indicator = indicator;
        }

        public void showLoading() {
            indicator.setVisibility(VISIBLE);
        }

        public void hideLoading() {
            indicator.setVisibility(GONE);
        }
    }
}
