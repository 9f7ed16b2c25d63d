/*
 * Keeps one ViewHolder per tab, in the order they were added, and on request puts a holder's page
 * views into a container. A ViewHolder bundles a tab's pages in a ViewPagerAdapter together with
 * its optional titles and selected page, and forwards page changes to its ITabActionView.
 * fillContent uses plain child views for an ordinary ViewGroup, and tabs plus the adapter for an
 * AnimTabHost.
 */
package com.baidu.input.layout.widget.tabactionbar;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.layout.widget.animtabhost.AnimTabHost;
import com.baidu.input.layout.widget.animtabhost.ViewPagerAdapter;

import java.util.ArrayList;

public class TabActionViewManager {
    private ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>();


    TabActionViewManager() {

    }

    /**
     * A null view adds nothing, which shifts the positions of holders added later; a null holder
     * returned by createViewHolder is still added.
     */
    public final void addViewHolder(ITabActionView view, int initIndex, Bundle extras) {
        if (holders == null) {
            holders = new ArrayList<ViewHolder>();
        }
        if (view != null) {
            holders.add(view.createViewHolder(initIndex, extras));
        }
    }

    public ViewHolder getViewHolder(int index) {
        return isIndexValid(index) ? holders.get(index) : null;
    }

    public ITabActionView getTabView(int index) {
        ViewHolder holder = getViewHolder(index);
        return holder == null ? null : holder.tabView;
    }

    /**
     * An ordinary container is emptied and given each page view in order. An AnimTabHost gets the
     * titles, the adapter and the current tab, and a failed addTabs yields null. Reapplying
     * currentIndex matters only on the first fill, because later calls with an unchanged index do
     * nothing.
     */
    public final View fillContent(int index, ViewGroup container) {
        View result = null;
        if (isIndexValid(index)) {
            ViewHolder holder = getViewHolder(index);
            if (holder != null && holder.isReady()) {

                if (!(container instanceof AnimTabHost)) {
                    container.removeAllViews();
                    for (int i = 0; i < holder.mSize; i++) {
                        container.addView(holder.pagerAdapter.getItemView(i));
                    }
                    holder.setCurrentIndex(holder.currentIndex);
                    result = container;
                } else {
                    AnimTabHost tabHost = (AnimTabHost)container;
                    tabHost.clearTabs();
                    if (tabHost.addTabs(holder.titles)) {
                        tabHost.updateAdapter(holder.pagerAdapter);
                        tabHost.setCurrentTab(holder.currentIndex);
                        holder.setCurrentIndex(holder.currentIndex);
                        result = tabHost;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns false once release has cleared the list.
     */
    public final boolean isIndexValid(int index) {
        return holders == null ? false : (holders.size() > index ? true : false);
    }

    public final void release() {
        if (holders != null) {
            for (ViewHolder holder : holders) {
                if (holder != null) {
                    holder.release();
                }
            }
            holders = null;
        }
    }

    public static class ViewHolder {
        private int currentIndex = 0;
        private ITabActionView tabView;
        private ViewPagerAdapter pagerAdapter;
        String[] titles;
        int mSize;
        private boolean initialized = false;

        private ViewHolder(){}

        /**
         * The first call always switches, even to an out-of-range index; later calls switch only
         * to a different index in range. With mSize 3 and current 1, index 1 and index 3 are
         * ignored and index 2 switches.
         */
        public final void setCurrentIndex(int index) {
            if (!initialized ||
                    index != currentIndex && index > -1 && index < mSize) {
                currentIndex = index;
                tabView.switchTo(currentIndex);
                initialized = true;
            }
        }

        public final void release() {
            titles = null;
            if (tabView != null) {
                tabView.release();
                tabView = null;
            }
            if (pagerAdapter != null) {
                pagerAdapter.release();
                pagerAdapter = null;
            }
        }

        /**
         * A single page needs no titles; two or more pages need exactly one title per page.
         */
        public final boolean isReady() {
            return mSize > 0 && tabView != null &&
                    ((titles != null && titles.length == mSize) || mSize == 1) &&
                    pagerAdapter != null && pagerAdapter.getCount() == mSize;
        }

        /**
         * Returns null when views or the tab view is missing. Zero views, or two or more views
         * with missing or mismatched titles, leave the adapter null, so the holder is never ready.
         * An initWith of mSize or more keeps page 0.
         */
        public static final ViewHolder create(View[] views, String[] titles, ITabActionView tabView, int initWith, Bundle bundle) {
            ViewHolder holder = null;
            if (views != null && tabView != null) {
                holder = new ViewHolder();
                holder.mSize = views.length;
                holder.tabView = tabView;

                ArrayList<View> layouts = new ArrayList<View>();
                if (holder.mSize == 1) {
                    layouts.add(views[0]);
                } else if (holder.mSize > 1) {
                    if (titles != null && titles.length == holder.mSize) {
                        holder.titles = titles;
                        for (int i = 0 ; i < views.length; i++) {
                            layouts.add(views[i]);
                        }
                    }
                }
                if (initWith < holder.mSize) {
                    holder.currentIndex = initWith;
                }
                if (layouts.size() > 0) {
                    holder.pagerAdapter = new ViewPagerAdapter(layouts);
                }
            }
            return holder;
        }
    }

}
