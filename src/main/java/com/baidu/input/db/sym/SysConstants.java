package com.baidu.input.db.sym;

public final class SysConstants {

    private SysConstants() {
    }

    /**
     * Which media store table a query reads.
     */
    public static final class QueryType {
        public static final int IMAGE_TYPE = 1;

        private QueryType() {
        }
    }
}
