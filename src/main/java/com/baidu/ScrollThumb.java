/*
 * Draggable vertical thumb for PageWebView. Dragging it scrolls the bound view proportionally and
 * updates the page text, while PageWebView moves the thumb the other way when its content scrolls.
 * It consumes every touch event it receives, and on release it hides itself and the indicator
 * after 2 s through run; a touch-down on either view cancels that hide. bind or setWebView must
 * supply the view before dragging moves anything.
 */
package com.baidu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ScrollThumb：滚动时间轴和webview滑块的联动<br>
 * 1、拖动滑块，webview的内容联动滚动<br>
 * 2、拖动webview时，滑块随着动起来<br>
 * 3、有点延迟2s。<br>
 */
public class ScrollThumb extends ImageView implements Runnable{
	private PageWebView webView;
	private TextView pageIndicator;
	private int pageSize;
	/**
	 * Finger y inside the thumb at touch-down. Because the thumb moves with the finger, getY() +
	 * ev.getY() - touchStartY gives the new top.
	 */
	private float touchStartY;
	public ScrollThumb(final Context context) {
		super(context);
		
	}
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				setSelected(true);
				removeCallbacks(this);
				if(webView !=null){
					webView.removeCallbacks(webView);
					webView.removeCallbacks(webView.scrollChecker);
				}
				touchStartY=ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				setVisibility(View.VISIBLE);
				if(pageIndicator !=null){
					pageIndicator.setVisibility(View.VISIBLE);
				}
				float currentY=ev.getY();
				// Moves only if the whole thumb stays within 0..view height; a move that would
				// cross an edge is dropped, not clamped. Example: view 1000, thumb 100, top 880
				// and a 40 px drag would reach 1020, so it is ignored.
				if(webView !=null && getY()+currentY-touchStartY>=0 && getY()+currentY-touchStartY+getHeight()<=webView.getHeight()){
					setY(currentY+getY()-touchStartY);
					onThumbMoved();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setSelected(false);
				if(getY()+ev.getY()-touchStartY >=0 && getY()+ev.getY()-touchStartY+getHeight()<=webView.getHeight()){
					//向上滑是负数
					setY(getY()+ev.getY()-touchStartY);
					
				}
				postDelayed(this, 2000);
				break;
			}
			// Always true, so the thumb keeps the whole gesture.
			return true;
		}
	/**
	 * 滑块移动后，滚动webview并更新页数
	 */
	private void onThumbMoved(){
		scrollWebViewToThumb();
		updatePageIndicator();
	}
	/**
	 * 根据滑块的位置滚动webview
	 */
	private void scrollWebViewToThumb(){
		if(webView !=null){
			// Maps the thumb top linearly to a scroll offset: view 1000, thumb 100, top 450 and
			// scaled content 3000 give 450 / 900 * 2000 = 1000. The result is then clamped to
			// 0..scaled content minus view height.
			int tmpScrollY=(int)(getY()/(webView.getHeight()-getHeight())
					*(webView.getContentHeight()*webView.getScale()-webView.getHeight()));
			if(tmpScrollY <0){
				tmpScrollY=0;
			}else if(tmpScrollY > webView.getContentHeight()*webView.getScale()-webView.getHeight()){
				tmpScrollY=(int) (webView.getContentHeight()*webView.getScale()-webView.getHeight());
			}
			webView.scrollTo(0, tmpScrollY);
		}
	}	
	/**
	 * 计算当前页。
	 */
	private void updatePageIndicator() {
		if (pageIndicator != null&&webView !=null) {
			// Uses the same page formula as PageWebView.updatePageIndicator, applied to the scroll
			// that scrollWebViewToThumb just set.
			int page =(int)((webView.getScrollY()+getY())
					/webView.getScale()/ pageSize )+ 1;			
			int totalPage = webView.getContentHeight()/pageSize;
			if (page < 1) {
				page = 1;
			} else if (page > totalPage) {
				page = totalPage;
			}
			pageIndicator.setText(page + "/" + totalPage);
		}		
	}
	/***
	 * 设置滑块的处理页尺寸，显示页数，联动
	 * @param pageSize 每页的高度
	 * @param pageIndicator 显示页数
	 * @param webView 用于计算和滑块滚动相关的值。
	 */
	public void bind(int pageSize,TextView pageIndicator,PageWebView webView){
		this.pageSize=pageSize;
		this.pageIndicator=pageIndicator;
		this.webView=webView;
	}
	public void setWebView(PageWebView webView) {
		this.webView=webView;		
	}
	@Override
	public void run() {
		this.setVisibility(View.GONE);
		if(pageIndicator !=null){
			pageIndicator.setVisibility(View.GONE);
		}			
	}
	
}
