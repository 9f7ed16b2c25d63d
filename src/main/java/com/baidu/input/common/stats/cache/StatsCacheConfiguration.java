package com.baidu.input.common.stats.cache;

/**
 * The limits of a stats cache: memoryLimit bytes in memory, fileLimit bytes in the file at
 * filePath, and the memory size from which the records are written to the file.
 */
public final class StatsCacheConfiguration {
    final short memoryLimit;
    final int fileLimit;
    final short flushThreshold;
    final String filePath;

    private StatsCacheConfiguration(Builder builder) {
        memoryLimit = builder.memoryLimit;
        fileLimit = builder.fileLimit;
        flushThreshold = builder.flushThreshold;
        filePath = builder.filePath;
    }

    public static final class Builder {
        private short memoryLimit = 4096;
        private int fileLimit = 50 * 1024;
        private short flushThreshold = 2048;
        private String filePath;

        public Builder memoryLimit(short limit) {
            memoryLimit = limit;
            return this;
        }

        public Builder fileLimit(int limit) {
            fileLimit = limit;
            return this;
        }

        public Builder flushThreshold(short threshold) {
            flushThreshold = threshold;
            return this;
        }

        public Builder filePath(String path) {
            filePath = path;
            return this;
        }

        public StatsCacheConfiguration build() {
            return new StatsCacheConfiguration(this);
        }
    }
}
