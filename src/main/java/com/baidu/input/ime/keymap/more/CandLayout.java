package com.baidu.input.ime.keymap.more;

import java.util.ArrayList;

/**
 * Packs candidate widths into rows of a fixed number of cells: each item spans as many whole
 * cells as its width (plus the gap) needs, at least one and at most a full row, and an item that
 * does not fit in the current row starts a new one.
 */
final class CandLayout {
    private final int columns;
    private final int cellWidth;
    private final int gap;
    private final ArrayList<ArrayList<Integer>> rows = new ArrayList<ArrayList<Integer>>();
    private int usedInLastRow;

    private CandLayout(int columns, int cellWidth, int gap) {
        this.columns = Math.max(1, columns);
        this.cellWidth = Math.max(1, cellWidth);
        this.gap = gap;
    }

    static CandLayout create(byte columns, int cellWidth, byte gap) {
        return new CandLayout(columns, cellWidth, gap);
    }

    void addItem(int width) {
        int span = (width + gap + cellWidth - 1) / cellWidth;
        span = Math.min(columns, Math.max(1, span));
        if (rows.isEmpty() || usedInLastRow + span > columns) {
            rows.add(new ArrayList<Integer>());
            usedInLastRow = 0;
        }
        rows.get(rows.size() - 1).add(span);
        usedInLastRow += span;
    }

    int getRowCount() {
        return rows.size();
    }

    /**
     * Copies the spans of the given row into spans and returns how many there are; a row that
     * does not exist yet has none.
     */
    int getRowSpans(int row, byte[] spans) {
        if (row < 0 || row >= rows.size()) {
            return 0;
        }
        ArrayList<Integer> items = rows.get(row);
        int count = Math.min(items.size(), spans.length);
        for (int i = 0; i < count; i++) {
            spans[i] = (byte) (int) items.get(i);
        }
        return count;
    }
}
