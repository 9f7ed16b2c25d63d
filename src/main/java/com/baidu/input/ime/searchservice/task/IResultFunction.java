package com.baidu.input.ime.searchservice.task;

public interface IResultFunction<T> {
    T getResult();
}
