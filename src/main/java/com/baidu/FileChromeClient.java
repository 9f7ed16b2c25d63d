/*
 * Connects the office HTML pages to native code through JS prompt messages and file-chooser
 * requests. onJsPrompt turns three fixed messages into actions on the PageWebView: set the initial
 * zoom, attach the scroll thumb, and finish loading; any other prompt is left to default handling.
 * onShowFileChooser adapts the WebView's array-based chooser request into a single-Uri callback
 * and passes it, with a MIME string, to the FileChooserCallback supplied by the owning view.
 */
package com.baidu;

import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FileChromeClient extends WebChromeClient {

	public interface FileChooserCallback {
		void onFileChooserRequest(ValueCallback<Uri> uriCallback, String mimeType);
	}

	private FileChooserCallback chooserCallback;
	private OfficeCallback2 openCallback;

	public FileChromeClient(FileChooserCallback chooserCallback, OfficeCallback2 openCallback) {
		this.chooserCallback = chooserCallback;
		this.openCallback = openCallback;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// The number is the text after the last underscore, e.g.
		// "com_baidu_hi_office_slideWidth_960" gives 960; a non-numeric tail is logged and the
		// prompt is still confirmed.
		if (message.startsWith("com_baidu_hi_office_slideWidth")) {
			String width = message.substring(message.lastIndexOf("_") + 1);
			try {
				int slideWidth = Integer.parseInt(width);
				Log.d("FileChromClient", "screen:" + SystemUtils2.getScreenWidth(view.getContext()) + "      width:" + slideWidth);
				// Percent is screen width over slide width times 100: a 1080 px screen and a 960
				// px slide give 112.5, truncated to 112.
				int percent = (int) (SystemUtils2.getScreenWidth(view.getContext()) * 1.0 / slideWidth * 100.0);
				view.setInitialScale(percent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result.confirm();
			return true;
		} else if (message.startsWith("com_baidu_hi_office_slideHeight")) {
			String height = message.substring(message.lastIndexOf("_") + 1);
			try {
				int slideHeight = Integer.parseInt(height);
				Log.d("FileChromClient", "screen:" + SystemUtils2.getScreenHeight(view.getContext()) + "      height:" + slideHeight);
				// Looks up the thumb by R.id.img in the WebView's parent, where the owning view
				// added it.
				if (view instanceof PageWebView) {
					((PageWebView) view).attachThumb(slideHeight, (ScrollThumb) ((ViewGroup) view.getParent()).findViewById(R.id.img));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			result.confirm();
			return true;
		} else if (message.equals("com_baidu_hi_office_complete")) {
			Log.d("FileChromClient", "加载完毕");
			// The page's completion message is reported to the caller as onClose.
			if (openCallback != null) {
				openCallback.onClose();
			}
			if (view instanceof PageWebView) {
				// With no pages counted yet the thumb is set directly instead of through
				// attachThumb; refresh then runs 500 ms later.
				if (((PageWebView) view).getPageSize() == 0) {
					((PageWebView) view).setScrollThumb((ScrollThumb) ((ViewGroup) view.getParent()).findViewById(R.id.img));
				}
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						((PageWebView) view).refresh();
					}
				}, 500);
			}
			// Confirming answers the prompt, and returning true keeps the WebView from showing its
			// own prompt dialog.
			result.confirm();
			return true;
		}
		return false;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String[] types = fileChooserParams.getAcceptTypes();
			String mimeType = "";
			for (int i = 0; i < types.length; i++) {
				if (types[i] != null && types[i].length() != 0) {
					mimeType = mimeType + types[i] + ";";
				}
			}
			if (mimeType.length() == 0) {
				mimeType = "*/*";
			}

			ValueCallback<Uri> tempCallback = new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					deliver(value);
				}

				// Wraps the Uri in a one-element array, or passes null when no file is given.
				public void deliver(Uri uri) {
					Uri[] uris = null;
					if (uri != null) {
						uris = new Uri[] {
								uri
						};
					}
					filePathCallback.onReceiveValue(uris);
				}
			};
			openFileChooser(tempCallback, mimeType, "filesystem");
		}
		// Returning true claims the request, so filePathCallback must later be answered through
		// tempCallback.
		return true;
	}

	public void openFileChooser(ValueCallback<Uri> fileLoader, String type) {
		chooserCallback.onFileChooserRequest(fileLoader, type);
	}

	/**
	 * Drops the capture argument and forwards to the two-argument form.
	 */
	@Override
	public void openFileChooser(ValueCallback<Uri> fileLoader, String type, String capture) {
		openFileChooser(fileLoader, type);
	}
}
