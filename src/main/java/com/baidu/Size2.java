/*
 * Mutable width and height pair with value equality on exact class and both fields; since there is
 * no constructor, both fields start at 0.
 */
package com.baidu;

public class Size2 {

    public int width;
    public int height;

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

        Size2 other = (Size2) obj;
        if (height != other.height) {
            return false;
        }

        if (width != other.width) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Height goes first: 31 * (31 + height) + width, so width 4 and height 2 give 1027.
        final int prime = 31;
        int result = 1;
        result = prime * result + height;
        result = prime * result + width;
        return result;
    }

    @Override
    public String toString() {
        return "Size [width=" + width + ", height=" + height + "]";
    }

}
