/*
 * Immutable notification report built by a mutable Builder, whose build() copies all five builder
 * fields into final fields. Key and category stay -1 if never set, removable defaults to false,
 * and the title and click action default to null.
 */
package com.baidu.input.noti;

/**
 * 通知报告数据，通过 {@link Builder} 构建。
 */
public class NotiReport {
    private final boolean removable;
    private final int category;
    private final int key;
    private final String title;
    private final AbsNotiClick clickAction;

    private NotiReport(final Builder builder) {
        removable = builder.removable;
        category = builder.category;
        key = builder.key;
        title = builder.title;
        clickAction = builder.clickAction;
    }

    /**
     * The report decision is exactly the removable flag.
     */
    public boolean shouldReport() {
        return removable;
    }

    public final int getKey() {
        return key;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Returns the category set on the builder, or -1 if none was set.
     */
    public int getNotiId() {
        return category;
    }

    /**
     * NotiReport 的构建器
     */
    public static final class Builder {
        private boolean removable;
        private int category = -1;
        private int key = -1;
        private String title;
        private AbsNotiClick clickAction;

        /**
         * This setter and setCategory return void, so they cannot be chained with setKey, setTitle
         * and setClickAction and must be called as separate statements.
         */
        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public final Builder setKey(final int key) {
            this.key = key;

            return this;
        }

        public final Builder setTitle(final String title) {
            this.title = title;

            return this;
        }

        public final Builder setClickAction(final AbsNotiClick clickAction) {
            this.clickAction = clickAction;

            return this;
        }

        /**
         * Each call makes a new report from the builder's current values, so later builder changes
         * do not affect reports already built.
         */
        public final NotiReport build() {
            return new NotiReport(this);
        }
    }
}
