/*
 * Returns the shared AccountManager singleton as its IAccountManager interface.
 */
package com.baidu.input.pub;

public class AccountManagerFactory {
    public static IAccountManager getManager() {
        return AccountManager.getInstance();
    }
}
