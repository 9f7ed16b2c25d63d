package com.baidu.input.common.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the request headers of a download.
 */
public final class Header {
    private Header() {
    }

    public static final class Builder {
        private final Map<String, String> headers = new HashMap<>();

        /**
         * Asks for the bytes from the given offset on, to resume a partial download.
         */
        public Builder setRangeStart(long start) {
            headers.put("Range", "bytes=" + start + "-");
            return this;
        }

        /**
         * Adds header lines of the form "Name: value", one per line; other lines are ignored.
         */
        public Builder addExtraHeader(String lines) {
            if (lines == null) {
                return this;
            }
            for (String line : lines.split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(headers);
        }
    }
}
