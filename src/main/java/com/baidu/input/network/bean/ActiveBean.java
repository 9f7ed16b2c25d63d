package com.baidu.input.network.bean;

public class ActiveBean {
    /**
     * The server's activation time, in seconds.
     */
    public long actime;
}
