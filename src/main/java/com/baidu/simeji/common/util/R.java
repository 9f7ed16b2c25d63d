package com.baidu.simeji.common.util;

public final class R {

    public static final class id {
        public static final int none = 0x7f110049;
        public static final int center = 0x7f110065;
    }

    /**
     * Attribute declarations.
     * <p>
     * Flattening the namespace puts all attributes in one global namespace.
     *
     */
    public static final class attr {
        public static final int maskBackground = 0x7f01016e;
    }

    public static final class string {
        public static final int app_name = 0x7f0900a7;
    }

    public static final class styleable {
        public static final int ImageMaskView_maskBackground = 0;
        public static final int[] ImageMaskView = {0x7f01016e};
    }
}
