/*
 * Converts a legacy .xls workbook to one HTML string with Apache POI's HSSF model and
 * ExcelHtmlWriter. writeOutput loads the workbook and collects each sheet's pictures with their
 * anchors. It then reports the sheet names and gives the writer each sheet's pixel width, the
 * pictures and the stylesheet and script locations, converts, and passes the HTML to onFileReady.
 * The running flag is set by cancel and cleared by readInput, and it is checked between these
 * steps and inside the picture scan; once it is set, later steps are skipped and onFileReady is
 * not called.
 */
package com.baidu;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class XlsConverter extends DocumentLoader {


    /**
     * Reused across conversions: writeOutput clears it at the start rather than replacing it.
     */
    private List<PicturePosition> pictures;

    public XlsConverter(Context context, OfficeCallback listener, String path) {
        super(context, listener);
        this.filePath = path;
        this.extension = "xls";
    }

    /**
     * Walks each sheet's drawing shapes and records every picture with its anchor and sheet.
     * getAllPictures returns the workbook-wide list, and each shape's picture index is looked up
     * there minus one, so index 1 maps to the first entry. Sheets without a drawing patriarch, or
     * a workbook with no pictures, add nothing.
     */
    private void collectPictures(HSSFWorkbook workbook) {
        if (workbook != null) {
            int sheetCount = workbook.getNumberOfSheets();
            HSSFSheet sheet;
            for (int sheetIndex = 0; sheetIndex < sheetCount; sheetIndex++) {
                // continue rather than break: after cancel the remaining sheets are still
                // iterated, but nothing is done for them.
                if (running)
                    continue;

                sheet = workbook.getSheetAt(sheetIndex);
                List<HSSFPictureData> pics = workbook.getAllPictures();
                HSSFPatriarch patriarch;
                if (pics.size() > 0 && null != (patriarch = sheet.getDrawingPatriarch())) {
                    List<HSSFShape> children = patriarch.getChildren();
                    if (children != null) {
                        for (HSSFShape shape : children) {
                            if (shape instanceof HSSFPicture) {
                                if (running)
                                    continue;
                                HSSFPicture picture = (HSSFPicture) shape;
                                pictures.add(new PicturePosition(pics.get(picture.getPictureIndex() - 1), (HSSFClientAnchor) picture.getAnchor(), sheet));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void cancel() {
        running = true;
    }

    @Override
    protected void parseXml() {
        OfficeFileUtils.clearCache(extension);
    }

    @Override
    protected void readInput() {
        running = false;
    }

    @Override
    protected void writeOutput() throws IOException {
        if (pictures != null) {
            pictures.clear();
        } else {
            pictures = new ArrayList<PicturePosition>();
        }
        String cacheDir = OfficeFileUtils.getPublicCacheDir(extension);
        File imageDir = new File(cacheDir + File.separator + "pic");
        imageDir.mkdirs();
        FileInputStream inFile = new FileInputStream(filePath);
        // The file is read fully into the POIFS filesystem, so the input stream can be closed
        // before the workbook is built.
        org.apache.poi.poifs.filesystem.POIFSFileSystem fs = new org.apache.poi.poifs.filesystem.POIFSFileSystem(inFile);
        inFile.close();
        // The false argument tells POI not to keep the file's other, non-workbook entries.
        HSSFWorkbook workbook = new HSSFWorkbook(fs, false);
        collectPictures(workbook);
        List<String> sheetNames = new ArrayList<String>();
        List<Integer> sheetWidths = new ArrayList<Integer>();
        if (!running) {
            ExcelHtmlWriter excelHtmlWriter = new ExcelHtmlWriter();
            // Names and widths are added in sheet order, so position i in both lists refers to
            // sheet i.
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                sheetNames.add(workbook.getSheetName(i));
                sheetWidths.add(excelHtmlWriter.getSheetWidthPx(workbook.getSheetAt(i)));
            }
            listener.onSheetsReady(sheetNames);
            excelHtmlWriter.setPictures(pictures);
            // The stylesheet and extra script come from the excel directory, while jQuery comes
            // from the office HTML directory that OfficeManager.init unpacks.
            String realativePath = OfficeFileUtils.getExcelDir(context) + "/excel/defaultexcelstyle.css";
            excelHtmlWriter.setStylesheetUrl(realativePath);
            excelHtmlWriter.setScriptSrc(OfficeFileUtils.getOfficeHtmlDir(context) + "/jquery-1.11.3.min.js");
            excelHtmlWriter.setExtraScriptSrc(OfficeFileUtils.getExcelDir(context) + "/excel/excelscript.js");
            if (!running) {
                excelHtmlWriter.convert(workbook, sheetWidths);
                if (!running) {
                    listener.onFileReady(excelHtmlWriter.getHtml());
                }
            }
        }
    }


}
