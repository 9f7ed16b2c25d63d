package com.baidu.input.tab;

public interface MsgObserver {

    void receiveMsgInfo(MsgInfo msgInfo);

    void receiveGlobalInfo(BaseInfo info);
}
