package com.baidu.input.meeting.db;

import com.baidu.input.meeting.bean.NoteItemInfo;
import com.baidu.input.meeting.bean.network.StatusResult;

import java.util.List;

public interface NoteListPresenter {
    boolean deleteNotes(List<String> ids);

    boolean saveStatuses(List<StatusResult.DataBean.StatusInfo> statusInfos);

    List<NoteItemInfo> getNoteList(String userId);
}
