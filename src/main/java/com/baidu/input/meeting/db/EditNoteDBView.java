package com.baidu.input.meeting.db;

import com.baidu.input.meeting.bean.Sentence;

import java.util.List;

/**
 * Hears the results of editing a note in the database.
 */
public interface EditNoteDBView {
    void onUpateSentenceSuc(List<Sentence> updateSentences);

    void onEditNoteDBError(int errCode);

    void onUpdateVoicePrintName(String oldName, String newName);
}
