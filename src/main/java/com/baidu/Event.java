package com.baidu;

public abstract class Event<T> {

    private final T data;

    public Event(T data) {
        this.data = data;
    }

    protected abstract String getEventName();

    public String getName() {
        return getEventName();
    }

    public T getData() {
        return data;
    }
}
