package com.baidu.input.emotion.cocomodule;

/**
 * AR 表情的子类型：0 表情，1 广场，2 我的收藏，3 制作。
 */
public final class ArSubType {

    private ArSubType() {
    }

    /**
     * The AR type's tab positions are 1-based, so a sub type maps to the position after it.
     */
    public static int toPosition(int subType) {
        return subType + 1;
    }
}
