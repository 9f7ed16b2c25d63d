// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.feature.webViewpager;

import android.content.Context;
import android.os.Parcel;
import android.support.v4.view.AbsSavedState;
import android.util.AttributeSet;

public class ViewPager extends android.support.v4.view.ViewPager {

    public interface Transformer extends PageTransformer {
    }

    public static class ItemInfo {
        public Object object;
        public int position;
        public boolean scrolling;
        public float widthFactor;
        public float offset;
    }

    public static class SavedState extends AbsSavedState {
        public SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
        }
    }

    protected boolean isDragging;

    {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                isDragging = state == SCROLL_STATE_DRAGGING;
            }
        });
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setScrollState(ViewPager pager, int state) {
    }

    public void populate() {
        requestLayout();
    }
}
