package com.baidu.input.network.bean;

/**
 * Where the acg skin resources are downloaded from.
 */
public class ACGDownLoadBean {
    public String file;
    public String size;
}
