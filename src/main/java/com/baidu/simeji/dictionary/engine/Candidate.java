/*
 * Holds one engine result: its text, reading and cost, plus a property int that packs several
 * independent fields into bit ranges. The CAND_*_MASK constants pick those ranges out through
 * getProperty.
 */
package com.baidu.simeji.dictionary.engine;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class Candidate {
    public static final int CAND_TYPE_UNKNOWN = 0;
    public static final int CAND_TYPE_BOS = 1;
    public static final int CAND_TYPE_NORMAL = 2;
    public static final int CAND_TYPE_EMOJI = 3;
    public static final int CAND_TYPE_SENTENCE = 4;

    public static final int CAND_SOURCE_UNKNOWN = 0;
    public static final int CAND_SOURCE_SYSTEM = 0x10;
    public static final int CAND_SOURCE_EMOJI = 0x20;
    public static final int CAND_SOURCE_SENTENCE = 0x40;
    /**
     * 0x30 covers the same bits as SYSTEM (0x10) and EMOJI (0x20) together. The source is
     * therefore a value to compare for equality after masking, not a set of flags to test bit by
     * bit.
     */
    public static final int CAND_SOURCE_LEARN = 0x30;

    public static final int CAND_MATCH_UNKNOWN = 0;
    public static final int CAND_MATCH_PREDICT = 0x200;
    public static final int CAND_MATCH_EXACT = 0x100;

    public static final int CAND_CORRECT_NORMAL = 0x0;
    public static final int CAND_CORRECT_TYPO = 0x1000;
    public static final int CAND_CORRECT_POSITION = 0x2000;

    public static final int CAND_COMPOSING_AVAILABLE = 0x0;
    public static final int CAND_COMPOSING_NOAVAILABLE = 0x10000;

    /**
     * Each mask covers one field. For example, property 0x1122 gives type 2 (NORMAL), source 0x20
     * (EMOJI), match 0x100 (EXACT), correct 0x1000 (TYPO) and composing 0 (AVAILABLE).
     */
    public static final int CAND_TYPE_MASK = 0xf;
    public static final int CAND_SOURCE_MASK = 0xf0;
    public static final int CAND_MATCH_MASK = 0x300;
    public static final int CAND_CORRECT_MASK = 0xf000;
    public static final int CAND_COMPOSING_MASK = 0xf0000;

    public final String text;
    public final String reading;
    public final int property;
    public final int cost;

    public Candidate(String text, String reading, int property, int cost) {
        this.text = text;
        this.reading = reading;
        this.property = property;
        this.cost = cost;
    }

    /**
     * Returns the masked bits without shifting them, so compare the result with the matching
     * constant, as in getProperty(CAND_MATCH_MASK) == CAND_MATCH_EXACT.
     */
    public int getProperty(int mask) {
        return property & mask;
    }
}
