package com.baidu.input.meeting.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.ArrayMap;

import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.NoteItemInfo;
import com.baidu.input.meeting.bean.Sentence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void recordedSentencesAreUpdatedInPlaceAndReadBackPerNoteAndSpeakerInTimeOrder() {
        DBManager db = DBManager.getInstance();
        String note = "note-" + System.nanoTime();
        String other = note + "-other";

        assertTrue(db.saveSentenceForMember(sentence("a1", "hello", 20, null), note, "m1"));
        assertTrue(db.saveSentenceForMember(sentence("a2", "world", 10, null), note, "m1"));
        assertTrue(db.saveSentenceForMember(sentence("b1", "hi", 5, null), note, "m2"));
        assertTrue(db.saveSentenceForMember(sentence("c1", "elsewhere", 1, null), other, "m1"));
        assertTrue(db.saveSentenceForMember(sentence("a3", "", 30, null), note, "m1"));
        assertFalse(db.saveSentenceForMember(sentence("a4", "no speaker", 40, null), note, ""));
        assertTrue(db.saveSentenceForMember(sentence("a1", "hello again", 20, null), note, "m1"));

        assertEquals("[world, hello again]", contents(db.getSentences(note, "m1")));
        assertEquals("[hi, world, hello again]", contents(db.getSentences(note, null)));
        assertEquals("[elsewhere]", contents(db.getSentences(other, "")));
    }

    @Test
    public void mergedSentencesKeepTheirSpeakerAndABatchSkipsEmptyOnes() {
        DBManager db = DBManager.getInstance();
        String note = "meeting-" + System.nanoTime();
        List<Sentence> batch = new ArrayList<>();
        batch.add(sentence("s2", "second", 200, "m2"));
        batch.add(sentence("s0", "", 50, "m1"));
        batch.add(sentence("s1", "first", 100, "m1"));

        assertTrue(db.saveMergedSentences(batch, note));
        assertTrue(db.saveMergedSentence(sentence("s3", "third", 300, "m1"), note, ""));
        assertTrue(db.saveMergedSentence(sentence("s2", "second, edited", 200, "m2"), note, ""));

        List<Sentence> all = db.getMergedSentences(note);
        assertEquals("[first, second, edited, third]", contents(all));
        assertEquals("m2", all.get(1).getMemberId());
        assertEquals(200, all.get(1).getStartTime());
        assertEquals("[first, third]", contents(db.getMergedSentencesForMember(note, "m1")));
    }

    @Test
    public void eachListedMeetingShowsItsOwnMergedText() {
        DBManager db = DBManager.getInstance();
        String user = "user-" + System.nanoTime();
        // the newer meeting is listed first, but its id sorts after the older one's
        String newer = user + "-2";
        String older = user + "-1";
        assertTrue(db.saveNote(meeting(newer, 2000, user)));
        assertTrue(db.saveNote(meeting(older, 1000, user)));
        for (String note : new String[]{newer, older}) {
            assertTrue(db.saveMergedSentence(sentence(note + "-m", "merged " + note, 10, user), note, ""));
            assertTrue(db.saveSentenceForMember(sentence(note + "-r", "recorded " + note, 10, null), note, user));
        }

        List<NoteItemInfo> items = db.getNoteItems(user);
        assertEquals(2, items.size());
        assertEquals("merged " + newer, items.get(0).getContent());
        assertEquals("merged " + older, items.get(1).getContent());
    }

    private static NoteInfo meeting(String id, long created, String user) {
        NoteInfo info = new NoteInfo();
        info.setNoteId(id);
        info.setNoteType(1);
        info.setCreateTime(created);
        info.setTitle(id);
        Member member = new Member();
        member.setId(user);
        member.setName("me");
        ArrayMap<String, Member> members = new ArrayMap<>();
        members.put(user, member);
        info.setMembers(members);
        return info;
    }

    private static Sentence sentence(String id, String content, long start, String member) {
        Sentence s = new Sentence();
        s.setId(id);
        s.setContent(content);
        s.setStartTime(start);
        s.setEndTime(start + 5);
        s.setStm(start);
        s.setEtm(start + 5);
        s.setMemberId(member);
        return s;
    }

    private static String contents(List<Sentence> sentences) {
        List<String> out = new ArrayList<>();
        for (Sentence s : sentences) {
            out.add(s.getContent());
        }
        return out.toString();
    }
}
