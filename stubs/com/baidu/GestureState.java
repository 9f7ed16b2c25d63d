// Stand-in for the outside gesture state whose items GestureSequenceDetector matches: each item
// is a numbered touch area.
package com.baidu;

public class GestureState {

    public static class SequenceItem {
        private final int value;

        public SequenceItem(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }
}
