package com.baidu.input.network.bean;

/**
 * The answer of the cell dictionary category check: status above 0 means a newer list exists.
 */
public class CheckCategoryCkBean {
    public int status;
    public String ver;
    public int lastversion;
}
