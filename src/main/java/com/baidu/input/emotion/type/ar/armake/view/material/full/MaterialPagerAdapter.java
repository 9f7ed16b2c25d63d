/*
 * Pager adapter over a list of ready-made RecyclerView pages. instantiateItem attaches the page at
 * a position to the container, destroyItem detaches it, and the page object itself serves as the
 * item key.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.full;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MaterialPagerAdapter extends PagerAdapter {

    /**
     * Pages are held rather than created, so a destroyed page comes back as the same instance.
     */
    private List<RecyclerView> pages = new ArrayList<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return addPage(container, position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The page must have no parent here, since ViewGroup.addView throws if it is already attached.
     */
    public RecyclerView addPage(ViewGroup container, int position) {
        RecyclerView page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RecyclerView) object);
    }
}
