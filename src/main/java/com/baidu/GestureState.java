package com.baidu;

/**
 * Holds the item types that GestureSequenceDetector matches against its fixed sequences.
 */
public class GestureState {

    /**
     * One step of a gesture; the value is the step's number in the detector's sequences.
     */
    public static final class SequenceItem {
        private final int value;

        public SequenceItem(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }
}
