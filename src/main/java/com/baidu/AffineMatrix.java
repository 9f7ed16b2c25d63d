/*
 * Stores a 2D affine matrix as six float components plus a cached classification in type and
 * subType. The six-argument constructor assigns the components and then calls updateType. The
 * no-argument constructor keeps the identity defaults, and type 0 already matches them. Code that
 * changes a component directly must call updateType again, or type keeps describing the old
 * values.
 */
package com.baidu;

public class AffineMatrix {
    float scaleX = 1, skewY = 0;
    float skewX = 0, scaleY = 1;
    float translateX = 0, translateY = 0;

    // Transform kind: 0 identity, 1 translation, 2/3 scale, 4/5 axis swap, 6/7 general;
    // odd kinds carry a translation. subType is -1 for everything but identity and translation.
    int type = 0;
    int subType = 0;


    public AffineMatrix() {
    }

    public AffineMatrix(float scaleX, float skewY, float skewX, float scaleY, float translateX, float translateY) {
        this.scaleX = scaleX;
        this.skewY = skewY;
        this.skewX = skewX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;

        updateType();
    }

    /**
     * Tests skew first, then scale, then translation, each with exact float equality. A skew as
     * small as 1e-7 therefore already yields kind 6 or 7. Example: scale 2,2 with translation 0,5
     * gives type 3.
     */
    void updateType() {
        if (skewX == 0 && skewY == 0) {
            if (scaleX == 1 && scaleY == 1) {
                if (translateX == 0 && translateY == 0) {
                    type = 0;
                    subType = 0;
                } else {
                    type = 1;
                    subType = 1;
                }
            } else {
                if (translateX == 0 && translateY == 0) {
                    type = 2;
                    subType = -1;
                } else {
                    type = 3;
                    subType = -1;
                }
            }
        } else {
            // The swap kinds need both scale components exactly 0 while some skew is nonzero. A
            // single nonzero scale falls through to the general kinds.
            if (scaleX == 0 && scaleY == 0) {
                if (translateX == 0 && translateY == 0) {
                    type = 4;
                    subType = -1;
                } else {
                    type = 5;
                    subType = -1;
                }
            } else {
                if (translateX == 0 && translateY == 0) {
                    type = 6;
                    subType = -1;
                } else {
                    type = 7;
                    subType = -1;
                }
            }
        }
    }
}
