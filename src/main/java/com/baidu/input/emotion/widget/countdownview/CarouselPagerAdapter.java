/*
 * Empty abstract PagerAdapter base, typed to the carousel pager it feeds.
 */
package com.baidu.input.emotion.widget.countdownview;

import android.support.v4.view.PagerAdapter;

public abstract class CarouselPagerAdapter<V extends CarouselViewPager> extends PagerAdapter {

}
