/*
 * Holds the fixed settings that the statistic code reads through StatisticManager.CONFIG,
 * assembled with the nested Builder. The constructor is private, so instances come only from
 * Builder.build, and every field is final once built.
 */
package com.baidu.simeji.common.statistic;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class StatisticConfig {
    /**
     * Sent as the upload header's production field; packageName, channel and uuid fill the packet,
     * channel and uuid fields.
     */
    public final String product;
    public final String packageName;
    /**
     * ActionStatistic takes the header's version from the file name rather than from this field.
     */
    public final String version;
    public final String channel;
    public final String uuid;
    public final String gaid;

    public final String uuUrl;
    /**
     * ActionStatistic posts its encrypted, gzipped batches to this address.
     */
    public final String actionUrl;
    /**
     * In ActionStatistic this turns on log lines and shortens the upload cycle from 3 hours to 1
     * minute.
     */
    public final boolean debug;
    /**
     * ActionStatistic.send queues each upload here.
     */
    public final Executor executor;
    public final String ptoken;

    private StatisticConfig(String product, String packageName, String version, String channel, String uuid, String gaid, String uuUrl,
                            String actionUrl, boolean debug, Executor executor, String ptoken) {
        this.product = product;
        this.packageName = packageName;
        this.version = version;
        this.channel = channel;
        this.uuid = uuid;
        this.gaid = gaid;
        this.uuUrl = uuUrl;
        this.actionUrl = actionUrl;
        this.debug = debug;
        // Without an executor, each config gets its own new single-thread executor, so its queued
        // uploads run one after another.
        this.executor = executor == null ? Executors.newSingleThreadExecutor() : executor;
        this.ptoken = ptoken;
    }

    /**
     * Setters only store values and return the builder for chaining; any value never set stays
     * null, or false for debug.
     */
    public static class Builder {
        private String mProduct;
        private String mPackageName;
        private String mVersion;
        private String mChannel;
        private String mUuid;
        private String mGaid;
        private String mUuUrl;
        private String mActionUrl;
        private boolean mDebug;
        private Executor mExecutor;
        private String mPtoken;

        public Builder setUuid(String uuid) {
            mUuid = uuid;
            return this;
        }

        public Builder setGaid(String gaid) {
            mGaid = gaid;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setUuUrl(String url) {
            mUuUrl = url;
            return this;
        }

        public Builder setActionUrl(String url) {
            mActionUrl = url;
            return this;
        }

        public Builder setProduct(String product) {
            mProduct = product;
            return this;
        }

        public Builder setPackageName(String packageName) {
            mPackageName = packageName;
            return this;
        }

        public Builder setVersion(String version) {
            mVersion = version;
            return this;
        }

        public Builder setChannel(String channel) {
            mChannel = channel;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            mExecutor = executor;
            return this;
        }

        public Builder setPtoken(String ptoken) {
            this.mPtoken = ptoken;
            return this;
        }

        /**
         * No checks run here; missing values pass through as null.
         */
        public StatisticConfig build() {
            return new StatisticConfig(mProduct, mPackageName, mVersion, mChannel, mUuid, mGaid, mUuUrl, mActionUrl, mDebug, mExecutor, mPtoken);
        }
    }
}
