package com.android.inputmethod.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys near each cell of a grid laid over the keyboard: a key is near a cell when its hit box
 * comes within the search distance of the cell.
 */
public class ProximityInfo2 {
    private static final int GRID_WIDTH = 16;
    private static final int GRID_HEIGHT = 5;
    private static final Key2[] EMPTY = new Key2[0];

    private final int mCellWidth;
    private final int mCellHeight;
    private final Key2[][] mGridNeighbors;

    public ProximityInfo2(int keyboardWidth, int keyboardHeight, int mostCommonKeyWidth,
            List<Key2> keys) {
        mCellWidth = Math.max(1, (keyboardWidth + GRID_WIDTH - 1) / GRID_WIDTH);
        mCellHeight = Math.max(1, (keyboardHeight + GRID_HEIGHT - 1) / GRID_HEIGHT);
        mGridNeighbors = new Key2[GRID_WIDTH * GRID_HEIGHT][];
        int searchDistance = mostCommonKeyWidth * 6 / 5;
        for (int i = 0; i < mGridNeighbors.length; i++) {
            int left = (i % GRID_WIDTH) * mCellWidth;
            int top = (i / GRID_WIDTH) * mCellHeight;
            List<Key2> near = new ArrayList<>();
            for (Key2 key : keys) {
                if (!key.isSpacer() && key.getHitBox().left - searchDistance < left + mCellWidth
                        && key.getHitBox().right + searchDistance > left
                        && key.getHitBox().top - searchDistance < top + mCellHeight
                        && key.getHitBox().bottom + searchDistance > top) {
                    near.add(key);
                }
            }
            mGridNeighbors[i] = near.toArray(EMPTY);
        }
    }

    public Key2[] getNearestKeys(int x, int y) {
        if (x < 0 || y < 0) {
            return EMPTY;
        }
        int column = x / mCellWidth;
        int row = y / mCellHeight;
        if (column >= GRID_WIDTH || row >= GRID_HEIGHT) {
            return EMPTY;
        }
        return mGridNeighbors[row * GRID_WIDTH + column];
    }
}
