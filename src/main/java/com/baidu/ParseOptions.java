package com.baidu;

/**
 * parse options model define.
 */
public class ParseOptions {

    /**
     * No setter is shown for these fields, so they stay at their defaults: false, false and null.
     */
    private boolean indent;

    private boolean sortKeys;

    private String prefix;

    public boolean isIndent() {
        return indent;
    }

    public boolean isSortKeys() {
        return sortKeys;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Read once per class load. It is the platform line separator.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * return new line separator.
     *
     * @return return new line.
     */
    public String getNewLine() {
        return lineSeparator;
    }

}
