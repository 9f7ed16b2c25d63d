package com.baidu.input.network.bean;

/**
 * The envelope of the store search answers: code 0 means success, data the payload.
 */
public class SearchBaseBean<T> {
    public int code;
    public T data;
}
