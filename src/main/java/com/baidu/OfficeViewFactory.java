/*
 * Chooses a viewer by file extension and returns its view. .pdf, .pptx and .docx, matched in any
 * case, go to PdfOpenView, PptxOpenView and DocxOpenView. Any other file gets a WordExcelRootView
 * filled by a DocumentLoader that is started here. destroy cancels that loader, if one exists, and
 * deletes the public cache for the extension, so openFile must run first.
 */
package com.baidu;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

public class OfficeViewFactory {

	private DocumentLoader task;
	private String path;

	/**
	 * Builds a view for the file, chosen by its extension.
	 */
	public View openFile(Context context, String path, OfficeCallback2 openCallback) {
		Log.d("OfficeOpen", "path:" + path);
		this.path = path;
		View result = null;
		if(path.toLowerCase().endsWith(".pdf")) {
			result = new PdfOpenView().createView(context, path, 0, openCallback);
		} else if (path.toLowerCase().endsWith(".pptx")) {
			result = new PptxOpenView().createView(context, path, openCallback);
		}else if (path.toLowerCase().endsWith(".docx")) {
			result = new DocxOpenView().createView(context, path, openCallback);
		}else {
			WordExcelRootView view = new WordExcelRootView(context, openCallback);
			// This check keeps the path's case, so only lowercase .xls or .xlsx turn on the web
			// scroll bar.
			if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
				view.enableWebScrollBar();
			}

			ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(matchParent);
			result = view;

			OfficeCallback handler = OfficeHandlerFactory.create(view, path);

			DocumentLoader factory = OfficeDocumentFactory.createConverter(context, handler, path);
			task = factory;
			factory.start();
			if(openCallback != null) {
				openCallback.onReady();
			}
		}

		return result;
	}

	/**
	 * Cancels loading and deletes the cached files for the opened file's type.
	 */
	public void destroy() {
		Log.d("OfficeOpen", "onDestroy");
		// task is set only in the fallback branch, so pdf, pptx and docx views have nothing to
		// cancel.
		if (task != null) {
			task.cancel();
		}
		// 删除cache目录下文件
		int index = path.lastIndexOf(".");
		// "/sd/report.xlsx" deletes the "xlsx" cache; a path ending in "." skips deletion, and
		// with no dot the index is -1, so the whole path is passed as the type.
		if (index < path.length() - 1) {
			OfficeFileUtils.deleteRecursively(new File(OfficeFileUtils.getPublicCacheDir(path.substring(index + 1))));
		}
	}
}
