// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2.shell.callback;

public interface SapiCallBack<T> {

    default void onSuccess(T response) {
    }

    default void onNetworkFailed() {
    }

    default void onSystemError(int errorCode) {
    }
}
