/*
 * Turns stored meeting sentences into VoicePrintBean lists for the result page; each bean carries
 * a speaker's identity, that speaker's sentences and their joined text. groupSentencesByMember
 * splits a history into runs by one speaker. buildVoicePrints either merges voiceprint groups or
 * returns a single bean for the current user. When merging, collectGroupSentenceIds turns groups
 * into beans and gathers their sentence ids, removeSentencesById strips those ids from the
 * previous list's last bean, and appendMergedBean adds what remains as a trailing bean without
 * speaker info.
 */
package com.baidu.input.meeting;

import android.text.TextUtils;

import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintBean;
import com.baidu.input.meeting.bean.VoicePrintGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用于结果页的数据处理
 */

public class ResultDataPresenter {

    /**
     * Collapses consecutive sentences by the same member into one bean. Example: member ids A, A,
     * B, A give three beans: A with two sentences, then B, then A again.
     */
    public List<VoicePrintBean> groupSentencesByMember(List<Sentence> history, NoteInfo copy) {
        List<VoicePrintBean> result = new ArrayList<>();

        Map<String, Member> members = copy.getMembers();
        if (members == null || history == null || history.size() <= 0) {
            return result;
        }

        VoicePrintBean vo = new VoicePrintBean();
        StringBuilder sb = new StringBuilder();
        String id = history.get(0).getMemberId();
        Member s = members.get(id);
        // If the first sentence's member is unknown the whole result is empty. A later unknown
        // member only yields a bean without id, name or icon.
        if (s == null) {
            return result;
        }

        vo.setMemberId(id);
        vo.setNickName(s.getNickName());
        vo.setIconIndex(s.getIconIndex());
        vo.addSentence(history.get(0));
        sb.append(history.get(0).getContent());
        result.add(vo);

        for (int i = 1; i < history.size(); i++) {
            Sentence sentence = history.get(i);
            if (!TextUtils.equals(history.get(i - 1).getMemberId(), sentence.getMemberId())) {   // 已经构成一个vo, 另起一个vo
                // A bean's content is written when its run closes; the last run is closed after
                // the loop.
                vo.setContent(sb.toString());
                sb.setLength(0);

                vo = new VoicePrintBean();
                String historyB = sentence.getMemberId();
                Member openid = members.get(historyB);
                if (openid != null) {
                    vo.setMemberId(historyB);
                    vo.setNickName(openid.getNickName());
                    vo.setIconIndex(openid.getIconIndex());
                }
                vo.addSentence(sentence);
                result.add(vo);
            } else {
                vo.addSentence(sentence);
            }
            sb.append(sentence.getContent());
        }
        vo.setContent(sb.toString());
        return result;
    }

    /**
     * In voiceprint mode with at least one group, the groups are merged with the old list.
     * Otherwise only the current user's sentences are returned as one bean, or nothing if the
     * member map or that user is absent.
     */
    public List<VoicePrintBean> buildVoicePrints(NoteInfo noteInfo, ArrayList<VoicePrintBean>
            oldVoicePrintList) {
        List<VoicePrintBean> result = new ArrayList<>();
        NoteInfo tmpInfo = noteInfo;

        List<VoicePrintGroup> groups = tmpInfo.getVoicePrintGroups();
        Map<String, Member> members = tmpInfo.getMembers();
        //声纹模式
        if (tmpInfo.isVoicePrintMode() && groups != null && !groups.isEmpty()) {
            result = mergeVoicePrintGroups(groups, oldVoicePrintList);
        } else {
            if (members == null) {
                return result;
            }

            String owner = NoteUtils.getUserId();
            Member member = members.get(owner);
            if (member != null) {
                List<Sentence> ownerSentences = member.getSentences();
                VoicePrintBean self = buildVoicePrintBean(ownerSentences);
                // Replaces the list that buildVoicePrintBean set with a new ArrayList copy, so
                // adding to or removing from the bean's list leaves the member's list alone. The
                // Sentence objects themselves are still shared.
                self.setSentences(new ArrayList<>(ownerSentences));
                result.add(self);
            }
        }
        return result;
    }

