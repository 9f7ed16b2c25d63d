package com.baidu.input.tab;

public interface MsgSubject {

    void addObserver(MsgObserver observer);

    void removeObserver(MsgObserver observer);

    void notifyMsgObservers();

    void notifyGlobalObservers();

    MsgInfo getNextMsgInfo();
}
