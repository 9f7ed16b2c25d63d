/*
 * Owns a lazily created web page view and forwards lifecycle, back-key, visibility, search and URL
 * calls to it. show() builds the view on its first call and adds it, filling its parent, to the
 * container the handler returns, which must be a RelativeLayout because of the cast. Until then
 * most calls do nothing, and the query methods return false or an empty string.
 */
package com.baidu.input.search.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.baidu.input.ime.event.WebBrowseView;

public class SearchPagePresenter {
	private WebBrowseView webView;
	private Context mContext;
	private WebBrowseView.IPageListener pageListener;
	private SearchPageHandler handler;
	private int browseMode;
	
	public SearchPagePresenter(Context context, SearchPageHandler handler, 
			WebBrowseView.IPageListener pageListener, int browseMode) {
		this.mContext = context;
		this.browseMode = browseMode;
		this.pageListener = pageListener;
		this.handler = handler;
	}
	
	public static interface SearchPageHandler {
		/**
		 * 需要展现web page的容器
		 */
		public View getWebViewContainer();
	}
	
	public void onResume() {
		if (webView != null)
			webView.onResume();
	}
	
	public void onPause() {
		if (webView != null)
			webView.onPause();
	}
	
	public void destroy() {
		if (webView != null) {
			webView.onDestroy();
		}
	}
	
	/**
	 * Consumes the back key only when the web view exists and handleBackPress reports it handled.
	 * Other keys are never consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null)
				return webView.handleBackPress();
			return false;
		}
		return false;
	}
	
	private void createWebView() {
		webView = new WebBrowseView(mContext, browseMode, pageListener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout parentContainer = (RelativeLayout) handler.getWebViewContainer();
		parentContainer.addView(webView, params);
	}
	
	/**
	 * Creates the view only once; later calls just make it visible again.
	 */
	public void show() {
		if (webView == null)
			createWebView();
		
		if (webView != null) {
			if (webView.getVisibility() != View.VISIBLE)
				webView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing before show() has created the view.
	 */
	public void search(String word) {
		if (webView != null)
			webView.checkAutoPlay(word);
	}
	
	public boolean isShowing() {
		return webView != null && webView.getVisibility() == View.VISIBLE;
	}
	
	public void hide() {
		if (webView != null && webView.getVisibility() == View.VISIBLE) {
			webView.setVisibility(View.GONE);
		}
	}
	
	public boolean canGoBack() {
		return webView != null && webView.navigateBack();
	}
	
	/**
	 * goBack and hideSoft use webView without a null check, so they need show() to have run first.
	 */
	public void goBack() {
		webView.showShareBar();
	}
	
	public void hideSoft() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
	}
	
	public void loadUrl(String url) {
		if (webView != null)
			webView.loadUrl(url);
	}
	
	public String getCurrentUrl() {
		String url = "";
		if (webView != null)
			url =  webView.getUrl();
		return url;
	}
}
