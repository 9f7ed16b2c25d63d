package com.baidu.input.ime.keymap.emoji;

/**
 * 4X4 emoji 页接口
 */
public interface IEmojiPage4X4 extends IEmojiPage {
    /**
     * @return 未能放入本页的格子
     */
    EmojiCell[] getLeftoverCells();
}
