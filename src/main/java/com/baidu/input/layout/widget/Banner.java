/*
 * Shows a swipeable banner made of an AutoScrollViewPager plus an optional row of dots along the
 * bottom edge. setAdapter wraps the caller's adapter in PagerAdapterWapper. When looping, the
 * wrapper reports Integer.MAX_VALUE pages and maps every position back with a modulo, so the pager
 * can keep moving forward. An observer registered on the caller's adapter sends data changes to
 * dataSetChanged, which rebuilds the dots, refreshes the wrapper and restarts scrolling.
 * PageChangeListener passes page events on to an optional external listener and moves the dot
 * selection; setDisplayPageHint must run before setAdapter.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

public class Banner extends FrameLayout {

    private Context mContext;
    /**
     * Created in initView and set to null by destroy; the setters that use it check for null, but
     * startScroll and stopScroll do not.
     */
    private AutoScrollViewPager viewPager;
    private HintSelectionView hintView;
    /**
     * Optional external listener that receives every page event through the inner
     * PageChangeListener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Caller's adapter holding the real pages; the wrapper reads this field on every call, so
     * replacing it changes what the wrapper reports.
     */
    private PagerAdapter adapter;
    private PagerAdapterWapper wrapperAdapter;
    private AutoScrollPagerObserver pagerObserver;
    private boolean bannerEmpty = false;
    /**
     * Set by each setAdapter call; decides whether the wrapper reports an endless count and
     * whether positions are reduced modulo the real count.
     */
    private boolean loop = true;
    /**
     * Read by setAdapter, dataSetChanged and onPageSelected to decide whether the dot row is built
     * and updated.
     */
    private boolean pointVisible = true;
    /**
     * Pushed to the pager on init and again at every startScroll, so a new value applies from the
     * next start.
     */
    private int autoPlayInterval = 2000;
    public boolean isPointVisible() {
        return pointVisible;
    }

    /**
     * Unlike setDisplayPageHint, this setter has no adapter check; the new value takes effect on
     * the next setAdapter, data change or page selection.
     */
    public void setPointVisible(boolean pointVisible) {
        this.pointVisible = pointVisible;
    }

    public Banner(Context context) {
        super(context);
        mContext = context;
        initView();
    }


    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Adds the pager full-size as the first child, so the dot row added later is drawn on top of
     * it; the listener is attached here so dots follow page changes from the start.
     */
    public void initView(){
        viewPager = new AutoScrollViewPager(mContext, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(viewPager, params);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setId(1 << 20);
        viewPager.setInterval(autoPlayInterval);
    }

    private void setHintSelection(int index){
        if (hintView != null){
            hintView.setSelection(index);
        }
    }

    /**
     * Stores the interval and passes it on at once, unless destroy has already cleared the pager.
     */
    public void setmAutoPlayInterval(int mAutoPlayInterval) {
        this.autoPlayInterval = mAutoPlayInterval;
        if(viewPager != null){
            viewPager.setInterval(mAutoPlayInterval);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
        this.pageChangeListener = listener;
    }

    /**
     * Throws once an adapter is set, because setAdapter is where the dot row is created or
     * removed.
     */
    public void setDisplayPageHint(boolean pointVisible){
        if (adapter != null){
            throw new IllegalArgumentException(this.getClass() + " setDisplayPageHint 必须要在setAdapter方法之前调用 ");
        }

        this.pointVisible = pointVisible;
    }

    /**
     * Starts the pager in the middle of the wrapper's range, on a multiple of the real count, so
     * it opens on real page 0 and can move both ways. Example: loop with 4 pages gives a count of
     * 2147483647; 2147483647/2 = 1073741823, and 1073741823 % 4 = 3, so pageIndex = 1073741820,
     * which maps to page 0. Without loop and with 3 pages: 3/2 = 1 and 1 % 3 = 1, so pageIndex =
     * 0.
     */
    public void setAdapter(PagerAdapter adapter,boolean loop) {

        if(adapter == null) throw new IllegalArgumentException(this.getClass() + " in setAdatper,adapter can not is NULL ");

        // Creates the observer once and reuses it, so the same instance can be unregistered from
        // the previous adapter.
        if (pagerObserver == null){
            pagerObserver = new AutoScrollPagerObserver();
        }

        // Unhooks the old adapter first, so its later changes no longer reach dataSetChanged.
        if (this.adapter != null ){
            this.adapter.unregisterDataSetObserver(pagerObserver);
        }
        this.loop = loop;
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(pagerObserver);
        // A new wrapper is made for each adapter, so the pager reloads its count and pages.
        wrapperAdapter = new PagerAdapterWapper();
        viewPager.setAdapter(wrapperAdapter);
        int len = adapter.getCount();

        int pageIndex = 0;

        // Guards the modulo against division by zero when the adapter is empty.
        if (len > 0){
            pageIndex = wrapperAdapter.getCount()/2 - (wrapperAdapter.getCount()/2) % len ;
        }
        viewPager.setCurrentItem(pageIndex);

        if (pointVisible){
            // setupHintView resets the selection to 0, so the real selection is applied after it.
            setupHintView(len);
            hintView.setCount(len);
            if (len > 0) hintView.setSelection(pageIndex%len);

        }else {
            if (hintView != null){
                removeView(hintView);
                hintView = null;
            }
        }

        // Auto-scroll runs only when looping over at least two pages; every other case stops any
        // scroll already running.
        if(loop && len > 1){
            startScroll();
        }else{
            stopScroll();
        }
    }

    /**
     * Runs for both change and invalidation. It reselects the dot from the pager's current
     * position modulo the new count, skipping a count of 0. It then notifies the wrapper so the
     * pager reads a count that may switch between the endless value and the real one.
     */
    private void dataSetChanged(){

        if (pointVisible){
            int count = adapter.getCount();
            setupHintView(count);
            if (count > 0) hintView.setSelection(viewPager.getCurrentItem() % count);
        }

        wrapperAdapter.notifyDataSetChanged();

        // Restarts scrolling only in loop mode; startScroll itself returns early only for a null
        // adapter or exactly one page.
        if (loop) {
            startScroll();
        }

    }

    /**
     * Unregisters the observer before dropping the adapter, stops the timer, then removes the
     * pager's children and this layout's children. The pager field is cleared last, so later calls
     * that check for null skip the pager.
     */
    public void destroy() {
        //取消自动滚动
        if (viewPager != null) {
            if (adapter != null && pagerObserver != null) {
                adapter.unregisterDataSetObserver(pagerObserver);
            }
            viewPager.stopAutoScroll();
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
            removeAllViews();
            viewPager = null;
        }
    }

    /**
     * Refreshes the interval before the count check, so a stored interval reaches the pager even
     * when scrolling does not start.
     */
    public void startScroll(){
        viewPager.setInterval(autoPlayInterval);

        if (adapter == null || adapter.getCount() == 1){
            return;
        }
        viewPager.startAutoScroll();
    }


    public void stopScroll(){
        viewPager.stopAutoScroll();
    }


    /**
     * The dot row is created once. Its width follows the latest count: count dots of 7
     * plus count-1 gaps of 7, scaled by Global.screenScale. Example: count 3, fKx 1.5 gives (21 + 14) *
     * 1.5 = 52. Later calls update width, count and selection.
     */
    private void setupHintView(int count){
        int width = (int) ((7 * count + 7 * (count - 1)) * Global.screenScale);
        if (hintView ==  null){
            hintView = new HintSelectionView(mContext);
            int mWidth = (int) (7 * Global.screenScale);
            int mHeight = (int) (7 * Global.screenScale);
            int space = mWidth;
            // One rectangle of dot size serves both states, and the gap passed as space equals the
            // dot width.
            Rect rectN = new Rect(0,0,mWidth,mHeight);
            Drawable unfocuse = getResources().getDrawable(R.drawable.boutique_pointon);
            Drawable focuse = getResources().getDrawable(R.drawable.boutique_pointoff);
            hintView.setHint(unfocuse,focuse,rectN,rectN,space);

            // The row is one dot high and sits at the bottom-left, 6 and 10 scaled units in from
            // the edges.
            int height = (int) (7 * Global.screenScale);
            LayoutParams params = new LayoutParams(width, height);
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = (int) (6 * Global.screenScale);
            params.leftMargin = (int) (10 * Global.screenScale);

            addView(hintView,params);
        }
        // Runs on every call, not only on creation, because the width depends on a count that can
        // change.
        hintView.getLayoutParams().width = width;
        hintView.requestLayout();
        hintView.setCount(count);
        hintView.setSelection(0);

        // With zero or one page the row is hidden but kept, so a later change can show it again.
        if (count <= 1){
            hintView.setVisibility(GONE);
        }else {
            hintView.setVisibility(VISIBLE);
        }

    }

    /**
     * Asks the parent on every event not to intercept, so a scrolling parent does not take over
     * horizontal swipes meant for the pager.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public boolean isBannerEmpty() {
        return bannerEmpty;
    }

    /***
     * 协助PagerAdapter 将被代理的PageAdapter 比如 Padapter.get(i) 调用变成 viewpager 中Apdater = 2>get(i%2)
     */
    final class PagerAdapterWapper extends PagerAdapter {

        private PagerAdapterWapper() {
        }

        /**
         * Returns Integer.MAX_VALUE only when looping with at least two pages; otherwise the real
         * count, and 0 without an adapter.
         */
        @Override
        public int getCount() {
            if (adapter == null){
                return 0;
            }

            if (!loop || (adapter.getCount() <= 1)){
                return adapter.getCount();
            }

            return Integer.MAX_VALUE;
        }

        /**
         * Reduces the position to a real page before handing it to the wrapped adapter. Example: 4
         * pages and position 1073741825 give 1073741825 % 4 = 1. When loop is off, the position
         * passes through unchanged.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            if (adapter == null){
             return null;
            }
            if (loop && adapter.getCount() != 0){
                position = position % adapter.getCount();
            }
            return adapter.instantiateItem(container,position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (adapter != null){
                if (loop && adapter.getCount() != 0){
                    position = position % adapter.getCount();
                }
                return adapter.instantiateItem(container,position);
            }else {
                return super.instantiateItem(container, position);
            }
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            if (adapter != null){
                if (loop && adapter.getCount() != 0){
                    position = position % adapter.getCount();
                }

                adapter.destroyItem(container,position,object);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            if (adapter != null){
                if (loop && adapter.getCount() != 0){
                    position = position % adapter.getCount();
                }

                adapter.destroyItem(container,position,object);
            }else {
                super.destroyItem(container,position,object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Without an adapter, falls back to checking that the view is the key object itself.
            if(adapter != null){
                return adapter.isViewFromObject(view,o);
            }
            return view == o;
        }

        /**
         * Unlike the other forwarding methods, this one calls the superclass whether or not an
         * adapter is present.
         */
        @Override
        public void startUpdate(ViewGroup container) {

            if (adapter != null){
                adapter.startUpdate(container);
            }
            super.startUpdate(container);
        }

        @Override
        public void startUpdate(View container) {
            if (adapter != null){
                adapter.startUpdate(container);
            }else {
                super.startUpdate(container);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

            if (adapter != null){
                if (loop && adapter.getCount() != 0){
                    position = position % adapter.getCount();
                }
                adapter.setPrimaryItem(container,position,object);
            }else {
                super.setPrimaryItem(container,position,object);
            }
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {

            if (adapter != null){
                if (loop && adapter.getCount() != 0){
                    position = position % adapter.getCount();
                }
                adapter.setPrimaryItem(container,position,object);
            }else {
                super.setPrimaryItem(container,position,object);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {

            if (adapter != null){
                adapter.finishUpdate(container);
            }else {
                super.finishUpdate(container);
            }
        }

        @Override
        public void finishUpdate(View container) {

            if (adapter != null){
                adapter.finishUpdate(container);
            }else {
                super.finishUpdate(container);
            }

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

            if (adapter != null){
                adapter.restoreState(state,loader);
            } else {
                super.restoreState(state, loader);
            }
        }

        /**
         * Passes the key object through unchanged, since the key does not depend on the wrapped
         * position.
         */
        @Override
        public int getItemPosition(Object object) {
            return  adapter != null ? adapter.getItemPosition(object) : super.getItemPosition(object);
        }

        /**
         * Width is looked up by real page, so every copy of a page in loop mode has the same
         * width.
         */
        @Override
        public float getPageWidth(int position) {
            if (adapter != null){

                if (loop && adapter.getCount() != 0){
                    position = position % adapter.getCount();
                }
                return adapter.getPageWidth(position);
            }else {
                return super.getPageWidth(position);
            }
        }
    }

    /**
     * Sends both kinds of adapter notification to dataSetChanged, so invalidation is handled the
     * same way as a change.
     */
    class AutoScrollPagerObserver extends DataSetObserver {

        private AutoScrollPagerObserver() {
        }

        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    }


    final class PageChangeListener implements ViewPager.OnPageChangeListener{

        private PageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null){
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (pageChangeListener != null){
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        /**
         * The external listener receives the raw wrapper position, which in loop mode can be far
         * larger than the real count; only the dot selection is reduced modulo the count.
         */
        @Override
        public void onPageSelected(int position) {

            if (pageChangeListener != null){
                pageChangeListener.onPageSelected(position);
            }

            if ( adapter != null && pointVisible ){
                if (loop){
                    setHintSelection(position % adapter.getCount());
                }else {
                    setHintSelection(position);
                }
            }
        }
    }
}
