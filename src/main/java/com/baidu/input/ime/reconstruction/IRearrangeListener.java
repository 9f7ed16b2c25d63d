package com.baidu.input.ime.reconstruction;

/**
 * Told by DraggableGridView when an icon is dragged from one position to another.
 */
public interface IRearrangeListener {
    void onRearrange(int from, int to);
}
