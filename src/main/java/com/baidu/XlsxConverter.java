/*
 * Converts an .xlsx workbook into HTML files, one sheet at a time. readInput clears the cache and
 * extracts the zip's media files. parseXml loads relations, theme colours, styles, shared strings
 * and sheet names into their shared parser classes and reports the names, and writeOutput then
 * starts the first sheet on its own thread. When that sheet signals its first chunk, the other
 * sheets are queued on a single-thread executor, so they convert one after another, and
 * XlsxSheetListener counts finished sheets and calls onFileReady(null) once all are done.
 */
package com.baidu;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class XlsxConverter extends DocumentLoader {

    private List<String> sheetPaths;
    private OfficeCallback sheetListener;
    private ExecutorService executor;

    /**
     * Changed only inside the synchronized onProgress.
     */
    private int sheetsDone;

    public XlsxConverter(Context context, OfficeCallback listener, String path) {
        super(context, listener);
        this.filePath = path;
        this.extension = "xlsx";
        executor = Executors.newSingleThreadExecutor();
        sheetListener = new XlsxSheetListener();
    }

    @Override
    protected void writeOutput() {
        // Relies on parseXml having filled SheetNameParser; get(0) needs at least one sheet name.
        sheetPaths = SheetNameParser.getSheetNames();
        SheetConverterThread thread = new SheetConverterThread(0, sheetListener, sheetPaths.get(0), filePath);
        thread.start();
    }

    @Override
    public void cancel() {
        running = true;
        try {
            // shutdownNow keeps queued sheets from starting; the first sheet runs on its own
            // thread, outside the executor.
            executor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseXml() throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        InputStream is;
        SheetRelations.loadAll(filePath);
        is = OfficeFileUtils.openZipEntryBySuffix(filePath, "xl/theme/theme1.xml");
        // Each part is optional: a missing entry gives null and that parser is skipped.
        if (is != null)
            ThemeColorParser.parseColorScheme(is);
        is = OfficeFileUtils.openZipEntryBySuffix(filePath, "xl/styles.xml");
        if (is != null)
            StyleSheet.parse2(is);
        is = OfficeFileUtils.openZipEntryBySuffix(filePath, "xl/sharedStrings.xml");
        if (is != null)
            SharedStrings.load(is);
        is = OfficeFileUtils.openZipEntryBySuffix(filePath, "xl/workbook.xml");
        if (is != null)
            SheetNameParser.parseSheetNames(is);
        listener.onSheetsReady(SheetNameParser.getSheetNames());
    }

    @Override
    protected void readInput() throws IOException {
        running = false;
        OfficeFileUtils.clearCache(extension);
        OfficeFileUtils.extractMediaFiles(filePath, OfficeFileUtils.getUnzipDir(extension));
    }

    class XlsxSheetListener implements OfficeCallback {
        @Override
        public synchronized void onProgress(int sheetId, int total) {
            listener.onProgress(sheetId, sheetPaths.size());
            ++sheetsDone;
            if (sheetsDone == sheetPaths.size()) {
                listener.onFileReady(null);
            }
        }

        @Override
        public void onFileReady(String htmlPath) {
        }

        @Override
        public void onStateChanged(int type, String msg, int errorCode) {
            // the first sheet's first chunk queues the conversion of the remaining sheets
            if (type == 1 && errorCode == 0) {
                // The loop starts at 1 because sheet 0 is already running.
                for (int i = 1; i < sheetPaths.size(); ++i) {
                    executor.submit(new SheetConverterThread(i, sheetListener, sheetPaths.get(i), filePath));
                }
            } else {
                // All other state events, including errors, go straight to the outer listener.
                listener.onStateChanged(type, msg, errorCode);
            }
        }

        @Override
        public void onSheetsReady(List<String> sheetNames) {
        }

        @Override
        public void onScrolled(int screenWidth, int screenHeight) {
        }

        @Override
        public void onError(String errorString) {
            listener.onError(errorString);
        }
    }

}
