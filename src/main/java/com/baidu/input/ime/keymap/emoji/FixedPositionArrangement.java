/*
 * Lays a batch of emoji cells of sizes 1X1, 1X2 and 2X2 onto a four-by-four page, keeping the
 * cells' given order within each size. arrange clears the occupancy grid and rebuilds the
 * candidate anchor lists. placeCells then walks the cells and asks findPosition for the next
 * anchor that canPlace accepts; cells that find none are collected as leftovers. A final pass
 * relabels some First-type 1X1 cells as TwoXOne when isStranded sees a lone free slot under them.
 * The placed cells, their anchors and the leftovers go into one EmojiPageInfo4X4.
 */
package com.baidu.input.ime.keymap.emoji;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FixedPositionArrangement implements IPageArrangement<EmojiCell> {
    // Integer.MIN_VALUE marks a free slot, Integer.MIN_VALUE + 1 a slot covered by a larger cell,
    // any other value is the index of the cell placed there.
    private int[][] occupancy;
    /**
     * placedCells and placedPositions grow in step, so entry k of one belongs to entry k of the
     * other; these lists and unplacedCells are only appended to, and PagesDivider.Page builds a
     * fresh instance for each page.
     */
    private List<EmojiCell> placedCells;
    private List<Position> placedPositions;
    /**
     * Also read by canPlace: once any cell has gone unplaced, no later Last-type 1X1 cell is
     * accepted.
     */
    private List<EmojiCell> unplacedCells;
    /**
     * Anchor lists per size, rebuilt by initPositions on every arrange call and scanned in list
     * order by findPosition.
     */
    private Position[] twoXTwoPositions;
    private Position[] oneXTwoPositions;
    private Position[] oneXOnePositions;
    /**
     * When true, a Last-type 1X1 cell is never placed; PagesDivider.Page sets it when cells remain
     * after this page.
     */
    private boolean allowSparse;

    public FixedPositionArrangement(boolean allowSparse) {
        occupancy = new int[4][4];
        placedCells = new ArrayList<EmojiCell>();
        placedPositions = new ArrayList<Position>();
        unplacedCells = new ArrayList<EmojiCell>();
        this.allowSparse = allowSparse;
    }

    /**
     * Returns null for a null or empty array. Otherwise every slot is first marked free, so no
     * placement from an earlier call blocks this one.
     */
    @Override
    public IEmojiPage4X4 arrange(EmojiCell[] cells) {
        EmojiPageInfo4X4 result = null;
        if (null != cells && 0 != cells.length) {
            for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 4; ++j) {
                    occupancy[i][j] = Integer.MIN_VALUE;
                }
            }
            // The anchor lists must exist before placeCells, which reads them through
            // findPosition.
            initPositions();
            placeCells(cells);
            // Each list is copied to an array only when non-empty, so a page with nothing placed
            // or nothing left over carries null rather than an empty array.
            EmojiCell[] calcCells = null;
            if (null != placedCells && 0 != placedCells.size()) {
                calcCells = new EmojiCell[placedCells.size()];
                placedCells.toArray(calcCells);
            }
            Position[] calcPositions = null;
            if (null != placedPositions && 0 != placedPositions.size()) {
                calcPositions = new Position[placedPositions.size()];
                placedPositions.toArray(calcPositions);
            }

            EmojiCell[] leftovers = null;
            if (null != unplacedCells && 0 != unplacedCells.size()) {
                leftovers = new EmojiCell[unplacedCells.size()];
                unplacedCells.toArray(leftovers);
            }

            // Runs after every cell is placed, so isStranded judges against the final grid;
            // calcPositions[i] matches calcCells[i] because both lists grew together. Example: a
            // First-type 1X1 at row 0, column 0, with the slot below free and the slot two rows
            // down taken, becomes TwoXOne. The occupancy grid itself is not changed.
            if (null != calcCells && 0 != calcCells.length) {
                for (int i = 0; i < calcCells.length; ++i) {
                    EmojiCell cell = calcCells[i];
                    if (null != cell && CellType.OneXOne == cell.getCellType()
                            && PositionType.First == cell.getPositionType()) {
                        if (isStranded(calcPositions[i])) {
                            cell.cellType = CellType.TwoXOne;
                        }
                    }
                }
            }

            result = new EmojiPageInfo4X4(calcCells, calcPositions,
                    leftovers);
        }

        return result;
    }

    /**
     * 2X2 anchors are all nine pairs with both values 0..2, 1X2 anchors have a first value 0..3
     * and a second 0..2, and 1X1 anchors cover all sixteen slots; these bounds keep the extra
     * slots a cell covers inside the grid, since canPlace range-checks only the anchor.
     */
    private void initPositions() {
        twoXTwoPositions = new Position[9];
        oneXTwoPositions = new Position[12];
        oneXOnePositions = new Position[16];

        twoXTwoPositions[0] = new Position(0, 0);
        twoXTwoPositions[1] = new Position(0, 1);
        twoXTwoPositions[2] = new Position(0, 2);
        twoXTwoPositions[3] = new Position(1, 0);
        twoXTwoPositions[4] = new Position(1, 1);
        twoXTwoPositions[5] = new Position(1, 2);
        twoXTwoPositions[6] = new Position(2, 0);
        twoXTwoPositions[7] = new Position(2, 1);
        twoXTwoPositions[8] = new Position(2, 2);

        oneXTwoPositions[0] = new Position(0, 0);
        oneXTwoPositions[1] = new Position(0, 1);
        oneXTwoPositions[2] = new Position(0, 2);
        oneXTwoPositions[3] = new Position(1, 0);
        oneXTwoPositions[4] = new Position(1, 1);
        oneXTwoPositions[5] = new Position(1, 2);
        oneXTwoPositions[6] = new Position(2, 0);
        oneXTwoPositions[7] = new Position(2, 1);
        oneXTwoPositions[8] = new Position(2, 2);
        oneXTwoPositions[9] = new Position(3, 0);
        oneXTwoPositions[10] = new Position(3, 1);
        oneXTwoPositions[11] = new Position(3, 2);

        oneXOnePositions[0] = new Position(0, 0);
        oneXOnePositions[1] = new Position(0, 1);
        oneXOnePositions[2] = new Position(0, 2);
        oneXOnePositions[3] = new Position(0, 3);
        oneXOnePositions[4] = new Position(1, 0);
        oneXOnePositions[5] = new Position(1, 1);
        oneXOnePositions[6] = new Position(1, 2);
        oneXOnePositions[7] = new Position(1, 3);
        oneXOnePositions[8] = new Position(2, 0);
        oneXOnePositions[9] = new Position(2, 1);
        oneXOnePositions[10] = new Position(2, 2);
        oneXOnePositions[11] = new Position(2, 3);
        oneXOnePositions[12] = new Position(3, 0);
        oneXOnePositions[13] = new Position(3, 1);
        oneXOnePositions[14] = new Position(3, 2);
        oneXOnePositions[15] = new Position(3, 3);
    }

    /**
     * Cells are taken in array order. For each size the search resumes at the anchor of the
     * previous cell of that size, so a cell never lands on an earlier list entry than its
     * same-size predecessor; for example, two 1X1 cells on an empty grid take the first two 1X1
     * anchors.
     */
    private void placeCells(EmojiCell[] cells) {
        Position startingPos = null;
        Position startingTwoXTwo = null;
        Position startingOneXTwo = null;
        Position startingOneXOne = null;

        for (int i = 0; i < cells.length; ++i) {
            EmojiCell cell = cells[i];
            // Types without a case here leave startingPos at its previous value; findPosition has
            // no list for them and returns null, so they become leftovers.
            switch (cell.getCellType()) {
                case OneXOne:
                    startingPos = startingOneXOne;
                    break;
                case OneXTwo:
                    startingPos = startingOneXTwo;
                    break;
                case TwoXTwo:
                    startingPos = startingTwoXTwo;
                    break;
            }
            Position pos = findPosition(startingPos, cell.getCellType(),
                    cell.getPositionType());
            if (null != pos) {
                placedCells.add(cells[i]);
                placedPositions.add(pos);

                int row = pos.getY();
                int col = pos.getX();

                // i is the index in cells, not in placedCells; the other slots a larger cell
                // covers get the covered marker below.
                occupancy[row][col] = i;
                switch (cell.getCellType()) {
                    case OneXOne:
                        startingOneXOne = pos;
                        break;
                    case OneXTwo:
                        occupancy[row][col + 1] = Integer.MIN_VALUE + 1;
                        startingOneXTwo = pos;
                        break;
                    case TwoXTwo:
                        occupancy[row][col + 1] = Integer.MIN_VALUE + 1;
                        occupancy[row + 1][col] = Integer.MIN_VALUE + 1;
                        occupancy[row + 1][col + 1] = Integer.MIN_VALUE + 1;
                        startingTwoXTwo = pos;
                        break;
                }
            } else {
                // Cells that fit nowhere keep their input order in unplacedCells.
                unplacedCells.add(cells[i]);
            }

        }
    }

    /**
     * True only if every slot the cell would cover is free. Only the anchor is range-checked, so
     * the anchor lists must keep multi-slot cells inside the grid.
     */
    private boolean canPlace(Position pos, CellType type,
            PositionType positionType) {
        boolean result = false;

        if (null != pos) {
            int row = pos.getY();
            int col = pos.getX();

            boolean sparse = false;

            if (0 <= row && 4 > row
                    && 0 <= col && 4 > col) {
                switch (type) {
                    case OneXOne:
                        if (Integer.MIN_VALUE == occupancy[row][col]) {

                            // A Last-type 1X1 cell is accepted only when allowSparse is false, no
                            // cell has gone unplaced, and every slot from this row down and this
                            // column rightward is free. Example: at row 2, column 1 it scans rows
                            // 2..3 and columns 1..3, and is refused if any of those six slots is
                            // taken.
                            if (PositionType.Last == positionType) {
                                if (!allowSparse && unplacedCells.isEmpty()) {
                                    for (int i = row; i < 4; ++i) {
                                        for (int j = col; j < 4; ++j) {
                                            if (Integer.MIN_VALUE != occupancy[i][j]) {
                                                sparse = true;
                                                break;
                                            }
                                        }

                                        if (sparse) {
                                            break;
                                        }
                                    }
                                } else {
                                    // With allowSparse set or a leftover already present, a
                                    // Last-type 1X1 cell is refused at every anchor.
                                    sparse = true;
                                }
                            }

                            if (!sparse) {
                                result = true;
                            }
                        }
                        break;
                    case OneXTwo:
                        if (Integer.MIN_VALUE == occupancy[row][col]) {
                            if (Integer.MIN_VALUE == occupancy[row][col
                                    + 1]) {
                                result = true;
                            }
                        }
                        break;
                    case TwoXTwo:
                        if (Integer.MIN_VALUE == occupancy[row][col]) {
                            if (Integer.MIN_VALUE == occupancy[row][col
                                    + 1]) {
                                if (Integer.MIN_VALUE == occupancy[row
                                        + 1][col]) {
                                    if (Integer.MIN_VALUE == occupancy[row
                                            + 1][col
                                            + 1]) {
                                        result = true;
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
        return result;
    }
    
    /**
     * True when the slot directly below is free and either the slot two rows below or the slot
     * below and to the right holds a cell index or the covered marker. Neighbours outside the grid
     * count as unoccupied, so a cell in the bottom row is never stranded, nor is one in row 2
     * whose lower-right neighbour is free.
     */
    private boolean isStranded(Position position) {
        boolean result = false;
        
        if(isInside(position)) {
            int row = position.getY();
            int col = position.getX();
            
            //bottom1
            Position b1 = new Position(row + 1, col);
            if(isInside(b1) && Integer.MIN_VALUE == occupancyAt(b1)) {
                //bottom2
                Position b2 = new Position(row + 2, col);
                //bottom-right
                Position br = new Position(row + 1, col + 1);
                if((isInside(b2) && Integer.MIN_VALUE != occupancyAt(b2))
                        || (isInside(br) && Integer.MIN_VALUE != occupancyAt(br))) {
                    result = true;
                }
            }
        }
        
        return result;
    }
    
    private boolean isInside(Position position) {
        boolean result = false;
        if(null != position) {
            int row = position.getY();
            if(0 <= row && 4 > row) {
                int col = position.getX();
                if(0 <= col && 4 > col) {
                    result = true;
                }
            } 
        }
        return result;
    }

    /**
     * No bounds check; callers test isInside first.
     */
    private int occupancyAt(Position position) {
        int row = position.getY();
        int col = position.getX();
        
        return occupancy[row][col];
    }

    /**
     * Returns the first anchor that canPlace accepts, scanning the size's list from pos onward, or
     * null when none does. pos itself is tried first; it is normally held by the previous
     * same-size cell, so the scan moves on.
     */
    private Position findPosition(Position pos, CellType type,
            PositionType positionType) {
        int start = 0;
        Position[] positionsSet = null;

        switch (type) {
            case OneXOne:
                positionsSet = oneXOnePositions;
                break;
            case OneXTwo:
                positionsSet = oneXTwoPositions;
                break;
            case TwoXTwo:
                positionsSet = twoXTwoPositions;
                break;
        }

        if (null != positionsSet && 0 != positionsSet.length) {
            // without a previous position the search starts at the first slot
            if (null != pos) {
                // pos comes from this same list, so the equals scan finds it; otherwise start
                // stays -1 and null is returned.
                start = -1;
                int start2 = 0;
                while (start2 < positionsSet.length) {
                    if (pos.equals(positionsSet[start2])) {
                        start = start2;
                        break;
                    }

                    start2++;
                }
            }
        } else {
            // No list exists for this size, so no position can be found.
            start = -1;
        }

        if (-1 != start) {
            while (start < positionsSet.length) {
                Position newPos = positionsSet[start];
                if (canPlace(newPos, type, positionType)) {
                    return newPos;
                }
                start++;
            }
        }

        return null;
    }

    /**
     * Shows only placed cells and their anchors; leftovers are not included.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Page [cells=");
        builder.append(Arrays.toString(placedCells.toArray()));
        builder.append(", positions=");
        builder.append(Arrays.toString(placedPositions.toArray()));
        builder.append("]");
        return builder.toString();
    }

}
