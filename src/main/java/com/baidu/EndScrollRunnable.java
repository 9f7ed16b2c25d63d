/*
 * Ends a pager scroll when run by setting the pager's scroll state to 0 and then repopulating its
 * pages.
 */
package com.baidu;

import com.baidu.browser.sailor.feature.webViewpager.ViewPager;

public class EndScrollRunnable implements Runnable {
    final ViewPager viewPager;

    public EndScrollRunnable(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void run() {
        ViewPager.setScrollState(this.viewPager, 0);
        this.viewPager.populate();
    }
}
