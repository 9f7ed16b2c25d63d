/*
 * Page variant that also carries a positions array and a separate set of leftover cells, both
 * fixed at construction. getLeftoverCells returns the stored array itself, and the inherited clear
 * does not touch it.
 */
package com.baidu.input.ime.keymap.emoji;

public class EmojiPageInfo4X4 extends EmojiPageInfo implements IEmojiPage4X4 {

    private final EmojiCell[] extraCells;
    private final Position positions[];

    public EmojiPageInfo4X4(final EmojiCell[] normalCells, final Position positions[], final EmojiCell[] extraCells) {
        super(normalCells);
        this.positions = positions;
        this.extraCells = extraCells;
    }

    public Position[] getPositions() {
        return this.positions;
    }

    /**
     * @see IEmojiPage4X4#getLeftoverCells()
     */
    @Override
    public EmojiCell[] getLeftoverCells() {
        return this.extraCells;
    }

}
