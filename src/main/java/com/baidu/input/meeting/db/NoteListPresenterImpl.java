/*
 * Passes note-list reads and deletions straight to a NoteListDBModel, and filters server status
 * entries before they are stored. Everything runs synchronously on the caller's thread through
 * DBManager.
 */
package com.baidu.input.meeting.db;

import com.baidu.input.meeting.bean.NoteItemInfo;
import com.baidu.input.meeting.bean.network.StatusResult;
import com.baidu.input.meeting.db.model.NoteListDBModel;

import java.util.Iterator;
import java.util.List;

public class NoteListPresenterImpl implements NoteListPresenter {
    private final NoteListDBModel noteListModel;

    public NoteListPresenterImpl() {
        noteListModel = new NoteListDBModel();
    }

    /**
     * The model carries this out with DBManager.insertIds on the same ids.
     */
    @Override
    public boolean deleteNotes(List<String> ids) {
        return noteListModel.deleteNotes(ids);
    }

    /**
     * Synchronized on this presenter, so two calls never filter and save at the same time. The
     * caller's list is changed in place and must support Iterator.remove: for statuses [0, 1, 2,
     * 3] it becomes [0, 1, 0] before saving. Null entries stay in the list, and a null list is
     * still handed to the model.
     */
    @Override
    public synchronized boolean saveStatuses(List<StatusResult.DataBean.StatusInfo> statusInfos) {
        if (null != statusInfos) {
            Iterator<StatusResult.DataBean.StatusInfo> iterator = statusInfos.iterator();
            while (iterator.hasNext()) {
                StatusResult.DataBean.StatusInfo statusInfo = iterator.next();
                if (statusInfo != null) {
                    // statuses above 2 are dropped, status 2 is stored as 0
                    if (statusInfo.getStatus() > 2) {
                        iterator.remove();
                    } else if (statusInfo.getStatus() == 2) {
                        statusInfo.setStatus(0);
                    }
                }
            }
        }
        return noteListModel.saveStatuses(statusInfos);
    }

    /**
     * The search key is handed on as the model's user-id argument to DBManager.getNoteItems.
     */
    @Override
    public List<NoteItemInfo> getNoteList(String searchKey) {
        return noteListModel.getNoteList(searchKey);
    }
}
