package com.baidu.input.ime.searchservice.bean;

import com.baidu.input.ime.cloudinput.CloudOutputService;

/**
 * 当前输入法上联想词条相关信息：编辑框ID，候选词数据结构，是否关闭联想框
 */
public class SuggestEventBean {

    private final int editorId;
    private final CloudOutputService[] cloudOutputServices;
    private final boolean toClose;

    public SuggestEventBean(int editorId, CloudOutputService[] cloudOutputServices, boolean toClose) {
        this.editorId = editorId;
        this.cloudOutputServices = cloudOutputServices;
        this.toClose = toClose;
    }

    public CloudOutputService[] getCloudOutputServices() {
        return cloudOutputServices;
    }

    public boolean isToClose() {
        return toClose;
    }
}
