/*
 * Immutable layout result for one candidate cell: a format code, the first and last string indexes
 * drawn, an area and a gap.
 */
package com.baidu.input.ime.cand.slide;

public class CellLayoutParam {
    private final int format;
    /**
     * 绘制的起始字符串索引
     */
    private final int start;
    /**
     * 最后一个绘制的字符串的索引
     */
    private final int end;
    private final int area;
    private final int gap;

    /**
     * Nothing is checked; start may equal end, as in the adapter's default layout.
     */
    public CellLayoutParam(int format, int start, int end, int area, int gap) {
        this.format = format;
        this.start = start;
        this.end = end;
        this.area = area;
        this.gap = gap;
    }

    /**
     * 获取起始索引
     */
    public int getStart() {
        return start;
    }

    /**
     * 获取结束索引
     */
    public int getEnd() {
        return end;
    }

    public int getGap() {
        return gap;
    }

    public int getFormat() {
        return format;
    }
}
