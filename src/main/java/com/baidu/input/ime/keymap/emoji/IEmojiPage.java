package com.baidu.input.ime.keymap.emoji;

/**
 * Holds the cells of one emoji page together with a page index.
 */
public interface IEmojiPage {
    /**
     * 设置接口
     * @param cells
     */
    void setCells(EmojiCell[] cells);

    /**
     * 取得接口
     * @return EmojiCell[]
     */
    EmojiCell[] getCells();

    int getPageIndex();

    /**
     * 重置emoji数据
     */
    void clear();
    
    void setPageIndex(int index);
}
