/*
 * Serves a fixed list of MaterialFragment pages to a ViewPager through FragmentPagerAdapter, with
 * one page per list entry, in list order.
 */
package com.baidu.input.emotion.type.ar.armake.materialcategory;

import android.support.v4.app.Fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ContentPagerAdapter extends FragmentPagerAdapter {
  private List<MaterialFragment> materialFragments;

  @Override
  public Fragment getItem(int position) {
    // Returns the fragment the caller already built; the adapter never creates fragments itself,
    // so the list passed in must hold every page.
    return materialFragments.get(position);
  }

  @Override
  public int getCount() {
    // Page count follows the list size, so changing the list needs a notifyDataSetChanged call for
    // the pager to notice.
    return materialFragments.size();
  }

  protected ContentPagerAdapter() {
    super(null);
  }

  public ContentPagerAdapter(FragmentManager fragmentManager, List<MaterialFragment> materialFragments) {
    super(fragmentManager);
    this.materialFragments = materialFragments;
  }
}
