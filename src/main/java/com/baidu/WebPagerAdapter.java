/*
 * Adapts a PageList of SnapshotView pages to a PagerAdapter, using each page view itself as the
 * pager's key object. instantiateItem attaches the page for a position to the container, and
 * destroyItem detaches whatever object the pager hands back.
 */
package com.baidu;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.browser.core.util.BdLog;

public class WebPagerAdapter extends PagerAdapter {

    private PageList pageList;

    public WebPagerAdapter(PageList pageList) {
        this.pageList = pageList;
    }

    @Override // android.support.v4.view.PagerAdapter
    public int getCount() {
        // A null list yields zero pages.
        return this.pageList != null ? this.pageList.getCount() : 0;
    }

    @Override // android.support.v4.view.PagerAdapter
    public boolean isViewFromObject(View view, Object obj) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == obj;
    }

    @Override // android.support.v4.view.PagerAdapter
    public Object instantiateItem(ViewGroup container, int position) {
        SnapshotView page = null;
        BdLog.d("instantiateItem position = " + position + "count = " + getCount());
        // An out-of-range position or a null page returns null with nothing added to the
        // container.
        if (this.pageList != null && position < this.pageList.getCount() && position >= 0) {
            page = this.pageList.getPage(position);
            if (page != null) {
                // A page already in this container is removed first, since addView throws for a
                // child that already has a parent.
                if (container.indexOfChild(page) != -1) {
                    container.removeView(page);
                }
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        return page;
    }

    @Override // android.support.v4.view.PagerAdapter
    public void destroyItem(ViewGroup container, int position, Object object) {
        BdLog.d("destroyItem position = " + position);
        container.removeView((View) object);
    }
}
