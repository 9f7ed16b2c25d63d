/*
 * Office view that shows a rendered Word or Excel page as HTML in a PageWebView, with a sheet tab
 * bar, a scroll thumb and a second WebView for web links. setContentView builds and attaches these
 * views and must run before the other methods, which dereference them. The first sheet's HTML is
 * loaded from the xlsx cache only once, guarded by sheetLoaded. http and https links clicked in
 * the document open in the link view; the back key steps through its history and then closes it.
 */
package com.baidu;

import com.baidu.input.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.hi.officemodule.widget.OfficeView;
import com.baidu.hi.officemodule.widget.PageTabView;

import java.util.List;

public class WordExcelRootView extends OfficeView {
	private PageWebView documentWebView;  
	private WebView linkWebView;  
	/**
	 * Set once the first sheet is loaded; after that, page-0 calls only reach saveData, which does
	 * nothing without the ppt flag.
	 */
	private boolean sheetLoaded=false;
	private PageTabView tabBar;
	private HorizontalScrollView tabScrollView;
	private int lastScrollY;
	/**
	 * Each message compares the document scroll with lastScrollY and re-sends itself after 100 ms
	 * while the scroll keeps changing, so one message starts a poll that ends once scrolling
	 * settles.
	 */
	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (lastScrollY != documentWebView.getScrollY()) {
				lastScrollY = documentWebView.getScrollY();
				scrollHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};	
	public WordExcelRootView(Context context, OfficeCallback2 callback2) {
		super(context, callback2);
	}

