package com.baidu;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.baidu.input.common.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The page gets the .pptx through its file chooser, which is answered with either the original
 * path or a temporary copy.
 */
public class PptxOpenView implements Runnable {

	private Handler handler;
	private String sourcePath;
	private String tempPath;
	private volatile int copyStatus;
	private boolean needsCopy;

	public PptxOpenView() {
		// The handler binds to the looper of the constructing thread, so construct this on a
		// thread that has one.
		handler = new Handler();
	}

	private void copyToTemp() {
		new Thread(this).start();
	}

	private void addScrollbar(Context context, ViewGroup root) {
		ScrollThumb img = new ScrollThumb(context);
		img.setVisibility(View.GONE);
		img.setId(R.id.img);
		img.setImageResource(R.drawable.scrollbar_selector);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		img.setLayoutParams(params);
		root.addView(img);
	}

	public View createView(Context context, final String path, final OfficeCallback2 callback) {
		if (callback != null) {
			callback.onReady();
		}
		WebView webview;
		ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.plugin_office_web_view, null, false);

		View contentContainer = group.findViewById(R.id.contentContainer);
		contentContainer.setVisibility(View.GONE);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		group.setLayoutParams(params);

		sourcePath = path;
		// Every PptxOpenView uses this same file name, so a newer copy overwrites an older one.
		tempPath = context.getFilesDir() + "/temp.pptx";

		addScrollbar(context, group);

		// Paths with non-ASCII characters are copied to a temporary file first
		needsCopy = path.getBytes().length != path.length();
		if (needsCopy) {
			copyStatus = 0;
			copyToTemp();
		}

		Log.d("PPTXOpen", "onCreate");
		webview = new PageWebView(context);
		webview.setId(R.id.webview);
		group.addView(webview, 0);
		webview.setWebChromeClient(new FileChromeClient(new FileChromeClient.FileChooserCallback() {
			@Override
			public void onFileChooserRequest(final ValueCallback<Uri> uriCallback, String mimeType) {
				Log.d("PPTXOpen", "readyOpenFileChoose:" + path);
				if (needsCopy) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Polls every 100 ms until the background copy sets copyStatus. Any
							// non-zero status, 1 or 2, ends the polling.
							if (copyStatus == 2) {
								Log.d("PPTXOpen", "copy failed:" + path);
								uriCallback.onReceiveValue(null);
								if (callback != null) {
									callback.onError("copy error");
								}
							} else if (copyStatus != 0) {
								Log.d("PPTXOpen", "openFileChoose:" + tempPath);
								uriCallback.onReceiveValue(Uri.fromFile(new File(tempPath)));
							} else if (copyStatus == 0) {
								handler.postDelayed(this, 100);
							}
						}
					}, 100);
				} else {
					Log.d("PPTXOpen", "openFileChoose:" + path);
					uriCallback.onReceiveValue(Uri.fromFile(new File(path)));
				}
			}
		}, callback));
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("PPTXOpen", "onPageFinished:" + url);
				view.loadUrl("javascript:analogClick()");
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}
		});

		String docxHtmlPath = OfficeFileUtils.getOfficeHtmlDir(context) + "/pptx/pptx.html";
		File file = new File(docxHtmlPath);
		// When the HTML page is missing, the plugin version is reset and onError is reported. The
		// group is still returned, with nothing loaded.
		if (!file.exists()) {
			OfficeFileUtils.resetPluginVersion(context);
			if (callback != null) {
				callback.onError("init error");
			}
		} else {
			webview.loadUrl("file://" + OfficeFileUtils.getOfficeHtmlDir(context) + "/pptx/pptx.html");
			Log.d("PPTXOpen", "加载完了");
		}

		return group;
	}

	/**
	 * Runs on the thread started by copyToTemp. copyStatus is 0 while copying, 1 after success and
	 * 2 after any exception.
	 */
	@Override
	public void run() {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[1024];
			in = new FileInputStream(sourcePath);
			File file = new File(tempPath);
			if (file.exists()) {
				file.delete();
			}
			out = new FileOutputStream(file);

			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();

			in.close();
			out.close();
			copyStatus = 1;

		} catch (Exception e) {
			e.printStackTrace();
			copyStatus = 2;
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}
}
