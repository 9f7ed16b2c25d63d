package com.baidu.input.eventbus;

public interface IEvent {
}
