package com.baidu.input.meeting.bean;

import java.util.List;

public class VoicePrintRaw {
    private List<VoicePrintItem> items;

    public List<VoicePrintItem> getItems() {
        return items;
    }
}
