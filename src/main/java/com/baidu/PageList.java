/*
 * Keeps an ordered list of snapshot views by pager position. addPage inserts at an index,
 * selectPage drops the snapshot of every page, recycling the bitmaps of all but the selected one,
 * and getPage returns null outside the valid range.
 */
package com.baidu;

import java.util.LinkedList;
import java.util.List;

public class PageList {
    private List<SnapshotView> pages;

    public PageList() {
        pages = new LinkedList<>();
    }

    public int getCount() {
        return pages.size();
    }

    /**
     * Returns false for a null page or an index outside 0..size, because LinkedList.add throws
     * there and the exception is caught.
     */
    public boolean addPage(SnapshotView page, int position) {
        boolean success = false;
        if (page != null) {
            try {
                pages.add(position, page);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    public void selectPage(int currentItem) {
        if (pages != null) {
            int pageCount = pages.size();
            SnapshotView page;
            for (int i = 0; i < pageCount; i++) {
                page = pages.get(i);
                page.releaseSnapshot(currentItem != i);
            }
        }
    }

    public SnapshotView getPage(int pagePosition) {
        if (pagePosition >= 0 && pagePosition < getCount()) {
            return pages.get(pagePosition);
        }
        return null;
    }
}
