/*
 * Lays a list of emoji cells of three sizes (2x2, 1x2, 1x1) onto a 4x4 page and returns each
 * cell's top-left position in the caller's order. arrange wraps each cell with its original index
 * and sorts by descending area. placeCells then fills the shared grid greedily, one slot list per
 * size. swapToSlots exchanges equally sized regions so that cells move back toward their original
 * index order. The grid stores sorted indices, and cellPositions is indexed by sorted position
 * until arrange remaps it by original index at the end.
 */
package com.baidu.input.ime.keymap.emoji;

import java.util.Arrays;

public class SwapArrangement implements IPageArrangement<EmojiCell> {

    /**
     * Pairs a cell with its index in the caller's array, so the original order survives sorting
     * and can drive the later swaps.
     */
    class IndexWrappedCell implements ICell, Comparable {

        final int index;

        final EmojiCell cell;

        @Override
        public int compareTo(Object another) {
            IndexWrappedCell other = (IndexWrappedCell) another;
            return this.compareArea(other);
        }

        public IndexWrappedCell(final int index, final EmojiCell cell) {
            this.index = index;
            this.cell = cell;
        }

        @Override
        public CellType getCellType() {
            return cell.getCellType();
        }

        // the cell with the bigger area sorts first, equal areas keep index order
        public int compareArea(IndexWrappedCell other) {
            // For example, if getArea gives 4 for this cell and 1 for the other, the result is 1 -
            // 4 = -3, so this cell sorts first.
            int result = other.getCellType().getArea()
                    - this.getCellType().getArea();

            if (0 == result) {
                // The index tie-break makes the sort deterministic and keeps cells of the same
                // area in the caller's order.
                result = this.index - other.index;
            }

            return result;
        }
    }

    private static final int SLOT_COUNT_HORIZONTAL = 4;

    private static final int SLOT_COUNT_VERTICAL = 4;

    /**
     * Grid value for a position no cell covers.
     */
    private static final int EMPTY = Integer.MIN_VALUE;

    /**
     * Grid value for a position covered by a multi-slot cell but not its top-left anchor. Both
     * markers are negative, so neither can equal a sorted index.
     */
    private static final int HIDDEN = -2147483647;

    private EmojiCell[] cells;

    /**
     * Indexed by sorted position while arranging and by original index after arrange remaps it. An
     * entry stays null for a cell that found no free slot.
     */
    private Position cellPositions[];

    private Position twoXTwoSlots[];

    private Position oneXTwoSlots[];

    private Position oneXOneSlots[];

    /**
     * grid[y][x] holds the sorted index of the cell anchored there, or EMPTY or HIDDEN.
     */
    private int grid[][] =
            new int[SLOT_COUNT_VERTICAL][SLOT_COUNT_HORIZONTAL];

    public SwapArrangement() {
        super();
    }

    /**
     * The slot lists are rebuilt on every arrange call. Wide and square cells anchor only on even
     * columns, and square cells only on even rows, so x + 1 and y + 1 stay inside the 4x4 grid.
     */
    private void initSlots() {
        // 0,0 0,2
        // 2,0 2,2
        twoXTwoSlots = new Position[4];

        // 0,0 0,2
        // 1,0 1,2
        // 2,0 2,2
        // 3,0 3,2
        oneXTwoSlots = new Position[8];

        // 0,0 0,1 0,2 0,3
        // 1,0 1,1 1,2 1,3
        // 2,0 2,1 2,2 2,3
        // 3,0 3,1 3,2 3,3
        oneXOneSlots = new Position[16];

        twoXTwoSlots[0] = new Position(0, 0);
        twoXTwoSlots[1] = new Position(0, 2);
        twoXTwoSlots[2] = new Position(2, 0);
        twoXTwoSlots[3] = new Position(2, 2);

        oneXTwoSlots[0] = new Position(0, 0);
        oneXTwoSlots[1] = new Position(0, 2);
        oneXTwoSlots[2] = new Position(1, 0);
        oneXTwoSlots[3] = new Position(1, 2);
        oneXTwoSlots[4] = new Position(2, 0);
        oneXTwoSlots[5] = new Position(2, 2);
        oneXTwoSlots[6] = new Position(3, 0);
        oneXTwoSlots[7] = new Position(3, 2);

        oneXOneSlots[0] = new Position(0, 0);
        oneXOneSlots[1] = new Position(0, 1);
        oneXOneSlots[2] = new Position(0, 2);
        oneXOneSlots[3] = new Position(0, 3);
        oneXOneSlots[4] = new Position(1, 0);
        oneXOneSlots[5] = new Position(1, 1);
        oneXOneSlots[6] = new Position(1, 2);
        oneXOneSlots[7] = new Position(1, 3);
        oneXOneSlots[8] = new Position(2, 0);
        oneXOneSlots[9] = new Position(2, 1);
        oneXOneSlots[10] = new Position(2, 2);
        oneXOneSlots[11] = new Position(2, 3);
        oneXOneSlots[12] = new Position(3, 0);
        oneXOneSlots[13] = new Position(3, 1);
        oneXOneSlots[14] = new Position(3, 2);
        oneXOneSlots[15] = new Position(3, 3);
    }

