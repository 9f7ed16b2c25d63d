/*
 * Mutable integer point with value equality: it equals only another object of exactly the same
 * class with the same x and y.
 */
package com.baidu;

public class Point2 {

    public int x;
    public int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        Point2 other = (Point2) obj;
        if (x != other.x) {
            return false;
        }

        if (y != other.y) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines as 31 * (31 + x) + y, so (2, 3) gives 31 * 33 + 3 = 1026.
        final int prime = 31;
        int result = 1;
        result = prime * result + x;
        result = prime * result + y;
        return result;
    }

    @Override
    public String toString() {
        return "Point [x=" + x + ", y=" + y + "]";
    }
}
