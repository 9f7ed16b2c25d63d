package com.baidu.input.eventbus;

public interface IPostEvent {
    void onEvent(IEvent event);
}