    /**
     * A null list yields a bean with no content and no sentences set.
     */
    public VoicePrintBean buildVoicePrintBean(List<Sentence> groups) {
        VoicePrintBean voicePrintBean = new VoicePrintBean();
        if (groups != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < groups.size(); i++) {
                sb.append(groups.get(i).getContent());
            }
            voicePrintBean.setContent(sb.toString());
            voicePrintBean.setSentences(groups);
        }
        return voicePrintBean;
    }

    /**
     * 将旧的数据和声纹分组中的句子id对比，去掉重复
     *
     * @param groups      声纹分组新的数据
     * @param oldDataList 旧的数据
     */
    public List<VoicePrintBean> mergeVoicePrintGroups(List<VoicePrintGroup> groups,
                                                      ArrayList<VoicePrintBean> oldDataList) {
        // When the old list is null or empty, or no ids were collected, the result holds only the
        // group beans and no leftover bean is added.
        List<VoicePrintBean> result = new ArrayList<>();
        // Fills result with one bean per group and returns the ids of the sentences placed in new
        // beans.
        List<String> sentenceIdList = collectGroupSentenceIds(groups, result);

        //声纹原始数据和成组数据不为空
        if (oldDataList != null
                && !oldDataList.isEmpty()
                && !sentenceIdList.isEmpty()) {
            // Locks on the VoicePrintBean class object, which is shared with any other code that
            // synchronizes on it, while the old list is edited.
            synchronized (VoicePrintBean.class) {
                List<Sentence> oldSentenceList = removeSentencesById(sentenceIdList, oldDataList);
                result = appendMergedBean(oldSentenceList, result);
            }
        }
        return result;
    }

    private List<VoicePrintBean> appendMergedBean(List<Sentence> oldSentenceList,
              List<VoicePrintBean> result) {
        // The leftover bean has no member id, nickname or icon. It is appended even when every old
        // sentence was removed, and then its content is empty.
        VoicePrintBean voicePrintBean = new VoicePrintBean();
        StringBuffer stringBuffer = new StringBuffer();
        for (Sentence sentence : oldSentenceList) {
            stringBuffer.append(sentence.getContent());
            voicePrintBean.addSentence(sentence);
        }
        voicePrintBean.setContent(stringBuffer.toString());
        stringBuffer.setLength(0);
        result.add(voicePrintBean);
        return result;
    }

    public List<String> collectGroupSentenceIds(
            List<VoicePrintGroup> groups, List<VoicePrintBean> result) {
        ArrayList<String> sentenceIdList = new ArrayList<>();
        // Null or empty groups leave result untouched and return no ids.
        if (groups == null || groups.isEmpty()) {
            return sentenceIdList;
        }

        // One buffer is reused across beans and emptied after each use, so each bean's content
        // holds only its own sentences' text.
        StringBuffer stringBuffer = new StringBuffer();
        //将声纹成组数据放入原始声纹数据中
        for (int i = 0; i < (groups.size() - 1); i++) {
            // Every group except the last becomes its own bean; null entries are skipped.
            VoicePrintGroup item = groups.get(i);
            if (item != null) {
                appendGroup(result, sentenceIdList, stringBuffer, item);
            }
        }

        VoicePrintGroup lastGroup = groups.get(groups.size() - 1);
        if (lastGroup != null) {
            // The last group starts a new bean when it has a member id or when there is no bean
            // yet; otherwise it extends the previous bean.
            if (!TextUtils.isEmpty(lastGroup.getMemberId()) || result.isEmpty()) {
                appendGroup(result, sentenceIdList, stringBuffer, lastGroup);
            } else {
                //若为更新数据
                VoicePrintBean old = result.get(result.size() - 1);
                // Sentences added this way are not put into the returned ids, so the merge step
                // will not remove them from the old list. Example: group G1 with member m1
                // followed by G2 with no member gives a single m1 bean holding both groups'
                // sentences, and only G1's ids are returned.
                List<Sentence> updateList = lastGroup.getSentences();
                for (Sentence sentence : updateList) {
                    old.addSentence(sentence);
                    stringBuffer.append(sentence.getContent());
                }
                old.setContent(old.getContent() + stringBuffer.toString());
                stringBuffer.setLength(0);
            }
        }
        return sentenceIdList;
    }

    private void appendGroup(List<VoicePrintBean> result, List<String> sentenceIdList,
                             StringBuffer stringBuffer, VoicePrintGroup item) {
        VoicePrintBean voicePrintBean = new VoicePrintBean();
        voicePrintBean.setMemberId(item.getMemberId());
        voicePrintBean.setNickName(item.getNickName());
        voicePrintBean.setIconIndex(item.getIconIndex());
        List<Sentence> sentences = item.getSentences();
        for (Sentence sentence : sentences) {
            voicePrintBean.addSentence(sentence);
            stringBuffer.append(sentence.getContent());
            sentenceIdList.add(sentence.getSentenceId());
        }
        voicePrintBean.setContent(stringBuffer.toString());
        result.add(voicePrintBean);
        stringBuffer.setLength(0);
    }

    private List<Sentence> removeSentencesById(List<String> sentenceIdList,
                                               List<VoicePrintBean> oldDataList) {
        // Only the last old bean is examined. Its sentence list is edited through the iterator and
        // then returned.
        List<Sentence> oldSentenceList
                = oldDataList.get(oldDataList.size() - 1).getSentences();
        Iterator<Sentence> it = oldSentenceList.iterator();
        while (it.hasNext()) {
            Sentence item = it.next();
            for (String sentenceId : sentenceIdList) {
                // An old sentence is removed as soon as any collected id matches it; the work
                // grows with the number of old sentences times the number of ids.
                if (TextUtils.equals(sentenceId, item.getSentenceId())) {
                    it.remove();
                    break;
                }
            }
        }
        return oldSentenceList;
    }

}
