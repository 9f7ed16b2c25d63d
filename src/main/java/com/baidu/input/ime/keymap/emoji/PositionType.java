package com.baidu.input.ime.keymap.emoji;

/**
 * Where a cell must sit on its page; cells sort by ascending index.
 */
public enum PositionType {
    First(0),
    Common(1),
    Last(2);

    private final int index;

    PositionType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
