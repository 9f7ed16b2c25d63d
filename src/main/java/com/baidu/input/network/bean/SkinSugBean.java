package com.baidu.input.network.bean;

import java.util.List;

public class SkinSugBean {
    public int code;
    public List<String> suglist;
}
