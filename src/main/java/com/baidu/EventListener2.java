package com.baidu;

public interface EventListener2 {

    void onEvent(Event event);
}
