/*
 * Receives drag moves as start and end positions, and swipes as a position.
 */
package com.baidu.input.gamekeyboard.listener;

public interface IItemTouchListener {
    boolean onMove(int startPos, int endPos);

    void onItemSwiped(int position);
}
