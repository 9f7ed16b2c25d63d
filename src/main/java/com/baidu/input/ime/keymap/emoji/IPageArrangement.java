/*
 * Turns one page's batch of cells into a laid-out 4X4 page.
 */
package com.baidu.input.ime.keymap.emoji;

public interface IPageArrangement<T extends EmojiCell> {
    public IEmojiPage4X4 arrange(T[] cells);
}
