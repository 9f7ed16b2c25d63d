/*
 * Holds the four edge values and the height of a search edit box, copied from the active keymap's
 * instance and then overwritten by ini fields.
 */
package com.baidu.input.ime.params;

/**
 * search edit style params.
 *
 */
public class SearchEditParam extends IniParam {

    private int bottom;
    private int right;
    private int top;
    private int left;
    /**
     * applyField never sets this; it only takes the source instance's value in the constructor.
     */
    private int height;

    @Override
    public void applyField(int fieldId, byte[] array, int length) {
        // Ids 6, 7, 148 and 149 set left, top, right and bottom; other ids are ignored. Each value
        // is cast to short, so 40000 wraps to -25536.
        switch (fieldId) {
            case 6:
                left = (short) parseDecimal(array, length);
                break;
            case 149:
                bottom = (short) parseDecimal(array, length);
                break;
            case 148:
                right = (short) parseDecimal(array, length);
                break;
            case 7:
                top = (short) parseDecimal(array, length);
                break;
            default:
                break;
        }
    }

    /**
     * Starts from KeymapLoader.activeInstance.searchEdit when present, copying the four edges and the
     * height.
     */
    public SearchEditParam() {
        if (KeymapLoader.activeInstance == null) {
            return;
        }
        SearchEditParam source = KeymapLoader.activeInstance.searchEdit;
        if (source == null) {
            return;
        }
        left = source.getLeft();
        top = source.getTop();
        right = source.getRight();
        bottom = source.getBottom();
        height = source.getHeight();
    }
    
    /**
     * @return the left
     */
    public int getLeft() {
        return left;
    }

    /**
     * @return the top
     */
    public int getTop() {
        return top;
    }

    /**
     * @return the right
     */
    public int getRight() {
        return right;
    }

    /**
     * @return the bottom
     */
    public int getBottom() {
        return bottom;
    }

    public int getHeight() {
        return height;
    }
}