    private int getGridValue(Position p) {
        int y = p.getY();
        int x = p.getX();

        return grid[y][x];
    }

    private void setGridValue(Position p, int value) {
        int y = p.getY();
        int x = p.getX();

        grid[y][x] = value;
    }

    /**
     * Positions are returned in the order anchor, right, below, below-right. The swaps pair two
     * regions entry by entry, t with t, so both calls must produce the same order. Any type other
     * than the two wide shapes covers just p.
     */
    private Position[] getCoveredPositions(Position p, CellType cellType) {
        Position result[];

        switch (cellType) {
            case TwoXTwo:
                result = new Position[] {
                        p, new Position(p.getY(), p.getX() + 1),
                        new Position(p.getY() + 1, p.getX()),
                        new Position(p.getY() + 1, p.getX() + 1)
                };
                break;

            case OneXTwo:
                result = new Position[] {
                        p, new Position(p.getY(), p.getX() + 1)
                };
                break;

            default:
                result = new Position[] {
                        p
                };
        }

        return result;
    }

    /**
     * For each size in turn, each cell anchored on a slot of its own size is compared with cells
     * anchored on other slots of that size. It may trade places with an earlier slot whose anchor
     * has a larger original index. It may also trade with the later slot whose anchor has the
     * smallest smaller index. A trade happens only when the other region's anchored cells add up
     * exactly to the current cell's area.
     */
    private void swapToSlots(IndexWrappedCell sortedCells[]) {
        Position slots[][] = new Position[3][];
        CellType cellTypes[] = new CellType[3];
        slots[0] = twoXTwoSlots;
        slots[1] = oneXTwoSlots;
        slots[2] = oneXOneSlots;
        cellTypes[0] = CellType.TwoXTwo;
        cellTypes[1] = CellType.OneXTwo;
        cellTypes[2] = CellType.OneXOne;

        for (int i = 0; i < slots.length; i ++) {
            Position currentSlots[] = slots[i];
            CellType currentCellType = cellTypes[i];

            for (int j = 0; j < currentSlots.length; j ++) {
                Position currentOldSlot = currentSlots[j];
                int cellIndex = getGridValue(currentOldSlot);

                // The first EMPTY anchor ends the scan for this size, and later slots of the size
                // are not visited.
                if (EMPTY == cellIndex) {
                    break;
                }

                if (HIDDEN == cellIndex) {
                    continue;
                }

                IndexWrappedCell currentCell = sortedCells[cellIndex];

                // Only cells whose own size matches the slot list move in this pass. For example,
                // a 1x1 cell on a 1x2 slot anchor waits for the 1x1 pass.
                if (currentCellType != currentCell.getCellType()) {
                    continue;
                }

                Position newSlot = null;
                // the slot the current cell occupies, updated after the first swap
                Position currentSlot = currentOldSlot;

                // try to find a cell with a larger index in the previous slots
                for (int k = 0; k < j; k ++) {
                    Position oldSlotToTest = currentSlots[k];
                    int cellIndexToTest = getGridValue(oldSlotToTest);
                    int sumArea = 0;
                    Position coveredPositions[];

                    // Only the anchor at the earlier slot is compared by index. The other cells in
                    // that region count only toward the area sum.
                    if (EMPTY != cellIndexToTest
                            && HIDDEN != cellIndexToTest
                            && sortedCells[cellIndexToTest].index > currentCell.index) {
                        coveredPositions =
                                getCoveredPositions(oldSlotToTest,
                                        currentCellType);

                        for (Position coveredPosition : coveredPositions) {
                            int coveredCellIndex =
                                    getGridValue(coveredPosition);
                            if (EMPTY != coveredCellIndex
                                    && HIDDEN != coveredCellIndex) {
                                sumArea +=
                                        sortedCells[coveredCellIndex]
                                                .getCellType().getArea();
                            }
                        }

                        // The sum counts only anchors inside the region. A gap, or the hidden tail
                        // of a cell anchored outside, makes the sum too small, and a larger cell's
                        // anchor makes it too large.
                        if (currentCellType.getArea() == sumArea) {
                            Position arrangedCoveredPositions[] =
                                    getCoveredPositions(currentOldSlot,
                                            currentCellType);
                            // swap old slot and new slot
                            for (int t = 0; t < coveredPositions.length; t ++) {
                                // Before the two grid entries are exchanged, the cell leaving the
                                // earlier region is given the matching position in the current
                                // cell's region.
                                int tempCellIndex =
                                        getGridValue(coveredPositions[t]);
                                if (EMPTY != tempCellIndex
                                        && HIDDEN != tempCellIndex) {
                                    cellPositions[tempCellIndex] =
                                            arrangedCoveredPositions[t];
                                }

                                tempCellIndex =
                                        getGridValue(arrangedCoveredPositions[t]);
                                setGridValue(arrangedCoveredPositions[t],
                                        getGridValue(coveredPositions[t]));
                                setGridValue(coveredPositions[t], tempCellIndex);
                            }

                            cellPositions[cellIndex] = oldSlotToTest;
                            // Any later swap in the forward search must start from the slot the
                            // cell now occupies, not from where the scan found it.
                            currentSlot = oldSlotToTest;

                            // Only the first matching earlier slot is used.
                            break;
                        }
                    }
                }

                // try to find a cell with a smaller index in the next slots
                for (int k = j + 1; k < currentSlots.length; k ++) {
                    Position oldSlotToTest = currentSlots[k];
                    IndexWrappedCell cellToTest = null;

                    // Among later slots, the one whose anchor has the smallest original index
                    // below the current cell's becomes newSlot.
                    int cellIndexToTest = getGridValue(oldSlotToTest);
                    if (EMPTY != cellIndexToTest
                            && HIDDEN != cellIndexToTest) {
                        cellToTest = sortedCells[cellIndexToTest];

                        if (cellToTest.index < currentCell.index) {
                            // Checking against the best candidate first skips the area sum for
                            // slots that could not win.
                            if (null == newSlot
                                    || cellToTest.index < sortedCells[getGridValue(newSlot)].index) {
                                int sumArea = 0;
                                Position coveredPositions[] =
                                        getCoveredPositions(oldSlotToTest,
                                                currentCellType);
                                for (Position coveredPosition : coveredPositions) {
                                    int coveredCellIndex =
                                            getGridValue(coveredPosition);
                                    if (EMPTY != coveredCellIndex
                                            && HIDDEN != coveredCellIndex) {
                                        sumArea +=
                                                sortedCells[coveredCellIndex]
                                                        .getCellType().getArea();
                                    }
                                }

                                if (currentCellType.getArea() == sumArea) {
                                    if ((null == newSlot)
                                            || cellToTest.index < sortedCells[getGridValue(newSlot)].index) {
                                        newSlot = oldSlotToTest;
                                    }
                                }
                            }
                        }
                    } else if (EMPTY == cellIndexToTest) {
                        // Like the outer scan, an EMPTY anchor ends the forward search.
                        break;
                    }

                }

                // swap current cell with the cell of the smallest index found
                if (null != newSlot) {
                    // Say original indices are 0 and 1 for two 1x1 cells and 2 for a 1x2 cell, and
                    // a 1x2 area equals two 1x1 areas. The row is then placed as 2 2 0 1, and this
                    // swap turns it into 0 1 2 2.
                    Position arrangedCoveredPositions[] =
                            getCoveredPositions(newSlot, currentCellType);
                    Position coveredPositions[] =
                            getCoveredPositions(currentSlot, currentCellType);

                    for (int t = 0; t < arrangedCoveredPositions.length; t ++) {
                        int tempCellIndex =
                                getGridValue(arrangedCoveredPositions[t]);
                        if (EMPTY != tempCellIndex
                                && HIDDEN != tempCellIndex) {
                            cellPositions[tempCellIndex] =
                                    coveredPositions[t];
                        }

                        tempCellIndex = getGridValue(coveredPositions[t]);
                        setGridValue(coveredPositions[t],
                                getGridValue(arrangedCoveredPositions[t]));
                        setGridValue(arrangedCoveredPositions[t], tempCellIndex);
                    }

                    // The displaced cells already got their new positions inside the loop, so only
                    // the current cell is left to record.
                    cellPositions[cellIndex] = newSlot;
                }
            }
        }
    }

