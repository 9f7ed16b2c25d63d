/*
 * Runs on its own thread: it opens one worksheet's XML inside the xlsx zip, parses it to a DOM and
 * lets SheetHtml turn it into HTML. SheetHtml reports through the inner SheetConverterListener.
 * Each onStateChanged chunk is written and flushed to the append-mode output file and then
 * forwarded, while onProgress marks the sheet as done, releasing the writer, closing the file and
 * reporting the sheet index upward. Errors thrown in run close the file and go to the outer
 * listener's onError.
 */
package com.baidu;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

// Converts a single worksheet of an xlsx file to HTML and appends the output to the sheet's html file.
public class SheetConverterThread extends Thread {

    private OfficeCallback listener;
    /**
     * Opened in run and closed either by onProgress or on an error path.
     */
    private OutputStreamWriter outputWriter;

    private SheetHtml sheetWriter;
    private String baseDir;
    private int sheetIndex;
    private String xlsxPath;

    SheetConverterThread(int index, OfficeCallback listener, String divId, String xlsxPath) {
        this.sheetIndex = index;
        this.listener = listener;
        this.baseDir = divId;
        this.xlsxPath = xlsxPath;
    }

    public void run() {
        try {
            sheetWriter = new SheetHtml(new SheetConverterListener());
            // Opened in append mode, so the chunks SheetHtml emits build up in the file for this
            // sheet index.
            outputWriter = new OutputStreamWriter(new FileOutputStream(OfficeFileUtils.getSheetHtmlPath(sheetIndex), true));
            sheetWriter.setTableClass("sheet" + (sheetIndex + 1));
            sheetWriter.setSheetIndex(sheetIndex + 1);
            sheetWriter.setDivId(baseDir);
            // The sheet index is zero-based but the zip entry and CSS class are one-based: index 0
            // reads xl/worksheets/sheet1.xml and uses class sheet1.
            String sheetFilePath = "xl/worksheets/sheet" + (sheetIndex + 1) + ".xml";
            sheetWriter.setFilePaths(xlsxPath, sheetFilePath);
            InputStream is = OfficeFileUtils.openZipEntryBySuffix(xlsxPath, sheetFilePath);
            if (is != null) {
                Document doc;
                try {
                    doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
                } finally {
                    is.close();
                }
                sheetWriter.parseSheet(doc.getDocumentElement());
            } else {
                closeOutputWriter();
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeOutputWriter();
            listener.onError(e.toString());
        }
    }

    private void closeOutputWriter() {
        if (outputWriter != null) {
            try {
                outputWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class SheetConverterListener implements OfficeCallback {
        @Override
        public void onProgress(int current, int total) {
            // onProgress means SheetHtml has finished this sheet; the current value it passes is
            // replaced by this thread's sheet index.
            sheetWriter.reset();
            sheetWriter = null;
            listener.onProgress(sheetIndex, total);
            try {
                outputWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFileReady(String htmlPath) {
        }

        @Override
        public void onStateChanged(int type, String msg, int errorCode) {
            try {
                outputWriter.write(msg);
                outputWriter.flush();
                listener.onStateChanged(type, msg, errorCode);
            } catch (Exception e) {
                // A failed write is reported through onError and is not thrown back into
                // SheetHtml.
                onError(e.toString());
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
