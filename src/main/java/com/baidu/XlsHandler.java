/*
 * Shows legacy spreadsheet output in an OfficeView. onFileReady posts a LoadXlsTask to the main
 * looper, which shows content, sets flag 0 and loads the converted file's path. onSheetsReady
 * posts an XlsTabsTask, which hands the sheet names to loadPages along with a listener; when that
 * listener reports a tab, it calls the page's onTabClick JavaScript with the tab name and path
 * through showData. Errors from the load task go to onError, whose body is empty, so only the
 * stack trace is printed.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.hi.officemodule.widget.OfficeView;

import java.util.List;

public class XlsHandler implements OfficeCallback {
    private OfficeView officeView;
    /**
     * Set to false in the constructor and never changed in this class, so LoadXlsTask takes the
     * loading branch.
     */
    private boolean previewMode;

    public XlsHandler(OfficeView officeView) {
        this.officeView = officeView;
        this.previewMode = false;
    }

    // Escapes a value for use inside a single-quoted JavaScript string.
    private static String escapeJs(String value) {
        // Backslashes are escaped first; doing the quote first would let the backslash it adds be
        // doubled. Example: it's\x becomes it\'s\\x. Null stays null, and the concatenation then
        // places the text null in the script.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void onProgress(int current, int total) {
    }

    @Override
    public void onStateChanged(int state, String msg, int code) {
    }

    @Override
    public void onFileReady(String path) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new LoadXlsTask(path));
    }

    @Override
    public void onSheetsReady(List<String> sheets) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new XlsTabsTask(sheets));
    }

    @Override
    public void onScrolled(int scrollX, int scrollY) {
    }

    @Override
    public void onError(String reason) {
    }

    class LoadXlsTask implements Runnable {
        private String path;

        LoadXlsTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            try {
                if (XlsHandler.this.previewMode) {
                    XlsHandler.this.officeView.saveData(null, "xls");
                } else {
                    XlsHandler.this.officeView.showContent();
                    XlsHandler.this.officeView.setFlag(0, true);
                    XlsHandler.this.officeView.loadUrl(this.path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                XlsHandler.this.onError(e.toString());
            }

        }
    }

    class XlsTabsTask implements Runnable {
        final List sheets;

        XlsTabsTask(List sheets) {
            this.sheets = sheets;
        }

        @Override
        public void run() {
            XlsHandler.this.officeView.loadPages(this.sheets, new XlsTabsTask.TabClickCallback());
        }

        class TabClickCallback implements ImageReadyListener {
            TabClickCallback() {
            }

            @Override
            public void onImageReady(String path, String tabName, int index) {
                try {
                    // Builds a javascript: URL calling onTabClick('name', 'path'); the index
                    // argument is not used.
                    String js = "javascript:onTabClick('" + escapeJs(tabName) + "', '" + escapeJs(path) + "')";
                    // The whole script, including the path, is written to the debug log.
                    Log.d("ExcelCallback", "load js: " + js);
                    XlsHandler.this.officeView.showData(js);
                } catch (Exception e) {
                    // Failures are only printed; nothing is reported to the view.
                    e.printStackTrace();
                }

            }
        }
    }
}