    /**
     * Each size resumes its search from the slot where the previous cell of that size landed. For
     * example, sorted [2x2, 1x2, 1x1] puts the 2x2 at (0,0) and the 1x2 at (0,2). The 1x1 skips
     * (0,0) to (1,1), which are taken or hidden, and lands at (1,2).
     */
    private void placeCells(ICell sortedCells[]) {
        Position previousTwoXTwoSlot = null;
        Position previousOneXTwoSlot = null;
        Position previousOneXOneSlot = null;

        for (int i = 0; i < sortedCells.length; i ++) {
            ICell currentCell = sortedCells[i];
            Position previousSlot = null;
            Position newSlot;

            switch (currentCell.getCellType()) {
                case TwoXTwo:
                    previousSlot = previousTwoXTwoSlot;
                    break;

                case OneXTwo:
                    previousSlot = previousOneXTwoSlot;
                    break;

                case OneXOne:
                    previousSlot = previousOneXOneSlot;
                    break;
            }

            // A null result leaves the cell unplaced: its cellPositions entry stays null and the
            // grid is unchanged.
            newSlot = findFreeSlot(previousSlot, currentCell.getCellType());

            if (null != newSlot) {
                cellPositions[i] = newSlot;
                int y = newSlot.getY();
                int x = newSlot.getX();
                // The anchor stores the sorted index i, which is why swapToSlots looks up
                // sortedCells with grid values.
                grid[y][x] = i;

                switch (currentCell.getCellType()) {
                    case TwoXTwo:
                        grid[y][x + 1] = HIDDEN;
                        grid[y + 1][x] = HIDDEN;
                        grid[y + 1][x + 1] = HIDDEN;
                        previousTwoXTwoSlot = newSlot;
                        break;

                    case OneXTwo:
                        grid[y][x + 1] = HIDDEN;
                        previousOneXTwoSlot = newSlot;
                        break;

                    case OneXOne:
                        previousOneXOneSlot = newSlot;
                        break;
                }
            }
        }
    }

