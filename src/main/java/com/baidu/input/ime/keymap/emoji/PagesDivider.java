/*
 * Splits a list of emoji cells into consecutive 4X4 pages and lays each one out. divide repeatedly
 * asks takePage for the next batch, which it removes from a working list. A batch is either a set
 * of cells whose areas sum to exactly sixteen or, failing that, the longest leading run that fits.
 * Page picks a layout class from the batch's flags and returns the arranged page. That page's
 * leftovers go back to the head of the list, and the loop ends when the list is empty.
 */
package com.baidu.input.ime.keymap.emoji;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class PagesDivider<T extends EmojiCell> {
    /**
     * Runtime class used by createArray, since a generic T[] cannot be created directly.
     */
    private final Class<T> cellClass;
    
    public PagesDivider(Class<T> cellClass) {
        this.cellClass = cellClass;
    }

    /**
     * Returns null for null or empty input. beginIndex is passed unchanged to every takePage call.
     */
    public List<IEmojiPage4X4> divide(T[] cells, int beginIndex) {
        List<IEmojiPage4X4> result = null;
        if (null != cells && 0 != cells.length) {
            // A LinkedList copy, because takePage removes cells from it and leftovers are inserted
            // at its head.
            List<T> cellsForDivide = new LinkedList<T>();
            for (int i = 0; i < cells.length; ++i) {
                cellsForDivide.add(cells[i]);
            }
            result = new ArrayList<IEmojiPage4X4>();
            while (!cellsForDivide.isEmpty()) {
                Page page = takePage(cellsForDivide, 16,
                        beginIndex);
                if (null != page) {
                    IEmojiPage4X4 currPage = page.arrangeCells();
                    if (null != currPage) {
                        result.add(currPage);
                        EmojiCell[] leftovers = currPage.getLeftoverCells();
                        // return leftovers back to the cells for divide.
                        if (null != leftovers && 0 != leftovers.length) {
                            // Inserting at index 0 from the last leftover backwards keeps their
                            // order: leftovers a, b become the first two cells of the list.
                            for (int i = leftovers.length - 1; i >= 0; --i) {
                                cellsForDivide.add(0, (T) leftovers[i]);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * First sums areas in list order to learn whether all remaining cells fit within maxSpaces; if
     * they do, the whole list becomes one page. The chosen cells are removed from cells.
     */
    private Page takePage(List<T> cells, int maxSpaces, int beginIndex) {
        Page page = null;
        if (0 < maxSpaces && null != cells
                && 0 != cells.size()) {
            boolean phenomenon = false;
            boolean ordered = true;

            int index = 0;
            int counter = 0;
            while (index < cells.size()) {
                counter += cells.get(index).getCellType().getArea();
                if (counter > maxSpaces) {
                    phenomenon = true;
                    break;
                }

                ++index;
            }

            // Overflow: a depth-first search over cell indices, with a stack of chosen indices and
            // currSpaces as the room left. The first beginIndex cells are forced in and never
            // popped. Example with beginIndex 0 and areas 4,4,4,2,1,4: indices 0..4 leave 1 and
            // index 5 overshoots and is undone. The search then backs out of 4 and 3 in turn and
            // ends with 0,1,2,5 filling 16 exactly.
            if (phenomenon) {
                // search for a combination of cells that fills the page exactly
                Stack<Integer> newStack = new Stack<Integer>();
                int currSpaces = maxSpaces;
                int currIndex = 0;

                if (beginIndex > 0) {
                    currIndex = beginIndex > cells.size() ? cells.size()
                            : beginIndex;
                    for (int j = 0; j < currIndex; j++) {
                        EmojiCell ce = cells.get(j);
                        newStack.push(j);
                        currSpaces -= ce.getCellType().getArea();
                    }
                }
                
                boolean exactFit = false;
                if (currIndex < cells.size()) {
                    boolean done = false;
                    while (!done) {
                        EmojiCell cell = cells.get(currIndex);
                        newStack.push(currIndex);
                        currSpaces -= cell.getCellType().getArea();
                        if (0 == currSpaces) {
                            exactFit = true;
                            break;
                        } else if (0 > currSpaces) {
                            // Overshoot: undo this cell and go on with the next index.
                            int popIndex = newStack.pop().intValue();
                            currSpaces += cells.get(popIndex).getCellType()
                                    .getArea();
                            currIndex = popIndex;
                        }

                        currIndex += 1;
                        // Past the end: undo the latest free choice and resume after it; stop when
                        // only forced cells remain on the stack.
                        while (currIndex >= cells.size()) {
                            if (!newStack.isEmpty()
                                    && newStack.size() > beginIndex) {
                                int popIndex = newStack.pop();
                                currSpaces += cells.get(popIndex).getCellType()
                                        .getArea();
                                currIndex = popIndex + 1;
                            } else {
                                done = true;
                                break;
                            }
                        }

                        if (done) {
                            break;
                        }
                    }
                } else {
                    // beginIndex already covers every remaining cell, so the fit is exact only if
                    // they use all the room.
                    exactFit = 0 == currSpaces;
                }

                phenomenon = exactFit;

                if (phenomenon) {
                    T[] sortedCells = createArray(newStack.size());
                    // Stack indices ascend, so popping fills sortedCells from the back in list
                    // order and removes the highest index first, which keeps the lower indices
                    // still to be removed valid.
                    int newIndex = sortedCells.length - 1;
                    while (!newStack.isEmpty()) {
                        int popIndex = newStack.pop();
                        EmojiCell popCell = cells.get(popIndex);
                        sortedCells[newIndex] = (T) popCell;
                        --newIndex;
                        cells.remove(popIndex);
                        // ordered stays true only if every taken cell has PositionType.Common.
                        if (ordered) {
                            if (PositionType.Common != popCell.getPositionType()) {
                                ordered = false;
                            }
                        }
                    }

                    page = new Page(sortedCells, phenomenon, ordered, !cells.isEmpty());
                }
            }

            // No exact fit, or everything fits: take the longest leading run whose areas stay
            // within maxSpaces. Example: areas 4,4,4,2,1,4 total 15 after five cells and 19 with
            // the sixth, so five are taken.
            if (!phenomenon) {
                int newIndex = 0;
                int arraySize = cells.size();
                int spaceCounter = 0;
                while (newIndex < cells.size()) {
                    spaceCounter += cells.get(newIndex).getCellType().getArea();
                    if (spaceCounter > maxSpaces) {
                        arraySize = newIndex;
                        break;
                    }
                    ++newIndex;
                }

                T[] sortedCells = createArray(arraySize);
                // Removes from the back so the lower indices stay valid.
                newIndex = sortedCells.length - 1;
                while(newIndex >= 0) {
                    sortedCells[newIndex] = cells.get(newIndex);
                    cells.remove(newIndex);
                    if(ordered) {
                        if(PositionType.Common != sortedCells[newIndex].getPositionType()) {
                            ordered = false;
                        }
                    }
                    --newIndex;
                }
                
                // The last flag is true when cells remain after this page.
                page = new Page(sortedCells, phenomenon, ordered, !cells.isEmpty());
            }
        }

        return page;
    }
    
    private T[] createArray(int arraySize) {
        return (T[])Array.newInstance(cellClass, arraySize);
    }
    
    /**
     * Ordered batches (all Common) use PhenomenonArrangement for an exact fill and SwapArrangement
     * otherwise. Any other batch is sorted in place with EmojiCell.ORDER_COMPARATOR and laid out
     * by FixedPositionArrangement, which gets whether cells remain as its allowSparse flag.
     */
    class Page {
        public Page(T[] cells, boolean phenomenon, boolean ordered, boolean sparse) {
            this.cells = cells;
            this.isPhenomenon = phenomenon;
            this.isOrdered = ordered;
            this.allowSparse = sparse;
            
            if(ordered) {
                if (phenomenon) {
                    arrangement = new PhenomenonArrangement();
                } else {
                    arrangement = new SwapArrangement();
                }
            } else {
                Arrays.sort(this.cells, EmojiCell.ORDER_COMPARATOR);
                arrangement = new FixedPositionArrangement(allowSparse);
            }
        }
        
        T[] cells;
        boolean isPhenomenon;
        boolean isOrdered;
        boolean allowSparse;
        IPageArrangement<EmojiCell> arrangement;
        IEmojiPage4X4 page;
        
        /**
         * The constructor always sets arrangement, so this returns the result of arrange.
         */
        IEmojiPage4X4 arrangeCells() {
            return null == arrangement ? page : arrangement.arrange(cells);
        }
    }

}
