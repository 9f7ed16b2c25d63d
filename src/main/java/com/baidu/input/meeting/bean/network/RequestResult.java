package com.baidu.input.meeting.bean.network;

import java.util.List;

/**
 * Server reply to a create, join or finish request.
 */
public class RequestResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String noteId;
        private long serverTime;
        private long startTime;
        private int meetingStatus;
        private String hostId;
        private int type;
        private String title;
        private String url;
        private List<MemberBean> members;

        public String getNoteId() {
            return noteId;
        }

        public long getServerTime() {
            return serverTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getMeetingStatus() {
            return meetingStatus;
        }

        public String getHostId() {
            return hostId;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public List<MemberBean> getMembers() {
            return members;
        }

        /**
         * Members sort by the time they joined, earliest first.
         */
        public static class MemberBean implements Comparable<MemberBean> {
            private String userId;
            private String name;
            private long joinTime;
            private int status;

            public String getUserId() {
                return userId;
            }

            public String getName() {
                return name;
            }

            public long getJoinTime() {
                return joinTime;
            }

            public int getStatus() {
                return status;
            }

            @Override
            public int compareTo(MemberBean other) {
                return Long.compare(joinTime, other.joinTime);
            }
        }
    }
}
