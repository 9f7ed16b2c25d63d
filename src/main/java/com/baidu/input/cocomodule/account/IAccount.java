package com.baidu.input.cocomodule.account;

public interface IAccount {

    boolean isLogin();

    String getUid();

    String getUsername();
}
