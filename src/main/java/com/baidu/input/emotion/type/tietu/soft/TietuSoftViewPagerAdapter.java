/*
 * Serves a fixed list of views as ViewPager pages, using each view itself as its page key, so
 * isViewFromObject is a plain identity check. instantiateItem adds the view with wrap-content
 * width and match-parent height, and destroyItem removes it again.
 */
package com.baidu.input.emotion.type.tietu.soft;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TietuSoftViewPagerAdapter extends PagerAdapter {
    /**
     * Holds the caller's list reference; getCount reads its current size.
     */
    List<View> views;

    public TietuSoftViewPagerAdapter(List<View> views){
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        // A view can have only one parent, so destroyItem must remove a page before it can be
        // instantiated again.
        container.addView(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

}
