package com.baidu.input.meeting.bean.network;

import com.baidu.input.meeting.bean.Sentence;

import java.util.List;

/**
 * The merged record of a meeting: every member's sentences in one list, and the members.
 */
public class MergeResult {
    private List<Sentence> sentences;
    private List<MemberBean> members;

    public List<Sentence> getSentences() {
        return sentences;
    }

    public List<MemberBean> getMembers() {
        return members;
    }

    public static class MemberBean {
        private String userId;
        private String name;

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }
    }
}
