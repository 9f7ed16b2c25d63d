/*
 * Shows a PDF file in the pdfmodule PDFView and maps its events to an OfficeCallback2. createView
 * reports onReady, inflates the layout and starts a load from the file path. This object receives
 * the load, page and error events: a finished load becomes onClose, an error becomes onError, and
 * a page change is remembered.
 */
package com.baidu;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.pdfmodule.PDFView;
import com.baidu.hi.pdfmodule.PdfErrorListener;
import com.baidu.hi.pdfmodule.PdfLoadListener;
import com.baidu.hi.pdfmodule.PdfPageCounter;
import com.baidu.hi.pdfmodule.PdfPageListener;

import java.io.File;

public class PdfOpenView implements PdfLoadListener, PdfPageListener, PdfErrorListener {

	private int currentPage = 0;
	private OfficeCallback2 callback;
	private String path;

	private void loadUri(Uri uri, PDFView pdfView, Context nowContext, TextView tvPage) {
		Log.d("PDFViewOpen", "" + pdfView);
		Log.d("PDFViewOpen", "" + uri);
		// A null view or Uri skips loading, so the caller hears nothing after onReady.
		if (pdfView == null || uri == null) {
			return;
		}

		// Starts at currentPage, renders annotations, and shows the page count in the given
		// TextView.
		pdfView.fromUri(uri)
				.defaultPage(currentPage)
				.onError((PdfErrorListener) this)
				.enableAnnotationRendering(true)
				.onPageChange((PdfPageListener) this)
				.onLoad((PdfLoadListener) this)
				.pageCounter(new PdfPageCounter(nowContext, tvPage))
				.load();
	}

	private void loadPath(PDFView pdfView, Context nowContext, TextView tvPage) {
		Log.d("PDFViewOpen", path);
		loadUri(Uri.fromFile(new File(path)), pdfView, nowContext, tvPage);
	}

	public View createView(Context context, String path, int page, OfficeCallback2 callback) {
		Log.d("PDFViewOpen", context.toString());
		this.callback = callback;
		if (callback != null) {
			callback.onReady();
		}
		View result = LayoutInflater.from(context).inflate(R.layout.pdf_view, null, false);

		PDFView pdfView = (PDFView) result.findViewById(R.id.pdfview);

		this.path = path;
		this.currentPage = page;
		loadPath(pdfView, context, (TextView) result.findViewById(R.id.pages));

		return result;
	}

	@Override
	public void onLoadComplete(int nbPages) {
		if (callback != null) {
			callback.onClose();
		}
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		// currentPage feeds defaultPage whenever loadUri builds a request.
		this.currentPage = page;
	}

	@Override
	public void onError(Throwable t) {
		if (callback != null) {
			// Passes only the throwable's message, which can be null.
			callback.onError(t.getMessage());
		}
	}

}
