/*
 * Sizes a grid of logo cells laid out four to a row. The constructor works out the row count from
 * the logo count and fits the cell height and margins to the keyboard canvas; the getters report
 * the stored values.
 */
package com.baidu.input.gamekeyboard;

import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pub.Global;

/**
 * The type Game key board logo param.
 */
public class GameKeyBoardLogoParam implements ILogoCellSize {
    private static final int COLUMNS = 4;

    private int mCellHeight;
    private int marginTop;
    private int marginBottom;
    private int marginSide;

    /**
     * Instantiates a new Game key board logo param.
     *
     * @param count the count
     */
    public GameKeyBoardLogoParam(int count) {
        // Starts from an 80 dp cell height; with fewer than two rows this height and the zero
        // margins are kept.
        mCellHeight = (int) (80 * Global.getDensityScale());
        // The row count is count / 4 rounded up, e.g. 10 logos give 3 rows.
        int row = count / COLUMNS;
        if (count % COLUMNS != 0) {
            row = row + 1;
        }
        if (row >= 2) {
            // The canvas is the keymap height, minus the mini map's bottom when mini map mode is
            // on.
            int canvasHeight = Global.keymapHeight;
            if (Global.miniMapMode > 0) {
                canvasHeight = Global.keymapHeight - MiniMapManager.getBottom();
            }
            // Example with cell height 160 and canvas 600 at 3 rows: 320 is not above 600, so the
            // second branch runs. Rows become 2, the margin is 600 − 320 = 280, and each margin is
            // 280 × 25 / 75 = 93.
            if (row <= 4 && mCellHeight * (row - 1) > canvasHeight) {
                row = row - 1;
                mCellHeight = canvasHeight / row;
                marginTop = 0;
                marginBottom = 0;
                marginSide = 0;
            }else if (mCellHeight * (row - 1) < canvasHeight) {
                row = row - 1;
                int margin = (canvasHeight - row * mCellHeight);
                marginTop = (int) ((margin * 25f / 75f));
                marginBottom = (int) ((margin * 25f / 75f));
                marginSide = (int) ((margin * 25f / 75f));
            } else {
                marginTop = (int) (25 * Global.getDensityScale());
                marginBottom = (int) (25 * Global.getDensityScale());
                marginSide = (int) (25 * Global.getDensityScale());
            }
        }
    }

    @Override
    public int getLogoCellMargin() {
        // Returns marginTop; the padding and width getters likewise return marginBottom and
        // marginSide.
        return marginTop;
    }

    @Override
    public int getLogoCellPadding() {
        return marginBottom;
    }

    @Override
    public int getLogoCellWidth() {
        return marginSide;
    }

    @Override
    public int getLogoCellHeight() {
        return mCellHeight;
    }

    @Override
    public int getLogoCellSpacing() {
        // Spacing is 3 whenever a top offset is set, otherwise 0.
        return Global.topOffset == 0 ? 0 : 3;
    }
}
