package com.baidu.input.meeting.bean.network;

import java.util.List;

/**
 * Server reply to a merge request: where to download the merged record from.
 */
public class MergeRequestResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long serverTime;
        private String downloadUrl;
        private List<String> members;

        public long getServerTime() {
            return serverTime;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public List<String> getMembers() {
            return members;
        }
    }
}
