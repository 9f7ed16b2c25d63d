package com.baidu.input.cocomodule.account;

import com.baidu.BaseComponent;
import com.baidu.input.pub.AccountManager;

/**
 * The account as the other modules see it: the answers of the app's AccountManager.
 */
public class AccountModule extends BaseComponent implements IAccount {

    @Override
    public boolean isLogin() {
        return AccountManager.getInstance().isLogin();
    }

    @Override
    public String getUid() {
        return AccountManager.getInstance().getUid();
    }

    @Override
    public String getUsername() {
        return AccountManager.getInstance().getUsername();
    }
}
