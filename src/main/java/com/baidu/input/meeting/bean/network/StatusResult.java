package com.baidu.input.meeting.bean.network;

import java.util.List;

/**
 * Server reply to a status query: the server clock and the status of each note asked about.
 */
public class StatusResult {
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
        private List<StatusInfo> statusInfos;

        public long getServerTime() {
            return serverTime;
        }

        public List<StatusInfo> getStatusInfos() {
            return statusInfos;
        }

        public static class StatusInfo {
            private String noteId;
            private int status;

            public String getNoteId() {
                return noteId;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
