package com.baidu.input.meeting.bean.network;

import java.util.List;

/**
 * Server reply to a poll: the meeting's state and the time up to which it has synced.
 */
public class PollingResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private MinfoBean minfo;
        private long syncTime;

        public MinfoBean getMeetingInfo() {
            return minfo;
        }

        public long getSyncTime() {
            return syncTime;
        }

        public static class MinfoBean {
            private int meetingStatus;
            private String title;
            private List<MemberBean> members;

            public int getMeetingStatus() {
                return meetingStatus;
            }

            public String getTitle() {
                return title;
            }

            public List<MemberBean> getMembers() {
                return members;
            }

            public static class MemberBean {
                private String userId;
                private String name;
                private int status;
                private long joinTime;

                public String getUserId() {
                    return userId;
                }

                public String getName() {
                    return name;
                }

                public int getStatus() {
                    return status;
                }

                public long getJoinTime() {
                    return joinTime;
                }
            }
        }
    }
}
