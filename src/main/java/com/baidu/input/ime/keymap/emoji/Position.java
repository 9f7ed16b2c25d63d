package com.baidu.input.ime.keymap.emoji;

/**
 * A cell slot in an emoji page grid; built as (row, column), read back as y (row) and x (column).
 */
public final class Position {
    private final int y;
    private final int x;

    public Position(int y, int x) {
        this.y = y;
        this.x = x;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Position)) {
            return false;
        }
        Position other = (Position) o;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        return 31 * y + x;
    }
}
