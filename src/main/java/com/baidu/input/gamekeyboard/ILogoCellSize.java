package com.baidu.input.gamekeyboard;

public interface ILogoCellSize {
    int getLogoCellMargin();

    int getLogoCellPadding();

    int getLogoCellWidth();

    int getLogoCellHeight();

    int getLogoCellSpacing();
}
