/*
 * Stateless synchronous bridge from the note list to DBManager: it lists note items, saves
 * statuses and passes ids on for deletion.
 */
package com.baidu.input.meeting.db.model;

import com.baidu.input.meeting.bean.NoteItemInfo;
import com.baidu.input.meeting.bean.network.StatusResult;
import com.baidu.input.meeting.db.DBManager;

import java.util.List;

public class NoteListDBModel {
    public NoteListDBModel() {
    }

    public List<NoteItemInfo> getNoteList(String userId) {
        return DBManager.getInstance().getNoteItems(userId);
    }

    public boolean saveStatuses(List<StatusResult.DataBean.StatusInfo> statusInfos) {
        return DBManager.getInstance().saveStatuses(statusInfos);
    }

    /**
     * Deletion is carried out by DBManager.insertIds with the same list of ids.
     */
    public boolean deleteNotes(List<String> ids) {
        return DBManager.getInstance().insertIds(ids);
    }
}
