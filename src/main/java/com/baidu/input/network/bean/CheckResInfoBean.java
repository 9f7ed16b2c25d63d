package com.baidu.input.network.bean;

/**
 * A downloadable resource: its name, link, size and md5 token.
 */
public class CheckResInfoBean {
    public String name;
    public String dlink;
    public String token;
    public int filesize;
}