    /**
     * Only the anchor is bounds-checked. The extra cells of wide and square shapes stay in range
     * only because the slot lists anchor them on even columns and rows.
     */
    private boolean canPlace(Position p, CellType cellType) {
        boolean result = false;

        if (isInBounds(p)) {
            int y = p.getY();
            int x = p.getX();

            switch (cellType) {
                case TwoXTwo:
                    if (EMPTY == grid[y][x]
                            && EMPTY == grid[y][x + 1]
                            && EMPTY == grid[y + 1][x]
                            && EMPTY == grid[y + 1][x + 1]) {
                        result = true;
                    }
                    break;

                case OneXTwo:
                    if (EMPTY == grid[y][x]
                            && EMPTY == grid[y][x + 1]) {
                        result = true;
                    }
                    break;

                case OneXOne:
                    if (EMPTY == grid[y][x]) {
                        result = true;
                    }
                    break;
            }
        }

        return result;
    }

    private boolean isInBounds(Position p) {
        boolean result = false;

        if (null != p) {
            int y = p.getY();
            int x = p.getX();

            if (y >= 0 && y < SLOT_COUNT_VERTICAL
                    && x >= 0 && x < SLOT_COUNT_HORIZONTAL) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The scan begins at the slot equal to after, which is occupied and so fails canPlace, and
     * continues forward. A null after starts the scan at the first slot.
     */
    private Position findFreeSlot(final Position after,
            final CellType cellType) {
        Position freeSlot = null;
        Position availableSlots[] = null;
        boolean startToFind = false;
        int i = 0;

        switch (cellType) {
            case TwoXTwo:
                availableSlots = twoXTwoSlots;
                break;

            case OneXTwo:
                availableSlots = oneXTwoSlots;
                break;

            case OneXOne:
                availableSlots = oneXOneSlots;
                break;
        }

        if (null == availableSlots
                || 0 == availableSlots.length) {
            // A type outside the three sizes has no slot list, so startToFind stays false and the
            // method returns null.
            i = -1;
        } else {
            if (null == after) {
                startToFind = true;
            } else {
                // If after matches no slot in the list, startToFind stays false and no slot is
                // returned.
                for (i = 0; i < availableSlots.length; i ++) {
                    if (after.equals(availableSlots[i])) {
                        startToFind = true;
                        break;
                    }
                }
            }
        }

        if (startToFind) {
            for (; i < availableSlots.length; i ++) {
                Position p = availableSlots[i];
                if (canPlace(p, cellType)) {
                    freeSlot = p;
                    break;
                }
            }
        }

        return freeSlot;
    }

    @Override
    public String toString() {
        return "Page [cells="
                + Arrays.toString(cells) + ", positions="
                + Arrays.toString(cellPositions) + "]";
    }

    @Override
    public IEmojiPage4X4 arrange(EmojiCell[] cells) {
        this.cells = cells;

        // For a null or empty array, cellPositions is set to null and arrange returns null.
        if (null == cells || cells.length == 0) {
            cellPositions = null;
        } else {
            cellPositions = new Position[cells.length];
        }

        IEmojiPage4X4 page = null;

        if (null != cells && cells.length != 0) {
            // initialize the empty page grid
            for (int i = 0; i < SLOT_COUNT_VERTICAL; i ++) {
                for (int j = 0; j < SLOT_COUNT_HORIZONTAL; j ++) {
                    grid[i][j] = EMPTY;
                }
            }

            // The grid is reset above and the slots are rebuilt, so every call starts from an
            // empty page.
            initSlots();

            // IndexWrappedCell.compareTo sorts the cells by descending cell area.
            IndexWrappedCell sortedCells[] =
                    new IndexWrappedCell[cells.length];
            for (int i = 0; i < cells.length; i ++) {
                sortedCells[i] = new IndexWrappedCell(i, cells[i]);
            }

            // Sorting must come first, because placement fills larger cells before smaller ones
            // and swapping reads the grid that placement produced.
            Arrays.sort(sortedCells);
            placeCells(sortedCells);
            swapToSlots(sortedCells);

            // A copy is needed because the remap writes back into cellPositions, and later reads
            // would otherwise see entries already overwritten.
            Position tempPositions[] = new Position[cellPositions.length];
            for (int i = 0; i < tempPositions.length; i ++) {
                tempPositions[i] = cellPositions[i];
            }

            for (int i = 0; i < sortedCells.length; i ++) {
                IndexWrappedCell cell = sortedCells[i];
                // For example, if sortedCells[0].index is 2, the position found for the first
                // sorted cell becomes cellPositions[2].
                cellPositions[cell.index] = tempPositions[i];
            }

            // Cells and positions now share the caller's indexing, so cellPositions[i] is where
            // cells[i] sits.
            EmojiPageInfo4X4 page4X4 =
                    new EmojiPageInfo4X4(cells, cellPositions, null);
            page = page4X4;
        }

        return page;
    }

}
