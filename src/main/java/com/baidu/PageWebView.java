/*
 * WebView for rendered documents that keeps a ScrollThumb and a page-indicator TextView in step
 * with its vertical scroll. Every touch event resyncs both. After the finger lifts, scrollChecker
 * polls every 100 ms while scrollY keeps changing; once it settles, the view posts itself so that
 * run hides the thumb and indicator 2 s later. A new touch-down cancels those pending callbacks on
 * both this view and the thumb, and attachThumb must supply pageSize and the indicator before page
 * numbers appear.
 */
package com.baidu;

import com.baidu.input.R;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Scroller;
import android.widget.TextView;

public class PageWebView extends WebView implements Runnable{
	private Scroller scroller;
	private ScrollThumb scrollThumb;//用来和webview滚动同步。
	private int pageSize;//docment webview专用，用于计算滚动页数。
	private TextView pageIndicator;
	/**
	 * Scroll position at the last touch event or check; scrollChecker compares the current scroll
	 * against it to tell whether scrolling is still going on.
	 */
	private int lastScrollY;

	@SuppressWarnings("deprecation")
	public PageWebView(final Context context) {
		super(context, null);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  
                ViewGroup.LayoutParams.MATCH_PARENT));
		scroller = new Scroller(context);
		this.clearCache(false);
		this.setVerticalScrollBarEnabled(false);
		WebSettings webSettings=getSettings();
		webSettings.setJavaScriptEnabled(true);// 可用JS
		webSettings.setSupportZoom(true); // 可以缩放
		webSettings.setAllowFileAccess(true);// 可以访问文件
		webSettings.setBuiltInZoomControls(true);// 使用自带缩放
		webSettings.setDisplayZoomControls(false);//自带缩放不显示缩放按钮

		webSettings.setUseWideViewPort(true);// 支持viewport
		webSettings.setLoadWithOverviewMode(true);
	}

	/**
	 * 同步滑块位置和页数。
	 */
	public void refresh(){
		syncScrollViews();
	}
	/**
	 * 联系ScrollThumb<br>
	 * @param pageSize 每页的高度
	 * @param scrollThumb 滑块
	 */
	public void attachThumb(int pageSize,ScrollThumb scrollThumb){
		this.pageSize=pageSize;
		// The indicator is looked up as R.id.pages in the thumb's parent, so the thumb must
		// already sit in a layout.
		pageIndicator = (TextView) ((View)scrollThumb.getParent()).findViewById(R.id.pages);
		this.scrollThumb = scrollThumb;
		scrollThumb.bind(pageSize, pageIndicator, this);
	}
	/**
	 * Links the thumb without a page size or indicator, so the thumb gets positioned but no page
	 * text is shown.
	 */
	public void setScrollThumb(ScrollThumb scrollThumb){
		this.scrollThumb=scrollThumb;
		scrollThumb.setWebView(this);
	}
	@Override
	public void computeScroll() {
		super.computeScroll();
		// The scroller's offsets are never applied to this view. While its animation runs,
		// computeScrollOffset returning true only triggers a resync of thumb and indicator on each
		// frame.
		if (scroller.computeScrollOffset()) {
			Log.d("com.baidu.hi.office.CustomWebView", "画画");
			this.syncScrollViews();
		}
	}

	/**
	 * 联动:Thumb和Indicator一起更新。
	 */
	private void syncScrollViews(){
		positionScrollThumb();//滚动联动
		updatePageIndicator();// 计算X页
	}

	/**
	 * 设置滑块上正确的页数。
	 */
	private void updatePageIndicator() {
		if (pageIndicator != null && scrollThumb !=null) {
			// getContentHeight is in unscaled CSS pixels, so scrollY plus the thumb offset is
			// divided by the scale first. Example: scrollY 1500, thumb y 100, scale 2 and pageSize
			// 400 give 1600 / 2 / 400 + 1 = 3; a content height of 2000 gives a total of 5, shown
			// as 3/5. pageIndicator is set only by attachThumb, which also sets pageSize.
			int page =(int)((getScrollY()+scrollThumb.getY())
					/getScale()/ pageSize )+ 1;			
			int totalPage =getContentHeight()/pageSize;
			// Clamps the page to 1..totalPage. When the content is shorter than one page,
			// totalPage is 0 and the text becomes 0/0.
			if (page < 1) {
				page = 1;
			} else if (page > totalPage) {
				page = totalPage;
			}
			pageIndicator.setText(page + "/" + totalPage);
		}
	}

	/**
	 *  根据 ScrollY和ScrollThumb.getHeight，定位scrollThumb
	 */
	private void positionScrollThumb() {
		if (scrollThumb != null) {
			// At or past the end of the scaled content the thumb snaps to the bottom; at scrollY 0
			// it snaps to the top.
			if(getScrollY() >=getContentHeight()*getScale()-getHeight()){
				scrollThumb.setY(getHeight()-scrollThumb.getHeight());
			}else if(getScrollY() ==0){
				scrollThumb.setY(0);
			}else{
				//并不是准确的百分比
				float radio=getScrollY() 
						/ (getContentHeight()*getScale()-getScrollY()-getHeight());
				// Algebraically this equals scrollY / (scaledContent - height) * (height -
				// thumbHeight). Example: scaled content 3000, height 1000, thumb 100 and scrollY
				// 500 give radio 500 / 1500, then 0.25 * 1000 + 500 = 750 and 750 / 3000 * 900 =
				// 225, which matches 500 / 2000 * 900. ScrollThumb.scrollWebViewToThumb applies
				// the inverse mapping.
				float thumbY=(radio/(1+radio)*getHeight()+ getScrollY()) 
						/ (getContentHeight()*getScale())* (getHeight()-scrollThumb.getHeight());
				scrollThumb.setY(thumbY);
			}
		}
	}
	/**
	 *  触摸时同步滑块；抬起后延时检查滚动是否结束。
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		syncScrollViews();
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(this);
			removeCallbacks(scrollChecker);
			if(scrollThumb !=null){
				scrollThumb.removeCallbacks(scrollThumb);
			}
			lastScrollY=getScrollY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastScrollY=getScrollY();
			// Settle checks start only when the scaled content is at least one screen tall minus
			// the status bar, as reported by SystemUtils2.
			if(scrollThumb != null && getContentHeight()*getScale() >=SystemUtils2.getScreenHeight(getContext())-SystemUtils2.getStatusBarHeight(getContext())){
				postDelayed(scrollChecker, 100);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(scrollThumb != null && getContentHeight()*getScale() >= SystemUtils2.getScreenHeight(getContext())-SystemUtils2.getStatusBarHeight(getContext())){
				scrollThumb.setVisibility(View.VISIBLE);
			}else if(scrollThumb != null){
				scrollThumb.setVisibility(View.GONE);
			}
			if(pageIndicator != null){
				pageIndicator.setVisibility(View.VISIBLE);
			}
			lastScrollY=getScrollY();
			break;
		}
		return super.dispatchTouchEvent(ev);
	};
	/**
	 * Runs 100 ms after a lift, then every 100 ms while scrollY still differs from lastScrollY.
	 * Meanwhile it keeps the thumb and indicator visible and restarts scroller so computeScroll
	 * resyncs them; once the position holds, run hides both after 2 s.
	 */
	public Runnable scrollChecker = new Runnable() {
		@Override
		public void run() {
			if (lastScrollY != getScrollY() && scrollThumb != null) {
				Log.d("com.baidu.hi.office.CustomWebView", "来了");
				scrollThumb.setVisibility(View.VISIBLE);
				if(pageIndicator != null){
					pageIndicator.setVisibility(View.VISIBLE);
				}
				scroller.startScroll(0, lastScrollY, 0, getScrollY());
				lastScrollY=getScrollY();						
				postDelayed(this, 100);
			} else {
				Log.d("com.baidu.hi.office.CustomWebView", "相等");
				postDelayed(PageWebView.this, 2000);
			}
		}
	};		

	/**
	 * 获取每页的像素大小
	 * @return 每页大小
	 */
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public void run() {
		if (scrollThumb != null) {
			scrollThumb.setVisibility(View.GONE);
		}
		if (pageIndicator != null) {
			pageIndicator.setVisibility(View.GONE);
		}
	}
}
