/*
 * Tracks five tap timestamps and matches a list of sequence items against a fixed table of sorted
 * integer sequences. A match is accepted only when the table position plus one equals the
 * requested index. That index is then reported to a static listener shared by every instance.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.Arrays;

public class GestureSequenceDetector {

    private static long timeoutMs = 500;
    public static SequenceMatchListener onMatchListener;

    private long firstTapTime = 0;
    private long secondTapTime = 0;
    private long thirdTapTime = 0;
    private long fourthTapTime = 0;
    private long fifthTapTime = 0;

    /**
     * Rows must be sorted in ascending order because the input is sorted before comparing; row i
     * has id i+1, so {1,3} is id 3.
     */
    private static final int[][] sequences = {
            {2},
            {1,4},
            {1,3},
            {7},
            {6},
            {1,5}
    };

    public void setFirstTap(boolean isDown) {
        firstTapTime = updateTimestamp(isDown, firstTapTime);
    }

    public void setSecondTap(boolean isDown) {
        secondTapTime = updateTimestamp(isDown, secondTapTime);
    }

    public void setFifthTap(boolean isDown) {
        fifthTapTime = updateTimestamp(isDown, fifthTapTime);
    }

    public void setThirdTap(boolean isDown) {
        thirdTapTime = updateTimestamp(isDown, thirdTapTime);
    }

    public void setFourthTap(boolean isDown) {
        fourthTapTime = updateTimestamp(isDown, fourthTapTime);
    }

    // Stamps the current time while down; clears the stamp once it is older than the timeout.
    private long updateTimestamp(boolean isDown, long initial) {
        long next = initial;
        if (isDown) {
            next = System.currentTimeMillis();
        } else {
            // The check is strictly later: with a stamp at 1000 and the 500 ms timeout, a release
            // at 1500 keeps the stamp and one at 1501 clears it to 0.
            if (initial != 0 && System.currentTimeMillis() > (initial + timeoutMs)) {
                next = 0;
            }
        }
        return next;
    }

    public void reset() {
        fourthTapTime = 0L;
        thirdTapTime = 0L;
        secondTapTime = 0L;
        fifthTapTime = 0L;
        firstTapTime = 0L;
    }

    public boolean matches(ArrayList<GestureState.SequenceItem> rect, int index) {
        if (rect != null) {
            return matchSequence(rect, index);
        }

        return false;
    }

    private boolean matchSequence(ArrayList<GestureState.SequenceItem> rect, int index) {
        // A null item leaves a 0 here, and no row contains 0, so such a list never matches; an
        // empty list matches no row either.
        int[] raw = new int[rect.size()];

        for (int i = 0; i < rect.size(); i++) {
            GestureState.SequenceItem item = rect.get(i);
            if (item != null) {
                raw[i] = item.toInt();
            }
        }

        Arrays.sort(raw);
        // For example, items whose toInt values are 4 and 1 sort to {1,4}, which is row 1, so only
        // index 2 matches; the listener is called before true is returned.
        if (findSequenceIndex(raw) >= 0 && (findSequenceIndex(raw) + 1) == index) {
            if (onMatchListener != null) {
                onMatchListener.onSequenceMatched(index);
            }
            return true;
        }

        return false;
    }

    private int findSequenceIndex(int[] raw) {
        int matchIndex = -1;

        // Returns the first row that matches in length and in every element, or -1.
        for (int i = 0; i< sequences.length; i++) {
            if (raw.length != sequences[i].length) {
                continue;
            }

            boolean hasDiff = false;
            for (int j = 0; j < sequences[i].length; j++) {
                if (raw[j] != sequences[i][j]) {
                    hasDiff = true;
                    break;
                }
            }

            if (!hasDiff) {
                matchIndex = i;
                break;
            }
        }

        return matchIndex;
    }

}
