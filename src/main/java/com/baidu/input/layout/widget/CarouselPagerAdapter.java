/*
 * Generic PagerAdapter bound to CarouselViewPager, adding no members.
 */
package com.baidu.input.layout.widget;

public abstract class CarouselPagerAdapter<V extends CarouselViewPager> extends PagerAdapter {
}
