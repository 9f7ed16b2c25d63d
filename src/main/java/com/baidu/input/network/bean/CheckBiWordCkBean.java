package com.baidu.input.network.bean;

/**
 * The answer of the bigram dictionary update check: status above 0 means an update is available
 * at dlink, with its size and its md5 token.
 */
public class CheckBiWordCkBean {
    public int status;
    public String ver;
    public int lastversion;
    public int filesize;
    public String token;
    public String dlink;
}
