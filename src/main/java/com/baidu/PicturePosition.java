/*
 * Holds a picture's data, anchor and sheet, and turns the anchor into a CSS left, top, width and
 * height string that ExcelHtmlWriter places on an absolutely positioned image.
 */
package com.baidu;

import android.util.Log;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFSheet;

public class PicturePosition
{
	public HSSFPictureData pictureData;
	public HSSFClientAnchor clientAnchor;
	public HSSFSheet sheet;

	public PicturePosition(HSSFPictureData pictureData, HSSFClientAnchor clientAnchor, HSSFSheet sheet)
	{
		this.pictureData = pictureData;
		this.clientAnchor = clientAnchor;
		this.sheet = sheet;
	}
	/**
	 * Each edge sums the whole columns or rows before the anchor cell, plus the anchor offset's
	 * share of the anchor cell. Horizontal offsets are out of 1024 and vertical ones out of 256,
	 * and += truncates that share to an int. Widths, in units of 1/256, become 7 per full 256 plus
	 * the remainder divided by 36.57143 and rounded, so 640 gives 14 + round(3.5) = 18. Heights in
	 * twentieths of a point are divided by 20 and truncated, so 600 gives 30. Missing rows use the
	 * default height. If reading the anchor row throws, its fraction is dropped.
	 */
	public String getCssPosition() {
		short leftoffset1 = clientAnchor.getCol1();

		int sumwidth1 = 0;
		for (int i = 0; i < leftoffset1; i++) {
			sumwidth1 += sheet.getColumnWidth(i);
		}
		sumwidth1 += (float) sheet.getColumnWidth(leftoffset1) * clientAnchor.getDx1() / 1024f;
		int sumwidthpt1 = sumwidth1 / 256 * 7 + Math.round(sumwidth1 % 256
				/ 36.57143f);
		Log.d("soar", "leftoffset: " + sumwidthpt1);
		int topoffset1 = clientAnchor.getRow1();

		int sumheight1 = 0;
		for (int i = 0; i < topoffset1; i++) {
			if (sheet.getRow(i) == null) {
				sumheight1 += sheet.getDefaultRowHeight();
			} else {
				sumheight1 += sheet.getRow(i).getHeight();
			}
		}
		try {
			sumheight1 += (float) (sheet.getRow(topoffset1) == null ? sheet.getDefaultRowHeight()
					: sheet.getRow(topoffset1).getHeight()) * clientAnchor.getDy1() / 256f;
		} catch (Exception e) {
		}
		int topoffsetpt1 = (int) (sumheight1 / 20f);
		Log.d("soar", "topoffset: " + topoffsetpt1);

		short rightoffset1 = clientAnchor.getCol2();

		int sumwidth2 = 0;
		for (int i = 0; i < rightoffset1; i++) {
			sumwidth2 += sheet.getColumnWidth(i);
		}
		sumwidth2 += (float) sheet.getColumnWidth(rightoffset1) * clientAnchor.getDx2() / 1024f;
		int sumwidthpt2 = sumwidth2 / 256 * 7 + Math.round(sumwidth2 % 256
				/ 36.57143f);
		Log.d("soar", "rightoffset: " + sumwidthpt2);
		int topoffset2 = clientAnchor.getRow2();

		int sumheight2 = 0;
		for (int i = 0; i < topoffset2; i++) {
			if (sheet.getRow(i) == null) {
				sumheight2 += sheet.getDefaultRowHeight();
			} else {
				sumheight2 += sheet.getRow(i).getHeight();
			}
		}
		try {
			sumheight2 += (float) (sheet.getRow(topoffset2) == null ? sheet.getDefaultRowHeight()
					: sheet.getRow(topoffset2).getHeight()) * clientAnchor.getDy2() / 256f;
		} catch (Exception e) {
		}
		int topoffsetpt2 = (int) (sumheight2 / 20f);
		Log.d("soar", "bottomoffset: " + topoffsetpt2);

		return "left:" + sumwidthpt1 + "pt;"
				+ "top:" + topoffsetpt1 + "pt;"
				+ "width:" + (sumwidthpt2 - sumwidthpt1) + "pt;"
				+ "height:" + (topoffsetpt2 - topoffsetpt1) + "pt";

	}
}
