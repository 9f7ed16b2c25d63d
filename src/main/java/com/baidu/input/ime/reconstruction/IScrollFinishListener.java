package com.baidu.input.ime.reconstruction;

/**
 * Told by DraggableManager while the logo menu scrolls and when the scroll ends.
 */
public interface IScrollFinishListener {
    void update(int offset);

    void onFinishScroll();
}
