/*
 * Turns an HSSF workbook into one HTML page that accumulates in a builder. The caller sets the
 * script and stylesheet URLs and an optional picture list, calls convert with one table width per
 * sheet (for example from getSheetWidthPx), then reads the page with getHtml. convert writes the
 * head, then calls writeSheet for each sheet. writeSheet writes the rows through writeRow and
 * writeCell, where each cell's inline CSS comes from getCellStyleCss with writeBorder and
 * writeFont. It then adds a colgroup sized to the widest column that holds text, and images
 * positioned by PicturePosition.
 */
package com.baidu;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.converter.AbstractExcelUtils;
import org.apache.poi.hssf.converter.ExcelToHtmlUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.util.CellRangeAddress;

public class ExcelHtmlWriter
{
    /**
     * Nothing clears this builder, so each convert call appends another complete html document
     * after the previous one.
     */
    private StringBuilder htmlBuilder = new StringBuilder();
    /**
     * convert fills this with each sheet name in workbook order.
     */
    private List<String> sheetNames = new ArrayList<String>();
    /**
     * If this is never set, string concatenation writes the literal text null into the href; the
     * same holds for the two script sources.
     */
    private String stylesheetUrl;
    private String scriptSrc;
    private String extraScriptSrc;
    /**
     * When this is null, no image tags are written for any sheet.
     */
    private List<PicturePosition> pictures;

    /**
     * Reads the stored width of column i and converts it to pixels through POI's helper;
     * getSheetWidthPx and writeColGroup both use it.
     */
    protected static int getColumnWidthPx(HSSFSheet sheet, int i)
    {
        return AbstractExcelUtils.getColumnWidthInPx(sheet.getColumnWidth(i));
    }

    /**
     * Writes one table row and returns one past the last column whose cell produced text, with a
     * minimum of 1. For example, text in columns 0 and 3 gives 4, and a row with no text gives 1.
     */
    private int writeRow(CellRangeAddress[][] ranges, HSSFRow row, StringBuilder html)
    {
        // POI row heights are in twentieths of a point, so a stored height of 300 becomes 15.0pt.
        html.append("<tr style=\"height:" + (float) row.getHeight() / (float) 20 + "pt;\">\n");
        int lastColumnWithContent = 0;
        for (int j = 0; j < row.getLastCellNum(); j++)
        {
            if (!row.getSheet().isColumnHidden(j))
            {
                CellRangeAddress range = AbstractExcelUtils.getMergedRange(ranges, row.getRowNum(), j);
                // A cell is written only when it is not merged or is the top-left cell of its
                // merged range; the other cells of the range are covered by that cell's colspan
                // and rowspan.
                if ((range == null) || ((range.getFirstColumn() == j) && (range.getFirstRow() == row.getRowNum())))
                {
                    // writeCell returns true for an empty cell, so only cells that wrote text move
                    // the content marker.
                    if (!writeCell(row.getCell(j), html, range)) lastColumnWithContent = j;
                }
            }
        }
        html.append("</tr>\n");
        return lastColumnWithContent + 1;
    }

    /**
     * The colgroup's width attribute is the sum of the col widths, which is known only after the
     * loop. The col tags are therefore built in a separate builder and appended once the opening
     * tag is closed.
     */
    private void writeColGroup(HSSFSheet sheet, int firstCollumnWithoutContent, StringBuilder html)
    {
        html.append("<colgroup ");
        StringBuilder colGroup = new StringBuilder();
        int totalWidth = 0;
        for (int i = 0; i < firstCollumnWithoutContent; i++)
        {
            totalWidth += getColumnWidthPx(sheet, i);
            colGroup.append("<col width=\"" + getColumnWidthPx(sheet, i) + "\">\n");
        }
        html.append("width=\"" + totalWidth + "\">\n");
        html.append(colGroup);
        html.append("</colgroup>\n");
    }

