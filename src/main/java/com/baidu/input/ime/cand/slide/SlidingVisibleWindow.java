package com.baidu.input.ime.cand.slide;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A helper class to manage visible cells. The class holds a proper cell list
 * which is to be visible on canvas and close to the visible window. The class
 * also lays out these cells, and their positions are used to find a cell that
 * can handle touch event and draw visible cells.
 */
public class SlidingVisibleWindow<T extends ISlidingCell> implements ISlidingVisibleWindow {

    /**
     * Width of visible window. Usually equals to canvas width.
     */
    private final int mWidth;

    /**
     * Start index in {@link #cellCache}, which is also the first visible cell.
     */
    private int startIndex;

    /**
     * End index in {@link #cellCache}, which is also the last visible cell.
     */
    private int endIndex;

    /**
     * Scroll x offset.
     */
    private int scrollOffset;

    /**
     * The max index loaded with position info.
     */
    private int loadedIndex;

    /**
     * Factory for generates cells.
     */
    private final ISlidingCellFactory<T> cellFactory;

    /**
     * Cache already loaded cells with position info.
     */
    private SparseArray<T> cellCache;

    /**
     * Minimum scroll offset, set by the last loaded cell. In most cases, it's
     * negative.
     */
    private int minScroll;

    /**
     * Creates a visible window.
     *
     * @param canvasWidth Width of visible window.
     * @param cellFactory Cell factory.
     */
    public SlidingVisibleWindow(int canvasWidth, ISlidingCellFactory<T> cellFactory) {
        // Scroll offsets run from getMinScrollX(), which is at most 0, up to 0. A negative offset
        // moves content left.
        this.mWidth = canvasWidth;
        this.cellFactory = cellFactory;
        cellCache = new SparseArray<T>();
    }

    /**
     * Initializes visible window. If it can be laid out, this calls {@link #reset()}
     * and lays out from the zero x-offset.
     */
    public void init() {
        if (canLayout()) {
            reset();
            // check & load
            int scrollX = clampAndLayout(0);
            // MAX_VALUE means no cell is visible at that offset, so the old offset is kept.
            if (Integer.MAX_VALUE != scrollX) {
                scrollOffset = scrollX;
            }
            // Lays out up to the next preload boundary past the visible range and updates the
            // minimum scroll.
            loadAround(16);
        }
    }

    /**
     * Scrolls visible window with <code>dx</code>. It checks the new scrolling
     * x-offset, then may update the minimum scrolling x-offset.
     *
     * @param dx X-crolling offset.
     */
    public void scrollBy(int dx) {
        if (canLayout()) {
            // check & load
            int scrollX = clampAndLayout(scrollOffset + dx);
            if (Integer.MAX_VALUE != scrollX) {
                scrollOffset = scrollX;
            }
            loadAround(16);
        }
    }

