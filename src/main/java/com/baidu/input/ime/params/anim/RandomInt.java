/*
 * An integer that is either fixed or drawn from a range each time next() is called, using one
 * shared Random.
 */
package com.baidu.input.ime.params.anim;

import java.util.Random;

public class RandomInt {
    public static RandomInt ZERO = new RandomInt(0);
    /**
     * Fixed seed, so every process gets the same sequence.
     */
    private static Random sRandom = new Random(17L);
    private int min;
    private int max;
    private boolean isRange;

    public RandomInt(int min) {
        this.min = min;
        max = min;
        isRange = false;
    }

    public RandomInt(int min, int max) {
        this.min = min;
        this.max = max;
        if (this.min != this.max) {
            isRange = true;
        }
    }

    public RandomInt(RandomInt ri) {
        this(ri.min, ri.max);
    }

    public int next() {
        // The value is truncated toward zero; for example, (2, 5) with a draw of 0.9 gives 4.7,
        // which becomes 4.
        return isRange ? (int) (min + sRandom.nextFloat() * (max - min)) : min;
    }

    public int getMinValue() {
        return min;
    }

    public int getMaxValue() {
        return max;
    }

    /**
     * Once a range is set, isRange stays true even if min later equals max; next() then still
     * returns min.
     */
    public void set(int min, int max) {
        this.min = min;
        this.max = max;
        if (this.min != this.max) {
            isRange = true;
        }
    }

    @Override
	public String toString(){
        return isRange ? "rand(" + min + "," + max + ")" : "(" + min + ")";
    }
}