    /**
     * Each sheet sits in its own div, whose id is the HTML-encoded sheet name. Only the sheet at
     * index 0 starts with display:block; every other sheet starts hidden.
     */
    private void writeSheet(HSSFSheet sheet, StringBuilder html, int width)
    {
        html.append("<div id=\"content\">\n");
        if (sheet.getWorkbook().getSheetIndex(sheet) == 0)
        {
            html.append("<div id=\"" + TextUtils.htmlEncode(sheet.getSheetName()) + "\" "
                    + "style=\"display:block; position:relative;\">\n");
        } else
        {
            html.append("<div id=\"" + TextUtils.htmlEncode(sheet.getSheetName()) + "\" "
                    + "style=\"display:none; position:relative;\">\n");
        }
        html.append("<table "
                + "style=\"border-collapse:collapse;border-spacing:0;\" "
                + "width=\"" + width + "\">\n");
        html.append("<tbody>\n");

        // The merged-range map is built once per sheet so that writeRow can look up each cell by
        // row and column.
        CellRangeAddress[][] mergedRanges = ExcelToHtmlUtils.buildMergedRangesMap(sheet);
        // Starting at 1 means the colgroup always gets at least one column, even when no cell in
        // the sheet holds text.
        int firstCollumnWithoutContent = 1;
        for (int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++)
        {
            HSSFRow row = sheet.getRow(i);
            // Missing rows and zero-height rows are skipped completely, so they add no tr and do
            // not affect the column count.
            if ((row == null) || (row.getZeroHeight())) continue;
            firstCollumnWithoutContent = Math.max(writeRow(mergedRanges, row, html), firstCollumnWithoutContent);
        }
        html.append("</tbody>\n");

        // The colgroup is written after tbody because the number of columns with content is known
        // only once every row has been written.
        writeColGroup(sheet, firstCollumnWithoutContent, html);
        if (pictures != null)
        {
            // If any picture throws, no further pictures are written for this sheet; the images
            // already appended stay in place.
            try
            {
                for (PicturePosition picture : pictures)
                {
                    // Pictures are matched to this sheet by comparing sheet names.
                    if (picture.sheet.getSheetName().equals(sheet.getSheetName()))
                    {
                        html.append("<img src=\"123\" ");
                        html.append("style=\"position:absolute;" + picture.getCssPosition() + "\">\n");
                    }
                }
            } catch (Exception e)
            {
            }
        }


        html.append("</table>\n");
        html.append("</div>\n");
        html.append("</div>\n");
    }

    /**
     * A border value of 0 writes nothing. Otherwise the result looks like border-top:width style
     * color;, and the color part is left out when the workbook palette has no color at that index.
     */
    private void writeBorder(HSSFWorkbook workbook, StringBuilder html, String direction, short border, short borderColor)
    {
        if (border != 0)
        {
            StringBuilder border_css = new StringBuilder();
            border_css.append(AbstractExcelUtils.getBorderWidth(border));
            border_css.append(' ');
            border_css.append(AbstractExcelUtils.getBorderStyle(border));
            HSSFColor color = workbook.getCustomPalette().getColor(borderColor);
            if (color != null)
            {
                border_css.append(' ');
                border_css.append(AbstractExcelUtils.getColor(color));
            }
            html.append("border-" + direction + ":" + border_css + ";");
        }
    }