    private void loadAround(int interval) {
        // When everything is already loaded, minScroll is only computed here for a single-item
        // list. Longer lists got it during the preload that reached the last index.
        if (loadedIndex == getCount() - 1) {
            if (loadedIndex == 0) {
                T nImeCand = getCell(loadedIndex);
                if (nImeCand != null) {
                    minScroll = Math.min(0, mWidth - nImeCand.getEnd());
                }
            }
        } else {
            // Preload starts when fewer than `interval` loaded cells remain past endIndex. After
            // reset loadedIndex is 0, so init() always preloads when there is more than one item.
            if (loadedIndex - endIndex < interval) {
                // 剩余不足,预加载(interval)
                int halfIndex = endIndex % interval * 2;
                int preloadEndIdx;
                if (halfIndex <= interval) {
                    //未过半
                    preloadEndIdx = (endIndex / interval + 1) * interval;
                } else {
                    //过半
                    preloadEndIdx = ((endIndex - 1) / interval + 2) * interval;
                }
                // Capped at the last item.
                loadedIndex = Math.min(getCount() - 1, preloadEndIdx);
                // getCell(i) lays out and caches every cell up to i. The highest cell that lays
                // out sets minScroll, so the scroll range grows as cells load. For example, width
                // 1080 and end 2500 give -1420.
                for (int i = loadedIndex; i >= endIndex; i--) {
                    T nImeCand = getCell(i);
                    if (nImeCand != null) {
                        minScroll = Math.min(0, mWidth - nImeCand.getEnd());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Checks new scrolling x-offset. If it's out of range, clamp it. The method will
     * also check how many cells can be seen in the new scrolling x-offset.
     *
     * @param x New scrolling x-offset.
     * @return New scrolling x-offset. If can't layout this x-offset, return {@link Integer#MAX_VALUE}.
     */
    private int clampAndLayout(int x) {
        boolean found = false;
        // clamp the scroll x-offset
        if (x < getMinScrollX()) {
            x = getMinScrollX();
        } else if (x > getMaxScrollX()) {
            x = getMaxScrollX();
        }
        int itemCount = getCount();
        // check if it's forward (left to right) direction
        boolean forward = x <= scrollOffset;
        int index = forward ? startIndex : endIndex;
        // find the cells in the new position
        while (index < itemCount && index >= 0) {
            if (isCellVisible(index, x)) {
                if (!found) {
                    if (forward) {
                        startIndex = index;
                    } else {
                        endIndex = index;
                    }
                    found = true;
                }
                if (forward) {
                    endIndex = index;
                } else {
                    startIndex = index;
                }
            } else {
                // already found visible before, so we are done here
                if (found) {
                    break;
                }
            }
            if (forward) {
                index++;
            } else {
                index--;
            }
        }
        // If no cell is visible, startIndex and endIndex are left unchanged.
        return found ? x : Integer.MAX_VALUE;
    }

    private boolean isCellVisible(int index, int x) {
        T cell = getCell(index);
        if (cell != null) {
            // continue to find
            int tailPos = cell.getEnd() + x;
            int headPos = cell.getStart() + x;
            // Touching either edge counts as visible. For example, a cell spanning 1000 to 1200 at
            // offset -1100 sits from -100 to 100, so it is visible.
            if (tailPos >= 0 && headPos <= getWidth()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scroll position x offset. Set by {@link #scrollBy(int)} or {@link #init()}.
     *
     * @return The current scrolling x-offset.
     */
    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Finds a cell can handle touch point at <code>x</code>.
     *
     * @param x X-axis position.
     * @return The cell at the position, or null.
     */
    public T findCellAt(int x) {
        // A missing cell ends the search. Bounds are inclusive, so on a shared edge the earlier
        // cell wins.
        for (int i = startIndex; i <= endIndex; i++) {
            T item = getCell(i);
            if (item == null) {
                return null;
            }
            int s = item.getStart();
            int e = item.getEnd();
            if (x >= s + scrollOffset && x <= scrollOffset + e) {
                return item;
            }
        }
        return null;
    }

    /**
     * Gets all visible cell list, which can be used to draw.
     *
     * @return All visible cell list.
     */
    public List<T> getVisibleCells() {
        List<T> visibleItems = new ArrayList<T>();
        for (int i = startIndex; i <= endIndex; i++) {
            T item = getCell(i);
            if (item != null) {
                visibleItems.add(item);
            }
        }
        return visibleItems;
    }

    private boolean canLayout() {
        return getWidth() > 0 && getCount() > 0;
    }

    /**
     * Gets a cell representing <code>index</code> with position info.
     *
     * @param index Item index.
     * @return T representing cell.
     */
    private T getCell(int index) {
        T item;
        if (cellCache.get(index) != null) {
            item = cellCache.get(index);
        } else {
            int start = 0;
            // Layout continues from the nearest cached end: first the previous cell, else the cell
            // at endIndex, else position 0. If layout starts from endIndex and index is not past
            // it, nothing is laid out and the result can be null.
            int defStart = index - 1;
            if (defStart >= 0 && cellCache.get(defStart) != null) {
                start = cellCache.get(defStart).getEnd();
                defStart++;
            } else {
                defStart = endIndex;
                if (defStart >= 0 && cellCache.get(defStart) != null) {
                    start = cellCache.get(defStart).getEnd();
                    defStart++;
                } else {
                    defStart = 0;
                }
            }

            for (int i = defStart; i <= index; i++) {
                T textCell = createCell(i);
                if (textCell != null) {
                    // The returned value becomes the next cell's start. A value below the current
                    // start drops the cell: it is not cached and the start is unchanged.
                    int calculatedStart = textCell.layoutCell(start);
                    if (calculatedStart < start) {
                        continue;
                    }
                    cellCache.put(i, textCell);
                    start = calculatedStart;
                }
            }
            item = cellCache.get(index);
        }
        return item;
    }

    /**
     * Creates a cell without position info.
     *
     * @param index The cell index.
     * @return T representing cell.
     */
    public T createCell(int index) {
        // Returns null when the window cannot lay out. A cached instance is reused before the
        // factory is asked.
        if (!canLayout()) {
            return null;
        }
        return cellCache.get(index) != null ? cellCache.get(index) : cellFactory.getItem(index);
    }

    /**
     * Gets the visible window width. Set by constructor.
     *
     * @return The visible window width.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Gets the count of cells. Set by cell factory.
     *
     * @return The count of cells.
     */
    public int getCount() {
        // Read from the factory on every call, while the cache is only cleared by reset().
        return cellFactory.getItemCount();
    }

    @Override
    public String toString() {
        // getVisibleCells() can lay out and cache cells, so printing has side effects.
        return "SlidingVisibleWindow{" +
                "mStart=" + startIndex +
                ", mEnd=" + endIndex +
                ", mScroll=" + scrollOffset +
                ", visible=" + Arrays.toString(getVisibleCells().toArray()) +
                '}';
    }

    /**
     * Resets status, include cache, scrolling offset, start and end index.
     */
    public void reset() {
        // With the cache cleared, the next getCell() lays out again from position 0.
        startIndex = 0;
        endIndex = 0;
        scrollOffset = 0;
        loadedIndex = 0;
        minScroll = 0;
        cellCache.clear();
    }

    /**
     * Gets the minimum scrolling x-offset, set by position info.
     *
     * @return The minimum scrolling x-offset.
     */
    public int getMinScrollX() {
        return minScroll;
    }

    /**
     * Gets the maximum scrolling x-offset.
     *
     * @return The maximum scrolling x-offset.
     */
    public int getMaxScrollX() {
        // The first cell's start is pinned at the left edge, so content only scrolls left of its
        // initial position.
        return 0;
    }
}
