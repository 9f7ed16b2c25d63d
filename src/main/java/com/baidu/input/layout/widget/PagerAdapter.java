package com.baidu.input.layout.widget;

/**
 * The adapter that the app's pagers take.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
