/*
 * Holds the cells of one emoji page and its page number. clear unbinds every cell's rect,
 * drawRect, drawable and content and sets index to -1. It keeps the cell objects with their types,
 * desc and loaded flag, and does nothing when the array is null.
 */
package com.baidu.input.ime.keymap.emoji;

public class EmojiPageInfo implements IEmojiPage {

    private EmojiCell[] cells;
    private int pageIndex;

    public EmojiPageInfo(EmojiCell[] cells) {
        this.cells = cells;
    }

    @Override
    public EmojiCell[] getCells() {
        return cells;
    }

    @Override
    public void setCells(EmojiCell[] cells) {
        this.cells = cells;
    }

    @Override
    public final void clear() {
        if (cells != null) {
            for (EmojiCell c : cells) {
                c.rect = null;
                c.drawRect = null;
                c.drawable = null;
                c.content = null;
                c.index = -1;
            }
        }
    }

    /**
     * @see IEmojiPage#setPageIndex(int)
     */
    @Override
    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    /**
     * @see IEmojiPage#getPageIndex()
     */
    @Override
    public int getPageIndex() {
        return this.pageIndex;
    }

}