	/**
	 * Adds the thumb hidden at the right edge of the R.id.content container, under id R.id.img;
	 * scrollToPoint later looks it up by that id to bind it.
	 */
	private void initView(Context context){
		ScrollThumb scrollThumb=new ScrollThumb(context);
		scrollThumb.setVisibility(View.GONE);
		scrollThumb.setId(R.id.img);
		scrollThumb.setBackgroundResource(R.drawable.scrollbar_selector);
		RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		parames.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		scrollThumb.setLayoutParams(parames);
		View root=findViewById(R.id.content);
		((ViewGroup)root).addView(scrollThumb);
	}
	class HyperlinkWebViewClient extends WebViewClient{
		private HyperlinkWebViewClient() {}

		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			Log.d("WordExcelRootView", "hlink load: " + url);  
			if (url == null || !(url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8))) {
				return true;
			}
			// Swaps the views, showing the link page and hiding the document, until onKeyDown
			// swaps them back.
			linkWebView.loadUrl(url);  
			linkWebView.setVisibility(View.VISIBLE);  
			documentWebView.setVisibility(View.GONE);
			return true;  
		}  		
	}

	/**
	 * 页码从1开始，只处理第一页。
	 */
	@Override
	public void setPageIndex(int page) {
		// Converts the 1-based page to 0-based and handles only the first page, e.g. page 1 loads
		// <cache>/xlsx/0.html.
		page=page-1;
		if(page == 0){			
			if(sheetLoaded){
				saveData(null, null);
			}else{
				showData("file://"+OfficeFileUtils.getSheetHtmlPath(page));
				tabBar.setTabSelected(page, true);
				showContent();
				sheetLoaded=true;
			}
		}
	}
	/**
	 * Here page is already 0-based; any other page only clears its tab's selection.
	 */
	@Override
	public void setPageSize(int page,int size){		
		if(page==0){
			if(sheetLoaded){
				if(host!=null){
					host.hideLoading();
				}
				saveData(null, null);
			}else{
				if(host!=null){
					host.hideLoading();
				}
				showData("file://"+OfficeFileUtils.getSheetHtmlPath(page));
				tabBar.setTabSelected(page, true);
				showContent();
				sheetLoaded=true;
			}
		}else{
			tabBar.setTabSelected(page, false);
		}
	}
	/**
	 * 设置tab的选中状态
	 */
	@Override
	public void setFlag(int page,boolean isFlag) {
		tabBar.setTabSelected(page,isFlag);
	}
	@Override
	public void showData(Object data){
		documentWebView.loadUrl((String)data);	
	}
	/**
	 * 以file://为base加载html数据
	 */
	@Override
	public void loadUrl(String data){
		documentWebView.loadDataWithBaseURL("file://",data,
				"text/html", "utf-8", null);
		if(host!=null){
			host.hideLoading();
		}
	}

	/**
	 * A null list or a single path hides the tab bar; an empty list still goes to loadTabs.
	 */
	@Override
	public void loadPages(List<String> paths, ImageReadyListener listener) {
		if(paths==null ||paths.size()==1){
			setTabBarVisible(false);
		}else{
			tabBar.loadTabs(paths,listener);
		}
	}	
	public void setTabBarVisible(boolean isShow){
		tabScrollView.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	/**
	 * A nonzero width becomes the thumb's page size and gives it a page indicator; zero links the
	 * thumb without page text. A nonzero distance sets the initial zoom so that distance fills the
	 * screen width, e.g. screen width 1080 and distance 540 give 200 percent.
	 */
	@Override
	public void scrollToPoint(int width, int distance) {
		Log.d("WordExcelRootView", "contentHeight:"+ documentWebView.getContentHeight());
		if (width!=0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			documentWebView.setLayoutParams(params);
			documentWebView.attachThumb(width, (ScrollThumb)(findViewById(R.id.img)));
		} else {
			documentWebView.setScrollThumb((ScrollThumb) findViewById(R.id.img));
		}
		if (distance !=0 ) {
			documentWebView.setInitialScale((int)(1.0*SystemUtils2.getScreenWidth(getContext())/distance*100));
		}
	}
	public void enableWebScrollBar(){
		documentWebView.setVerticalScrollBarEnabled(true);
	}
	/**
	 * Only the ppt flag acts: it uses JavaScript to append an img for
	 * <cache>/ppt/ppt_img_<data>.jpg to the element with id body. Null data gives
	 * ppt_img_null.jpg.
	 */
	@Override
	public void saveData(Object data, final String flag){
		if(flag!=null && flag.equals("ppt")){
			String url = "var pptNode = document.getElementById('body');"
			+ "var imageNode = document.createElement('img');"
			+ "imageNode.setAttribute('src','"+OfficeFileUtils.getPublicCacheDir(flag)+"/ppt_img_"+data+".jpg');"
			+ "pptNode.appendChild(imageNode);";
			documentWebView.loadUrl("javascript:"+url);
			// Waits 500 ms so the added image can grow the content before the thumb and indicator
			// are resynced.
			postDelayed(new Runnable() {
				@Override
				public void run() {					
					documentWebView.refresh();
				}
			}, 500);
		}
	}

	/**
	 * Back while a link page is shown goes back in its history; when no history is left, it hides
	 * the link view and shows the document again. Returns false otherwise, leaving the key to the
	 * caller.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK && linkWebView.getVisibility()==View.VISIBLE){
					if(linkWebView.canGoBack()) linkWebView.goBack();
					else{
						linkWebView.setVisibility(View.GONE);
						documentWebView.setVisibility(View.VISIBLE);
					}
					return true;
				}
				
		return false;
	}
	@Override
	public void setContentView(Context context) {
		documentWebView=new PageWebView(context); 
		documentWebView.setId(R.id.webview);
		documentWebView.setWebViewClient(new HyperlinkWebViewClient());
		LinearLayout documentContent=(LinearLayout) findViewById(R.id.documentContent);
		documentContent.addView(documentWebView);
		linkWebView=new WebView(context);
		// Every URL followed inside the link view is loaded by that same view.
		linkWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}  
		});
		linkWebView.clearCache(false);
		WebSettings webSetting = linkWebView.getSettings();// 获取WebSettings
		webSetting.setJavaScriptEnabled(true);// 可用JS
		webSetting.setSupportZoom(true); // 可以缩放
		webSetting.setAllowFileAccess(true);// 可以访问文件
		webSetting.setBuiltInZoomControls(true);// 使用自带缩放
		webSetting.setDisplayZoomControls(false);//自带缩放不显示缩放按钮
		webSetting.setUseWideViewPort(true);// 支持viewport
		webSetting.setLoadWithOverviewMode(true);

		linkWebView.setVisibility(View.GONE);
		documentContent.addView(linkWebView);
		
		tabBar=new PageTabView(context);
		tabScrollView=((HorizontalScrollView)findViewById(R.id.tabScroll));
		tabScrollView.addView(tabBar);
		
		// Runs last, after the layout parts above exist, to add the thumb.
		initView(context);
	}

	/**
	 * Status 0 shows the loading indicator and 8 hides it; other values are ignored.
	 */
	@Override
	public void setProgressStatus(int progressStatus) {
        switch (progressStatus) {
        case 0:
        	if(host !=null){
    			host.showLoading();
    		}
            break;
        case 8:
        	if(host !=null){
    			host.hideLoading();
    		}
        	break;
        }
	}	
}
