package com.baidu.input.ai.bean;

import com.baidu.input.db.greendao.table.VoiceMemoBean;

import java.util.ArrayList;
import java.util.List;

public interface IPassiveHitVoiceMemoData {
    List<VoiceMemoBean> HIT_MEMO_LIST = new ArrayList<>();
    List<VoiceMemoBean> passiveHitMemos = HIT_MEMO_LIST;
    List<VoiceMemoBean> MEMOS = HIT_MEMO_LIST;
}
