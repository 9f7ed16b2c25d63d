package com.baidu.input.ai.bean;

public class ContactsBean {
    public String tplid;
    public String query;
    public String name;
    public String number;
    public String description;
}
