/*
 * Lays out a batch of cells that fills a 4X4 page exactly, one 2x2 quadrant at a time. arrange
 * clears the occupancy grid and builds quadrant-ordered anchor lists. placeCells walks the cells
 * in order, asking findPosition for the first anchor that canPlace finds free, starting from the
 * previous same-size cell's anchor. positions is indexed like the input array, with null for any
 * cell that finds no room, and the page is built with no leftovers.
 */
package com.baidu.input.ime.keymap.emoji;

import java.util.Arrays;

public class PhenomenonArrangement implements IPageArrangement<EmojiCell> {
    /**
     * Kept from the last arrange call for toString.
     */
    private EmojiCell[] cells;
    /**
     * Parallel to cells: positions[i] is the anchor of cells[i], or null if it found none.
     */
    private Position[] positions;
    // Integer.MIN_VALUE marks a free slot, Integer.MIN_VALUE + 1 a slot covered by a larger cell,
    // any other value is the index of the cell placed there.
    private int[][] occupancy;
    private Position[] twoXTwoPositions;
    private Position[] oneXTwoPositions;
    private Position[] oneXOnePositions;
    
    public PhenomenonArrangement() {
        occupancy = new int[4][4];
    }

    @Override
    public IEmojiPage4X4 arrange(EmojiCell[] cells) {
        this.cells = cells;
        // positions is reallocated on every call and stays null for an empty batch.
        if(null != cells && 0 != cells.length) {
            positions = new Position[cells.length];
        } else {
            positions = null;
        }
        
        EmojiPageInfo4X4 result = null;
        // Returns null for a null or empty array; all slots start free so an earlier call's grid
        // does not carry over.
        if(null != cells && 0 != cells.length) {
            for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 4; ++j) {
                    occupancy[i][j] = Integer.MIN_VALUE;
                }
            }
            initPositions();
            placeCells(cells);
            
            // Cells are returned as given, including any without a position; the leftovers
            // argument is null.
            result = new EmojiPageInfo4X4(cells, positions, null);
        }
        
        return result;
    }
    
    /**
     * Every list visits the quadrants in the same order: both values 0..1, then first 0..1 with
     * second 2..3, then first 2..3 with second 0..1, then both 2..3. 2X2 anchors are the quadrant
     * corners, 1X2 anchors the two entries per quadrant with second value 0 or 2, and 1X1 anchors
     * the four slots of each quadrant.
     */
    private void initPositions() {
        twoXTwoPositions = new Position[4];
        oneXTwoPositions = new Position[8];
        oneXOnePositions = new Position[16];

        twoXTwoPositions[0] = new Position(0, 0);
        twoXTwoPositions[1] = new Position(0, 2);
        twoXTwoPositions[2] = new Position(2, 0);
        twoXTwoPositions[3] = new Position(2, 2);

        oneXTwoPositions[0] = new Position(0, 0);
        oneXTwoPositions[1] = new Position(1, 0);
        oneXTwoPositions[2] = new Position(0, 2);
        oneXTwoPositions[3] = new Position(1, 2);
        oneXTwoPositions[4] = new Position(2, 0);
        oneXTwoPositions[5] = new Position(3, 0);
        oneXTwoPositions[6] = new Position(2, 2);
        oneXTwoPositions[7] = new Position(3, 2);

        oneXOnePositions[0] = new Position(0, 0);
        oneXOnePositions[1] = new Position(0, 1);
        oneXOnePositions[2] = new Position(1, 0);
        oneXOnePositions[3] = new Position(1, 1);
        oneXOnePositions[4] = new Position(0, 2);
        oneXOnePositions[5] = new Position(0, 3);
        oneXOnePositions[6] = new Position(1, 2);
        oneXOnePositions[7] = new Position(1, 3);
        oneXOnePositions[8] = new Position(2, 0);
        oneXOnePositions[9] = new Position(2, 1);
        oneXOnePositions[10] = new Position(3, 0);
        oneXOnePositions[11] = new Position(3, 1);
        oneXOnePositions[12] = new Position(2, 2);
        oneXOnePositions[13] = new Position(2, 3);
        oneXOnePositions[14] = new Position(3, 2);
        oneXOnePositions[15] = new Position(3, 3);
    }
    
    /**
     * A cell with no free anchor, or of a type outside the three cases, keeps a null position.
     * Example: after three 1X1 cells take (0,0), (0,1) and (1,0), a 1X2 cell skips (0,0) and
     * (1,0), which are taken, and lands on (0,2).
     */
    private void placeCells(ICell[] cells) {
        Position startingPos = null; 
        Position startingTwoXTwo = null;
        Position startingOneXTwo = null;
        Position startingOneXOne = null;
        
        for(int i = 0; i < cells.length; ++i) {
            ICell cell = cells[i];
            switch(cell.getCellType()) {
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
            Position pos = findPosition(startingPos, cell.getCellType());
            if(null != pos) {
                positions[i] = pos;

                int row = pos.getY();
                int col = pos.getX();

                // Stores the input index at the anchor; the other covered slots get the covered
                // marker.
                occupancy[row][col] = i;
                switch(cell.getCellType()) {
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
            }
        }
    }

    /**
     * Checks each covered slot for the free marker, with no position-type rule; only the anchor is
     * range-checked, and the anchor lists keep the extra slots inside the grid.
     */
    private boolean canPlace(Position pos, CellType type) {
        boolean result = false;
        if (isInside(pos)) {
            int row = pos.getY();
            int col = pos.getX();
            switch (type) {
                case OneXOne:
                    if (Integer.MIN_VALUE == occupancy[row][col]) {
                        result = true;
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
        return result;
    }
    
    private boolean isInside(Position pos) {
        boolean result = false;
        if(null != pos) {
            int row = pos.getY();
            if(0 <= row && 4 > row) {
                int col = pos.getX();
                if(0 <= col && 4 > col) {
                    result = true;
                }
            } 
        }
        return result;
    
    }
    
    /**
     * Scans the size's list from pos onward, or from the start when pos is null, and returns the
     * first anchor canPlace accepts, or null. Because the scan never looks back, a cell cannot
     * take a free anchor listed before its same-size predecessor.
     */
    private Position findPosition(Position pos, CellType type) {
        int start = 0;
        Position[] positionsSet = null;
        
        switch(type) {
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
                start = -1;
                int start2 = 0;
                while (start2 < positionsSet.length) {
                    if (pos.equals(positionsSet[start2])) {
                        start = start2;
                        break;
                    }

                    ++start2;
                }
            }
        } else {
            // No list for this type, so no position is found.
            start = -1;
        }
        
        if(-1 != start) {
            while(start < positionsSet.length) {
                Position newPos = positionsSet[start];
                if(canPlace(newPos, type)) {
                    return newPos;
                }
                ++start;
            }
        }
        
        return null;
    }

    /**
     * positions may hold nulls for cells that found no room.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Page [cells=");
        builder.append(Arrays.toString(cells));
        builder.append(", positions=");
        builder.append(Arrays.toString(positions));
        builder.append("]");
        return builder.toString();
    }
}
