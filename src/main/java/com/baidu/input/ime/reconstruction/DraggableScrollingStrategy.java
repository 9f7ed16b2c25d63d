/*
 * Class that implements IScrollView and declares no members of its own.
 */
package com.baidu.input.ime.reconstruction;

public class DraggableScrollingStrategy implements IScrollView {
}