    /**
     * Returns true when the cell wrote no text. That covers a null cell, a blank cell, a value
     * that is only whitespace, and an unknown type. A merged range spanning columns 2 to 4 gives
     * colspan="3", and rowspan is worked out the same way.
     */
    private boolean writeCell(HSSFCell cell, StringBuilder html, CellRangeAddress rowSpanColSpan)
    {
        boolean emptyCell = true;

        html.append("<td ");
        if (cell == null)
        {
            html.append("></td>\n");
        } else
        {
            HSSFCellStyle style = cell.getCellStyle();
            html.append("style=\"");
            String style_css = getCellStyleCss(cell.getRow().getSheet().getWorkbook(), style);
            html.append(style_css);
            html.append("\" ");

            if (rowSpanColSpan != null)
            {
                if (rowSpanColSpan.getFirstColumn() != rowSpanColSpan.getLastColumn())
                {
                    html.append("colspan=\"" + (rowSpanColSpan.getLastColumn() - rowSpanColSpan.getFirstColumn() + 1) + "\" ");
                }
                if (rowSpanColSpan.getFirstRow() != rowSpanColSpan.getLastRow())
                {
                    html.append("rowspan=\"" + (rowSpanColSpan.getLastRow() - rowSpanColSpan.getFirstRow() + 1) + "\" ");
                }
            }
            html.append(">");

            String value = "";
            switch (cell.getCellType())
            {
                case HSSFCell.CELL_TYPE_NUMERIC:
                    // Numeric values go through the cell's data format, so dates and percentages
                    // appear as Excel displays them rather than as raw doubles.
                    HSSFDataFormatter formatter = new HSSFDataFormatter();
                    value = formatter.formatCellValue(cell);
                    break;
                case HSSFCell.CELL_TYPE_STRING:
                    value = cell.getRichStringCellValue().getString();
                    break;
                case HSSFCell.CELL_TYPE_FORMULA:
                    switch (cell.getCachedFormulaResultType())
                    {
                        case HSSFCell.CELL_TYPE_NUMERIC:
                            if (style_css != null)
                            {
                                double value2 = cell.getNumericCellValue();

                                HSSFDataFormatter f = new HSSFDataFormatter();
                                // A cached numeric formula result is formatted with the style's
                                // format index and format string, the same way as a plain numeric
                                // cell.
                                value = f.formatRawCellContents(value2, style.getDataFormat(), style.getDataFormatString());
                            } else
                            {
                                value = String.valueOf(cell.getNumericCellValue());
                            }
                            break;
                        case HSSFCell.CELL_TYPE_STRING:
                            HSSFRichTextString richTextString = cell.getRichStringCellValue();
                            // An empty or missing cached string leaves the value as an empty
                            // string.
                            if ((richTextString == null) || (richTextString.length() <= 0)) break;
                            value = richTextString.toString();
                            break;
                        case HSSFCell.CELL_TYPE_BOOLEAN:
                            value = String.valueOf(cell.getBooleanCellValue());
                            break;
                        case HSSFCell.CELL_TYPE_ERROR:
                            value = ErrorEval.getText(cell.getErrorCellValue());
                            break;
                        default:
                            break;
                    }
                    break;
                case HSSFCell.CELL_TYPE_BLANK:
                    value = "";
                    break;
                case HSSFCell.CELL_TYPE_BOOLEAN:
                    value = String.valueOf(cell.getBooleanCellValue());
                    break;
                case HSSFCell.CELL_TYPE_ERROR:
                    value = ErrorEval.getText(cell.getErrorCellValue());
                    break;
                default:
                    // unknown cell type: the cell is left open and counted as empty
                    return emptyCell;
            }

            // The value is trimmed before encoding, so a cell that holds only spaces counts as
            // empty for the row's content width.
            value = value.trim();
            html.append(TextUtils.htmlEncode(value));
            html.append("</td>\n");
            emptyCell = TextUtils.isEmpty(value);
        }
        return emptyCell;
    }

    /**
     * Sums pixel widths of columns 0 through the highest column index holding a cell object in any
     * visited row; blank cells count. Rows are visited by index from 0 through the last row
     * number.
     */
    public int getSheetWidthPx(HSSFSheet sheet)
    {
        int maxLength = 0;
        for (int i = 0; i <= sheet.getLastRowNum(); i++)
        {
            HSSFRow row = sheet.getRow(i);
            if (row != null)
            {
                int lastCollumn = 0;
                for (int j = 0; j < row.getLastCellNum(); j++)
                {
                    if (row.getCell(j) != null)
                    {
                        lastCollumn = j;
                    }
                }
                // A row with no cell objects still counts as one column, so any row that exists
                // makes the width include at least column 0.
                maxLength = Math.max(maxLength, lastCollumn + 1);
            }
        }
        int totalWidth = 0;
        for (int i = 0; i < maxLength; i++)
        {
            totalWidth += getColumnWidthPx(sheet, i);
        }
        return totalWidth;
    }

    public String getHtml()
    {
        return htmlBuilder.toString();
    }

