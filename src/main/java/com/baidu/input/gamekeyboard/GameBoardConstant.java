/*
 * Groups two empty interfaces, FloatMode and EditMode, under one class.
 */
package com.baidu.input.gamekeyboard;

public class GameBoardConstant {
    public interface FloatMode{
    }

    public interface EditMode{
    }
}
