package com.baidu.input.ime.reconstruction;

/**
 * Marks a scrolling strategy of the logo menu.
 */
public interface IScrollView {
}
