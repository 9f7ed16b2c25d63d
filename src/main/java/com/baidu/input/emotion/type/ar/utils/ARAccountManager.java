/*
 * Static shortcuts that look up the account service through ServiceLocator2 on every call and
 * return its login state, user id and user name.
 */
package com.baidu.input.emotion.type.ar.utils;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.account.IAccount;

public class ARAccountManager {

    public static boolean isLogin() {
        return ServiceLocator2.get(IAccount.class).isLogin();
    }

    public static String getUid() {
        return ServiceLocator2.get(IAccount.class).getUid();
    }

    public static String getUserName(){
        return ServiceLocator2.get(IAccount.class).getUsername();
    }
}