    /**
     * Builds the inline CSS for a cell: pre-wrap keeps line breaks and runs of spaces, followed by
     * alignment, fill, the four borders and the font. Fill pattern 0 adds no background. Pattern 1
     * uses the fill foreground color, and any other pattern uses the fill background color.
     */
    protected String getCellStyleCss(HSSFWorkbook workbook, HSSFCellStyle cellStyle)
    {
        StringBuilder css = new StringBuilder();
        css.append("white-space:pre-wrap;");

        ExcelToHtmlUtils.appendAlign(css, cellStyle.getAlignment());

        if (cellStyle.getFillPattern() != 0)
        {
            if (cellStyle.getFillPattern() == 1)
            {
                HSSFColor color = cellStyle.getFillForegroundColorColor();
                if (color != null)
                {
                    css.append("background-color:" + AbstractExcelUtils.getColor(color) + ";");
                }
            } else
            {
                HSSFColor color = cellStyle.getFillBackgroundColorColor();
                if (color != null)
                {
                    css.append("background-color:" + AbstractExcelUtils.getColor(color) + ";");
                }
            }
        }
        writeBorder(workbook, css, "top", cellStyle.getBorderTop(), cellStyle.getTopBorderColor());

        writeBorder(workbook, css, "right", cellStyle.getBorderRight(), cellStyle.getRightBorderColor());

        writeBorder(workbook, css, "bottom", cellStyle.getBorderBottom(), cellStyle.getBottomBorderColor());

        writeBorder(workbook, css, "left", cellStyle.getBorderLeft(), cellStyle.getLeftBorderColor());
        HSSFFont font = cellStyle.getFont(workbook);
        writeFont(workbook, css, font);
        return css.toString();
    }

    public void setScriptSrc(String scriptSrc)
    {
        this.scriptSrc = scriptSrc;
    }

    public void setPictures(List<PicturePosition> pictures)
    {
        this.pictures = pictures;
    }

    /**
     * Only the bold weight adds a font-weight. The font color is looked up in the workbook's
     * custom palette and is skipped when absent, and a font size of 0 writes no font-size.
     */
    void writeFont(HSSFWorkbook workbook, StringBuilder builder, HSSFFont font)
    {
        switch (font.getBoldweight())
        {
            case HSSFFont.BOLDWEIGHT_BOLD:
                builder.append("font-weight:bold;");
                break;
        }
        HSSFColor userFonrColor = workbook.getCustomPalette().getColor(font.getColor());
        if (userFonrColor != null)
        {
            builder.append("color: " + AbstractExcelUtils.getColor(userFonrColor) + "; ");
        }
        if (font.getFontHeightInPoints() != 0)
        {
            builder.append("font-size:" + font.getFontHeightInPoints() + "pt;");
        }
        if (font.getItalic())
        {
            builder.append("font-style:italic;");
        }
    }

    /**
     * sheetWidth must have an entry for every sheet index, or get throws
     * IndexOutOfBoundsException; each entry becomes that sheet's table width attribute.
     */
    public void convert(HSSFWorkbook workbook, List<Integer> sheetWidth)
    {
        htmlBuilder
                .append("<html>\n"
                        + "<head>\n"
                        + "<META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
                        + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=3.0,minimum-scale=1.0,user-scalable=yes\">\n");
        // The head loads the script, then the stylesheet, then the extra script, in that order.
        htmlBuilder.append("<script type=\"text/javascript\" src=\"" + scriptSrc + "\"></script>\n");
        htmlBuilder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\""+ stylesheetUrl + "\">\n");
        htmlBuilder.append("<script type=\"text/javascript\" src=\"" + extraScriptSrc + "\"></script>\n");
        htmlBuilder.append("</head>\n");

        htmlBuilder.append("<body style=\"border-collapse:collapse;border-spacing:0;\">\n");
        for (int i = 0; i < workbook.getNumberOfSheets(); i++)
        {
            writeSheet(workbook.getSheetAt(i), htmlBuilder, sheetWidth.get(i));
            sheetNames.add(workbook.getSheetAt(i).getSheetName());
        }
        htmlBuilder.append("</body>\n");
        htmlBuilder.append("</html>\n");
    }

    public void setExtraScriptSrc(String extraScriptSrc)
    {
        this.extraScriptSrc = extraScriptSrc;
    }

    public void setStylesheetUrl(String stylesheetUrl)
    {
        this.stylesheetUrl = stylesheetUrl;
    }
}
